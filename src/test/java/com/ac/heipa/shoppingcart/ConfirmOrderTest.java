/*
 * Checks the order confirmation screen: totals, shipping, coupons, addresses and the two ways to
 * pay. buyer sets up a user with an address and two 59.00 masks in the cart, checkOut reaches the
 * screen through the cart's checkout button, and buyNow opens it directly as a product page would.
 * Payment through Ping++ follows the static Pingpp.payResult, which a test may set and the @After
 * method resets to "cancel". Results are checked on screen and then against the orders the backend
 * lists for the user.
 */
package com.ac.heipa.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ac.heipa.mime.AddressMainActivity;
import com.ac.heipa.mime.MyOrderActivity;
import com.ac.heipa.mime.TicketMainActivity;
import com.pingplusplus.android.Pingpp;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Checking out the cart, the shipping, coupon and payment rules, cash on delivery and Ping++. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@After
	public void unpaid() {
		// Resets the static payment result, so a test that set "success" cannot make later tests
		// pay.
		Pingpp.payResult = "cancel";
	}

	/** Registers a fresh user on the stand-in, logs it in and returns its u_id. */
	private static String newUser() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		return uId;
	}

	/** A fresh user with a default address and 2 × 10片装 面膜 (59.00) in the cart. */
	private static String buyer() throws Exception {
		String uId = newUser();
		// Saves one address, which checkOut's wait and the first test's assertions expect on the
		// screen.
		Screens.post("http://app.example/api/address/addUserAddress", "u_id", uId, "username", "王芳", "usertel", "13700001111",
				"citys", "广东省深圳市", "address", "福田区1号");
		// p_id 1 with s_id 1 and nums 2 gives the 118.00 goods total asserted later.
		Screens.post("http://shop.example/mall/orders/addToCart", "u_id", uId, "p_id", "1", "nums", "2", "s_id", "1");
		return uId;
	}

	/** Opens the cart tab and checks out its rows, as "结算" does; waits for the address. */
	private static ConfirmOrderActivity checkOut() {
		// which "0" opens the tab host as the splash does, and the cart is then opened with the
		// host as its context.
		Navigation_MainActivity tabs = (Navigation_MainActivity) Screens.open(
				new Intent(RuntimeEnvironment.getApplication(), Navigation_MainActivity.class).putExtra("which", "0"));
		ShopCart_MainActivity cart = (ShopCart_MainActivity) Screens.open(new Intent(tabs, ShopCart_MainActivity.class));
		// 结算(2) counts the two masks, showing the cart has loaded before the tap.
		assertTrue(Screens.shows(cart, "结算(2)"));
		cart.findViewById(R.id.tv_jesuan).performClick();
		ConfirmOrderActivity order = (ConfirmOrderActivity) Screens.next(cart);
		// Checkout from the cart passes where "1", whereas buyNow passes "0".
		assertEquals("1", order.getIntent().getStringExtra("where"));
		// Waits until both the coupon line and the address phone are filled, so each test starts
		// from a complete screen.
		assertTrue(Screens.settle(() -> Screens.text(order, R.id.tv_youhuiquan).length() > 0 && Screens.text(order, R.id.tv_tel).length() > 0));
		return order;
	}


	/** The user's orders on the stand-in, newest first. */
	private static JSONArray orders(String uId) throws Exception {
		// res is itself a JSON string, so it is parsed a second time to reach Listdates.
		return new JSONObject(new JSONObject(Screens.post("http://shop.example/store/orders/getMyOrders", "u_id", uId))
				.getString("res")).getJSONArray("Listdates");
	}

	@Test
	public void cashOnDeliveryCreatesTheOrderThatMyOrdersThenShows() throws Exception {
		String uId = buyer();
		ConfirmOrderActivity order = checkOut();
		assertEquals("收货人:王芳", Screens.text(order, R.id.tv_shouhuo_name));
		assertEquals("收货地址:广东省深圳市 福田区1号", Screens.text(order, R.id.tv_address));
		// 2 × 59.00 = 118.00, which is shipped free (包邮).
		assertEquals("￥118.00", Screens.text(order, R.id.tv_goods_zongji));
		assertEquals("包邮", Screens.text(order, R.id.tv_yunfei));
		assertEquals("￥118.00", Screens.text(order, R.id.tv_yingfu_nums));

		// rl_yinhangka selects cash on delivery, which adds 10%: 118.00 + 11.80 = 129.80.
		order.findViewById(R.id.rl_yinhangka).performClick();
		assertEquals("￥129.80", Screens.text(order, R.id.tv_yingfu_nums));
		((EditText) order.findViewById(R.id.et_liuyan)).setText("工作日送货");
		order.findViewById(R.id.tv_submit).performClick();
		// The screen must finish once the order has been created.
		assertTrue(Screens.settle(order::isFinishing));
		assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());

		JSONArray mine = orders(uId);
		assertEquals(1, mine.length());
		// Cash on delivery is saved as paymethod "5" with the fee-inclusive 129.80.
		assertEquals("5", mine.getJSONObject(0).getString("paymethod"));
		assertEquals("129.80", mine.getJSONObject(0).getString("amount"));
		Activity myOrders = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		// The order number from the backend must appear in My Orders.
		assertTrue(Screens.shows(myOrders, mine.getJSONObject(0).getString("orderno")));
	}

	@Test
	public void payingOnlineThatTheUserCancelsLeavesTheOrderUnpaid() throws Exception {
		String uId = buyer();
		ConfirmOrderActivity order = checkOut();
		// Picks the rl_weixin method, and with payResult at "cancel" from the last reset the toast
		// reports a cancelled payment.
		order.findViewById(R.id.rl_weixin).performClick();
		order.findViewById(R.id.tv_submit).performClick();
		// String.valueOf turns a missing toast text into "null", so the comparison does not throw
		// before a toast appears.
		assertTrue(Screens.settle(() -> "取消支付！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertFalse(order.isFinishing());
		// The order exists but paytime stays empty.
		assertEquals("", orders(uId).getJSONObject(0).getString("paytime"));
	}

	@Test
	public void aPaidChargeIsReportedToTheServerAndClosesTheScreen() throws Exception {
		// Set before the charge is made, so the screen receives a successful pay result.
		Pingpp.payResult = "success";
		String uId = buyer();
		ConfirmOrderActivity order = checkOut();
		// No payment row is clicked, so the screen's default online method is used, which the test
		// expects saved as paymethod "2".
		order.findViewById(R.id.tv_submit).performClick();
		assertTrue(Screens.settle(order::isFinishing));
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		JSONObject paid = orders(uId).getJSONObject(0);
		assertEquals("2", paid.getString("paymethod"));
		assertFalse(paid.getString("paytime").isEmpty());
	}

	@Test
	public void aPickedAddressIsShownAndACouponIsRefusedBelowItsMinimumAndKeepsTheCashOnDeliveryFee() throws Exception {
		Screens.logIn("1");
		// Two at 59.00 makes 118.00 again, without touching any cart.
		ConfirmOrderActivity order = buyNow("1", "1", "10片装", "59.00", "2");
		order.findViewById(R.id.rl_address).performClick();
		Intent address = shadowOf(order).getNextStartedActivity();
		assertEquals(AddressMainActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("1", address.getStringExtra("where"));
		// Result code 2 carries the picked address fields, which replace the ones shown.
		shadowOf(order).receiveResult(address, 2, new Intent().putExtra("a_username", "小雅妈妈").putExtra("a_usertel", "13900000001")
				.putExtra("a_address", "岳麓区麓山路8号").putExtra("a_city", "湖南省长沙市"));
		assertEquals("收货人:小雅妈妈", Screens.text(order, R.id.tv_shouhuo_name));
		assertEquals("收货地址:湖南省长沙市 岳麓区麓山路8号", Screens.text(order, R.id.tv_address));

		// User 1 is expected to hold coupons, so the line starts with 您有.
		assertTrue(Screens.text(order, R.id.tv_youhuiquan).startsWith("您有"));
		order.findViewById(R.id.rl_youhuiquan).performClick();
		Intent pick = shadowOf(order).getNextStartedActivity();
		assertEquals(TicketMainActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("1", pick.getStringExtra("where"));

		// c_value1 is the minimum spend and c_value2 the discount; 200.00 is above 118.00, so the
		// coupon is refused and the total stays.
		Intent coupon = new Intent().putExtra("c_id", "1").putExtra("c_value1", "200.00").putExtra("c_value2", "20.00");
		shadowOf(order).receiveResult(pick, 3, coupon);
		assertEquals("未达到使用优惠券的价格", Screens.text(order, R.id.tv_youhuiquan));
		assertEquals("￥118.00", Screens.text(order, R.id.tv_yingfu_nums));

		coupon.putExtra("c_value1", "100.00").putExtra("c_value2", "10.00");
		shadowOf(order).receiveResult(pick, 3, coupon);
		// 118.00 meets the 100.00 minimum: 118.00 − 10.00 = 108.00.
		assertEquals("满100.00减10.00", Screens.text(order, R.id.tv_youhuiquan));
		assertEquals("￥108.00", Screens.text(order, R.id.tv_yingfu_nums));

		order.findViewById(R.id.rl_yinhangka).performClick();
		// With cash on delivery on, handing back the same coupon gives 108.00 + 11.80 = 119.80,
		// the fee still reckoned on the 118.00 before the discount.
		shadowOf(order).receiveResult(pick, 3, coupon);
		assertEquals("the 10% cash-on-delivery fee stays", "￥119.80", Screens.text(order, R.id.tv_yingfu_nums));

		coupon.putExtra("c_value1", "200.00").putExtra("c_value2", "20.00");
		shadowOf(order).receiveResult(pick, 3, coupon);
		// After the refusal the total goes back to 118.00 + 11.80 = 129.80.
		assertEquals("a refused coupon takes the earlier one's discount back", "￥129.80", Screens.text(order, R.id.tv_yingfu_nums));
	}

	/** Opens the order screen as the product page's "立即购买" does, for one spec. */
	private static ConfirmOrderActivity buyNow(String pId, String sId, String name, String price, String nums) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
		// The extras match what a product page sends, and where "0" marks a single product instead
		// of cart rows.
		intent.putExtra("where", "0").putExtra("nums", nums).putExtra("p_img", "").putExtra("p_name", name)
				.putExtra("p_price1", price).putExtra("p_id", pId).putExtra("s_id", sId).putExtra("s_name", name)
				.putExtra("p_baoyouzhuanqu", "0");
		ConfirmOrderActivity order = (ConfirmOrderActivity) Screens.open(intent);
		// Only the coupon line is awaited, since a user without an address never gets a phone.
		assertTrue(Screens.settle(() -> Screens.text(order, R.id.tv_youhuiquan).length() > 0));
		return order;
	}

	@Test
	public void belowTenYuanShippingCostsTwoAndNoAddressOrNoStockStopsTheOrder() throws Exception {
		newUser();
		// 2 × 4.50 = 9.00, below 10, so 2.00 shipping is added for a total of 11.00.
		ConfirmOrderActivity order = buyNow("4", "6", "10片装", "4.50", "2");
		assertEquals("￥9.00", Screens.text(order, R.id.tv_goods_zongji));
		assertEquals("￥2.00", Screens.text(order, R.id.tv_yunfei));
		assertEquals("(运费￥2.00)", Screens.text(order, R.id.tv_mianyunfei));
		assertEquals("￥11.00", Screens.text(order, R.id.tv_yingfu_nums));
		// A new user holds no coupons.
		assertEquals("您无优惠券", Screens.text(order, R.id.tv_youhuiquan));
		// tv_on_dizhi shows because this user has no address, and submitting is then refused with
		// a toast.
		assertTrue(order.findViewById(R.id.tv_on_dizhi).isShown());
		order.findViewById(R.id.tv_submit).performClick();
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

		// buyer logs in another new user, this one with an address.
		buyer();
		// The test expects 100000 pieces to exceed the stock, so submitting brings the sold-out
		// toast and the screen stays open.
		ConfirmOrderActivity tooMany = buyNow("4", "6", "10片装", "19.90", "100000");
		assertTrue(Screens.settle(() -> Screens.text(tooMany, R.id.tv_tel).length() > 0));
		tooMany.findViewById(R.id.rl_yinhangka).performClick();
		tooMany.findViewById(R.id.tv_submit).performClick();
		assertTrue(Screens.settle(() -> "抱歉,商品已被抢空".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertFalse(tooMany.isFinishing());
	}
}
