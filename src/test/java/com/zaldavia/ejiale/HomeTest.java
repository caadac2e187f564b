package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;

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
		Screens.awaitBackend();
	}

	private static JSONObject res(String endpoint) throws Exception {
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
		String floor = new JSONObject(Screens.post("http://shop.example/api/index/getIndexModelFoot"))
				.getJSONObject("res").getJSONArray("Listdates").getJSONObject(0).getString("b_name");
		Activity home = home();
		assertTrue(Screens.shows(home, sale));
		for (int i = 0; i < 3; i++) {
			assertTrue(Screens.shows(home, themes.getJSONObject(i).getString("t_name")));
		}
		ListView list = (ListView) home.findViewById(R.id.lv_main);
		list.setSelection(5);
		assertTrue("the first floor follows the five sections", Screens.shows(home, floor));

		JSONArray tiles = res("getHeiXiuHeiModel").getJSONArray("dates");
		list.setSelection(1);
		assertTrue(Screens.shows(home, tiles.getJSONObject(1).getString("i_title")));
		int[] ids = { R.id.layout_content_2_hexiuhe_1, R.id.layout_content_2_hexiuhe_2 };
		for (int i = 0; i < ids.length; i++) {
			JSONObject tile = tiles.getJSONObject(i);
			home.findViewById(ids[i]).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			if ("1".equals(tile.getString("pronums"))) {
				assertEquals(GoodsDetailsActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(tile.getString("i_p_ids"), opened.getExtras().getString("p_id"));
			} else {
				assertEquals(ClickHxhListActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(tile.getString("i_id"), opened.getExtras().getString("i_id"));
			}
		}
	}
}
