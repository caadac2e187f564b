/*
 * Opens each module list screen the way the home tiles do, with an id extra and a title. Each
 * screen is checked against the product page fetched straight from the backend with the same id.
 * Tapping a product must start GoodsDetailsActivity with that product's p_id. opened takes the
 * next started Intent from the shadow's queue, so each check uses up one start. tapCell fits rows
 * of two products and tapRow fits rows of one. The tests also cover the one/two-per-row toggle,
 * loading past the last page and pull-to-refresh.
 */
package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product lists behind the home page's module tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** The list screen as MainAdapter starts it: an id extra and the tile's title. */
	private static Activity open(Class<? extends Activity> screen, String idKey, String id, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(idKey, id);
		intent.putExtra("title", title);
		return Screens.open(intent);
	}

	private static JSONArray products(String url, String idKey, String id) throws Exception {
		// Page 1 of up to 30 products is what the tests compare against, by index.
		return new JSONObject(Screens.post(url, "pageSize", "30", "pageCurrent", "1", idKey, id)).getJSONObject("res").getJSONArray("Listdates");
	}

	/** The p_id of the product page the screen opened last, or null. */
	static String opened(Activity screen) {
		// Robolectric removes the Intent it returns, so asking again gives the next start or null.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// Any other started screen fails the test rather than returning a p_id.
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("p_id");
	}

	/** Taps the row of the list at a list position (0 is the pull-to-refresh header). */
	static void tapRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_community_list);
		// getChildAt counts from the first visible row, so the position matches only while the
		// list is scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps the cell that shows the title while the list shows two per row. */
	static void tapCell(Activity screen, String title) {
		ListView list = (ListView) screen.findViewById(R.id.lv_community_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each two-up row holds a left cell (rl_one with tv_context_one) and a right cell
			// (rl_two with tv_context_two).
			for (int[] cell : new int[][] { { R.id.rl_one, R.id.tv_context_one }, { R.id.rl_two, R.id.tv_context_two } }) {
				TextView name = (TextView) row.findViewById(cell[1]);
				if (name != null && title.equals(name.getText().toString())) {
					// The click goes to the cell's container, not its title text.
					row.findViewById(cell[0]).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no cell shows " + title + ": " + Screens.texts(list));
	}

	@Test
	public void moduleListsShowTheirProductsAndOpenTheTappedOne() throws Exception {
		Object[][] lists = {
				{ ClickDetailsActivity.class, "i_id", "14", "http://shop.example/app/index/getMoreProIndex" },
				{ ClickHxhListActivity.class, "i_id", "2", "http://api.example/ejiale/index/getMoreHeiXiuHei" },
				{ ClickRmztListActivity.class, "i_id", "8", "http://shop.example/app/index/getMoreHotSubject" },
				{ ClickDetailsActivity2.class, "t_id", "2", "http://shop.example/app/index/getMoreProIndexFromTop" } };
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) l[0];
			JSONArray products = products((String) l[3], (String) l[1], (String) l[2]);
			Activity list = open(screen, (String) l[1], (String) l[2], "专题");
			// The second product's title must appear on each screen, and tapping it must open that
			// product's p_id.
			assertTrue(screen.getSimpleName(), Screens.shows(list, products.getJSONObject(1).getString("p_title")));
			assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("专题"));
			tapCell(list, products.getJSONObject(1).getString("p_title"));
			assertEquals(screen.getSimpleName(), products.getJSONObject(1).getString("p_id"), opened(list));
		}
	}

	@Test
	public void columnToggleShowsOnePerRowAndOpensTheRightProduct() throws Exception {
		JSONArray products = products("http://shop.example/app/index/getMoreHotSubject", "i_id", "8");
		Activity list = open(ClickRmztListActivity.class, "i_id", "8", "暖冬专题");
		assertTrue(Screens.shows(list, products.getJSONObject(2).getString("p_title")));
		ListView view = (ListView) list.findViewById(R.id.lv_community_list);
		// getCount includes the header and footer, hence - 2. For example, 7 products in rows of
		// two make (7 + 1) / 2 = 4 rows.
		assertEquals("two per row", (products.length() + 1) / 2, view.getAdapter().getCount() - 2);
		tapRow(list, 1);
		// In two-per-row mode the row itself opens nothing.
		assertNull("with two per row only the cells open products", opened(list));

		list.findViewById(R.id.iv_community_right).performClick();
		Screens.settle(100);
		assertEquals("one per row", products.length(), view.getAdapter().getCount() - 2);
		// After the toggle, position 2 is the second product (index 1), because position 0 is the
		// pull-to-refresh header.
		tapRow(list, 2);
		assertEquals(products.getJSONObject(1).getString("p_id"), opened(list));

		list.findViewById(R.id.iv_community_right).performClick();
		Screens.settle(100);
		assertEquals((products.length() + 1) / 2, view.getAdapter().getCount() - 2);
	}

	@Test
	public void loadMorePastTheEndKeepsTheRowsAndPullingDownReloads() throws Exception {
		JSONArray products = products("http://shop.example/app/index/getMoreProIndex", "i_id", "17");
		Activity list = open(ClickDetailsActivity.class, "i_id", "17", "护肤全部");
		assertTrue(Screens.shows(list, products.getJSONObject(0).getString("p_title")));
		ListView view = (ListView) list.findViewById(R.id.lv_community_list);
		int rows = view.getAdapter().getCount();

		// This list fits on one page, so loading more must toast that nothing is left and add no
		// rows.
		loadMore(view);
		assertTrue(Screens.settle(() -> "无更多加载内容".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Screens.settle(() -> view.getAdapter().getCount() == rows));

		// Scrolls back to the top in up to 50 steps, so the pull starts with the header in view.
		for (int i = 0; i < 50 && view.getFirstVisiblePosition() > 0; i++) {
			view.scrollListBy(-200);
			Screens.settle(20);
		}
		// A reload swaps in a new wrapped adapter, which the settle detects by identity.
		Object shown = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		pull(view, 0, 400);
		assertTrue("pulling down reloads the list",
				Screens.settle(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() != shown));
		// After the reload the row count is unchanged, so the rows were replaced and not appended.
		assertEquals(rows, view.getAdapter().getCount());
		assertTrue(Screens.texts(view).contains(products.getJSONObject(0).getString("p_title")));
	}

	/** Scrolls to the end of the list and taps its "load more" footer. */
	public static void loadMore(ListView view) {
		// Scrolls 200 px at a time, at most 50 times, until the last item (the footer) is visible.
		for (int i = 0; i < 50 && view.getLastVisiblePosition() < view.getCount() - 1; i++) {
			view.scrollListBy(200);
			Screens.settle(20);
		}
		assertEquals(view.getCount() - 1, view.getLastVisiblePosition());
		((ViewGroup) view.getChildAt(view.getChildCount() - 1)).getChildAt(0).performClick();
	}

	/** Drags a finger down the list from y0 to y1. */
	private static void pull(View view, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// A MOVE every 20 px, each timed y ms after the DOWN. A pull from 0 to 400 sends 20 moves
		// and then an UP at t + 420.
		for (int y = y0 + 20; y <= y1; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + y1 + 20, MotionEvent.ACTION_UP, 100, y1, 0));
	}
}
