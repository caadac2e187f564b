/*
 * Checks the flash-sale screen against the session the backend reports: its title, its product
 * rows, taps that open a product, and a countdown to s_end that ends the sale. A @Before hook
 * waits out a session that is close to its end, so the session the test reads and the one shown
 * stay the same. Countdown time on screen advances by idling Robolectric's main looper, while
 * s_end is compared with the wall clock.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flash sale, its session countdown and its products. */
@RunWith(RobolectricTestRunner.class)
public class LimitTimeTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** A session that ends within half a minute would end during the test: wait for the next one. */
	@Before
	public void notAtTheEndOfASession() throws Exception {
		// s_end is compared with currentTimeMillis, so it is in epoch milliseconds. For example,
		// 12000 ms left gives a 13000 ms sleep, and a negative value is clamped so the sleep is
		// still 1000 ms.
		long left = session().getLong("s_end") - System.currentTimeMillis();
		if (left < 30000) {
			Thread.sleep(Math.max(left, 0) + 1000);
		}
	}

	/** The session the stand-in offers now, as the screen reads it. */
	private static JSONObject session() throws Exception {
		// Only the first session in res is used.
		return new JSONObject(Screens.post("http://api.example/app/products/getProductsBySale")).getJSONArray("res").getJSONObject(0);
	}

	private static Activity open() {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LimitTimeActivity.class));
	}

	/**
	 * Turns the hour, minute and second fields back into seconds; for example "00", "05" and "30"
	 * give 330. parseInt throws if a field is not numeric.
	 */
	private static int secondsShown(Activity sale) {
		return Integer.parseInt(((TextView) sale.findViewById(R.id.tv_hour)).getText().toString()) * 3600
				+ Integer.parseInt(((TextView) sale.findViewById(R.id.tv_minute)).getText().toString()) * 60
				+ Integer.parseInt(((TextView) sale.findViewById(R.id.tv_second)).getText().toString());
	}

	@Test
	public void flashSaleShowsTheRunningSessionAndAProductOpens() throws Exception {
		JSONObject session = session();
		JSONArray products = session.getJSONArray("products");
		Activity sale = open();
		assertTrue(Screens.shows(sale, products.getJSONObject(1).getString("p_title")));
		assertEquals(session.getString("s_title"), ((TextView) sale.findViewById(R.id.tv_changci)).getText().toString());
		assertEquals("距离本场结束", ((TextView) sale.findViewById(R.id.tv_content_1_xsqg_text2)).getText().toString());
		ListView list = (ListView) sale.findViewById(R.id.listView);
		// Every product of the session must become one row.
		assertEquals(products.length(), list.getAdapter().getCount());
		// Taps position 1 and expects that product's p_id in the GoodsDetailsActivity intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(sale).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(products.getJSONObject(1).getString("p_id"), next.getStringExtra("p_id"));
	}

	@Test
	public void countdownRunsToTheEndOfTheSessionThenTheSaleIsOver() throws Exception {
		long end = session().getLong("s_end");
		Activity sale = open();
		assertTrue(Screens.settle(() -> ((ListView) sale.findViewById(R.id.listView)).getAdapter() != null));
		// Seconds left by the wall clock. The shown value may differ by up to 2 seconds, to allow
		// for rounding and load time.
		long left = (end - System.currentTimeMillis()) / 1000;
		assertTrue("counts down to the end", Math.abs(secondsShown(sale) - left) <= 2);
		int before = secondsShown(sale);
		// Idling the main looper for 10 seconds should lower the display by 10, within 1 second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("a second off each second", before - 10, secondsShown(sale), 1);

		// a session lasts an hour at most; the countdown ticks on the main looper's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 60));
		assertEquals(View.VISIBLE, sale.findViewById(R.id.tv_end).getVisibility());
		assertEquals("本场已结束", ((TextView) sale.findViewById(R.id.tv_end)).getText().toString());
		// Once the sale has ended, the countdown row is hidden and tapping an item starts nothing.
		assertEquals(View.GONE, sale.findViewById(R.id.ll_xianshi).getVisibility());
		ListView list = (ListView) sale.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNull("an ended sale opens no product", shadowOf(sale).getNextStartedActivity());
	}
}
