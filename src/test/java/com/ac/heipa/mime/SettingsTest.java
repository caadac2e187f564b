/*
 * Exercises the settings screens under Robolectric against a backend that the class waits for
 * once, before any test runs. Each test taps views, waits with Screens.settle for a toast, dialog
 * or next screen, and then checks either the widgets or the values the backend returns when posted
 * to directly. Tests that change per-user settings first register and log in a new user through
 * newUser, so values saved by other tests do not leak in. The helpers row, page, dialogText and
 * installedVersion turn taps, web content, dialog text and the reported app version into values
 * the assertions compare.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.utils.OSUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notification switches, the blacklist, the update check, the cache, about and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs once for the class, so every test below can post to the backend without its own wait.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void theUserTurnsOffCommentNoticesAndSetsDoNotDisturbHours() throws Exception {
		String uid = newUser();
		// rl_xiaoxi opens the notice settings screen, and row returns whatever screen that tap
		// started.
		Activity notices = row(settings(), R.id.rl_xiaoxi);
		CheckedTextView comments = (CheckedTextView) notices.findViewById(R.id.tv_pinglun_swich);
		// Comment notices start switched on for a new user, so the click below turns them off.
		assertTrue(Screens.settle(comments::isChecked));
		comments.performClick();
		// Waits until the latest toast reads 设置成功, the sign that the change was accepted.
		assertTrue(Screens.settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));

		notices.findViewById(R.id.rl_six).performClick();
		// rl_six starts the hour picker, and its Intent is kept so the result can be handed back
		// below.
		Intent toHours = shadowOf(notices).getNextStartedActivity();
		Activity hours = Screens.open(toHours);
		TimePicker picker = (TimePicker) hours.findViewById(R.id.timePicker);
		((RadioButton) hours.findViewById(R.id.tv_from_time)).setChecked(true);
		picker.setHour(21); // scrolls on through 21, so that the picker reports 22 whatever hour it showed
		picker.setHour(22);
		((RadioButton) hours.findViewById(R.id.tv_to_time)).setChecked(true);
		// With tv_to_time checked, the picker's hour is taken as the end of the quiet period.
		picker.setHour(7);
		// Hands the picker's result back to the notice screen as if the user had returned from it,
		// so the switch below is turned on with 22 to 7.
		shadowOf(notices).receiveResult(toHours, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
		// Clears earlier toasts so the next wait cannot pass on the first 设置成功.
		ShadowToast.reset();
		notices.findViewById(R.id.tv_miandarao_swich).performClick();
		assertTrue(Screens.settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));

		// Reads the saved settings straight from the backend rather than from the screen.
		JSONObject set = new JSONObject(Screens.post("http://server.example/app/users/getmseeagetype", "u_id", uid)).getJSONObject("res");
		assertEquals("0", set.getString("u_pinglun"));
		// u_tiezi stays "1" because only the comment switch was clicked.
		assertEquals("1", set.getString("u_tiezi"));
		assertEquals("1", set.getString("u_miandarao"));
		assertEquals("22", set.getString("u_miaodarao_begin"));
		assertEquals("7", set.getString("u_miaodarao_end"));
		// A newly opened notice screen must show the saved values, which proves they are loaded
		// again and not kept from the screen above.
		Activity again = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewSetActivity.class));
		assertTrue(Screens.shows(again, "22:00"));
		// The end hour is shown without a leading zero, as 7:00.
		assertEquals("7:00", ((TextView) again.findViewById(R.id.to_time)).getText().toString());
		assertTrue(((CheckedTextView) again.findViewById(R.id.tv_miandarao_swich)).isChecked());
		assertFalse(((CheckedTextView) again.findViewById(R.id.tv_pinglun_swich)).isChecked());
	}

	@Test
	public void theBlacklistShowsTheUsersIBlocked() throws Exception {
		String uid = newUser();
		// Blocks user 3 for the new user directly on the backend, before any screen is opened.
		Screens.post("http://server.example/app/users/addBlackList", "u_id", uid, "ub_id", "3");
		// The expected name is read from the backend, so the test does not depend on what user 3
		// is called.
		String blocked = new JSONObject(Screens.post("http://server.example/app/users/getPersonInfo", "u_id", "3"))
				.getJSONObject("res").getString("u_name");
		// Goes from settings to notices, then taps rl_seven, which must open the blacklist screen.
		Activity list = row(row(settings(), R.id.rl_xiaoxi), R.id.rl_seven);
		assertTrue(list instanceof MyBleakListActivity);
		assertTrue(Screens.shows(list, blocked));
	}

	@Test
	public void anOlderAppFindsTheNewVersionAndDownloadsItsPackage() throws Exception {
		// Reports 0.9 as the installed version, which the test expects to be older than the
		// backend's version.
		installedVersion("0.9");
		Activity settings = settings();
		settings.findViewById(R.id.rl_banben).performClick();
		// dialogText gives "" while the progress dialog is the latest, so the wait only ends once
		// the update prompt is showing.
		assertTrue(Screens.settle(() -> "发现新版本，是否更新".equals(dialogText(R.id.tv_if_jubao))));
		// tv_jubao is the confirming view of the prompt.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_jubao).performClick();
		// peek leaves the Intent in place so the next line can take it.
		assertTrue(Screens.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is expected as ejiale.apk in the SD card directory.
		assertEquals(new File(OSUtils.getSdCardDirectory(), "ejiale.apk"), apk);
		// The test expects the downloaded bytes to contain that name.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("ejiale.apk"));
	}

	@Test
	public void anUpToDateAppIsToldSo() throws Exception {
		installedVersion("1.0");
		settings().findViewById(R.id.rl_banben).performClick();
		assertTrue(Screens.settle(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void anUpToDateAppWithAThreePartVersionIsToldSo() throws Exception {
		// A three-part version name must also count as current, not only the two-part 1.0.
		installedVersion("1.0.1");
		settings().findViewById(R.id.rl_banben).performClick();
		assertTrue(Screens.settle(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void turningDoNotDisturbOffKeepsTheSavedHours() throws Exception {
		String uid = newUser();
		// Saves quiet hours as switched on, from 22 to 7, through the backend before the screen is
		// opened.
		Screens.post("http://server.example/app/users/setmessagetype", "u_id", uid, "type", "5", "state", "1", "begin", "22", "end", "7");
		Activity notices = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewSetActivity.class));
		assertTrue(Screens.shows(notices, "22:00"));
		// With the switch on, this click turns quiet hours off.
		notices.findViewById(R.id.tv_miandarao_swich).performClick();
		assertTrue(Screens.settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));

		JSONObject set = new JSONObject(Screens.post("http://server.example/app/users/getmseeagetype", "u_id", uid)).getJSONObject("res");
		assertEquals("0", set.getString("u_miandarao"));
		// Begin and end stay 22 and 7 even though the switch is now off.
		assertEquals("22", set.getString("u_miaodarao_begin"));
		assertEquals("7", set.getString("u_miaodarao_end"));
	}

	@Test
	public void clearingTheCacheEmptiesItsFoldersAndTheSizeShowsIt() throws Exception {
		// The file sits in a subfolder of the cache dir, so clearing has to reach nested folders.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/cached.png");
		cached.getParentFile().mkdirs();
		// 2048 bytes of zeros, which the size label shows as 2KB.
		Files.write(cached.toPath(), new byte[2048]);
		Activity settings = settings();
		TextView size = (TextView) settings.findViewById(R.id.tv_huancun_nums);
		assertEquals("2KB", size.getText().toString());
		settings.findViewById(R.id.rl_qingkong_history).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// dialogText reads the same dialog that is held as confirm.
		assertEquals("是否清空？", dialogText(R.id.tv_if_jubao));
		confirm.findViewById(R.id.tv_jubao).performClick();
		// The label is read right after the click, with no settle, so it must change as soon as
		// the confirm is tapped.
		assertEquals("0B", size.getText().toString());
		assertFalse(cached.exists());
		// The confirm dialog must be closed once clearing is done.
		assertFalse(confirm.isShowing());
	}

	@Test
	public void aboutUsAndRulesAndHelpShowTheTextsOfTheServer() throws Exception {
		// The texts are fetched from the backend first so the pages can be compared with them.
		String about = new JSONObject(Screens.post("http://service.example/app/getAboutUsInfos")).getString("res");
		String help = new JSONObject(Screens.post("http://server.example/app/getHelpInfo")).getString("res");
		Activity aboutScreen = row(settings(), R.id.rl_data_about);
		// page reads the HTML last loaded into web_advert, so the wait ends once the about text is
		// in it.
		assertTrue(Screens.settle(() -> page(aboutScreen).contains(about)));

		// Help is reached from the mine tab, which is opened as logged-in user 1.
		Screens.logIn("1");
		Activity mine = Screens.mineTab();
		Screens.settle(600); // the dashboard ignores a tap within half a second of the last one
		Activity helpScreen = row(mine, R.id.ll_rule_and_help);
		assertTrue(helpScreen instanceof RuleAndHelpActivity);
		assertTrue(Screens.settle(() -> page(helpScreen).contains(help)));
	}

	// ---- helpers

	private static Activity settings() {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), MySetMainActivity.class));
	}

	/** Taps the row and returns the screen it opens. */
	private static Activity row(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return Screens.next(screen);
	}

	/** The HTML that the screen's web view was last given. */
	private static String page(Activity screen) {
		android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.web_advert);
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last = shadowOf(web).getLastLoadDataWithBaseURL();
		// Before any load the shadow holds no record, and "" lets contains() fail rather than
		// throw.
		return last == null ? "" : last.data;
	}

	/** The text of the latest dialog's view, "" while the latest one is another dialog (the progress one). */
	private static String dialogText(int id) {
		TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
		// findViewById returns null when the latest dialog lacks the view, which is how the
		// progress dialog is told apart.
		return text == null ? "" : text.getText().toString();
	}

	/**
	 * The version name of the installed app. The manifest gives none (android:versionName is missing),
	 * so the test sets the one an installed app would have.
	 */
	private static void installedVersion(String name) throws Exception {
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Writes the name into the package info that the shadow package manager hands out for this
		// app, so later version lookups see it.
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
	}

	/** Registers a fresh user through the stand-in and logs in as that user; returns the id. */
	private static String newUser() throws Exception {
		String uId = Screens.newUser("u_name", "用户");
		// Logging in after registering makes the screens act as this user.
		Screens.logIn(uId);
		return uId;
	}
}
