/*
 * Tests the product page: product() opens it with a p_id and waits until the title text is filled,
 * and each test then acts as a logged-in or logged-out user. specDialog() opens the spec dialog
 * from a button, picks a spec and presses plus. inCart() and collected() read the server's cart
 * and collect flag, so each action is checked against stored data as well as the screen. The last
 * tests cover the login redirect for collect, cart and buy, then sharing, then the
 * customer-service chat, whose sent text is checked in the chat client's conversation.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ac.heipa.mime.LoginActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.zaldavia.ejiale.shopmessage.ChatActivity;

import com.ac.heipa.shoppingcart.ShopCart_MainActivity;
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

/** The product page, collecting, adding to the cart, sharing and asking customer service. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Opens the product page as the lists do, with the product's p_id, and waits for it to load. */
	static GoodsDetailsActivity product(String pId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		intent.putExtra("p_id", pId);
		GoodsDetailsActivity page = (GoodsDetailsActivity) Screens.open(intent);
		// A non-empty title is taken as the sign that the product has loaded; the test fails if it
		// stays empty.
		assertTrue(Screens.settle(() -> ((TextView) page.findViewById(R.id.tv_goods_title)).length() > 0));
		return page;
	}

	@Test
	public void productPageShowsTheProductItsReviewsTheRecommendedAndTheCartCount() throws Exception {
		String uId = Screens.newUser();
		// Three of product 2, spec 3 are put in the cart before login, so the badge on product 1's
		// page must show the cart count, not a figure tied to the product shown.
		Screens.post("http://shop.example/mall/orders/addToCart", "u_id", uId, "p_id", "2", "nums", "3", "s_id", "3");
		Screens.logIn(uId);
		GoodsDetailsActivity page = product("1");
		// All window texts are joined with newlines so that each expected text can be looked up as
		// a substring.
		String shown = String.join("\n", Screens.texts(page.getWindow().getDecorView()));
		for (String text : new String[] { "玫瑰精华面膜", "￥59.00", "市场价：￥99.00", "120人已购买", "满99包邮", "买二送一片",
				"淡淡的玫瑰香，喜欢" }) {
			assertTrue(text, shown.contains(text));
		}
		assertTrue(Screens.settle(() -> page.badgeview1.isShown()));
		assertEquals("3", page.badgeview1.getText().toString());

		AdapterView<?> recommended = (AdapterView<?>) page.findViewById(R.id.lv_heng);
		recommended.performItemClick(null, 0, 0);
		Activity next = Screens.next(page);
		assertTrue(next instanceof GoodsDetailsActivity);
		// The recommended list's adapter items are maps, and the p_id of item 0 must be passed on
		// to the new page.
		assertEquals(((java.util.Map<?, ?>) recommended.getAdapter().getItem(0)).get("p_id"), next.getIntent().getStringExtra("p_id"));

		page.findViewById(R.id.iv_community_right).performClick();
		Intent cart = shadowOf(page).getNextStartedActivity();
		assertEquals(ShopCart_MainActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("1", cart.getStringExtra("where"));

		ScrollView scroll = (ScrollView) page.findViewById(R.id.scrollView);
		// Scrolls down 300 pixels; the go-top button must then bring the scroll offset back to 0.
		scroll.scrollTo(0, 300);
		page.findViewById(R.id.iv_gotop).performClick();
		Screens.settle(100);
		assertEquals(0, scroll.getScrollY());
	}

	/** What the stand-in says of the user's collect of the product. */
	private static String collected(String uId, String pId) throws Exception {
		JSONObject desc = new JSONObject(Screens.post("http://shop.example/mall/products/getProductsDesc", "u_id", uId, "p_id", pId));
		// res is a JSON string parsed a second time; isCollected reads 1 after collecting and 0
		// after uncollecting.
		return new JSONObject(desc.getString("res")).getString("isCollected");
	}

	@Test
	public void collectThenUncollectTheProduct() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		GoodsDetailsActivity page = product("2");
		page.findViewById(R.id.tv_shoucang).performClick();
		assertTrue(Screens.settle(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertEquals("1", collected(uId, "2"));
		page.findViewById(R.id.tv_shoucang).performClick();
		assertTrue(Screens.settle(() -> "取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertEquals("0", collected(uId, "2"));
	}

	/** Opens the spec dialog with the button, picks the spec at the row and taps + the times given. */
	private static AlertDialog specDialog(GoodsDetailsActivity page, int button, int row, int plus) {
		page.findViewById(button).performClick();
		// The dialog is taken as the latest alert right after the click, without waiting.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AdapterView<?> specs = (AdapterView<?>) dialog.findViewById(R.id.gv_pic);
		// row is passed as both the position and the id.
		specs.performItemClick(null, row, row);
		for (int i = 0; i < plus; i++) {
			dialog.findViewById(R.id.tv_jia).performClick();
		}
		return dialog;
	}

	/** The quantity of the product and spec in the user's cart on the stand-in. */
	private static int inCart(String uId, String pId, String sId) throws Exception {
		JSONArray rows = new JSONObject(new JSONObject(Screens.post("http://shop.example/app/orders/getMyCart", "u_id", uId))
				.getString("res")).getJSONArray("Listdates");
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Sums nums over every cart row that matches both product and spec, so repeated rows
			// add up and no match gives 0.
			if (pId.equals(row.getString("c_p_id")) && sId.equals(row.getString("c_s_id"))) {
				n += row.getInt("nums");
			}
		}
		return n;
	}

	@Test
	public void addTheChosenSpecAndQuantityToTheCart() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		GoodsDetailsActivity page = product("1");
		// Two plus taps on spec row 1 of product 1 take the quantity from 1 to 3, and the dialog
		// names the chosen spec and its price.
		AlertDialog dialog = specDialog(page, R.id.tv_goshopcar, 1, 2);
		assertEquals("已选择:20片装", ((TextView) dialog.findViewById(R.id.tv_choose)).getText().toString());
		assertEquals("￥109.00", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("3", ((TextView) dialog.findViewById(R.id.tv_nums)).getText().toString());
		dialog.findViewById(R.id.tv_submit).performClick();
		assertTrue(Screens.settle(() -> !dialog.isShowing()));
		assertEquals(3, inCart(uId, "1", "2"));
		assertTrue(Screens.settle(() -> page.badgeview1.isShown() && "3".equals(page.badgeview1.getText().toString())));
	}

	@Test
	public void theQuantityStopsAtTheStockAndTheServerRefusesMoreThanItHolds() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		GoodsDetailsActivity page = product("6");
		// Spec 0 of product 6 allows only 2: the first plus takes the quantity to 2, and the
		// second is refused with a stock toast.
		AlertDialog dialog = specDialog(page, R.id.tv_goshopcar, 0, 2);
		assertEquals("已超过库存", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_nums)).getText().toString());
		dialog.findViewById(R.id.tv_submit).performClick();
		assertTrue(Screens.settle(() -> !dialog.isShowing()));
		assertEquals(2, inCart(uId, "6", "8"));

		// With no taps the quantity stays at 1, but 2 are already in the cart, so the server
		// refuses and the cart still holds 2.
		AlertDialog again = specDialog(page, R.id.tv_goshopcar, 0, 0);
		again.findViewById(R.id.tv_submit).performClick();
		assertTrue(Screens.settle(() -> "库存不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertEquals(2, inCart(uId, "6", "8"));
	}

	@Test
	public void collectingAddingToTheCartAndBuyingAskToLogInFirst() {
		// With userlogin 0 in userinfo, each of the three buttons below is expected to start the
		// login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("userlogin", "0").commit();
		GoodsDetailsActivity page = product("1");
		for (int button : new int[] { R.id.tv_shoucang, R.id.tv_goshopcar, R.id.tv_gobuy }) {
			page.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sharingTheProductReportsTheStandInsCancel() {
		GoodsDetailsActivity page = product("1");
		page.findViewById(R.id.tv_fenxiang).performClick();
		assertTrue(Screens.settle(() -> "取消分享".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
	}

	@Test
	public void customerServiceOpensAChatWithTheShopThatKeepsWhatIsSent() {
		GoodsDetailsActivity page = product("1");
		page.findViewById(R.id.tv_kefu).performClick();
		Activity chat = Screens.next(page);
		assertTrue(chat instanceof ChatActivity);
		// The chat opens with the shop's service id, which also names the conversation read below.
		assertEquals("shopservice10000", chat.getIntent().getStringExtra("userId"));
		assertTrue(Screens.shows(chat, "客服"));
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("这款面膜适合敏感肌吗");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(Screens.shows(chat, "这款面膜适合敏感肌吗"));
		// The sent message must be the last one in the chat client's stored conversation, and the
		// input must be cleared after sending.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation("shopservice10000");
		assertEquals("这款面膜适合敏感肌吗", conversation.getLastMessage().getText());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_content)).getText().toString());
	}
}
