/*
 * Robolectric tests of the search screen, reached through the category tab's search bar.
 * searchScreen waits until the hot-key tag view has children, so each test starts with the
 * backend's reply on screen. search focuses the field before typing, as a tap would. The history
 * test seeds and reads "history_search" in the "userinfo" prefs, where keys are joined by "#".
 */
package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Keyword search with hot keys and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** The search screen as the category tab's search bar opens it. */
	private static Activity searchScreen() {
		Activity tab = Screens.open(new Intent(RuntimeEnvironment.getApplication(), Shopping_SearchActivity.class));
		// The tap records an Intent; Screens.next looks for it on the tab, then on the
		// application, and builds the screen it names.
		tab.findViewById(R.id.rl_search).performClick();
		Activity search = Screens.next(tab);
		assertTrue(search instanceof Shopping_Search_TwoActivity);
		// settle polls for up to 15 s; a screen without hot keys fails here rather than later.
		assertTrue("hot keys shown", Screens.settle(() -> ((ViewGroup) search.findViewById(R.id.tagview_two)).getChildCount() > 0));
		return search;
	}

	/** Types the key into the search field (focused, as a tap leaves it) and taps "搜索". */
	private static void search(Activity search, String key) {
		EditText field = (EditText) search.findViewById(R.id.et_search);
		// Focus is set on the view and on the Activity's shadow, so code that asks the screen for
		// its focused view finds the field.
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
		field.setText(key);
		search.findViewById(R.id.tv_search_submit).performClick();
	}

	@Test
	public void searchShowsHotKeysAndOnlyTheMatchingProducts() throws Exception {
		// Asked for as a guest (u_id "0"); the first hot key must be among the shown tags.
		JSONArray hot = new JSONObject(Screens.post("http://shop.example/mall/products/getHotSearchKeys", "u_id", "0")).getJSONArray("res");
		Activity search = searchScreen();
		assertTrue(Screens.shows(search, hot.getJSONObject(0).getString("k_keys")));

		search(search, "暖宫");
		Activity results = Screens.next(search);
		assertTrue(results instanceof SearchDetailsActivity);
		assertTrue(Screens.shows(results, "暖宫贴"));
		List<String> shown = Screens.texts(results.findViewById(R.id.lv_community_list));
		// None of these other products may appear in the result list.
		for (String other : new String[] { "玫瑰精华面膜", "红糖姜茶", "每日坚果礼盒" }) {
			assertTrue(other, !shown.contains(other));
		}
		results.findViewById(R.id.rl_one).performClick();
		Intent next = shadowOf(results).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The first result row must open the product detail with p_id "4".
		assertEquals("4", next.getStringExtra("p_id"));
	}

	@Test
	public void anEmptySearchIsRefused() {
		Activity search = searchScreen();
		// An empty key gives a toast and starts no Activity.
		search(search, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void historyKeepsTheLatestTwentyKeysAndTheTrashClearsIt() {
		List<String> keys = new ArrayList<String>();
		// Twenty keys, k1 to k20, so the stored history is already full before the screen opens.
		for (int i = 1; i <= 20; i++) {
			keys.add("k" + i);
		}
		prefs().edit().putString("history_search", String.join("#", keys)).commit();
		Activity search = searchScreen();
		assertTrue(Screens.texts(search.findViewById(R.id.ll_one)).containsAll(keys));

		search(search, "面膜");
		// After one more search the oldest key k1 drops and the new one goes last: "k2#…#k20#面膜",
		// still twenty keys.
		keys.remove(0);
		keys.add("面膜");
		assertEquals(String.join("#", keys), prefs().getString("history_search", null));

		// The trash icon stores "" and hides the history block.
		search.findViewById(R.id.iv_rub).performClick();
		assertEquals("", prefs().getString("history_search", null));
		assertEquals(View.GONE, search.findViewById(R.id.ll_one).getVisibility());
		// After clearing, the next key is stored alone, with no "#" in front.
		search(search, "坚果");
		assertEquals("坚果", prefs().getString("history_search", null));
	}
}
