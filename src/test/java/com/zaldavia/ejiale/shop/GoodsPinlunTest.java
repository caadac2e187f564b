/*
 * Drives the product review screens under Robolectric and checks each one against what the backend
 * returns for the same query. Each test opens product 1 through GoodsDetailsTest.product, taps
 * into a review screen, and compares the list rows with reviews() fetched directly with
 * Screens.post. Assertions on loaded rows go through Screens.settle with a condition rather than
 * checking once. The tab test walks review types 5 down to 1. The load-more test checks that
 * swapping in a new wrapped adapter leaves the first page's rows in place.
 */
package com.zaldavia.ejiale.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.HomeListsTest;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product's reviews, their counts and filter tabs, and the more-reviews list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPinlunTest {

	/**
	 * Runs once before any test in the class, because every expected value is fetched from the
	 * backend.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** The reviews the stand-in lists for the product and type. */
	private static JSONArray reviews(String pId, String type) throws Exception {
		// The response's res field is itself a JSON string, so it is parsed a second time before
		// Listdates is read. Only page 1 with 20 rows is asked for, so expected lists cover just
		// the first page.
		return new JSONObject(new JSONObject(Screens.post("http://api.example/ejiale/products/getCommentsByPid",
				"p_id", pId, "type", type, "pageCurrent", "1", "pageSize", "20")).getString("res")).getJSONArray("Listdates");
	}

	/** The c_desc of each review, joined. */
	private static String descs(JSONArray rows) throws Exception {
		// Each entry is followed by '|', so rows "a" and "b" give "a|b|" and an empty array gives
		// "". The format must match shown() exactly for equals to succeed.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			out.append(rows.getJSONObject(i).getString("c_desc")).append('|');
		}
		return out.toString();
	}

	/** The c_desc of each row the list shows, once it has an adapter. */
	private static String shown(ListView list) {
		// getAdapter is used without a null check, so callers test getAdapter() != null first,
		// inside the same settle condition.
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Items that are not Maps, such as header or footer entries, are skipped, so only data
			// rows add text.
			if (row instanceof Map) {
				out.append(((Map<?, ?>) row).get("c_desc")).append('|');
			}
		}
		return out.toString();
	}

	@Test
	public void allReviewsShowTheCountsAndEachTabShowsItsReviews() throws Exception {
		GoodsDetailsActivity page = GoodsDetailsTest.product("1");
		page.findViewById(R.id.tv_all_comment).performClick();
		Activity reviews = Screens.next(page);
		assertTrue(reviews instanceof GoodsPinlunActivity);
		// The counts come from a separate numbers request. tv_s_one, tv_s_two and tv_s_four are
		// compared with allcomments, has_pic and c_satisfy2; tv_s_three and tv_s_five are not
		// checked.
		JSONObject nums = new JSONObject(Screens.post("http://api.example/ejiale/ping/getGoodsNums", "p_id", "1")).getJSONObject("res");
		assertTrue(Screens.shows(reviews, "综合评分：" + nums.getString("p_avg_comment")));
		assertEquals(nums.getString("allcomments"), ((TextView) reviews.findViewById(R.id.tv_s_one)).getText().toString());
		assertEquals(nums.getString("has_pic"), ((TextView) reviews.findViewById(R.id.tv_s_two)).getText().toString());
		assertEquals(nums.getString("c_satisfy2"), ((TextView) reviews.findViewById(R.id.tv_s_four)).getText().toString());

		ListView list = (ListView) reviews.findViewById(R.id.lv_community_list);
		// the first page is in before a tab is tapped, as a user sees it
		assertTrue(Screens.settle(() -> list.getAdapter() != null));
		// Indexed so that tabs[type - 1] is the tab for review type 1 to 5.
		int[] tabs = { R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_five };
		// Walks from type 5 down to 1, so the last tab tapped is type 1. Every type needs at least
		// one review, because getJSONObject(0) throws on an empty array.
		for (int type = 5; type >= 1; type--) {
			reviews.findViewById(tabs[type - 1]).performClick();
			JSONArray expected = reviews("1", String.valueOf(type));
			String first = expected.getJSONObject(0).getString("c_desc");
			// Header and footer views are taken out of the count. For example, 3 reviews with one
			// header and one footer give an adapter count of 5, and 5 - 1 - 1 = 3.
			assertTrue("type " + type, Screens.settle(() -> list.getAdapter() != null
					&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == expected.length()
					&& Screens.texts(list).contains(first)));
		}
		// After the tabs, the screen's Intent preferences must hold a cached response under
		// Find_second_res; only the presence of a Listdates key is checked.
		String cached = reviews.getSharedPreferences("Intent", Context.MODE_PRIVATE).getString("Find_second_res", "");
		assertTrue(cached.contains("Listdates"));
	}

	@Test
	public void moreReviewsListTheReviewsAndAnAvatarOpensTheWritersPage() throws Exception {
		GoodsDetailsActivity page = GoodsDetailsTest.product("1");
		page.findViewById(R.id.user_comments).performClick();
		Activity more = Screens.next(page);
		assertTrue(more instanceof ProductsCommentsMore);
		ListView list = (ListView) more.findViewById(R.id.lv_community_list_pros);
		// The more-reviews list is expected to equal the type 1 list, row for row and in order.
		String expected = descs(reviews("1", "1"));
		assertTrue(Screens.settle(() -> list.getAdapter() != null && expected.equals(shown(list))));
		assertTrue(Screens.shows(more, "收到时包装破了"));

		// The first data row sits right after the header rows, so its adapter position equals the
		// header count.
		int row = list.getHeaderViewsCount();
		Map<?, ?> review = (Map<?, ?>) list.getAdapter().getItem(row);
		// Child views are numbered from the first visible position, so the position is shifted by
		// getFirstVisiblePosition before the row's avatar is looked up.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.clv_tiezi_pic).performClick();
		Activity writer = Screens.next(more);
		assertTrue(writer instanceof TieziPersonalDetailActivity);
		// The writer's page must receive the review's c_u_id as its u_id extra.
		assertEquals(review.get("c_u_id"), writer.getIntent().getStringExtra("u_id"));
	}

	@Test
	public void loadingMoreReviewsKeepsTheReviewsShown() throws Exception {
		GoodsDetailsActivity page = GoodsDetailsTest.product("1");
		page.findViewById(R.id.user_comments).performClick();
		Activity more = Screens.next(page);
		ListView list = (ListView) more.findViewById(R.id.lv_community_list_pros);
		String expected = descs(reviews("1", "1"));
		assertTrue(Screens.settle(() -> list.getAdapter() != null && expected.equals(shown(list))));
		for (int i = 0; i < 2; i++) {
			// The cast relies on the list having header or footer views. Each load is expected to
			// install a new wrapped adapter, and that reference change is how settle knows a load
			// finished.
			Object before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			HomeListsTest.loadMore(list);
			assertTrue(Screens.settle(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before));
		}
		// Exact equality after two loads means the loads neither dropped nor duplicated the first
		// page's rows.
		assertEquals("the reviews stay after loading more", expected, shown(list));
	}
}
