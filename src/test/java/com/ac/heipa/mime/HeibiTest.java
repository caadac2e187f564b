/*
 * Checks the points screens (balance, point details, rules, tasks), the points shop and the
 * redemption records, driven under Robolectric against a live backend. Balances and records are
 * read from the server through the points and records helpers and compared with the screens or
 * with earlier values. goods() opens the shop as a user and taps one item by title, finding its
 * row through the server's item list; giveAddress() fills the address form that the goods page
 * opens and delivers its result back by hand. The seed user RICH is used wherever a redemption
 * needs points.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.city.CityPickerTwo;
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

/** My points and their details, the points shop, redemption records. */
@RunWith(RobolectricTestRunner.class)
public class HeibiTest {
	/** Seed user with enough points for the shop (860 at the start). */
	private static final String RICH = "3";

	/**
	 * Runs once before any test so that each can rely on the backend answering.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void myPointsOpenFromTheMineTabWithDetailsAndRules() throws Exception {
		String user = Screens.newUser();
		// Signing in once earns the new user a daily entry, which the details screen must list
		// with +5.
		Screens.post("http://api.example/app/users/userSignIn", "u_id", user);
		Screens.logIn(user);
		Activity mineTab = Screens.mineTab();
		mineTab.findViewById(R.id.ll_heibi).performClick();
		Activity points = Screens.next(mineTab);
		assertTrue(points instanceof MyHeibiActivity);
		// The balance shown must equal the number the server reports for the same user.
		assertTrue(Screens.shows(points, "我的积分：" + points(user)));

		points.findViewById(R.id.tv_community_right).performClick();
		Activity details = Screens.next(points);
		assertTrue(Screens.shows(details, "每日签到"));
		assertTrue(Screens.shows(details, "+5"));

		points.findViewById(R.id.tv_rules).performClick();
		Activity rules = Screens.next(points);
		WebView web = (WebView) rules.findViewById(R.id.web_advert);
		// The rules come in through loadDataWithBaseURL, so the test polls the data last given to
		// the WebView for the rule text.
		assertTrue(Screens.settle(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每日签到+5积分")));

		points.findViewById(R.id.rl_task_three).performClick();
		assertTrue(Screens.next(points) instanceof TaskDetailsActivity);
	}

	@Test
	public void anUnpaidShippingFeeGivesThePointsBack() throws Exception {
		// The balance is recorded first, so the refund can be checked by equality afterwards.
		int before = points(RICH);
		Activity goods = goods(RICH, "暖宫贴");
		// This item carries a shipping fee, and the test never pays it, so the redemption should
		// be undone.
		assertTrue(Screens.shows(goods, "运费：10.0"));
		giveAddress(goods);
		goods.findViewById(R.id.btn_duihuan_commit).performClick();
		assertTrue(Screens.settle(() -> "由于您未能支付返回积分成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before, points(RICH));
	}

	@Test
	public void myRedemptionsAreListedAndDeleted() throws Exception {
		// Places a redemption straight through the backend, and the next line expects "2000" in
		// "res" for it.
		JSONObject got = new JSONObject(Screens.post("http://shop.example/app/products/addduihuan", "u_id", RICH, "p_id", "3", "uname", "小林",
				"utel", "13800000003", "usheng", "北京", "ushi", "北京", "uqu", "东城区", "uaddress", "一号"));
		assertEquals("2000", got.getString("res"));
		// Takes the first record as the one just placed, and the records screen must show its
		// order number.
		String no = records(RICH).getJSONObject(0).getString("orderno");

		Screens.logIn(RICH);
		// The shop is opened here with heibi "1" and in goods() with "0".
		Activity shop = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HeibiShopMainActivity.class).putExtra("heibi", "1"));
		shop.findViewById(R.id.tv_duihuan).performClick();
		Activity records = Screens.next(shop);
		assertTrue(Screens.shows(records, "订单号：" + no));

		records.findViewById(R.id.tv_head_ctrl).performClick();
		((ListView) records.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		records.findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// The order number must be gone from the records on the server.
		assertTrue(!records(RICH).toString().contains(no));
	}

	@Test
	public void aRedemptionNeedsAnAddressAndEnoughPoints() throws Exception {
		// A brand-new user has too few points, so the server should refuse after the address check
		// passes.
		String poor = Screens.newUser();
		Activity goods = goods(poor, "红糖姜茶");
		assertTrue(Screens.shows(goods, "运费：包邮"));
		goods.findViewById(R.id.btn_duihuan_commit).performClick();
		// With no address chosen, the screen refuses at once with a toast, before any request.
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

		giveAddress(goods);
		goods.findViewById(R.id.btn_duihuan_commit).performClick();
		assertTrue(Screens.settle(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		// Neither refusal creates a record.
		assertEquals(0, records(poor).length());
	}

	/** Opens the shop as the user and taps the goods with that title. */
	private static Activity goods(String uid, String title) throws Exception {
		Screens.logIn(uid);
		Activity shop = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HeibiShopMainActivity.class).putExtra("heibi", "0"));
		assertTrue(Screens.shows(shop, title));
		// The server's items are searched for the title; the loop assumes the shop shows them in
		// the same order, and it runs past the end and throws if the title is missing.
		JSONArray all = OrdersTest.rows(Screens.post("http://shop.example/app/products/getallduihuanpros", "u_id", uid,
				"pageCurrent", "1", "pageSize", "30"));
		int at = 0;
		while (!title.equals(all.getJSONObject(at).getString("p_title"))) {
			at++;
		}
		((ListView) shop.findViewById(R.id.lv_community_list)).performItemClick(null, at + 1, 0);
		Activity goods = Screens.next(shop);
		assertTrue(Screens.shows(goods, title));
		return goods;
	}

	/** Fills in the address screen that the goods page opens, and hands its answer back. */
	private static void giveAddress(Activity goods) {
		goods.findViewById(R.id.rl_address).performClick();
		// The started intent is peeked and kept before Screens.next takes the form, because
		// receiveResult needs it to match the request.
		Intent asked = shadowOf(goods).peekNextStartedActivityForResult().intent;
		Activity fill = Screens.next(goods);
		((EditText) fill.findViewById(R.id.et_name)).setText("小林");
		((EditText) fill.findViewById(R.id.et_tel)).setText("13800000003");
		((Spinner) ((CityPickerTwo) fill.findViewById(R.id.citypicker)).getChildAt(2)).setSelection(1);
		Screens.settle(300);
		((EditText) fill.findViewById(R.id.et_xiangxi_address)).setText("建国路1号");
		fill.findViewById(R.id.tv_address_save).performClick();
		assertTrue(fill.isFinishing());
		// The result is handed back by hand, with the code and intent the form set when it
		// finished.
		shadowOf(goods).receiveResult(asked, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
		// The goods page then shows the chosen street.
		assertTrue(Screens.shows(goods, "建国路1号"));
	}

	private static int points(String uid) throws Exception {
		// The balance comes back as text in "res", and parseInt fails the test if it isn't a
		// number.
		return Integer.parseInt(new JSONObject(Screens.post("http://api.example/service/users/getMyHeiBi", "u_id", uid)).getString("res"));
	}

	private static JSONArray records(String uid) throws Exception {
		// Reads the first page of up to 30 redemption records.
		return new JSONObject(Screens.post("http://app.example/api/products/getmyduihuan", "u_id", uid, "pageCurrent", "1",
				"pageSize", "30")).getJSONArray("res");
	}
}
