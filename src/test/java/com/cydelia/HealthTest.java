/*
 * Drives the period set-up screens, the period calendar and the mood diary under Robolectric. Each
 * test checks both what the screens show and what the backend stored, reading the stored data back
 * through Screens.post to the menstrue and diary endpoints. The tests that use freshUser start
 * with a new user, so earlier data cannot leak in, and calendar seeds a known cycle (5 days in 28
 * from the 3rd of this month). Wheels are moved with drag, dialogs are reached through the latest
 * one shown, and cells are found by their day text, so mark and pick see only days of the month on
 * screen. One test checks MenstrueUtils against a cycle model built with java.time.
 */
package com.cydelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ac.heipa.mime.AuntCenterActivity;
import com.ac.heipa.mime.AuntCenterDetailsActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.shopmessage.MessageTest;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Period set-up, the period calendar and the mood diary. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Every test posts to the backend, so the wait is done once before any of them.
		Screens.awaitBackend();
	}

	/** Registers a new user through the stand-in, logs them in and returns their u_id. */
	private static String freshUser() throws Exception {
		// The id is returned so tests can query the backend for this user's own records.
		String uId = Screens.newUser();
		Screens.logIn(uId);
		return uId;
	}

	/** Drags the wheel by whole items: positive moves the finger up, to later items. */
	private static void drag(View picker, int items) {
		// Each move shifts the finger by 40sp converted to pixels at the current density, and
		// "whole items" relies on that being one row's height.
		float step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, picker.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		// With a step of 40 px, 8 items end the finger at 2000 - 320 = 1680, and -14 items end it
		// at 2560.
		float y = 2000;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < Math.abs(items); i++) {
			// signum gives +1 or -1, so positive counts lower y (finger up) and negative counts
			// raise it; a count of zero sends only DOWN and UP.
			y -= Math.signum(items) * step;
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static AlertDialog dialog() {
		// Robolectric records the last dialog shown, so a lookup right after a click reaches the
		// dialog that click opened; a null result stays null through the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}


	private static JSONObject menstrue(String uId) throws Exception {
		// Returns the "res" object of the backend's reply, and getJSONObject throws if the reply
		// has none.
		return new JSONObject(Screens.post("http://service.example/app/menstrue/getMenstrue", "u_id", uId)).getJSONObject("res");
	}

	private static JSONObject diary(String uId, String day) throws Exception {
		// Same as menstrue, but for one day's diary entry, keyed by u_id and a yyyy-MM-dd date.
		return new JSONObject(Screens.post("http://calendar.example/app/diary/getDiaryByDay", "u_id", uId, "d_date", day))
				.getJSONObject("res");
	}

	/** This month's first day, as the calendar opens on it. */
	private static Calendar firstOfThisMonth() {
		// Only the day is reset; the date follows the default time zone and the time-of-day fields
		// keep the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/** Opens the calendar for a user whose period of 5 days in 28 started on the 3rd of this month. */
	private static CalendarMyActivity calendar(String uId) throws Exception {
		// Saving the cycle on the backend before opening ties the marks to this month alone:
		// period on the 3rd to the 7th, then again 28 days on.
		Screens.post("http://server.example/app/menstrue/setMenstrue", "m_u_id", uId, "m_mensdays", "5", "m_cycledays", "28",
				"m_lastdate", dayOfThisMonth(3));
		CalendarMyActivity screen = (CalendarMyActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), CalendarMyActivity.class));
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// The grid fills only after the cycle loads, so this waits for both an adapter and a first
		// child before any cell lookup.
		assertTrue(Screens.settle(() -> grid.getAdapter() != null && grid.getChildCount() > 0));
		return screen;
	}

	/** The grid cell of the day of the month shown. */
	private static View cell(Activity screen, int day) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Matching on the date text means blank leading cells (text " ") never match, and the
			// first cell with that day wins.
			if (String.valueOf(day).equals(((TextView) grid.getChildAt(i).findViewById(R.id.item_date)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		// A day not on screen fails the test instead of returning null.
		throw new AssertionError("no day " + day);
	}

	/** What a day's cell shows: P a period day, O the ovulation day, F a fertile day, . any other. */
	private static char mark(Activity screen, int day) {
		View cell = cell(screen, day);
		// The checks run in order (plain ColorDrawable background, then the ovulation image, then
		// the text colour), so a cell that fits several is reported by the first.
		if (cell.getBackground() instanceof ColorDrawable) {
			return 'P';
		}
		if (cell.findViewById(R.id.item_image_buttom).getBackground() != null) {
			return 'O';
		}
		// The colour is resolved from resources so it compares with getCurrentTextColor as an int.
		return ((TextView) cell.findViewById(R.id.item_date)).getCurrentTextColor() == colour(R.color.yima_four) ? 'F' : '.';
	}

	private static void pick(Activity screen, int day) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		View cell = cell(screen, day);
		// The child index is passed as the position. The settle then waits until the cell's
		// item_layout has a background, which this helper treats as the sign of a picked day.
		grid.performItemClick(cell, grid.indexOfChild(cell), 0);
		assertTrue(Screens.settle(() -> cell(screen, day).findViewById(R.id.item_layout).getBackground() != null));
	}

	private static String dayOfThisMonth(int day) {
		Calendar c = firstOfThisMonth();
		// Day 3 yields this month's date ending in -03; Calendar is lenient by default, so a day
		// past the month's end rolls into the next month.
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	@Test
	public void periodSetUpPostsTheDateAndLengthsPickedAndTheDetailsChangeThem() throws Exception {
		String uId = freshUser();
		Activity setup = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuntCenterActivity.class));
		setup.findViewById(R.id.tv_date).performClick();
		// The assertions across these tests show the dialog opens on 2016-06-15. Here +8 years
		// gives 2024, -1 month gives May and -14 days gives the 1st.
		drag(dialog().findViewById(R.id.pv_year), 8);
		drag(dialog().findViewById(R.id.pv_month), -1);
		drag(dialog().findViewById(R.id.pv_day), -14);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("2024-05-01", Screens.text(setup, R.id.tv_date));
		setup.findViewById(R.id.tv_days).performClick();
		// Four items on gives the "5天" asserted below; -2 on the cycle wheel gives "28天".
		drag(dialog().findViewById(R.id.pv_per_day), 4);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("5天", Screens.text(setup, R.id.tv_days));
		setup.findViewById(R.id.tv_week).performClick();
		drag(dialog().findViewById(R.id.pv_per_week), -2);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("28天", Screens.text(setup, R.id.tv_week));

		setup.findViewById(R.id.tv_submit).performClick();
		// Submitting posts the values and then starts the details screen, so the test waits until
		// an activity start is queued.
		assertTrue(Screens.settle(() -> shadowOf(setup).peekNextStartedActivity() != null));
		Activity details = Screens.next(setup);
		assertTrue(details instanceof AuntCenterDetailsActivity);
		assertEquals("经期5天,周期28天", Screens.text(details, R.id.tv_date));
		// The backend copy must match what the dialogs showed, which proves the post used the
		// picked values.
		JSONObject saved = menstrue(uId);
		assertEquals("2024-05-01", saved.getString("m_lastdate"));
		assertEquals("5", saved.getString("m_mensdays"));
		assertEquals("28", saved.getString("m_cycledays"));

		details.findViewById(R.id.tv_date).performClick();
		// Two items on the details screen's own wheel turn 5 days into 7. The success toast is
		// awaited before the text and the backend are read.
		drag(dialog().findViewById(R.id.pv_days), 2);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertTrue(Screens.settle(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("经期7天,周期28天", Screens.text(details, R.id.tv_date));
		assertEquals("7", menstrue(uId).getString("m_mensdays"));
	}

	@Test
	public void periodSetUpWantsAllThreeValuesAndThePickerStopsAtItsEnds() throws Exception {
		String uId = freshUser();
		Activity setup = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuntCenterActivity.class));
		// With nothing picked, submit only toasts "请完善信息" (complete the information).
		setup.findViewById(R.id.tv_submit).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		setup.findViewById(R.id.tv_date).performClick();
		// The wheels stop at their ends: -3 years from 2016 stays at 2016 and +20 months stops at
		// 12, giving 2016-12-15.
		drag(dialog().findViewById(R.id.pv_year), -3);
		drag(dialog().findViewById(R.id.pv_month), 20);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("2016-12-15", Screens.text(setup, R.id.tv_date));
		setup.findViewById(R.id.tv_date).performClick();
		// +100 years stops at 2049 and -20 months stops at 01, so 2049-01-15 is the range's far
		// end.
		drag(dialog().findViewById(R.id.pv_year), 100);
		drag(dialog().findViewById(R.id.pv_month), -20);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("2049-01-15", Screens.text(setup, R.id.tv_date));
		// A date alone, without the two lengths, is still refused. The pause gives any stray
		// request time to land before the backend's "state" reads "false".
		setup.findViewById(R.id.tv_submit).performClick();
		Screens.settle(300);
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertEquals("false", new JSONObject(Screens.post("http://service.example/app/menstrue/getMenstrue", "u_id", uId)).getString("state"));
	}

	@Test
	public void theDateDialogOffersOnlyTheDaysOfTheMonthShown() throws Exception {
		freshUser();
		Activity setup = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuntCenterActivity.class));
		setup.findViewById(R.id.tv_date).performClick();
		// Twenty days up from the 15th stops at 30, because June has 30 days and the day wheel is
		// bounded by the month shown.
		drag(dialog().findViewById(R.id.pv_day), 20);
		dialog().findViewById(R.id.iv_aunt_sure).performClick();
		assertEquals("2016-06-30", Screens.text(setup, R.id.tv_date));
	}

	@Test
	public void theCalendarMarksTheCycleAndRecordsThePeriodAndIntimacyOfTheDayPicked() throws Exception {
		String uId = freshUser();
		CalendarMyActivity screen = calendar(uId);
		StringBuilder marks = new StringBuilder();
		// One mark per day of the current month; the expected string is cut to this length so
		// months shorter than 31 days compare too.
		for (int day = 1; day <= firstOfThisMonth().getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			marks.append(mark(screen, day));
		}
		// The period on the 3rd-7th and again 28 days on, the 31st; fertile days 20 to 11 days
		// before that, with ovulation 15 days before it.
		assertEquals("..PPPPP...FFFFFOFFFF..........P".substring(0, marks.length()), marks.toString());

		// Marking the picked 3rd as a period day must store d_come "1" for that date.
		pick(screen, 3);
		screen.findViewById(R.id.tv_yima_shi).performClick();
		assertTrue(Screens.settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("1", diary(uId, dayOfThisMonth(3)).getString("d_come"));

		screen.findViewById(R.id.rl_aiai).performClick();
		// The tv_aa_two choice is stored as d_oo "2", and the cell then shows its right-hand icon.
		dialog().findViewById(R.id.tv_aa_two).performClick();
		dialog().findViewById(R.id.tv_aa_sure).performClick();
		assertTrue(Screens.settle(() -> "2".equals(uncheckedDiary(uId, 3).optString("d_oo"))));
		assertTrue(Screens.settle(() -> cell(screen, 3).findViewById(R.id.item_image_right).getVisibility() == View.VISIBLE));
		screen.findViewById(R.id.rl_aiai).performClick();
		// Choosing tv_aa_nosure resets d_oo to "0" and leaves the d_come saved earlier untouched.
		dialog().findViewById(R.id.tv_aa_nosure).performClick();
		assertTrue(Screens.settle(() -> "0".equals(uncheckedDiary(uId, 3).optString("d_oo"))));
		assertEquals("1", diary(uId, dayOfThisMonth(3)).getString("d_come"));
	}

	private static JSONObject uncheckedDiary(String uId, int day) {
		// diary throws a checked Exception, so this wrapper rethrows it as IllegalStateException
		// for use inside the settle conditions.
		try {
			return diary(uId, dayOfThisMonth(day));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theCalendarDrawsNoCycleUntilOneIsSetAsksForADayFirstAndItsArrowsChangeTheMonth() throws Exception {
		String uId = freshUser();
		// With no cycle saved, the screen shows the network-delay toast and leaves the grid
		// without an adapter.
		Activity unset = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CalendarMyActivity.class));
		assertTrue(Screens.settle(() -> "网络有延时，请移步到网络好的地方".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, ((GridView) unset.findViewById(R.id.gridview)).getAdapter());

		CalendarMyActivity screen = calendar(uId);
		// Each of the four actions must refuse with "请选择日期" (pick a date) while no day is picked.
		// The toast is reset each time so every check sees a fresh one.
		for (int id : new int[] { R.id.tv_yima_shi, R.id.tv_yima_fou, R.id.rl_aiai, R.id.rl_riji }) {
			ShadowToast.reset();
			screen.findViewById(id).performClick();
			assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		}
		// A d_id of "0" shows that none of those taps created a diary row.
		assertEquals("0", diary(uId, dayOfThisMonth(1)).getString("d_id"));

		Calendar next = firstOfThisMonth();
		next.add(Calendar.MONTH, 1);
		// One right arrow shows next month; two left arrows then land on last month, checked
		// against the yyyy年MM月 title.
		screen.findViewById(R.id.iv_youjiantou).performClick();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(next.getTime()), Screens.text(screen, R.id.main_year_month));
		screen.findViewById(R.id.iv_zuojiantou).performClick();
		screen.findViewById(R.id.iv_zuojiantou).performClick();
		Calendar previous = firstOfThisMonth();
		previous.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(previous.getTime()), Screens.text(screen, R.id.main_year_month));
	}

	@Test
	public void aTapOnABlankCellBeforeTheFirstDayPicksNoDay() throws Exception {
		CalendarMyActivity screen = calendar(freshUser());
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Steps month by month until the first cell is blank (" "), that is, until a month does
		// not start in the first column.
		while (!" ".equals(((TextView) grid.getChildAt(0).findViewById(R.id.item_date)).getText().toString())) {
			screen.findViewById(R.id.iv_youjiantou).performClick();
			Screens.settle(100);
		}
		// Tapping that blank cell must pick nothing, so the diary button still asks for a date.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Screens.settle(300);
		screen.findViewById(R.id.rl_riji).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menstrueUtilsMarksEachDayByItsPlaceInTheCycleWhereverTheLastDateFalls() {
		// A period (type 1 or 2) of mensdays days from the last date, again every cycledays days;
		// ovulation (type 6) 15 days before the next period, the other fertile days (type 5) 20 to
		// 11 days before it, except on period days (5 in 24 brings them into the period); every
		// other day type 3. Each entry is "type:dayIndex:weekday", the
		// weekday counted from Sunday as 0. Last dates from a cycle before the month to a cycle after
		// its end take every branch, in months of 30, 31 and 28 days.
		for (int[] cycle : new int[][] { { 7, 28 }, { 3, 26 }, { 4, 24 }, { 3, 40 }, { 5, 24 } }) {
			// The three months have 30, 31 and 28 days.
			for (LocalDate month : new LocalDate[] { LocalDate.of(2026, 11, 1), LocalDate.of(2026, 12, 1), LocalDate.of(2027, 2, 1) }) {
				// For 28 and November 2026, last dates run from 2026-10-03 (29 days before) to
				// 2026-12-28 (the day before 2026-12-01 plus 28).
				for (LocalDate last = month.minusDays(cycle[1] + 1); last.isBefore(month.plusMonths(1).plusDays(cycle[1])); last = last.plusDays(1)) {
					StringBuilder want = new StringBuilder();
					for (LocalDate day = month; day.isBefore(month.plusMonths(1)); day = day.plusDays(1)) {
						// floorMod keeps the offset in 0 to cycle-1 even when the last date is
						// after the day. For example, last 2026-11-10 and day 2026-11-01 in 28
						// gives -9, then 19, so beforeNext is 9 and the type is 3.
						int intoCycle = (int) Math.floorMod(ChronoUnit.DAYS.between(last, day), (long) cycle[1]);
						int beforeNext = cycle[1] - intoCycle;
						// The period test runs first, so in 5 in 24 an offset of 4 (beforeNext 20)
						// stays type 2. In 28, an offset of 13 gives beforeNext 15 and type 6.
						int type = intoCycle < cycle[0] ? 2 : beforeNext == 15 ? 6 : beforeNext <= 20 && beforeNext >= 11 ? 5 : 3;
						// getValue numbers Monday 1 to Sunday 7, and % 7 turns Sunday into 0.
						want.append(type + ":" + day.getDayOfMonth() + ":" + day.getDayOfWeek().getValue() % 7 + " ");
					}
					StringBuilder got = new StringBuilder();
					for (Menstrue day : MenstrueUtils.getMenstrues(month.toString(), last.toString(), cycle[0], cycle[1])) {
						// Types 1 and 2 both mean a period day, so 1 is written as 2 to match the
						// model.
						got.append((day.getType() == 1 ? 2 : day.getType()) + ":" + day.getDayIndex() + ":" + day.getDayOfWeek() + " ");
					}
					// The message names the last date and the cycle, so a failure points to its
					// case.
					assertEquals("last date " + last + ", " + cycle[0] + " in " + cycle[1], want.toString(), got.toString());
				}
			}
		}
	}

	@Test
	public void aMoodDiaryWithAPhotoIsSavedForTheDayShownAgainAndDeleted() throws Exception {
		String uId = freshUser();
		Robolectric.buildContentProvider(MessageTest.Gallery.class).create("media");
		CalendarMyActivity screen = calendar(uId);
		pick(screen, 10);
		screen.findViewById(R.id.rl_riji).performClick();
		Activity diary = Screens.next(screen);
		assertTrue(diary instanceof MoodDiaryActivity);
		// The diary screen receives the picked day as its d_date extra.
		assertEquals(dayOfThisMonth(10), diary.getIntent().getStringExtra("d_date"));

		diary.findViewById(R.id.tv_right).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		((EditText) diary.findViewById(R.id.et_text)).setText("今天心情不错");
		diary.findViewById(R.id.iv_tupian).performClick();
		dialog().findViewById(R.id.tv_tuku).performClick();
		// The gallery result makes the screen start a second activity for result, which is
		// answered with a 20x20 bitmap in the "data" extra.
		shadowOf(diary).receiveResult(shadowOf(diary).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(diary).receiveResult(shadowOf(diary).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		GridView photos = (GridView) diary.findViewById(R.id.release_activity);
		assertTrue(Screens.settle(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1));
		diary.findViewById(R.id.tv_right).performClick();
		// Saving finishes the screen; the backend then holds the text and an image path ending in
		// .png.
		assertTrue(Screens.settle(diary::isFinishing));
		JSONObject saved = diary(uId, dayOfThisMonth(10));
		assertEquals("今天心情不错", saved.getString("d_diary"));
		assertTrue(saved.getString("d_imgs").endsWith(".png"));

		CalendarMyActivity again = calendar(uId);
		pick(again, 10);
		// Reopening the calendar shows the diary icon on the 10th, and the diary screen is
		// refilled with the text and its one photo.
		assertTrue(Screens.settle(() -> cell(again, 10).findViewById(R.id.item_image_right_two).getVisibility() == View.VISIBLE));
		again.findViewById(R.id.rl_riji).performClick();
		Activity reopened = Screens.next(again);
		assertEquals("今天心情不错", ((EditText) reopened.findViewById(R.id.et_text)).getText().toString());
		assertEquals(1, ((GridView) reopened.findViewById(R.id.release_activity)).getAdapter().getCount());
		reopened.findViewById(R.id.iv_delete).performClick();
		dialog().findViewById(R.id.tv_paizhao).performClick();
		// The default "x" tells a missing d_diary apart from the empty one a deletion leaves.
		assertTrue(Screens.settle(() -> "".equals(uncheckedDiary(uId, 10).optString("d_diary", "x"))));
		assertEquals("", diary(uId, dayOfThisMonth(10)).getString("d_imgs"));
	}
}
