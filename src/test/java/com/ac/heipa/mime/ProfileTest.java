/*
 * Walks the profile screen and each field editor against the backend. A field screen is opened
 * either from its profile row through edit or directly with the extras the profile would pass
 * through open, and save taps save, waits for the screen to close and checks the success toast.
 * Stored values are then read back through myInfo. A fresh woman user with no picture starts each
 * test.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile, each field's screen with its secret switch, and the completeness figure. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Blocks once for the class until the backend answers.
		Screens.awaitBackend();
	}

	@Test
	public void theUserFillsEveryFieldAndTheProfileIsComplete() throws Exception {
		String uid = newUser();
		// The controller is kept so the profile can later be paused and resumed, which makes it
		// show the edited values.
		ActivityController<MyDataActivity> controller = Robolectric.buildActivity(MyDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyDataActivity.class)).setup();
		MyDataActivity data = controller.get();
		// The completeness figure is shown with two decimals; a new user starts at 28.57%.
		assertTrue(Screens.shows(data, "完善程度28.57%"));

		pickAvatarPhoto(data);
		assertTrue(Screens.settle(() -> "头像保存成功".equals(ShadowToast.getTextOfLatestToast())));

		Activity nick = edit(data, R.id.rl_nickname);
		((EditText) nick.findViewById(R.id.et_name)).setText("小新");
		save(nick);

		Activity sexual = edit(data, R.id.rl_sex);
		sexual.findViewById(R.id.rl_two).performClick();
		// Turns on the orientation's secret switch, read back below as u_sexual_secrecy "1".
		sexual.findViewById(R.id.iv_baomi).performClick();
		save(sexual);

		Activity marry = edit(data, R.id.rl_marry);
		marry.findViewById(R.id.rl_three).performClick();
		save(marry);

		Activity city = edit(data, R.id.rl_location);
		// The province spinner is the city picker's first child; entry 0 gives the address checked
		// below.
		Spinner province = (Spinner) ((ViewGroup) city.findViewById(R.id.citypicker)).getChildAt(0);
		province.setSelection(0);
		// Spinner selection callbacks are posted to the main looper, so without idling the address
		// label would still hold its old text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京-北京", ((TextView) city.findViewById(R.id.tv_address)).getText().toString());
		save(city);

		Activity age = edit(data, R.id.rl_age);
		Calendar now = Calendar.getInstance();
		((DatePicker) age.findViewById(R.id.datepicker)).updateDate(now.get(Calendar.YEAR) - 30, 0, 1);
		save(age);

		// Pausing and resuming makes the profile reload, so it shows the saved values and the full
		// figure.
		controller.pause().resume();
		assertTrue(Screens.shows(data, "完善程度100.00%"));
		assertEquals("小新", Screens.text(data, R.id.tv_nickname));
		assertEquals("爱好女", Screens.text(data, R.id.tv_xingquxiang));
		assertEquals("已婚", Screens.text(data, R.id.tv_marry));
		assertEquals("北京-北京", Screens.text(data, R.id.tv_location));
		assertEquals("30岁 摩羯座", Screens.text(data, R.id.tv_age));
		JSONObject me = myInfo(uid);
		assertEquals("1", me.getString("u_sexual_secrecy"));
		// The marriage switch was never tapped, so its secret flag stays "0".
		assertEquals("0", me.getString("u_marriage_secrecy"));
		assertTrue(me.getString("u_pic").contains("files/"));
		Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TieziPersonalDetailActivity.class).putExtra("u_id", uid));
		// Another user's page must read the same stored marriage value.
		assertTrue("the user's page reads the marriage words", Screens.shows(page, "已婚"));
	}

	@Test
	public void fieldScreensRefuseToSaveWithNothingChosen() throws Exception {
		newUser();
		Activity nick = open(NickNameActivity.class, "nick", "小新");
		// The cancel icon empties the prefilled name, so save meets an empty field.
		nick.findViewById(R.id.iv_cancle).performClick();
		nick.findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		open(SexOrientationActivity.class, "sex", "待完善", "u_sexual_secrecy", "0").findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("请选择你的性取向", ShadowToast.getTextOfLatestToast());
		open(MarryLoveActivity.class, "marry", "待完善", "u_marriage_secrecy", "0").findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("请选择你的婚恋状况", ShadowToast.getTextOfLatestToast());
		open(MyLocationActivity.class, "location", "待完善", "u_location_secrecy", "0").findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("请选择你的城市", ShadowToast.getTextOfLatestToast());
		// Age "0" with an empty sign is the unset state, for which save asks for a birth date.
		open(MyAgeActivity.class, "age", "0", "xingzuo", "", "u_age_secrecy", "0").findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("请选择你的出生日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecretFieldsSwitchTurnsItOffAtTheFirstTap() throws Exception {
		String uid = newUser();
		// The switch starts from the secret flag passed in, so one tap turns "1" into "0".
		Activity city = open(MyLocationActivity.class, "location", "上海-上海", "u_location_secrecy", "1");
		city.findViewById(R.id.iv_baomi).performClick();
		save(city);
		Activity marry = open(MarryLoveActivity.class, "marry", "单身", "u_marriage_secrecy", "1");
		marry.findViewById(R.id.iv_baomi).performClick();
		save(marry);
		Activity age = open(MyAgeActivity.class, "age", "20", "xingzuo", "白羊座", "u_age_secrecy", "1");
		age.findViewById(R.id.iv_baomi).performClick();
		save(age);
		JSONObject me = myInfo(uid);
		assertEquals("0", me.getString("u_location_secrecy"));
		assertEquals("0", me.getString("u_marriage_secrecy"));
		assertEquals("0", me.getString("u_age_secrecy"));
	}

	@Test
	public void savingOnlyTheMarriageSecretKeepsTheStatus() throws Exception {
		String uid = newUser();
		// Only the switch is tapped; the status passed in must still be saved alongside it.
		Activity marry = open(MarryLoveActivity.class, "marry", "已婚", "u_marriage_secrecy", "0");
		marry.findViewById(R.id.iv_baomi).performClick();
		save(marry);
		JSONObject me = myInfo(uid);
		// The married status passed in is stored as "3".
		assertEquals("3", me.getString("u_marriage"));
		assertEquals("1", me.getString("u_marriage_secrecy"));
	}

	@Test
	public void theAgeCountsFullYearsAndTheSignChangesOnItsDay() {
		Activity age = open(MyAgeActivity.class, "age", "0", "xingzuo", "", "u_age_secrecy", "0");
		DatePicker picker = (DatePicker) age.findViewById(R.id.datepicker);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// January 1 twenty years back has already come this year, so 20 full years.
		picker.updateDate(year - 20, 0, 1);
		assertEquals("20岁", Screens.text(age, R.id.tv_age));
		picker.updateDate(year - 20, 0, 19);
		assertEquals("摩羯座", Screens.text(age, R.id.tv_xingzuo));
		// January 20 is where the sign changes: the 19th gives one sign, the 20th the next.
		picker.updateDate(year - 20, 0, 20);
		assertEquals("水瓶座", Screens.text(age, R.id.tv_xingzuo));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.YEAR, -20);
		// Tomorrow's date twenty years back has not come yet, so only 19 full years have passed.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("19岁", Screens.text(age, R.id.tv_age));
	}

	// ---- helpers

	/** Opens the row's screen with the extras the profile gives it. */
	private static Activity edit(Activity data, int row) {
		data.findViewById(row).performClick();
		// The profile itself starts the field screen with its extras, so the next started screen
		// is returned.
		return Screens.next(data);
	}

	/** Taps the screen's save and waits for it to close. */
	private static void save(Activity field) {
		field.findViewById(R.id.tv_head_ctrl).performClick();
		// Waits until the field screen closes, then requires the latest toast to end with the
		// save-success words.
		assertTrue(Screens.settle(field::isFinishing));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("保存成功"));
	}

	private static Activity open(Class<? extends Activity> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in key-value pairs; an odd count throws when extras[i + 1] runs past the
		// end.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Screens.open(intent);
	}

	/** Picks a photo from the gallery for the avatar and crops it, as the system screens would answer. */
	private static void pickAvatarPhoto(Activity data) {
		Uri photoUri = Uri.parse("content://gallery.example/images/7");
		// The fake cursor reports column 0 for any name and returns one file path, so looking up
		// the picked photo's path resolves to that file.
		shadowOf(data.getContentResolver()).setCursor(photoUri, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return "/sdcard/DCIM/7.jpg";
			}
		});
		data.findViewById(R.id.rl_touxiang).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// tv_tuku picks the gallery in the avatar choice dialog.
		choice.findViewById(R.id.tv_tuku).performClick();
		Intent gallery = shadowOf(data).getNextStartedActivity();
		// The results are handed back in order: the gallery answers with the photo's Uri, and only
		// then does the profile start the crop screen read next.
		shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photoUri));
		Intent crop = shadowOf(data).getNextStartedActivity();
		// A solid-colour 250 by 250 bitmap stands in the crop result under "data".
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}


	/** Registers a fresh user (no picture, a woman) through the stand-in and logs in as that user; returns the id. */
	private static String newUser() throws Exception {
		// The pairs give the new user a name and u_sex "2"; logging in here lets each test open
		// screens straight away.
		String uId = Screens.newUser("u_name", "用户", "u_sex", "2");
		Screens.logIn(uId);
		return uId;
	}

	private static JSONObject myInfo(String uid) throws Exception {
		// Returns the "res" object of the user-info answer.
		return new JSONObject(Screens.post("http://server.example/app/users/getMyInfo", "u_id", uid)).getJSONObject("res");
	}
}
