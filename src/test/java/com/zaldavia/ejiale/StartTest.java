/*
 * Robolectric tests of the app's start. launch writes the launch counter, builds SplashActivity,
 * checks that nothing starts at once, then advances the main looper's clock by 2.1 s and opens
 * whatever the splash asked for. As the tests check, count 0 leads to the guide, count 1 to the
 * tabs, and a stored privacy code sends count 5 to PasswordValidationActivity. The last test
 * builds the tabs step by step to reach their static badge before resume.
 */
package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ac.heipa.mime.PasswordValidationActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start through the splash, the privacy code and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the splash with the given launch count and returns the screen it leads to. */
	private static Activity launch(int count) {
		// commit writes synchronously, so the splash reads this value when it is created.
		app().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", count).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek leaves the Intent in place, unlike getNextStartedActivity.
		assertNull("nothing opens before the splash has shown", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// idleFor moves the looper's clock on and runs every task posted with a delay inside those
		// 2.1 s, which is when the splash starts its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Screens.next checks the splash first, then the application, for the started Intent.
		return Screens.next(splash);
	}

	@Test
	public void splashLeadsToTheTabsWithTheCartCountAsBadge() throws Exception {
		// Puts two of product 3 into user 2's cart so it is not empty; the expected badge is then
		// summed over the whole cart, which may already hold other items.
		Screens.post("http://shop.example/mall/orders/addToCart", "u_id", "2", "p_id", "3", "nums", "2", "s_id", "0");
		JSONArray cart = new JSONObject(new JSONObject(Screens.post("http://shop.example/app/orders/getMyCart", "u_id", "2"))
				.getString("res")).getJSONArray("Listdates");
		int sum = 0;
		for (int i = 0; i < cart.length(); i++) {
			// Counts come as strings; rows of 2 and 1 give a badge of "3".
			sum += Integer.parseInt(cart.getJSONObject(i).getString("nums"));
		}
		Screens.logIn("2");
		Activity screen = launch(1);
		assertTrue(screen instanceof Navigation_MainActivity);
		// badgeview_car is a static field of Navigation_MainActivity, read directly.
		assertTrue(Screens.settle(() -> Navigation_MainActivity.badgeview_car.getVisibility() == View.VISIBLE));
		assertEquals(String.valueOf(sum), Navigation_MainActivity.badgeview_car.getText().toString());
	}

	@Test
	public void privacyCodeRefusesAWrongCodeAndOpensTheTabsOnTheRightOne() {
		// "1" turns the privacy code on, and 246810 is the code the lock screen must accept.
		app().getSharedPreferences("myys", Context.MODE_PRIVATE).edit().putString("u_secrecy", "1").putString("u_psw_secrecy", "246810").commit();
		Activity lock = launch(5);
		assertTrue(lock instanceof PasswordValidationActivity);
		// The child at index 1 of the password view is the EditText that takes the digits.
		EditText digits = (EditText) ((ViewGroup) lock.findViewById(R.id.gpv_my_password)).getChildAt(1);
		digits.setText("111111");
		// Lets the check of the six wrong digits run: toast, cleared field, nothing started.
		Screens.settle(300);
		assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", digits.getText().toString());
		assertNull(shadowOf(lock).peekNextStartedActivity());
		digits.setText("246810");
		// The right code opens the tabs and finishes the lock screen.
		assertTrue(Screens.next(lock) instanceof Navigation_MainActivity);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void guideOpensOnTheFirstLaunchAndLeadsToTheTabs() {
		Activity guide = launch(0);
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Jumps to the last page, where the enter button is tapped.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		Screens.settle(200);
		guide.findViewById(R.id.btn_enter).performClick();
		Activity tabs = Screens.next(guide);
		assertTrue(tabs instanceof Navigation_MainActivity);
		assertEquals("0", tabs.getIntent().getStringExtra("which"));
		// launch sets the counter to 1 itself, as a later launch would find it.
		assertTrue("a later launch goes straight to the tabs", launch(1) instanceof Navigation_MainActivity);
	}

	@Test
	public void tabsHideTheBadgeForAnEmptyCartAndLeaveOnTheSecondBack() {
		// A user id whose cart is expected to be empty.
		Screens.logIn("999");
		Intent start = new Intent(app(), Navigation_MainActivity.class).putExtra("which", "0");
		// Only create() runs first, so the static badge exists; show() makes it visible, so the
		// GONE check proves the later steps hide it.
		ActivityController<Navigation_MainActivity> controller = Robolectric.buildActivity(Navigation_MainActivity.class, start).create();
		Navigation_MainActivity.badgeview_car.show();
		Activity tabs = controller.start().resume().visible().get();
		assertTrue(Screens.settle(() -> Navigation_MainActivity.badgeview_car.getVisibility() == View.GONE));
		// The same key-down event is sent twice: the first only shows a toast, the second finishes
		// the tabs.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!tabs.isFinishing());
		tabs.dispatchKeyEvent(back);
		assertTrue(tabs.isFinishing());
	}
}
