/*
 * Robolectric tests of the home tab, opened as MainActivity with the extra "which" set to "0". The
 * first test reads the same index endpoints the screen loads from, so its expectations follow
 * whatever the test backend serves. It then scrolls the list and taps the two tiles, checking
 * which screen each started Intent names. The second test builds a single floor row straight from
 * MainAdapter, with three entries, to check its fifth slot.
 */
package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab shows the stand-in's sections, and a tile opens what its rule names. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Runs once per class: awaitBackend polls for up to 30 s and throws if the backend never
		// answers, so no test starts against a server that is not up.
		Screens.awaitBackend();
	}

	private static JSONObject res(String endpoint) throws Exception {
		// Each index endpoint wraps its payload in a "res" object; this unwraps it so callers read
		// the fields directly.
		return new JSONObject(Screens.post("http://shop.example/api/index/" + endpoint)).getJSONObject("res");
	}

	private static Activity home() {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("which", "0");
		return Screens.open(tab);
	}

	@Test
	public void homeShowsTheSectionsAndATileOpensWhatItsRuleNames() throws Exception {
		JSONArray themes = res("getThreeModel").getJSONArray("Listdates");
		String sale = res("getIndexSale").getString("s_title");
		// The same unwrapping as res("getIndexModelFoot"), written out, keeping the name of the
		// first floor.
		String floor = new JSONObject(Screens.post("http://shop.example/api/index/getIndexModelFoot"))
				.getJSONObject("res").getJSONArray("Listdates").getJSONObject(0).getString("b_name");
		Activity home = home();
		assertTrue(Screens.shows(home, sale));
		// Only the first three themes are checked; getJSONObject throws if the backend sends fewer
		// than three.
		for (int i = 0; i < 3; i++) {
			assertTrue(Screens.shows(home, themes.getJSONObject(i).getString("t_name")));
		}
		ListView list = (ListView) home.findViewById(R.id.lv_main);
		// Selecting position 5 scrolls the first floor into view; shows then polls for up to 15 s
		// until its name appears.
		list.setSelection(5);
		assertTrue("the first floor follows the five sections", Screens.shows(home, floor));

		JSONArray tiles = res("getHeiXiuHeiModel").getJSONArray("dates");
		// Back to position 1, where the row of tiles sits.
		list.setSelection(1);
		assertTrue(Screens.shows(home, tiles.getJSONObject(1).getString("i_title")));
		int[] ids = { R.id.layout_content_2_hexiuhe_1, R.id.layout_content_2_hexiuhe_2 };
		for (int i = 0; i < ids.length; i++) {
			JSONObject tile = tiles.getJSONObject(i);
			home.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each turn of the loop sees
			// only the one its own click started.
			Intent opened = shadowOf(home).getNextStartedActivity();
			// A tile with pronums "1" opens the product detail with p_id taken from i_p_ids; any
			// other value opens the list screen with the tile's i_id.
			if ("1".equals(tile.getString("pronums"))) {
				assertEquals(GoodsDetailsActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(tile.getString("i_p_ids"), opened.getExtras().getString("p_id"));
			} else {
				assertEquals(ClickHxhListActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(tile.getString("i_id"), opened.getExtras().getString("i_id"));
			}
		}
	}

	@Test
	public void aFloorWithFewerThanFiveEntriesIsShownAndItsEmptySlotTakesNoTap() throws Exception {
		Activity home = home();
		// One entry with every field the row reads; the same object is added three times below.
		JSONObject entry = new JSONObject().put("i_title", "暖宫贴").put("i_id", "1").put("i_p_ids", "1").put("pronums", "1")
				.put("i_big", "1").put("i_type", "1").put("i_pic", "").put("i_title_info", "");
		HashMap<String, Object> floor = new HashMap<String, Object>();
		floor.put("b_name", "三件好物");
		floor.put("b_c_id", "1");
		// Both lists are given as JSON strings, not arrays: an empty top list and three bottom
		// entries.
		floor.put("topdates", "[]");
		floor.put("botdates", new JSONArray().put(entry).put(entry).put(entry).toString());
		ArrayList<HashMap<String, Object>> floors = new ArrayList<HashMap<String, Object>>();
		floors.add(floor);
		// Position 5 is where the first floor row sits, as the first test shows; the real list is
		// passed as parent so the row inflates with its layout.
		View row = new MainAdapter(home, floors).getView(5, null, (ViewGroup) home.findViewById(R.id.lv_main));
		assertEquals("三件好物", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// Drops the Intents left over from opening home, so the null check below reflects only the
		// tap.
		shadowOf(home).clearNextStartedActivities();
		// With three entries there is nothing behind the fifth slot, so the tap must start no
		// Activity.
		row.findViewById(R.id.rl_fifth).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
