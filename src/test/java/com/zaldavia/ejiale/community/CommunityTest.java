/*
 * Robolectric tests of the community screens: circles, following, a circle's posts, nearby posts,
 * sign-in and the leaderboards. The 1600dp-high configuration lets more rows be laid out at once,
 * and helpers such as attention search only the rows that exist as list children. Tests that
 * change follows, points or posts register a fresh user with Screens.newUser and log in through
 * the prefs. After acting on the screen they post to the backend directly, to confirm that the
 * screen's requests took effect.
 */
package com.zaldavia.ejiale.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Circles, following them, a circle's posts, nearby posts, sign-in, leaderboards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommunityTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Registers a new user through the stand-in and returns its u_id. */

	private static Activity open(Class<? extends Activity> screen) {
		// Opens a screen with no extras, as a plain tap from another screen would.
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@Test
	public void circlesShowRecommendedAndAllByBoardAndOpenACircle() {
		Activity main = open(CommunityMainActivity.class);
		// Waiting for a circle title confirms that the list has loaded before any row is tapped.
		assertTrue(Screens.shows(main, "经期护理"));
		assertTrue("the showcase carousel shows a recommended post", Screens.shows(main, "夏季控油护肤心得"));
		ListView list = (ListView) main.findViewById(R.id.lv_community_list);
		// The position counts any header rows; the row at 3 is expected to be the circle checked
		// below.
		list.performItemClick(null, 3, 3);
		Activity circle = Screens.next(main);
		assertTrue(circle instanceof CommunityQuanziDetailsActivity);
		assertEquals("美妆护肤", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());

		// This entry opens the screen that lists all circles by board.
		main.findViewById(R.id.tv_community_main_three).performClick();
		Activity all = Screens.next(main);
		assertTrue(all instanceof CommunityAllActivity);
		assertTrue(Screens.shows(all, "痛经互助"));
		// rb_four switches the board: its circle must appear and the first board's circle must be
		// gone.
		all.findViewById(R.id.rb_four).performClick();
		assertTrue(Screens.shows(all, "健身塑形"));
		assertTrue(!String.join("\n", Screens.texts(all.getWindow().getDecorView())).contains("痛经互助"));
		((ListView) all.findViewById(R.id.lv_community_all_list)).performItemClick(null, 1, 1);
		Activity fitness = Screens.next(all);
		assertEquals("健身塑形", ((TextView) fitness.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aTapOnTheHeaderAboveTheCirclesOpensNoCircle() {
		// Position 1 is a header above the circles, so the tap must start nothing and next returns
		// null.
		Activity main = open(CommunityMainActivity.class);
		assertTrue(Screens.shows(main, "经期护理"));
		((ListView) main.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 1);
		assertTrue(Screens.next(main) == null);
	}

	@Test
	public void aTapWhileTheNextBoardLoadsOpensTheCircleShown() {
		Activity all = open(CommunityAllActivity.class);
		assertTrue(Screens.shows(all, "痛经互助"));
		ListView list = (ListView) all.findViewById(R.id.lv_community_all_list);
		// getChildAt takes an index among the laid-out rows, so 1 minus the first visible position
		// finds adapter position 1; its title is read before the board changes.
		String shown = ((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.tv_title)).getText().toString();
		// The switch starts a load, and the tap comes at once; the circle opened must be the one
		// that was shown, not the new board's row at that position.
		all.findViewById(R.id.rb_four).performClick();
		list.performItemClick(null, 1, 1);
		assertEquals(shown, ((TextView) Screens.next(all).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void followAndUnfollowACircle() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		Activity main = open(CommunityMainActivity.class);
		assertTrue(Screens.shows(main, "经期护理"));
		ListView list = (ListView) main.findViewById(R.id.lv_community_list);
		// The row is looked up by title at each use, since rows can be rebound when a reply
		// arrives.
		attention(list, "经期护理").performClick();
		assertTrue(Screens.settle(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(myCircles(uid).contains("经期护理"));
		// The button text changes once the follow is stored; the second tap then undoes it.
		assertTrue(Screens.settle(() -> "取消".equals(attention(list, "经期护理").getText().toString())));
		attention(list, "经期护理").performClick();
		assertTrue(Screens.settle(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!myCircles(uid).contains("经期护理"));
	}

	private static String myCircles(String uid) throws Exception {
		// Returns the raw reply; callers only check whether a circle title occurs in it.
		return Screens.post("http://api.example/app/quanzi/getAllQuanZiMe", "u_id", uid);
	}

	/** The follow button of the row that shows the circle's title. */
	private static TextView attention(ListView list, String title) {
		// Only rows currently laid out as children are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.equals(t.getText().toString())) {
				return (TextView) list.getChildAt(i).findViewById(R.id.tv_attention);
			}
		}
		// Fails the test with the missing title rather than returning null.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void aCirclesPostsShowWithThePinnedPostAndOpenAPost() {
		// Every field the circle screen shows comes from these extras; q_id "1" picks the circle
		// whose posts load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityQuanziDetailsActivity.class)
				.putExtra("q_id", "1").putExtra("q_title", "经期护理").putExtra("q_desc", "经期调理").putExtra("q_is_hot", "1")
				.putExtra("q_pic", "").putExtra("numsTieZi", "3").putExtra("iscollect", "0");
		Activity circle = Screens.open(intent);
		assertTrue(Screens.shows(circle, "分享我的暖宫小妙招"));
		ListView pinned = (ListView) circle.findViewById(R.id.lv_zhiding);
		// Exactly one pinned post; position 0 within its own list opens it with t_id "1".
		assertEquals(1, pinned.getAdapter().getCount());
		pinned.performItemClick(null, 0, 0);
		Activity post = Screens.next(circle);
		assertTrue(post instanceof TieziMainActivity);
		assertEquals("1", post.getIntent().getStringExtra("t_id"));
	}

	@Test
	public void nearbyPostsAreThoseOfTheCityTheLocationGivesAndAPostWrittenThereShows() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		Activity nearby = open(CommunityNearbyActivity.class);
		assertTrue(Screens.shows(nearby, "异地恋怎么维持"));
		// The address label shows the city taken from the location, and a post from elsewhere must
		// not be listed.
		assertEquals("北京市", ((TextView) nearby.findViewById(R.id.tv_address)).getText().toString());
		assertTrue(!String.join("\n", Screens.texts(nearby.getWindow().getDecorView())).contains("夏季控油护肤心得"));

		nearby.findViewById(R.id.iv_add_tiezi).performClick();
		Activity write = Screens.next(nearby);
		// The uid suffix keeps the title unique across tests and runs, so the checks below find
		// only this post.
		String title = "附近有人跑步吗" + uid;
		((EditText) write.findViewById(R.id.et_tiezi_name)).setText(title);
		((EditText) write.findViewById(R.id.et_pinglun)).setText("周末一起");
		Screens.settle(1600);
		write.findViewById(R.id.tv_community_right).performClick();
		// The write screen finishes once the post is sent.
		assertTrue(Screens.settle(write::isFinishing));
		((CommunityNearbyActivity) nearby).onRefresh();
		assertTrue(Screens.shows(nearby, title));
		// The post must also be listed among the user's own posts on the backend.
		assertTrue(Screens.post("http://app.example/app/quanzi/getTieZiByMe", "u_id", uid, "pageCurrent", "1", "pageSize", "30").contains(title));
	}

	@Test
	public void signInIsRefusedASecondTimeTheSameDay() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		Activity main = open(CommunityMainActivity.class);
		main.findViewById(R.id.ll_community_main_four).performClick();
		// Waits for a dialog that has the title view, since the latest dialog may be another one.
		assertTrue(Screens.settle(() -> android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog())
				&& ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)) != null));
		assertEquals("签到成功，积分+5", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		// A fresh user starts with no points, so one sign-in leaves exactly 5.
		assertEquals("5", new JSONObject(Screens.post("http://api.example/app/users/getMyHeiBi", "u_id", uid)).getString("res"));
		main.findViewById(R.id.ll_community_main_four).performClick();
		// A second tap the same day gives a toast and leaves the points at 5.
		assertTrue(Screens.settle(() -> "你已签到，不能重复签到".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("5", new JSONObject(Screens.post("http://api.example/app/users/getMyHeiBi", "u_id", uid)).getString("res"));
	}

	@Test
	public void leaderboardsRankByPointsAndByExperience() throws Exception {
		Screens.logIn("3");
		Activity rich = open(CommunityRichBangActivity.class);
		JSONObject mine = new JSONObject(Screens.post("http://api.example/app/users/getMyFuHaoBang", "u_id", "3")).getJSONObject("res");
		// The screen must show user 3's own points as the backend reports them.
		assertTrue(Screens.shows(rich, mine.getString("u_heibi") + "积分"));
		// The leader's points are read from the first page of the board.
		String first = new JSONObject(Screens.post("http://api.example/app/users/getFuHaoBang", "pageCurrent", "1", "pageSize", "30"))
				.getJSONObject("res").getJSONArray("Listdates").getJSONObject(0).getString("u_heibi");
		assertTrue(Screens.shows(rich, "拥有" + first));

		Activity daren = open(CommunityDarenHallActivity.class);
		mine = new JSONObject(Screens.post("http://api.example/app/users/getMyJingYan", "u_id", "3")).getJSONObject("res");
		assertTrue(Screens.shows(daren, "经验：" + mine.getString("u_jingyan")));
		assertTrue(Screens.shows(daren, "总经验："));
		// The rank the screen shows must equal the backend's rownum.
		assertEquals(mine.getString("rownum"), ((TextView) daren.findViewById(R.id.tv_top_paihang)).getText().toString());
	}

	@Test
	public void guestsAreSentToLoginAndMyCirclesShowOnlyFollowedOnes() throws Exception {
		// No logIn call runs before this part, so each of the three entry points must start
		// LoginActivity.
		Activity main = open(CommunityMainActivity.class);
		assertTrue(Screens.shows(main, "经期护理"));
		main.findViewById(R.id.ll_community_main_four).performClick();
		assertTrue(Screens.next(main) instanceof com.ac.heipa.mime.LoginActivity);
		main.findViewById(R.id.tv_community_main_two).performClick();
		assertTrue(Screens.next(main) instanceof com.ac.heipa.mime.LoginActivity);
		attention((ListView) main.findViewById(R.id.lv_community_list), "经期护理").performClick();
		assertTrue(Screens.next(main) instanceof com.ac.heipa.mime.LoginActivity);

		String uid = Screens.newUser();
		// Follows circle 5 through the backend directly, without the screen.
		Screens.post("http://community.example/app/quanzi/guanZhu", "u_id", uid, "q_id", "5");
		Screens.logIn(uid);
		Activity mine = open(CommunityMainActivity.class);
		assertTrue(Screens.shows(mine, "经期护理"));
		// The second tab lists only followed circles: the followed one shows its unfollow label,
		// and the unfollowed first circle is gone.
		mine.findViewById(R.id.tv_community_main_two).performClick();
		assertTrue(Screens.shows(mine, "美食厨房"));
		assertTrue(!String.join("\n", Screens.texts(mine.getWindow().getDecorView())).contains("经期护理"));
		assertEquals("取消", attention((ListView) mine.findViewById(R.id.lv_community_list), "美食厨房").getText().toString());
	}
}
