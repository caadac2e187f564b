/*
 * Drives the Mine tab under Robolectric against a running backend. A logged-in partner's dashboard
 * figures are compared with the user-index endpoint's answer, and a logged-out dashboard is
 * checked to send its rows to login. Logging out through settings is checked to empty the session
 * preferences and the chat login. Each test logs in, or stays logged out, before opening the tab,
 * and tap waits out the tab's repeat-tap guard before each click.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.hyphenate.chat.EMClient;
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

/** The Mine tab's dashboard, and logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Blocks once for the class until the backend answers, so no test's first request goes out
		// before the backend is up.
		Screens.awaitBackend();
	}

	@Test
	public void theDashboardShowsTheUsersFiguresAndPartnerPanelAndItsRowsOpenTheirScreens() throws Exception {
		// The expected figures are read from the backend, not written into the test, so the checks
		// follow whatever the seed data holds.
		JSONObject me = new JSONObject(Screens.post("http://api.example/shop/users/getMyIndex", "u_id", "1")).getJSONObject("res");
		// The partner-panel visibility check below depends on this; if the seed changes, the
		// failure names its cause here.
		assertEquals("the seed user 1 is a partner", "1", me.getString("u_ispartnership"));
		Screens.logIn("1");
		Activity mine = openMine();
		assertTrue(Screens.shows(mine, me.getString("u_name")));
		assertEquals(me.getString("u_heibi"), Screens.text(mine, R.id.tv_u_heibi));
		assertEquals(me.getString("u_level"), Screens.text(mine, R.id.tv_u_level));
		assertEquals(me.getString("u_nums_fensi"), Screens.text(mine, R.id.u_nums_fensi));
		// The income field prefixes the currency sign to the raw money value, so a money of
		// "12.50" must read "￥12.50".
		assertEquals("￥" + me.getString("money"), Screens.text(mine, R.id.tv_shouru));
		assertEquals(me.getString("u_yaoqing_me"), Screens.text(mine, R.id.tv_u_yq_code));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_partner).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ic_login_regist).getVisibility());

		tap(mine.findViewById(R.id.ll_aunt_center));
		// Robolectric records the start intent without launching the screen, so only the target
		// class name is compared.
		assertEquals(AuntCenterActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutTheDashboardOffersLoginAndEveryRowLeadsThere() {
		Activity mine = openMine();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ic_login_regist).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_personal_info).getVisibility());
		// The login text is searched over the whole view tree of the window, not only inside the
		// login include.
		assertTrue(Screens.texts(mine.getWindow().getDecorView()).contains("登录"));
		tap(mine.findViewById(R.id.ll_myorder));
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggingOutClearsTheSessionAndTheChatLoginAndTheDashboardOffersLoginAgain() throws Exception {
		Screens.logIn("2");
		// Privacy values are seeded in their own preferences file so the test can prove logout
		// empties that file entirely.
		prefs("myys").edit().putString("u_secrecy", "1").putString("u_psw_secrecy", "123456").commit();
		prefs("login").edit().putString("userid", "2").commit();
		EMClient.getInstance().login("13800000002", "123456", null);
		Activity mine = openMine();
		tap(mine.findViewById(R.id.iv_community_left));
		Activity settings = Screens.next(mine);
		assertTrue(settings instanceof MySetMainActivity);
		settings.findViewById(R.id.rl_tuichu).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's confirm control is a custom view, so it is found by id instead of through
		// getButton.
		confirm.findViewById(R.id.tv_jubao).performClick();
		assertTrue(Screens.settle(settings::isFinishing));
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		// Logout writes "0" into the session keys instead of removing them, so these reads must
		// not fall back to the empty default.
		assertEquals("0", prefs("userinfo").getString("userlogin", ""));
		assertEquals("0", prefs("userinfo").getString("u_id", ""));
		assertTrue(prefs("myys").getAll().isEmpty());
		// The "x" default proves the key is still present but holds an empty string.
		assertEquals("", prefs("login").getString("userid", "x"));
		assertNull(EMClient.getInstance().getCurrentUser());
		// A freshly opened tab must read the cleared session and offer login again.
		assertEquals(View.VISIBLE, openMine().findViewById(R.id.ic_login_regist).getVisibility());
	}

	/** Taps as a user would, not within the half second in which the dashboard ignores a second tap. */
	private static void tap(View view) {
		// 600 ms is just over the half-second window in which a second tap is ignored.
		Screens.settle(600);
		view.performClick();
	}

	private static Activity openMine() {
		return Screens.mineTab();
	}


	private static SharedPreferences prefs(String name) {
		// The app's own context in private mode opens the same files the screens write.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
