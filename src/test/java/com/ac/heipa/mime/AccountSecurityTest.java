/*
 * Checks the password change, the phone change and the privacy lock end to end under Robolectric.
 * Each test registers a fresh user with HTTP posts through Screens, stores its session, and then
 * drives the screens with clicks and typed text. It checks results in three places: toasts, shared
 * preferences, and the server's own answers from login and getMyInfo. Screens.settle wraps each
 * check that follows a server round trip.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.SplashActivity;

import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the password, the change-phone screen, and the privacy lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	/**
	 * Runs once before all tests, because every test posts to the server.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void theUserChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
		// The old password is known only because newUser registered with it.
		String tel = newUser("old123");
		Activity security = openSecurity("0");
		security.findViewById(R.id.rl_change_psw).performClick();
		Activity change = Screens.next(security);
		type(change, R.id.et_psw, "old123");
		type(change, R.id.et_psw_new, "new456");
		type(change, R.id.et_psw_again, "new456");
		change.findViewById(R.id.tv_sure).performClick();
		// The change screen finishing is the sign of success the test waits for.
		assertTrue(Screens.settle(change::isFinishing));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("the new password is not kept in plain text", "", prefs("userinfo").getString("u_psw", ""));
		// The server itself confirms the change: the new password logs in and the old one is
		// refused.
		assertEquals("true", login(tel, "new456").getString("state"));
		assertEquals("false", login(tel, "old123").getString("state"));
	}

	@Test
	public void changingThePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		newUser("old123");
		// The screen is opened directly, because the field checks do not need the security screen.
		Activity change = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
		// The checks come in a fixed order: empty fields, then mismatched new passwords, then
		// length (5 characters is below 6). Only after those does the server check the old
		// password, which is why only that toast needs settle.
		change.findViewById(R.id.tv_sure).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_psw, "old123");
		type(change, R.id.et_psw_new, "new456");
		type(change, R.id.et_psw_again, "new457");
		change.findViewById(R.id.tv_sure).performClick();
		assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_psw_new, "12345");
		type(change, R.id.et_psw_again, "12345");
		change.findViewById(R.id.tv_sure).performClick();
		assertEquals("密码在6——18位之间", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_psw, "nope00");
		type(change, R.id.et_psw_new, "new456");
		type(change, R.id.et_psw_again, "new456");
		change.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(change.isFinishing());
	}

	@Test
	public void theUserChangesThePhoneWithThePasswordAndTheSecurityScreenAndTheLoginUseTheNewOne() throws Exception {
		String tel = newUser("abc123");
		// Keeps the last eight digits but swaps the 137 prefix for 138, so the number differs from
		// every number newUser makes.
		String newTel = "138" + tel.substring(3);
		Activity security = openSecurity("0");
		security.findViewById(R.id.rl_shouji).performClick();
		// The phone row opens a dialog sheet. Its change-phone entry must start
		// ChangePhoneActivity and close the sheet.
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		sheet.findViewById(R.id.tv_change_phone).performClick();
		Activity changePhone = Screens.next(security);
		assertTrue(changePhone instanceof ChangePhoneActivity);
		assertFalse(sheet.isShowing());
		changePhone.findViewById(R.id.tv_forget).performClick();
		assertTrue(Screens.next(changePhone) instanceof ForgetPasswordActivity);
		type(changePhone, R.id.et_phone, newTel);
		type(changePhone, R.id.et_psw, "nope00");
		changePhone.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(changePhone.isFinishing());
		type(changePhone, R.id.et_psw, "abc123");
		changePhone.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(changePhone::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A new security screen has to show the new number.
		assertEquals(newTel, Screens.text(openSecurity("0"), R.id.tv_shouji));
		assertEquals("true", login(newTel, "abc123").getString("state"));
		assertEquals("false", login(tel, "abc123").getString("state"));
	}

	@Test
	public void thePrivacyLockSetHereIsAskedForAtTheNextStartUntilItIsTurnedOff() throws Exception {
		newUser("abc123");
		String uid = prefs("userinfo").getString("u_id", "");
		Activity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MySetMainActivity.class));
		settings.findViewById(R.id.rl_baohu).performClick();
		// The settings row starts the lock screen. The captured Intent is launched by hand here
		// and later used to deliver the result back.
		Intent toLock = shadowOf(settings).getNextStartedActivity();
		Activity lock = Screens.open(toLock);
		// Once six digits are in the first field, the confirmation field must appear.
		digits(lock, R.id.gpv_one, "135790");
		assertEquals(View.VISIBLE, lock.findViewById(R.id.gpv_two).getVisibility());
		digits(lock, R.id.gpv_two, "135790");
		assertTrue(Screens.settle(lock::isFinishing));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", myInfo(uid).getString("u_secrecy"));
		// Feeding the lock's result back to settings must switch the switch drawable to on.
		shadowOf(settings).receiveResult(toLock, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
		assertEquals(R.drawable.on_on, shadowOf(settings.findViewById(R.id.iv_baomi).getBackground()).getCreatedFromResId());
		assertTrue(start() instanceof PasswordValidationActivity);

		// In unlock mode one correct entry turns the lock off on the server, and the next start
		// skips validation.
		Activity unlock = Screens.open(new Intent(toLock).putExtra("u_secrecy", "1"));
		digits(unlock, R.id.gpv_one, "135790");
		assertTrue(Screens.settle(unlock::isFinishing));
		assertEquals("0", myInfo(uid).getString("u_secrecy"));
		assertTrue(start() instanceof Navigation_MainActivity);
	}

	@Test
	public void thePrivacyLockWantsTheSameDigitsTwiceAndTheRightOnesToTurnOff() throws Exception {
		newUser("abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyProtectionActivity.class).putExtra("u_secrecy", "0");
		Activity lock = Screens.open(intent);
		digits(lock, R.id.gpv_one, "111111");
		// A different confirmation sends the user back to the first field.
		digits(lock, R.id.gpv_two, "222222");
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.gpv_one).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.gpv_two).getVisibility());
		digits(lock, R.id.gpv_one, "111111");
		digits(lock, R.id.gpv_two, "111111");
		assertTrue(Screens.settle(lock::isFinishing));

		Activity unlock = Screens.open(new Intent(intent).putExtra("u_secrecy", "1"));
		// A wrong code still finishes the screen, but the lock stays on locally.
		digits(unlock, R.id.gpv_one, "999999");
		assertTrue(Screens.settle(unlock::isFinishing));
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs("myys").getString("u_secrecy", ""));
		assertEquals("the failed attempt keeps the code", "111111", prefs("myys").getString("u_psw_secrecy", ""));
	}

	// ---- helpers

	private static Activity openSecurity(String secrecy) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountSecurityActivity.class).putExtra("u_secrecy", secrecy));
	}

	/** Launches the app again, lets the splash pass, and returns the screen it leads to. */
	private static Activity start() {
		prefs("count").edit().putInt("count", 5).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper 2100 ms runs any splash work delayed by up to that long before
		// Screens.next reads the started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return Screens.next(splash);
	}

	/**
	 * Child 1 of the group is taken to be the EditText, and the whole code is set at once.
	 */
	private static void digits(Activity screen, int id, String digits) {
		((EditText) ((ViewGroup) screen.findViewById(id)).getChildAt(1)).setText(digits);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Registers a fresh user through the stand-in and stores the session that logging in leaves; returns the phone. */
	private static String newUser(String password) throws Exception {
		// 137 plus the microsecond clock mod 10^8, zero padded to eight digits. For example,
		// nanoTime 1234567890123456 gives 67890123, so the phone is 13767890123.
		String tel = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		// The code comes back in the send-code reply's res field and goes straight into
		// registration.
		String code = new JSONObject(Screens.post("http://app.example/api/users/sendAuthCode", "u_tel", tel)).getString("res");
		Screens.post("http://server.example/app/users/userReg", "u_tel", tel, "u_psw", password, "u_code", code, "u_name", "用户");
		// The u_id from the login reply becomes the stored session, and the phone is saved beside
		// it.
		Screens.logIn(login(tel, password).getJSONObject("res").getString("u_id"));
		prefs("userinfo").edit().putString("u_tel", tel).commit();
		return tel;
	}

	private static JSONObject login(String tel, String password) throws Exception {
		// The password goes out as an MD5 hex string.
		return new JSONObject(Screens.post("http://app.example/api/users/login", "u_tel", tel, "u_psw", md5(password)));
	}

	private static JSONObject myInfo(String uid) throws Exception {
		// Returns only the res object, where u_secrecy is read.
		return new JSONObject(Screens.post("http://server.example/app/users/getMyInfo", "u_id", uid)).getJSONObject("res");
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		// Two lowercase hex digits per digest byte of the UTF-8 bytes, giving 32 characters.
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}
}
