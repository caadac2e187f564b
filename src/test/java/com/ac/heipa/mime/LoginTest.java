/*
 * Tests logging in, registering with an SMS code and an avatar, and resetting a forgotten
 * password, driven under Robolectric against a live backend. Each test uses a fresh phone number
 * from newPhone and, where it needs an existing account, creates it with backend posts in
 * register. Results are checked in the "userinfo" and "login" shared preferences, in the chat
 * client and push alias, and in toasts. Where one screen starts another for a result, the test
 * keeps the started intent, drives the child screen, then hands its result back with
 * receiveResult. The SMS code the screen keeps and the push alias are read through reflection.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;
import com.zaldavia.ejiale.utils.OSUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering with an SMS code and an avatar, and a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs once before any test, so each one can rely on the backend answering.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void aRegisteredUserLogsInAndTheSessionChatAndPushAliasAreSet() throws Exception {
		String tel = newPhone();
		String uid = register(tel, "secret1");
		LoginActivity login = openLogin();
		type(login, R.id.et_user, tel);
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.tv_gologin).performClick();
		// Login goes to the server, so the test polls until the screen finishes.
		assertTrue(Screens.settle(login::isFinishing));
		SharedPreferences user = prefs("userinfo");
		assertEquals("1", user.getString("userlogin", ""));
		assertEquals(uid, user.getString("u_id", ""));
		assertEquals(tel, user.getString("u_tel", ""));
		// After login the stored password field must be empty.
		assertEquals("the password is not kept in plain text", "", user.getString("u_psw", ""));
		assertEquals(uid, prefs("login").getString("userid", ""));
		// The chat client is logged in under the phone number, while the push alias below is the
		// user id.
		assertEquals(tel, EMClient.getInstance().getCurrentUser());
		assertEquals(uid, pushAlias());
	}

	@Test
	public void aNewUserRegistersWithTheSmsCodeAndAnAvatarAndIsLoggedIn() throws Exception {
		String tel = newPhone();
		LoginActivity login = openLogin();
		// tv_register switches the same LoginActivity to its register fields; no new screen is
		// started.
		login.findViewById(R.id.tv_register).performClick();
		type(login, R.id.et_phone, tel);
		login.findViewById(R.id.tv_yzm).performClick();
		// The code arrives asynchronously and is stored on the screen, so the test waits until it
		// is set before typing it.
		assertTrue(Screens.settle(() -> !smsCode(login).isEmpty()));
		type(login, R.id.et_yzm, smsCode(login));
		login.findViewById(R.id.tv_goregister).performClick();
		// The intent is kept so the register result can later be delivered against it.
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		// The register screen is built through a controller so it can be paused and resumed after
		// the photo screen finishes.
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
		RegisterActivity register = controller.get();

		register.findViewById(R.id.clv_pic).performClick();
		uploadPhoto((UpLoadPhotoActivity) Screens.next(register));
		// Pausing and resuming stands for coming back from the upload screen, when the register
		// screen picks up the new avatar.
		controller.pause().resume();
		((EditText) register.findViewById(R.id.et_nickname)).setText("新人");
		((EditText) register.findViewById(R.id.et_password)).setText("abc123");
		((RadioButton) register.findViewById(R.id.rl_nan)).setChecked(true);
		register.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(register::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The login screen only finishes once it gets the register screen's result.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertTrue(Screens.settle(login::isFinishing));
		SharedPreferences user = prefs("userinfo");
		assertEquals(tel, user.getString("u_tel", ""));
		assertEquals("新人", user.getString("u_name", ""));
		assertEquals("1", user.getString("u_sex", ""));
		// The avatar URL must serve exactly the bytes of head.png written in the SD card
		// directory.
		try (InputStream avatar = new URL(user.getString("u_pic", "")).openStream()) {
			assertArrayEquals("the cropped photo is served back as the avatar",
					Files.readAllBytes(Paths.get(OSUtils.getSdCardDirectory(), "head.png")), avatar.readAllBytes());
		}
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeAndTheUserLoggedIn() throws Exception {
		String tel = newPhone();
		register(tel, "old123");
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_forget_pass).performClick();
		Intent toForget = shadowOf(login).getNextStartedActivity();
		// The reset screen keeps the SMS code in its code field, which the test reads directly.
		ForgetPasswordActivity forget = (ForgetPasswordActivity) Screens.open(toForget);
		type(forget, R.id.et_forgetpass_phonenumber, tel);
		forget.findViewById(R.id.tv_forgetpass_getcode).performClick();
		assertTrue(Screens.settle(() -> forget.code != null));
		type(forget, R.id.et_forgetpass_inputcode, forget.code);
		type(forget, R.id.et_forgetpass_password, "new456");
		type(forget, R.id.et_forgetpass_passagain, "new456");
		forget.findViewById(R.id.btn_change_password).performClick();
		assertTrue(Screens.settle(forget::isFinishing));
		assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());

		shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
		assertTrue(Screens.settle(login::isFinishing));
		assertEquals(tel, prefs("userinfo").getString("u_tel", ""));
		// A reset also leaves no password stored.
		assertEquals("", prefs("userinfo").getString("u_psw", ""));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		String tel = newPhone();
		register(tel, "right1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_gologin).performClick();
		// Empty fields are refused locally, so the toast is there without waiting.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user, tel);
		type(login, R.id.et_password, "wrong1");
		login.findViewById(R.id.tv_gologin).performClick();
		assertTrue(Screens.settle(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// A failed login leaves userlogin set to "0".
		assertEquals("0", prefs("userinfo").getString("userlogin", ""));
	}

	@Test
	public void theSmsCodeNeedsAValidFreePhoneCountsDownAndMustMatch() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_register).performClick();
		TextView getCode = (TextView) login.findViewById(R.id.tv_yzm);
		getCode.performClick();
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, "12345");
		getCode.performClick();
		// A number too short to be valid is refused and the phone field cleared.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		// This number already belongs to an account, so the server refuses to send a code.
		type(login, R.id.et_phone, "13800000001");
		getCode.performClick();
		assertTrue(Screens.settle(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast())));

		type(login, R.id.et_phone, newPhone());
		getCode.performClick();
		// With a new number the button turns into a countdown and can't be clicked.
		assertTrue(Screens.settle(() -> getCode.getText().toString().startsWith("请等待")));
		assertFalse(getCode.isClickable());
		// Chooses whichever of two codes differs from the real one, so the mismatch is certain.
		type(login, R.id.et_yzm, "000000".equals(smsCode(login)) ? "111111" : "000000");
		login.findViewById(R.id.tv_goregister).performClick();
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		// Advancing the main looper by 121 seconds runs the countdown out, restoring the button's
		// label and click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新获取", getCode.getText().toString());
		assertTrue(getCode.isClickable());
	}

	@Test
	public void forgetPasswordRefusesAnUnknownPhoneAndPasswordsThatDiffer() {
		ForgetPasswordActivity forget = (ForgetPasswordActivity) Screens.open(
				new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
		type(forget, R.id.et_forgetpass_phonenumber, newPhone());
		forget.findViewById(R.id.tv_forgetpass_getcode).performClick();
		// A number with no account is refused before any code is sent.
		assertTrue(Screens.settle(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
		type(forget, R.id.et_forgetpass_inputcode, "123456");
		type(forget, R.id.et_forgetpass_password, "abc123");
		type(forget, R.id.et_forgetpass_passagain, "abc124");
		forget.findViewById(R.id.btn_change_password).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// Passwords that differ are refused and the first password field cleared.
		assertEquals("", ((EditText) forget.findViewById(R.id.et_forgetpass_password)).getText().toString());
	}

	// ---- helpers

	private static LoginActivity openLogin() {
		return (LoginActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A phone number that no user has yet. */
	private static String newPhone() {
		// Takes the microsecond clock modulo 10^8 as eight zero-padded digits; for example
		// 1234567890123456 ns gives 1234567890123 µs, then 67890123 and "13967890123".
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Registers a user through the stand-in, as the register screens would, and returns the user's id. */
	private static String register(String tel, String password) throws Exception {
		// The code the server returns in "res" is used directly for registration.
		String code = new JSONObject(Screens.post("http://app.example/api/users/sendAuthCode", "u_tel", tel)).getString("res");
		Screens.post("http://server.example/app/users/userReg", "u_tel", tel, "u_psw", password, "u_code", code, "u_name", "用户");
		// Login is sent the MD5 hex of the password, not the password itself.
		JSONObject res = new JSONObject(Screens.post("http://app.example/api/users/login", "u_tel", tel, "u_psw", md5(password)));
		return res.getJSONObject("res").getString("u_id");
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		// Each digest byte becomes two lowercase hex digits, giving 32 characters; a negative byte
		// such as -1 is printed as "ff".
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	/** The code that the SMS brings: the stand-in answers it to the screen, which keeps it to compare. */
	private static String smsCode(LoginActivity login) {
		try {
			// The private yanzhengma field of the screen is read; reflection failures are rethrown
			// unchecked, so the method can be called from settle lambdas.
			java.lang.reflect.Field f = LoginActivity.class.getDeclaredField("yanzhengma");
			f.setAccessible(true);
			return (String) f.get(login);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The alias that the push stand-in was last given. */
	private static String pushAlias() throws ReflectiveOperationException {
		// alias is a static field, so it is read with a null target.
		java.lang.reflect.Field f = JPushInterface.class.getDeclaredField("alias");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/** Picks a photo from the gallery, crops it and lets the upload finish, as the system screens would answer. */
	private static void uploadPhoto(UpLoadPhotoActivity upload) {
		// tv_tuku starts the gallery pick; the test answers it with a content URI, which should
		// make the screen start a crop.
		upload.findViewById(R.id.tv_tuku).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(upload).getNextStartedActivity();
		// A solid-colored 250 by 250 bitmap is returned as the cropped image under the "data"
		// extra.
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFCC3366);
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload screen finishes once the upload completes, which is why the test polls for
		// it.
		assertTrue(Screens.settle(upload::isFinishing));
	}
}
