/*
 * Opens each of the three home-page block screens directly with a t_name extra. From a block it
 * taps shown texts to move on to a series list, and from there to a product. tap() finds a label
 * by exact text with the recursive find(), then clicks the nearest ancestor that has a click
 * listener, falling back to the list's own item click. opened() reads the next started Intent
 * without launching it, so the source screen stays current for the taps that follow.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three featured blocks of the home page and their series lists. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedBlocksTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** The block screen as MainAdapter starts it, with the tile's t_name. */
	private static Activity open(Class<? extends Activity> screen, String name) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("t_name", name));
	}

	/** Taps what shows the text, as a user would: the clickable cell around it, else its list row. */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View label = find(row, text);
			if (label != null) {
				View cell = label;
				// Climbs from the label until it reaches a view with a listener or the row itself;
				// the row is never clicked directly, since reaching it means the click goes
				// through performItemClick instead.
				while (cell != row && !cell.hasOnClickListeners()) {
					cell = (View) cell.getParent();
				}
				if (cell != row) {
					cell.performClick();
				} else {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		// Only visible children are searched, so a text scrolled out of view fails here, and the
		// message lists the texts the list does show.
		throw new AssertionError("the list does not show " + text + ": " + Screens.texts(list));
	}

	private static View find(View v, String text) {
		// Depth-first over children in index order; the first exact match wins, so repeated text
		// resolves to the earliest view.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String opened(Activity screen) {
		// getNextStartedActivity consumes the recorded Intent, so each call sees the next start;
		// with none recorded, the next line fails the test with an exception rather than an
		// assertion.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("p_id");
	}

	@Test
	public void featuredBlocksLeadToTheirSeriesAndProducts() {
		Activity top = open(Three_TopActivity.class, "初夏特惠");
		assertTrue(Screens.shows(top, "清爽一夏"));
		tap((ListView) top.findViewById(R.id.lv), "酸甜果干");
		assertEquals("a series of one product opens it", "9", opened(top));
		tap((ListView) top.findViewById(R.id.lv), "清爽一夏");
		Activity topMore = Screens.next(top);
		assertTrue(topMore instanceof Three_TopMoreActivity);
		assertTrue(Screens.shows(topMore, "保湿爽肤水"));
		tap((ListView) topMore.findViewById(R.id.lv_community_list), "温和卸妆湿巾");
		assertEquals("5", opened(topMore));

		Activity left = open(Three_leftActivity.class, "撩妹神器");
		assertTrue(Screens.shows(left, "玫瑰精华面膜"));
		ExpandableListView groups = (ExpandableListView) left.findViewById(R.id.ep_lv);
		// Packed position (group 1, child 1) is the second child of the second group; it is turned
		// into a flat position because performItemClick counts group headers and expanded children
		// together.
		int child = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		groups.performItemClick(null, child, 0);
		assertEquals("the second product of the second series", "4", opened(left));

		Activity right = open(Three_rightActivity.class, "女人我最大");
		assertTrue(Screens.shows(right, "经期关爱"));
		tap((ListView) right.findViewById(R.id.lv_community_list), "美丽加分");
		assertEquals("1", opened(right));
		tap((ListView) right.findViewById(R.id.lv_community_list), "经期关爱");
		Activity rightMore = Screens.next(right);
		assertTrue(rightMore instanceof Three_rightMoreActivity);
		assertTrue(Screens.shows(rightMore, "暖宫贴"));
		tap((ListView) rightMore.findViewById(R.id.lv_community_list), "红糖姜茶");
		assertEquals("3", opened(rightMore));
	}
}
