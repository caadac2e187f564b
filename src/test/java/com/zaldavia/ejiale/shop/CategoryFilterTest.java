/*
 * Drives the category screens under Robolectric: category() opens the search tab and taps a named
 * category to reach its product list. The tests then change that list through sort chips, the
 * filter panel and the clear labels. shown() reads the result back as the comma-joined order of
 * the titles in PRODUCTS. clickAndWait and filter click first and then require Screens.settle to
 * accept a condition on shown(), so each step checks the list before the next action. The only
 * state the methods share is the PRODUCTS constant, and each test opens its category afresh.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.Shopping_SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The category tab, a category's products, their sort chips and the filter panel. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFilterTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Called once for the class, before any test opens a screen.
		Screens.awaitBackend();
	}

	/** The category tab, then the category of that name tapped in it. */
	private static Activity category(String name) {
		Activity tab = Screens.open(new Intent(RuntimeEnvironment.getApplication(), Shopping_SearchActivity.class));
		assertTrue(Screens.shows(tab, name));
		ListView list = (ListView) tab.findViewById(R.id.lv_srach_result);
		// getChildAt indexes the rows on screen, so the adapter position passed to
		// performItemClick adds getFirstVisiblePosition; every visible row whose texts contain the
		// name is clicked, not only the first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(name)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		// The product screen is whatever activity the tab starts next; the assertion fails the
		// test if the tapped row led to another screen.
		Activity products = Screens.next(tab);
		assertTrue(products instanceof HotGoodsDetailsActivity);
		return products;
	}

	/** The product titles the list shows, in order. */
	private static String shown(Activity screen) {
		List<String> titles = new ArrayList<String>();
		// Keeps only texts found in PRODUCTS, in the order Screens.texts returns them, so prices
		// and other labels drop out; a list showing the first two titles gives them joined by one
		// comma, and an empty list gives the empty string.
		for (String text : Screens.texts(screen.findViewById(R.id.lv_community_list))) {
			if (PRODUCTS.contains(text)) {
				titles.add(text);
			}
		}
		return String.join(",", titles);
	}

	private static final List<String> PRODUCTS = Arrays.asList("玫瑰精华面膜", "保湿爽肤水", "温和卸妆湿巾");

	/** Clicks the view, then waits until the product list shows what is expected. */
	private static void clickAndWait(Activity screen, int id, String expected) {
		screen.findViewById(id).performClick();
		// The failure message is built before settle runs, so it shows the list as it was right
		// after the click.
		assertTrue(expected + " in " + shown(screen), Screens.settle(() -> shown(screen).equals(expected)));
	}

	/** Opens the filter panel at a tab (category, brand or price) and picks its row at that index. */
	private static void filter(Activity screen, int tab, int row, String expected) {
		screen.findViewById(R.id.tv_choose_four).performClick();
		// the panel loads the rows of the tab last used; a user waits for them before picking another tab
		assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		ListView choices = (ListView) screen.findViewById(R.id.lv_shuaixuan);
		// The adapter from before the tab click is kept so the wait below can tell a newly set
		// adapter from the one the panel opened with.
		Object before = choices.getAdapter();
		screen.findViewById(tab).performClick();
		// each tab sets a new adapter of its kind once its rows are in
		Class<?> kind = tab == R.id.tv_fenlei ? HotGoodsDetailsErFenleiAdapter.class : HotGoodsDetailsPinPaiAdapter.class;
		assertTrue(Screens.settle(() -> choices.getAdapter() != before && kind.isInstance(choices.getAdapter())
				&& choices.getChildCount() > row));
		// Using row as both the child index and the position assumes the list sits at its top with
		// no header rows.
		choices.performItemClick(choices.getChildAt(row), row, 0);
		assertTrue(expected + " in " + shown(screen), Screens.settle(() -> shown(screen).equals(expected)));
		// Picking a row must also hide the panel container.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_shaixuan).getVisibility());
	}

	@Test
	public void aPriceBandNarrowsTheCategoryAndAProductOpens() {
		Activity products = category("护肤美妆");
		assertTrue(Screens.shows(products, "温和卸妆湿巾"));
		// Price row 1 keeps the first two products and drops the third; the chosen band then
		// appears in the third clear label.
		filter(products, R.id.tv_jiage, 1, "玫瑰精华面膜,保湿爽肤水");
		assertEquals("50-100", ((TextView) products.findViewById(R.id.tv_clear_three)).getText().toString());

		// Child 1 is the second visible row, and its rl_two cell must start the product page with
		// p_id 2.
		ViewGroup row = (ViewGroup) ((ListView) products.findViewById(R.id.lv_community_list)).getChildAt(1);
		row.findViewById(R.id.rl_two).performClick();
		Intent next = shadowOf(products).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("p_id"));
	}

	@Test
	public void priceChipSortsUpThenDown() {
		Activity products = category("护肤美妆");
		assertTrue(Screens.shows(products, "温和卸妆湿巾"));
		// Two clicks on the price chip reverse the order; the first chip then restores the
		// original order.
		clickAndWait(products, R.id.tv_choose_three, "温和卸妆湿巾,玫瑰精华面膜,保湿爽肤水");
		clickAndWait(products, R.id.tv_choose_three, "保湿爽肤水,玫瑰精华面膜,温和卸妆湿巾");
		clickAndWait(products, R.id.tv_choose_one, "玫瑰精华面膜,保湿爽肤水,温和卸妆湿巾");
	}

	@Test
	public void priceBrandAndSubCategoryFiltersCombineAndClearAllUndoesThem() {
		Activity products = category("护肤美妆");
		assertTrue(Screens.shows(products, "温和卸妆湿巾"));
		filter(products, R.id.tv_jiage, 1, "玫瑰精华面膜,保湿爽肤水");
		// Filters stack: brand row 1 after the price band leaves one product, and sub-category row
		// 0 on top of both leaves none.
		filter(products, R.id.tv_pinpai, 1, "保湿爽肤水");
		assertEquals("水润坊", ((TextView) products.findViewById(R.id.tv_clear_two)).getText().toString());
		filter(products, R.id.tv_fenlei, 0, "");
		assertEquals("面膜", ((TextView) products.findViewById(R.id.tv_clear_one)).getText().toString());

		// Clearing only the brand label keeps the price and sub-category filters, which together
		// match just the first product.
		clickAndWait(products, R.id.tv_clear_two, "玫瑰精华面膜");
		assertEquals(View.GONE, products.findViewById(R.id.tv_clear_two).getVisibility());
		// Clear-all restores the full list in its original order and hides the whole clear row.
		clickAndWait(products, R.id.tv_clear_all, "玫瑰精华面膜,保湿爽肤水,温和卸妆湿巾");
		assertEquals(View.GONE, products.findViewById(R.id.rl_clear).getVisibility());
	}
}
