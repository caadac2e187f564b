/*
 * Exercises the order screens end to end against the backend: listing, details, parcel tracking,
 * confirming receipt, asking a return and reviewing. Tests that change an order either create a
 * new user with a cash-on-delivery order through codOrder or use a seed order of user 4 that no
 * other test touches. Each outcome is checked on screen and again by reading the order back
 * through detail. Screens.settle polls until network callbacks have updated a view or shown a
 * toast.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, parcel tracking, confirming receipt or asking a return, reviewing an order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/** Seed orders of user 4 that only these tests use: one shipped (SF), one signed and not reviewed. */
	private static final String SHIPPED = "20240504130000104", SIGNED = "20240505140000105";

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void myOrdersShowStateAndPayMethodAndOpenTheDetails() throws Exception {
		String uid = Screens.newUser();
		// A new user with one new order keeps the list down to a single known row.
		String no = codOrder(uid);
		Screens.logIn(uid);
		Activity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		assertTrue(Screens.shows(list, "订单号：" + no));
		assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("未发货"));
		// The cash-on-delivery label follows from paymethod "5" in codOrder.
		assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("(货到付款)"));

		ListView lv = (ListView) list.findViewById(R.id.lv_community_list);
		// Position 1 is used because the list's adapter wraps a header (the next test unwraps it),
		// so the first order sits after it.
		lv.performItemClick(null, 1, 0);
		Activity details = Screens.next(list);
		assertTrue(details instanceof MyOrderDetailsActivity);
		assertTrue(Screens.shows(details, "订单编号：" + no));
	}

	@Test
	public void theListsTrackingButtonShowsTheParcelsTraces() throws Exception {
		Screens.logIn("1");
		Activity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lv_community_list);
		// More than two entries, header included, means the orders have loaded.
		assertTrue(Screens.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2));
		// user 1's shipped seed order, sent with 圆通快递
		ListAdapter orders = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View row = null;
		for (int i = 0; i < orders.getCount(); i++) {
			// Rows are built from the adapter instead of read from the ListView's children, so an
			// order laid out off screen still yields a clickable row.
			View v = orders.getView(i, null, lv);
			// The order-number view holds a label before the number, so the number is matched as a
			// suffix; if several rows match, the last one is kept.
			if (((TextView) v.findViewById(R.id.tv_dingdan)).getText().toString().endsWith("20240502110000102")) {
				row = v;
			}
		}
		row.findViewById(R.id.tv_duihuan).performClick();
		// The one-element array lets the polled lambda store the screen it finds, since a lambda
		// can only capture effectively final locals.
		Activity[] traces = new Activity[1];
		assertTrue(Screens.settle(() -> (traces[0] = Screens.next(list)) != null));
		assertTrue(traces[0] instanceof LogisticsQueryActivity);
		// newest first
		assertTrue(Screens.shows(traces[0], "【广州】已揽收"));
		// Element 0 is the first text in the view-tree walk, so the newest trace must be drawn at
		// the top.
		assertEquals("【广州】运输中，发往深圳", Screens.texts(traces[0].getWindow().getDecorView()).get(0));
	}

	@Test
	public void confirmingReceiptMovesTheOrderToSigned() throws Exception {
		Screens.logIn("4");
		Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class)
				.putExtra("orderno", SHIPPED));
		assertTrue(Screens.shows(details, "已发货"));
		details.findViewById(R.id.tv_woyaoshouhuo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.settle(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast())));
		// Reading the order back proves the state change reached the backend; "2" is the state
		// after receipt is confirmed.
		assertEquals("2", detail(SHIPPED).getString("order_sta"));
	}

	@Test
	public void aReviewWithStarsTextAndPhotoIsKept() throws Exception {
		Screens.logIn("4");
		Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class)
				.putExtra("orderno", SIGNED));
		assertTrue(Screens.shows(details, "已签收"));
		details.findViewById(R.id.tv_woyaopingjia).performClick();
		Activity review = Screens.next(details);
		ListView goods = (ListView) review.findViewById(R.id.lv_goods);
		// Waits until the review list has laid out its one goods row.
		assertTrue(Screens.settle(() -> goods.getChildCount() == 1));
		View row = goods.getChildAt(0);
		row.findViewById(R.id.rb_two).performClick();
		((EditText) row.findViewById(R.id.et_context)).setText("贴着很暖和");
		((RatingBar) row.findViewById(R.id.ratb_one)).setRating(4);
		((RatingBar) review.findViewById(R.id.ratb_two)).setRating(5);
		// the crop screen hands back the photo taken; the screen uploads it
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		((MyOrderPinlunActivity) review).onActivityResult(3, Activity.RESULT_OK, photo);
		// The row's photo grid reaching two cells shows the uploaded photo was added.
		assertTrue(Screens.settle(() -> ((android.widget.GridView) goods.getChildAt(0).findViewById(R.id.release_activity))
				.getAdapter().getCount() == 2));
		review.findViewById(R.id.tv_pinjia).performClick();
		assertTrue(Screens.settle(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful submit closes the review screen by itself.
		assertTrue(review.isFinishing());

		// The product's comment list is read back to prove the review was stored; entry 0 is taken
		// to be this review.
		JSONObject mine = new JSONObject(Screens.post("http://shop.example/app/products/getCommentsByPid", "p_id", "4", "type", "1",
				"pageCurrent", "1", "pageSize", "30")).getJSONObject("res").getJSONArray("Listdates").getJSONObject(0);
		assertEquals("贴着很暖和", mine.getString("c_desc"));
		// The row's rating of 4, not the screen-wide 5, is what comes back as c_star, formatted
		// "4.0".
		assertEquals("4.0", mine.getString("c_star"));
		assertTrue(mine.getString("c_img").contains("/files/"));
		// A reviewed order holds a comment id other than "0".
		assertTrue(!"0".equals(detail(SIGNED).getString("commentid")));
	}

	@Test
	public void aReturnRequestIsPendingAndAnUnshippedOrderHasNoParcel() throws Exception {
		String uid = Screens.newUser();
		String no = codOrder(uid);
		Screens.logIn(uid);
		Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class)
				.putExtra("orderno", no));
		assertTrue(Screens.shows(details, "未发货"));
		// An unshipped order hides the confirm-receipt button.
		assertEquals(View.GONE, details.findViewById(R.id.tv_woyaoshouhuo).getVisibility());

		// no parcel number yet: the app's message, no tracking screen
		details.findViewById(R.id.tv_chakanwuliu).performClick();
		assertTrue(Screens.settle(() -> "暂无物流信息".equals(ShadowToast.getTextOfLatestToast())));
		// The toast replaces any navigation: no screen was started.
		assertEquals(null, shadowOf(details).getNextStartedActivity());

		details.findViewById(R.id.tv_shenqingtuihuo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.settle(() -> "退货申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		// "4" is the pending-return state.
		assertEquals("4", detail(no).getString("order_sta"));

		// a pending return can no longer be confirmed as received
		JSONObject again = new JSONObject(Screens.post("http://shop.example/ejiale/orders/salesReturn", "orderno", no, "u_id", uid,
				"order_sta", "2"));
		// The backend reports the refusal as the string "false" in state.
		assertEquals("false", again.getString("state"));
	}

	private static JSONObject detail(String no) throws Exception {
		// Returns the "res" object of the order-detail answer.
		return new JSONObject(Screens.post("http://shop.example/ejiale/orders/getMyOrderDetail", "orderno", no)).getJSONObject("res");
	}

	/** A cash-on-delivery order of one product 1, as checkout places it. */
	static String codOrder(String uid) throws Exception {
		// amount carries the total in hundredths: 5900 for an amountall of 59.00, with no shipping
		// fee or coupon.
		JSONObject res = new JSONObject(Screens.post("http://api.example/app/ping/createCharge", "u_id", uid, "ids", "1", "nums", "1",
				"stands", "", "amount", "5900", "amountall", "59.00", "shipfee", "0", "couponamount", "0", "couponid", "", "num", "1",
				"paymethod", "5", "username_get", "新用户", "usertel_get", "13700000000", "useraddress_get", "北京-北京-东城区 一号", "info", ""));
		assertNotNull(res.getString("orderNo"));
		// Package-private so other tests in this package can place an order the same way.
		return res.getString("orderNo");
	}

	/** Registers a new user through the stand-in and returns its id. */

	static JSONArray rows(String answer) throws Exception {
		// Unwraps the res.Listdates array that paged list endpoints answer with; PartnerTest
		// reuses it.
		return new JSONObject(answer).getJSONObject("res").getJSONArray("Listdates");
	}
}
