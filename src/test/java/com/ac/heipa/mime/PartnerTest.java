/*
 * Covers the partner screens: buying a partnership, the partner network, recruiting news, products
 * to promote and the user's level. Pingpp.payResult decides how a started payment ends; a test
 * sets it before paying and the @After hook puts it back to "cancel". goBuy logs a user in, opens
 * the buy screen from the Mine tab and waits for its web offer, and index reads the user's partner
 * flag back from the backend. Screens.settle polls until an asynchronous result appears.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pingplusplus.android.Pingpp;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Becoming a partner, the partner network, recruiting and news, products to promote, my level. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Blocks once for the class until the backend answers.
		Screens.awaitBackend();
	}

	@After
	public void unpaid() {
		// Resetting after each test keeps a "success" set by one test from paying in the next.
		Pingpp.payResult = "cancel";
	}

	@Test
	public void anUnpaidPartnershipLeavesTheUserAnOrdinaryOne() throws Exception {
		String uid = Screens.newUser();
		Activity buy = goBuy(uid);
		buy.findViewById(R.id.tv_join).performClick();
		// The payment dialog's controls are custom views, reached through its window; payResult is
		// not set here, so this payment ends cancelled.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_tuku).performClick();
		assertTrue(Screens.settle(() -> "取消支付！".equals(ShadowToast.getTextOfLatestToast())));
		// A cancelled payment leaves the buy screen open.
		assertTrue(!buy.isFinishing());
		// "0" in the backend's answer means the user stayed an ordinary one.
		assertEquals("0", index(uid).getString("u_ispartnership"));
	}

	@Test
	public void aPaidPartnershipMakesThePartner() throws Exception {
		String uid = Screens.newUser();
		Activity buy = goBuy(uid);
		// Set before the tap so the payment started from the dialog ends in success.
		Pingpp.payResult = "success";
		buy.findViewById(R.id.tv_join).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_paizhao).performClick();
		// The buy screen closes itself after a successful payment.
		assertTrue(Screens.settle(buy::isFinishing));
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", index(uid).getString("u_ispartnership"));
	}

	@Test
	public void myPartnerNetworkShowsEachLevelAndAPartnersIncome() throws Exception {
		Screens.logIn("1");
		// The level counts are fetched first so the headings can be compared with the seed.
		JSONObject nums = new JSONObject(Screens.post("http://app.example/api/partnership/getPartnerShipNum", "u_id", "1")).getJSONObject("res");
		Activity network = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyPartnerActivity.class));
		// A heading is the level label with its count in parentheses, so an anums of 2 must read
		// "A级合伙人(2人)".
		assertTrue(Screens.shows(network, "A级合伙人(" + nums.get("anums") + "人)"));
		assertTrue(Screens.shows(network, "C级合伙人(" + nums.get("cnums") + "人)"));
		assertTrue(Screens.shows(network, "阿美"));

		// Switches to the second level's tab before picking a partner from that list.
		network.findViewById(R.id.rb_two).performClick();
		assertTrue(Screens.shows(network, "小林"));
		((ListView) network.findViewById(R.id.lv_community_all_list)).performItemClick(null, 1, 0);
		Activity other = Screens.next(network);
		assertTrue(other instanceof OtherPartnerActivity);
		assertTrue(Screens.shows(other, "账号：13800000003"));
		assertTrue(Screens.shows(other, "推荐人：阿美"));
		// Only the income prefix is checked because the amount depends on the seed orders.
		assertTrue(Screens.shows(other, "贡献收入：￥"));
	}

	@Test
	public void recruitingShowsCompanyNewsPagedAndShares() throws Exception {
		Screens.logIn("1");
		// The first page of up to 30 news items gives the expected titles.
		JSONArray news = OrdersTest.rows(Screens.post("http://shop.example/app/company/getCompanyNews", "pageCurrent", "1", "pageSize", "30"));
		Activity recruit = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DevelopPartnerActivity.class));
		assertTrue(Screens.shows(recruit, news.getJSONObject(0).getString("c_title")));
		// The fourth item is hidden until "see more" is tapped, so the screen at first shows fewer
		// than four.
		assertTrue(!Screens.texts(recruit.getWindow().getDecorView()).contains(news.getJSONObject(3).getString("c_title")));
		recruit.findViewById(R.id.tv_see_more).performClick();
		assertTrue(Screens.shows(recruit, news.getJSONObject(3).getString("c_title")));

		((ListView) recruit.findViewById(R.id.lv_pinlun)).performItemClick(null, 0, 0);
		// Position 0 opens the first news item, so this list has no header before it.
		Activity item = Screens.next(recruit);
		assertTrue(item instanceof RuleAndHelpActivityNews);
		assertTrue(Screens.shows(item, news.getJSONObject(0).getString("c_title")));

		recruit.findViewById(R.id.iv_community_right).performClick();
		// Under Robolectric the share flow ends in the cancel toast.
		assertTrue(Screens.settle(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void productsToPromoteShowInOneOrTwoColumnsAndOpen() throws Exception {
		// This screen needs no login.
		Activity promote = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PromotionProductActivity.class));
		assertTrue(Screens.shows(promote, "玫瑰精华面膜"));
		ListView lv = (ListView) promote.findViewById(R.id.lv_community_list);
		// The seed holds three products to promote.
		assertEquals(3, ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		lv.performItemClick(null, 1, 0);
		Intent opened = shadowOf(promote).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The row at position 1 opens the details of product "1".
		assertEquals("1", opened.getExtras().getString("p_id"));

		promote.findViewById(R.id.iv_community_right).performClick();
		// The right icon switches the layout; the switch is done once the wrapped adapter has been
		// replaced by the two-column PromotionProductAdapter2.
		assertTrue(Screens.settle(() -> ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()
				instanceof PromotionProductAdapter2));
		assertTrue(Screens.shows(promote, "玫瑰精华面膜"));
	}

	@Test
	public void myLevelOpensFromTheMineTabWithTheGapToTheNext() throws Exception {
		Screens.logIn("1");
		JSONObject level = new JSONObject(Screens.post("http://api.example/service/users/getMyLevel", "u_id", "1")).getJSONObject("res");
		Activity mineTab = Screens.mineTab();
		mineTab.findViewById(R.id.ll_level).performClick();
		Activity grade = Screens.next(mineTab);
		assertTrue(grade instanceof MyGradeActivity);
		int no = level.getInt("levelno");
		assertTrue(Screens.shows(grade, "LV" + no + level.getString("levelname")));
		// The gap is nummax minus numme; for levelno 3, nummax 500 and numme 320 the screen must
		// read "距LV4还差180".
		assertTrue(Screens.shows(grade, "距LV" + (no + 1) + "还差" + (level.getInt("nummax") - level.getInt("numme"))));

		grade.findViewById(R.id.tv_howtoplay).performClick();
		Activity play = Screens.next(grade);
		WebView web = (WebView) play.findViewById(R.id.webview_play);
		// The help page arrives through loadDataWithBaseURL, so the test waits for that call and
		// checks its content.
		assertTrue(Screens.settle(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("等级说明")));
	}

	/** The Mine tab's "去购买" for the user, once the offer has loaded. */
	private static Activity goBuy(String uid) {
		// Logs in before the tab is created, since the tab reads the session when it opens.
		Screens.logIn(uid);
		Activity mineTab = Screens.mineTab();
		mineTab.findViewById(R.id.tv_gobuy).performClick();
		Activity buy = Screens.next(mineTab);
		WebView web = (WebView) buy.findViewById(R.id.web_advert);
		// The buy button is only meaningful once the offer page has loaded.
		assertTrue(Screens.settle(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("成为合伙人")));
		return buy;
	}

	private static JSONObject index(String uid) throws Exception {
		// Returns the "res" object of the user-index answer.
		return new JSONObject(Screens.post("http://shop.example/ejiale/users/getMyIndex", "u_id", uid)).getJSONObject("res");
	}
}
