/*
 * Checks the themed product screens and the brand screens against the product lists the backend
 * returns for the same t_id or b_id. Each screen is opened directly by Intent, and its first
 * product title is expected on screen. Tapping rl_one must then start GoodsDetailsActivity with
 * that product's p_id, which opened() reads from the next started intent. The brand test also
 * loads more rows, taps a row during the load, and then picks another brand from the grid.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.zaldavia.ejiale.HomeListsTest;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The themed product lists (each its t_id) and the brand pages. */
@RunWith(RobolectricTestRunner.class)
public class ThemedListsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	private static JSONArray products(String url, String... keyValues) throws Exception {
		// res is read as an object directly, so this helper fits only responses whose res is not a
		// JSON string.
		return new JSONObject(Screens.post(url, keyValues)).getJSONObject("res").getJSONArray("Listdates");
	}

	/** Opens the screen from its manifest entry (no code of the app starts it). */
	private static Activity open(Class<? extends Activity> screen) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static String opened(Activity screen) {
		// getNextStartedActivity takes the intent off the queue, so each call checks a new start.
		// If nothing started it returns null and getComponent throws, failing the test.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("p_id");
	}

	@Test
	public void themedListsShowTheirThemesProductsAndOpenOne() throws Exception {
		// Pairs each screen class with the t_id it is expected to request, 1 to 7.
		Object[][] themes = { { SuperValueGiftActivity.class, "1" }, { OverseaImportActivity.class, "2" }, { WeekNewActivity.class, "3" },
				{ TopSaleActivity.class, "4" }, { FreeShippingActivity.class, "5" }, { SuperValueGiftActivityCopy.class, "6" },
				{ NovelActivity.class, "7" } };
		for (Object[] theme : themes) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) theme[0];
			// Only page 1 with 20 rows is fetched, and only its first product is compared.
			JSONObject first = products("http://shop.example/shop/products/getProductsByTop", "pageSize", "20", "pageCurrent", "1",
					"t_id", (String) theme[1]).getJSONObject(0);
			Activity list = open(screen);
			assertTrue(screen.getSimpleName(), Screens.shows(list, first.getString("p_title")));
			// rl_one is taken to be the view of the first product.
			list.findViewById(R.id.rl_one).performClick();
			assertEquals(screen.getSimpleName(), first.getString("p_id"), opened(list));
		}
	}

	@Test
	public void brandsLeadToTheBrandsProducts() throws Exception {
		Activity brands = open(NewShopMainActivity.class);
		assertTrue(Screens.shows(brands, "水润坊"));
		ListView list = (ListView) brands.findViewById(R.id.lv);
		// Row 1 of the brand list is expected to be the brand with b_id 2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity brand = Screens.next(brands);
		assertTrue(brand instanceof ShopBrandActivity);
		assertEquals("2", brand.getIntent().getStringExtra("b_id"));
		JSONArray own = products("http://api.example/shop/products/getProductsByBrand", "pageSize", "20", "pageCurrent", "1", "b_id", "2");
		assertTrue(Screens.shows(brand, own.getJSONObject(0).getString("p_title")));
		brand.findViewById(R.id.rl_one).performClick();
		assertEquals(own.getJSONObject(0).getString("p_id"), opened(brand));

		brand.findViewById(R.id.iv_community_right).performClick();
		ListView rows = (ListView) brand.findViewById(R.id.lv_community_list);
		HomeListsTest.loadMore(rows);
		// The row is tapped after a single idle pass, before the test waits for the toast saying
		// no more rows exist.
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(null, 1, 1);
		assertEquals("a row tapped while more loads opens its product", own.getJSONObject(0).getString("p_id"), opened(brand));
		assertTrue(Screens.settle(() -> "无更多加载内容".equals(ShadowToast.getTextOfLatestToast())));
		GridView grid = (GridView) brand.findViewById(R.id.gv_main_city);
		// The grid needs at least four children before position 3 is tapped; that brand is
		// expected to be b_id 4.
		assertTrue(Screens.settle(() -> grid.getChildCount() > 3));
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		JSONArray other = products("http://api.example/shop/products/getProductsByBrand", "pageSize", "20", "pageCurrent", "1", "b_id", "4");
		assertTrue("another brand of the grid, picked after load more, shows its products", Screens.shows(brand, other.getJSONObject(0).getString("p_title")));
	}
}
