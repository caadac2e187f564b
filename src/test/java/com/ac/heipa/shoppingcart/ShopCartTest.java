/*
 * Tests the cart tab: the checked rows drive the bottom bar's total and count, the plus and minus
 * buttons change quantities, delete buttons remove rows on the backend, and an empty or logged-out
 * cart shows the kong view. Most tests build their cart with userWithACart, which adds two masks
 * at 59.00 and one ginger tea at 29.90, and every test opens the tab through cartTab. Views are
 * found by product title through row, and through text scoped to rl_bottom, since list rows reuse
 * the same ids.
 */
package com.ac.heipa.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;


import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart tab, its checks, totals, quantities, deleting and the empty view. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Registers a fresh user on the stand-in and returns its u_id. */

	/** A fresh user, logged in, with 2 × 10片装 面膜 (59.00) and 1 × 10袋装 姜茶 (29.90) in the cart. */
	private static String userWithACart() throws Exception {
		String uId = Screens.newUser();
		Screens.post("http://shop.example/mall/orders/addToCart", "u_id", uId, "p_id", "1", "nums", "2", "s_id", "1");
		Screens.post("http://shop.example/mall/orders/addToCart", "u_id", uId, "p_id", "3", "nums", "1", "s_id", "4");
		Screens.logIn(uId);
		return uId;
	}

	/** Opens the tabs as the splash does, then the cart tab with the Intent the tab host holds. */
	private static ShopCart_MainActivity cartTab() {
		Context app = RuntimeEnvironment.getApplication();
		Navigation_MainActivity tabs = (Navigation_MainActivity) Screens.open(
				new Intent(app, Navigation_MainActivity.class).putExtra("which", "0"));
		return (ShopCart_MainActivity) Screens.open(new Intent(tabs, ShopCart_MainActivity.class));
	}

	/** The text of the bottom bar's view (the rows have a tv_jiage too). */
	private static String text(ShopCart_MainActivity cart, int id) {
		// Searching inside rl_bottom keeps a row's own tv_jiage from being matched first.
		return ((TextView) cart.findViewById(R.id.rl_bottom).findViewById(id)).getText().toString();
	}

	/** The row of the list that shows the product. */
	private static View row(ShopCart_MainActivity cart, String title) {
		ListView list = (ListView) cart.findViewById(R.id.lv_community_list);
		// Only the children laid out at the moment are searched, so the product's row must be on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Failing here names the missing title, instead of a null view failing later.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void theTotalFollowsTheCheckedRowsAndTheirQuantities() throws Exception {
		userWithACart();
		ShopCart_MainActivity cart = cartTab();
		// 2 × 59.00 + 29.90 = 147.90, and 结算(3) counts pieces, not rows.
		assertTrue(Screens.shows(cart, "合计:￥147.90"));
		assertEquals("结算(3)", text(cart, R.id.tv_jesuan));

		// iv_click unchecks the masks, leaving 29.90 and one piece.
		row(cart, "玫瑰精华面膜").findViewById(R.id.iv_click).performClick();
		assertEquals("合计:￥29.90", text(cart, R.id.tv_jiage));
		assertEquals("结算(1)", text(cart, R.id.tv_jesuan));

		// With some rows unchecked, ll_quanxuan checks all of them; the next click unchecks all
		// and the third checks all again.
		cart.findViewById(R.id.ll_quanxuan).performClick();
		assertEquals("合计:￥147.90", text(cart, R.id.tv_jiage));
		cart.findViewById(R.id.ll_quanxuan).performClick();
		assertEquals("合计:￥0.00", text(cart, R.id.tv_jiage));
		cart.findViewById(R.id.ll_quanxuan).performClick();
		assertEquals("合计:￥147.90", text(cart, R.id.tv_jiage));

		// Plus on the tea: 147.90 + 29.90 = 177.80, and four pieces.
		row(cart, "红糖姜茶").findViewById(R.id.tv_car_jia).performClick();
		// A short settle lets the quantity change land before the total is read.
		Screens.settle(100);
		assertEquals("合计:￥177.80", text(cart, R.id.tv_jiage));
		assertEquals("结算(4)", text(cart, R.id.tv_jesuan));
		// Minus on the masks: 177.80 − 59.00 = 118.80, leaving one mask.
		row(cart, "玫瑰精华面膜").findViewById(R.id.tv_car_jian).performClick();
		Screens.settle(100);
		assertEquals("合计:￥118.80", text(cart, R.id.tv_jiage));
		assertEquals("1", ((TextView) row(cart, "玫瑰精华面膜").findViewById(R.id.tv_car_nums)).getText().toString());
	}

	/** How many rows the user's cart holds on the stand-in. */
	private static int rows(String uId) throws Exception {
		// res is itself a JSON string, so it is parsed again before Listdates is counted.
		return new JSONObject(new JSONObject(Screens.post("http://shop.example/app/orders/getMyCart", "u_id", uId))
				.getString("res")).getJSONArray("Listdates").length();
	}

	@Test
	public void deleteOneRowThenTheCheckedOnesLeavesTheEmptyView() throws Exception {
		String uId = userWithACart();
		ShopCart_MainActivity cart = cartTab();
		assertTrue(Screens.shows(cart, "合计:￥147.90"));
		// Deleting one row removes it on screen and on the backend, leaving only the masks.
		row(cart, "红糖姜茶").findViewById(R.id.iv_car_delete).performClick();
		assertTrue(Screens.settle(() -> !Screens.texts(cart.findViewById(R.id.lv_community_list)).contains("红糖姜茶")));
		assertEquals(1, rows(uId));

		// tv_community_right deletes every checked row; all rows are still checked, so the cart
		// empties and kong shows.
		cart.findViewById(R.id.tv_community_right).performClick();
		assertTrue(Screens.settle(() -> cart.findViewById(R.id.kong).isShown()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(uId));
		assertTrue(Screens.texts(cart.getWindow().getDecorView()).contains("去逛逛"));
	}

	@Test
	public void loggedOutTheCartIsEmptyAndGoShoppingSwitchesToTheHomeTab() {
		// Writes logged-out values into the userinfo preferences before the tab opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("userlogin", "0").putString("u_id", "0").commit();
		ShopCart_MainActivity cart = cartTab();
		// Moves the host off tab 0, so the later check proves that the button switched it back.
		Navigation_MainActivity.mTabHost.setCurrentTab(2);
		assertTrue(cart.findViewById(R.id.kong).isShown());
		// The bottom bar is hidden for an empty cart.
		assertEquals(View.GONE, cart.findViewById(R.id.rl_bottom).getVisibility());
		cart.findViewById(R.id.tv_shoppingcart_shopping).performClick();
		assertEquals(0, Navigation_MainActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void nothingCheckedCannotBeBoughtOrDeleted() throws Exception {
		String uId = userWithACart();
		ShopCart_MainActivity cart = cartTab();
		assertTrue(Screens.shows(cart, "合计:￥147.90"));
		// All rows start checked, so one click unchecks every row.
		cart.findViewById(R.id.ll_quanxuan).performClick();
		cart.findViewById(R.id.tv_jesuan).performClick();
		assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.tv_community_right).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		// Both rows are still on the backend after the refused delete.
		assertEquals(2, rows(uId));
	}
}
