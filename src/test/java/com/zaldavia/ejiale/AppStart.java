package com.zaldavia.ejiale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches SplashActivity under Robolectric as Android would, lets the splash
 * pass, follows the Intent to the screen it opens and, for Navigation_MainActivity, opens each tab's Intent
 * as the TabHost would. For each screen it prints the texts it shows and writes target/screens/NAME.png.
 * Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Screens.awaitBackend();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Activity screen = Screens.next(splash);
		show(screen);
		if (screen instanceof GuideActivity) {
			// the guide opens on the first launch: page to its end and enter, as a user would
			ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			Screens.settle(300);
			screen.findViewById(R.id.btn_enter).performClick();
			screen = Screens.next(screen);
			show(screen);
		}
		if (screen instanceof Navigation_MainActivity) {
			TabHost tabs = Navigation_MainActivity.mTabHost;
			for (String tag : new String[] { "Tab1", "Tab2", "Tab3", "Tab4" }) {
				Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
				show(Screens.open(content));
			}
		}
	}

	private static void show(Activity screen) throws Exception {
		Screens.settle(3000);
		String name = screen.getClass().getSimpleName();
		System.out.println("==== " + name);
		for (String text : Screens.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text.replace("\n", " / "));
		}
		File png = new File("target/screens/" + name + ".png");
		Screens.png(screen.getWindow().getDecorView(), png);
		System.out.println("  (picture: " + png + ")");
	}
}
