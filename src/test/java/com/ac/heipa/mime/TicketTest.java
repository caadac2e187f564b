/*
 * Covers coupons and red packets from the user's ticket screens. userWithGift sets up a user
 * holding one cash coupon of 10.00, and screens are then opened directly with a "where" extra that
 * picks list mode ("0") or checkout picking mode ("1"). Changes made through backend posts, such
 * as spending the coupon, are checked on screen, and deletions are checked back against the
 * backend's lists.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons (current, history, delete, pick for checkout) and red packets. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void myCouponsAreCountedAndListed() throws Exception {
		Screens.logIn(userWithGift());
		Activity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyTicketActivity.class));
		// The single coupon from userWithGift is counted as 1张.
		assertTrue(Screens.shows(mine, "1张"));
		mine.findViewById(R.id.li_ticket_first).performClick();
		Activity coupons = Screens.next(mine);
		assertTrue(coupons instanceof TicketMainActivity);
		assertTrue(Screens.shows(coupons, "现金优惠10.00"));
	}

	@Test
	public void redPacketsOpenFromMyCoupons() throws Exception {
		// Any logged-in user can open the red packets screen, and user 1 is used here.
		Screens.logIn("1");
		Activity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyTicketActivity.class));
		mine.findViewById(R.id.li_ticket_second).performClick();
		Activity packets = Screens.next(mine);
		assertTrue(packets instanceof LuckyMoneyActivity);
		assertTrue(Screens.shows(packets, "我的红包"));
	}

	@Test
	public void aUsedCouponIsHistoryAndCanBeDeleted() throws Exception {
		String uid = userWithGift();
		// Takes the id of the coupon the user holds from the first page of the current list.
		String cid = OrdersTest.rows(Screens.post("http://shop.example/app/coupon/getMyCouponCurr", "u_id", uid, "pageCurrent", "1",
				"pageSize", "30")).getJSONObject(0).getString("c_id");
		// Spends the coupon on a charge: 59.00 minus the 10.00 coupon is 49.00, sent as amount
		// 4900; afterwards the test expects the coupon only in the history.
		Screens.post("http://api.example/app/ping/createCharge", "u_id", uid, "ids", "1", "nums", "1", "stands", "", "amount", "4900",
				"amountall", "59.00", "shipfee", "0", "couponamount", "10.00", "couponid", cid, "num", "1", "paymethod", "5");
		Screens.logIn(uid);
		Activity coupons = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TicketMainActivity.class).putExtra("where", "0"));
		ListView lv = (ListView) coupons.findViewById(R.id.lv_community_list);
		// kong, the empty view, must show because the only coupon has been used.
		assertTrue(Screens.settle(() -> coupons.findViewById(R.id.kong).getVisibility() == android.view.View.VISIBLE));

		// Switching to the history tab lists the used coupon.
		coupons.findViewById(R.id.tv_ticket_history).performClick();
		assertTrue(Screens.shows(coupons, "现金优惠10.00"));
		// Calls the long-click listener directly at position 1, the row the test expects to hold
		// the coupon, which opens a confirm dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.settle(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast())));
		// The history on the backend must be empty after the delete.
		assertEquals(0, OrdersTest.rows(Screens.post("http://shop.example/app/coupon/getMyCouponHis", "u_id", uid, "pageCurrent", "1",
				"pageSize", "30")).length());
	}

	@Test
	public void checkoutPicksACurrentCoupon() throws Exception {
		Screens.logIn(userWithGift());
		Activity coupons = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TicketMainActivity.class).putExtra("where", "1"));
		assertTrue(Screens.shows(coupons, "现金优惠10.00"));
		((ListView) coupons.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		assertTrue(coupons.isFinishing());
		// Result code 3 is the code that ConfirmOrderTest uses to hand a picked coupon to the
		// order screen.
		assertEquals(3, shadowOf(coupons).getResultCode());
		assertEquals("10.00", shadowOf(coupons).getResultIntent().getStringExtra("c_value2"));
		// c_value1 is the coupon's minimum spend, "0" for this one, and c_value2 is its discount.
		assertEquals("0", shadowOf(coupons).getResultIntent().getStringExtra("c_value1"));
	}

	/** A new user holding the new-user coupon (cash 10.00). */
	private static String userWithGift() throws Exception {
		String uid = Screens.newUser();
		// Claims coupon 32 for the user, and the test requires the reply's res to be "2000" before
		// going on.
		JSONObject got = new JSONObject(Screens.post("http://shop.example/app/index/getIndexCoupon", "c_id", "32", "u_id", uid));
		assertEquals("2000", got.getString("res"));
		return uid;
	}
}
