/*
 * Follows the free-trial flow: trials() opens the list, and open() scrolls to a trial's cell and
 * taps it to reach the details screen. The tests apply, are refused, view an ended trial, browse
 * their own trials and open a report. Users come from Screens.newUser and logIn, and withAddress
 * posts a delivery address to the server for them first. myTrials() reads the server's record of
 * the user's trials, so a test checks what was stored and not only what the screen shows. Toasts
 * and dialogs are observed through Robolectric shadows and waited for with Screens.settle where
 * the reply comes later.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ac.heipa.mime.AddressMainActivity;
import com.ac.heipa.mime.LoginActivity;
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

/** Free trials, applying for one, my trials, and the trial reports with reward and share. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Registers a fresh user on the stand-in, logs it in and returns its u_id. */
	private static String newUser() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		return uId;
	}

	private static String withAddress(String uId) throws Exception {
		// Posting straight to the server gives the apply screen an address without going through
		// the address screens; returning the same u_id lets the call wrap newUser().
		Screens.post("http://app.example/api/address/addUserAddress", "u_id", uId, "username", "李娜", "usertel", "13600002222",
				"citys", "湖南省长沙市", "address", "岳麓区2号");
		return uId;
	}

	/** The free-trial list as its manifest entry opens it (nothing in the app starts it). */
	private static FreeTrialActivity trials() {
		FreeTrialActivity list = (FreeTrialActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), FreeTrialActivity.class));
		assertTrue(Screens.shows(list, "玫瑰精华面膜试用装"));
		return list;
	}

	/** Taps the cell that shows the trial's title and returns the details screen it opens. */
	private static FreeTrialDetailsActivity open(FreeTrialActivity list, String title) {
		ListView rows = (ListView) list.findViewById(R.id.lv_community_list);
		// Moves the selection one position at a time, with a settle after each move, until the
		// title is among the visible texts or every position has been tried.
		for (int p = 0; p < rows.getCount() && !Screens.texts(rows).contains(title); p++) {
			rows.setSelection(p);
			Screens.settle(100);
		}
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row holds two cells, rl_one and rl_two, so a trial can sit on either side.
			for (int cell : new int[] { R.id.rl_one, R.id.rl_two }) {
				View v = rows.getChildAt(i).findViewById(cell);
				if (v != null && Screens.texts(v).contains(title)) {
					v.performClick();
					FreeTrialDetailsActivity details = (FreeTrialDetailsActivity) Screens.next(list);
					assertTrue(Screens.shows(details, title));
					return details;
				}
			}
		}
		// Reached when scrolling ran out of positions, or when no cell in a visible row contains
		// the title.
		throw new AssertionError("no cell " + title);
	}


	/** The titles of the user's trials of the type on the stand-in. */
	private static String myTrials(String uId, String type) throws Exception {
		// The res field is itself a JSON string, so it is parsed a second time to reach Listdates;
		// every title is followed by a bar, so one trial gives its title plus a bar and none gives
		// the empty string.
		JSONArray rows = new JSONObject(new JSONObject(Screens.post("http://shop.example/ejiale/products/getMyAllFreeProducts",
				"u_id", uId, "o_type", type)).getString("res")).getJSONArray("Listdates");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			out.append(rows.getJSONObject(i).getString("p_title")).append('|');
		}
		return out.toString();
	}

	@Test
	public void applyForAFreeTrialWithTheDefaultAddressAndAReason() throws Exception {
		String uId = withAddress(newUser());
		FreeTrialDetailsActivity details = open(trials(), "氨基酸洁面乳新人试用");
		assertEquals("申请中", Screens.text(details, R.id.tv_state));
		assertTrue(details.findViewById(R.id.ll_time).isShown());
		details.findViewById(R.id.tv_submit).performClick();
		Activity apply = Screens.next(details);
		assertTrue(apply instanceof ApplicationTrialActivity);
		assertTrue(Screens.shows(apply, "收货人:李娜"));
		// The reason counter reads 0 before any text is entered.
		assertEquals("0", Screens.text(apply, R.id.tv_nums));
		((EditText) apply.findViewById(R.id.et_context)).setText("混合肌，想试试");
		apply.findViewById(R.id.tv_community_right).performClick();
		assertTrue(Screens.settle(() -> "申请提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// The server now holds exactly this one trial for the user.
		assertEquals("氨基酸洁面乳新人试用|", myTrials(uId, "-1"));

		// Submitting the same trial a second time is refused with a different toast.
		apply.findViewById(R.id.tv_community_right).performClick();
		assertTrue(Screens.settle(() -> "您已申请过".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
	}

	@Test
	public void applyingAsksForLoginAnAddressAndEnoughPoints() throws Exception {
		// With u_id 0 stored in userinfo, the next assertion expects submitting to send the user
		// to the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("u_id", "0").commit();
		FreeTrialActivity list = trials();
		FreeTrialDetailsActivity details = open(list, "玫瑰精华面膜试用装");
		details.findViewById(R.id.tv_submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// newUser logs a real user in, and the same details screen is used again without reopening
		// it.
		String uId = newUser();
		details.findViewById(R.id.tv_submit).performClick();
		ApplicationTrialActivity apply = (ApplicationTrialActivity) Screens.next(details);
		// This user has no address, so the apply screen must show tv_on_dizhi and refuse to
		// submit.
		assertTrue(Screens.settle(() -> apply.findViewById(R.id.tv_on_dizhi).isShown()));
		apply.findViewById(R.id.tv_community_right).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

		apply.findViewById(R.id.rl_address).performClick();
		Intent pick = shadowOf(apply).getNextStartedActivity();
		assertEquals(AddressMainActivity.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent().putExtra("a_username", "李娜").putExtra("a_usertel", "13600002222")
				.putExtra("a_address", "岳麓区2号").putExtra("a_city", "湖南省长沙市");
		// Delivers the address screen's result by hand with request code 2 and the extras the
		// apply screen reads from it.
		shadowOf(apply).receiveResult(pick, 2, picked);
		assertEquals("收货人:李娜", Screens.text(apply, R.id.tv_shouhuo_name));
		apply.findViewById(R.id.tv_community_right).performClick();
		// Once an address is set, the fresh user's points are the next check, and nothing is
		// stored on the server.
		assertTrue(Screens.settle(() -> "您的积分不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertEquals("", myTrials(uId, "-1"));
	}

	@Test
	public void anEndedTrialCannotBeAppliedForAndTheRulesShow() throws Exception {
		FreeTrialActivity list = trials();
		FreeTrialDetailsActivity ended = open(list, "暖宫贴试用");
		assertEquals("体验中", Screens.text(ended, R.id.tv_state));
		assertEquals("已结束", Screens.text(ended, R.id.tv_submit));
		// setListen makes the button clickable again; the countdown's first tick turns it off
		assertTrue(Screens.settle(() -> !ended.findViewById(R.id.tv_submit).isClickable()));
		assertFalse(ended.findViewById(R.id.ll_time).isShown());

		list.findViewById(R.id.iv_community_right).performClick();
		Activity rules = Screens.next(list);
		assertTrue(rules instanceof FreeTrialWenhaoActivity);
		WebView page = (WebView) rules.findViewById(R.id.web_advert);
		// The rules page is loaded as data with a base URL, so the shadow records it and its
		// content can be searched.
		assertTrue(Screens.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("试用规则"));
	}

	@Test
	public void myTrialsFollowTheTabsAndARemovedTrialIsGone() throws Exception {
		String uId = withAddress(newUser());
		// Applies for trial p_id 5 through the API rather than the apply screen, so the user has
		// one pending trial to show.
		Screens.post("http://app.example/api/products/applyFreeProducts", "u_id", uId, "p_id", "5", "o_info", "想试",
				"o_get_uname", "李娜", "o_get_tel", "13600002222", "o_citys", "湖南省长沙市", "o_address", "岳麓区2号", "o_heibi", "0");
		FreeTrialActivity list = trials();
		list.findViewById(R.id.tv_myceping).performClick();
		Activity mine = Screens.next(list);
		assertTrue(mine instanceof MyTrialActivity);
		assertTrue(Screens.shows(mine, "氨基酸洁面乳新人试用"));

		ListView rows = (ListView) mine.findViewById(R.id.lv_community_list);
		// The second tab must drop the pending trial, and the first tab must bring it back.
		mine.findViewById(R.id.tv_sqcg).performClick();
		assertTrue(Screens.settle(() -> !Screens.texts(rows).contains("氨基酸洁面乳新人试用")));
		mine.findViewById(R.id.tv_sqz).performClick();
		assertTrue(Screens.shows(mine, "氨基酸洁面乳新人试用"));

		// Skips the header rows to reach the first item row; its delete button must remove the
		// trial both from the list and from the server.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_delete).performClick();
		assertTrue(Screens.settle(() -> !Screens.texts(rows).contains("氨基酸洁面乳新人试用")));
		assertEquals("", myTrials(uId, "-1"));
	}

	@Test
	public void trialReportsOpenWithARewardDialogAndAShareThatIsCancelled() throws Exception {
		newUser();
		FreeTrialActivity list = trials();
		list.findViewById(R.id.tv_ceping).performClick();
		Activity reports = Screens.next(list);
		assertTrue(reports instanceof EvaluationParkActivity);
		ListView rows = (ListView) reports.findViewById(R.id.lv_community_list);
		// Headers and footers are subtracted so that only item rows are counted; an empty report
		// list gives 0.
		assertEquals(0, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		// The list has no rows; a row would open the report as this Intent does.
		Activity report = Screens.open(new Intent(reports, FreeTrialParkDetailsActivity.class));
		report.findViewById(R.id.tv_find_shang).performClick();
		assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_num) != null));
		AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh user holds 0 points, which the dialog title shows.
		assertEquals("您拥有0积分", ((TextView) reward.findViewById(R.id.tv_title)).getText().toString());
		((EditText) reward.findViewById(R.id.et_num)).setText("5");
		// Typing an amount changes the thank-you text below it.
		assertEquals("谢赏赐，我会继续努力的", ((TextView) reward.findViewById(R.id.tv_dashang_change)).getText().toString());
		reward.findViewById(R.id.tv_sure).performClick();
		assertFalse(reward.isShowing());
		// After confirming, a different alert must appear that has tv_sure but no et_num, which
		// tells it apart from the reward dialog.
		assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != reward
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_num) == null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure) != null));

		report.findViewById(R.id.tv_fenxiang).performClick();
		assertTrue(Screens.settle(() -> "取消分享".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
	}
}
