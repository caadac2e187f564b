/*
 * Exercises the community "mine" screens (my posts and replies, my collections, fans and
 * following) under Robolectric against a live backend. Most tests seed data with direct backend
 * posts for a fresh user, log in, open a screen, then check both the rows shown and the server's
 * answer after acting on them. Deleting works the same way on each list: tv_head_ctrl switches on
 * edit mode, a row tap or the select-all box then selects rows instead of opening them, and
 * tv_delete followed by the dialog's tv_sure removes them. The class runs at a height of 1600dp,
 * so that enough list rows are laid out for getChildAt to reach them.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My posts and replies, my collections, fans and following. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommunityMineTest {

	/**
	 * Runs once before any test, so each one can rely on the backend answering.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Registers a new user through the stand-in and returns its u_id and name. */
	private static String[] newUser() throws Exception {
		// The 8-digit suffix lies between 10000000 and 99999998, so the number always has 11
		// digits; for example 13512345678 gives the name 新人5678 from its last four digits.
		String tel = "135" + (10000000 + (int) (Math.random() * 89999999));
		String name = "新人" + tel.substring(7);
		// The server returns the SMS code in "res", so the test can finish registration without a
		// real message.
		String code = new JSONObject(Screens.post("http://api.example/app/users/sendAuthCode", "u_tel", tel)).getString("res");
		Screens.post("http://api.example/app/users/userReg", "u_tel", tel, "u_psw", "123456", "u_code", code, "u_name", name);
		// Logs in with a fixed hashed password and returns the new id together with the name,
		// which the fans test needs to find the fan on screen.
		return new String[] { new JSONObject(Screens.post("http://api.example/app/users/login", "u_tel", tel, "u_psw",
				"e10adc3949ba59abbe56e057f20f883e")).getJSONObject("res").getString("u_id"), name };
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Confirms the delete dialog of the screen. */
	private static void delete(Activity screen) {
		// Works only while the screen is in edit mode with at least one row selected; the real
		// delete waits for the dialog's tv_sure.
		screen.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
	}

	@Test
	public void myPostsAndRepliesOpenTheirPostAndAreDeletedInEditMode() throws Exception {
		String uid = newUser()[0];
		Screens.logIn(uid);
		// Titles carry the user id, so rows left by other tests never match the checks.
		for (String title : new String[] { "我的第一帖" + uid, "我的第二帖" + uid }) {
			Screens.post("http://shop.example/app/quanzi/addTieZi", "u_id", uid, "t_title", title, "t_desc", "内容", "q_id", "3",
					"t_images", "", "t_address", "");
		}
		// Adds a reply under post 5 for the replies tab checked later.
		Screens.post("http://api.example/app/quanzi/addTieZiComment", "t_id", "5", "c_desc", "加油" + uid, "c_img", "", "u_id", uid);
		Activity speak = open(MySpeakActivity.class);
		assertTrue(Screens.shows(speak, "我的第一帖" + uid));
		ListView list = (ListView) speak.findViewById(R.id.lv_community_list);
		// Position 1 is the first row after the header; since it opens the second post, the newest
		// post is listed first.
		list.performItemClick(null, 1, 1);
		Activity post = Screens.next(speak);
		assertTrue(post instanceof TieziMainActivity);
		assertTrue(Screens.shows(post, "我的第二帖" + uid));

		// Entering edit mode shows the rl_delete bar.
		speak.findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals(View.VISIBLE, speak.findViewById(R.id.rl_delete).getVisibility());
		// In edit mode the same tap selects the row instead of opening the post.
		list.performItemClick(null, 1, 1);
		delete(speak);
		// Polls the texts of the list until the deleted title is gone, then the server is asked
		// whether it is really deleted.
		assertTrue(Screens.settle(() -> !String.join("", Screens.texts(list)).contains("我的第二帖")));
		String mine = Screens.post("http://app.example/app/quanzi/getTieZiByMe", "u_id", uid, "pageCurrent", "1", "pageSize", "20");
		assertFalse(mine.contains("我的第二帖"));
		assertTrue(mine.contains("我的第一帖"));

		// The replies tab reuses the same ListView, so list still refers to the rows now shown.
		speak.findViewById(R.id.tv_my_reply).performClick();
		assertTrue(Screens.shows(speak, "加油" + uid));
		speak.findViewById(R.id.tv_head_ctrl).performClick();
		list.performItemClick(null, 1, 1);
		delete(speak);
		// The kong view appears once the only reply has been deleted.
		assertTrue(Screens.settle(() -> speak.findViewById(R.id.kong).getVisibility() == View.VISIBLE));
		assertFalse(Screens.post("http://app.example/app/quanzi/getMyComment", "u_id", uid, "pageCurrent", "1", "pageSize", "20")
				.contains("加油"));
	}

	@Test
	public void myCollectionsOpenTheirGoodsAndPostsAndAreDeletedInEditMode() throws Exception {
		String uid = newUser()[0];
		Screens.logIn(uid);
		Screens.post("http://api.example/app/quanzi/addQuanZiCollect", "t_id", "3", "u_id", uid);
		Screens.post("http://api.example/app/products/addProductsCollect", "p_id", "2", "u_id", uid);
		// Type "2" lists product collections and type "1" post collections; the goods title is
		// taken from the server, so it isn't written into the test.
		String goods = new JSONObject(Screens.post("http://api.example/app/users/getMyCollects", "u_id", uid, "type", "2"))
				.getJSONObject("res").getJSONArray("Listdates").getJSONObject(0).getString("p_title");
		Activity collect = open(MyCollectMainActivity.class);
		assertTrue(Screens.shows(collect, goods));
		ListView list = (ListView) collect.findViewById(R.id.lv_community_list);
		list.performItemClick(null, 1, 1);
		Activity product = Screens.next(collect);
		assertTrue(product instanceof GoodsDetailsActivity);
		// The product screen gets the collected product's id as its p_id extra.
		assertEquals("2", product.getIntent().getStringExtra("p_id"));

		collect.findViewById(R.id.tv_collect_tiezi).performClick();
		assertTrue(Screens.shows(collect, "夏季控油护肤心得"));
		list.performItemClick(null, 1, 1);
		// The post screen gets the collected post's id as its t_id extra.
		assertEquals("3", Screens.next(collect).getIntent().getStringExtra("t_id"));

		collect.findViewById(R.id.tv_head_ctrl).performClick();
		list.performItemClick(null, 1, 1);
		delete(collect);
		assertTrue(Screens.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// Deleting the only collected post empties the posts tab.
		assertTrue(Screens.settle(() -> collect.findViewById(R.id.kong).getVisibility() == View.VISIBLE));
		String left = Screens.post("http://api.example/app/users/getMyCollects", "u_id", uid, "type", "1");
		assertFalse(left.contains("夏季控油护肤心得"));
		// The product collection survives, because only the posts tab was edited.
		assertTrue(Screens.post("http://api.example/app/users/getMyCollects", "u_id", uid, "type", "2").contains(goods));
	}

	@Test
	public void oneTapOfSelectAllOnTheSecondTabSelectsEveryRow() throws Exception {
		String uid = newUser()[0];
		Screens.logIn(uid);
		// Seeds two replies and two product collections, so a select-all that catches just one row
		// would leave a row behind.
		for (String t : new String[] { "3", "5" }) {
			Screens.post("http://api.example/app/quanzi/addTieZiComment", "t_id", t, "c_desc", "全选" + t + uid, "c_img", "", "u_id", uid);
			Screens.post("http://api.example/app/products/addProductsCollect", "p_id", t, "u_id", uid);
		}
		Activity speak = open(MySpeakActivity.class);
		speak.findViewById(R.id.tv_my_reply).performClick();
		assertTrue(Screens.shows(speak, "全选5" + uid));
		speak.findViewById(R.id.tv_head_ctrl).performClick();
		// A single tap on cb_cheak_all must select every reply, so deleting leaves the empty
		// state.
		speak.findViewById(R.id.cb_cheak_all).performClick();
		delete(speak);
		assertTrue(Screens.settle(() -> speak.findViewById(R.id.kong).getVisibility() == View.VISIBLE));
		assertFalse(Screens.post("http://app.example/app/quanzi/getMyComment", "u_id", uid, "pageCurrent", "1", "pageSize", "20")
				.contains("全选"));

		Activity collect = open(MyCollectMainActivity.class);
		assertTrue(Screens.shows(collect, "温和卸妆湿巾"));
		collect.findViewById(R.id.tv_head_ctrl).performClick();
		collect.findViewById(R.id.cb_cheak_all).performClick();
		delete(collect);
		assertTrue(Screens.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// Without any p_id in the answer, no product collection is left.
		assertFalse(Screens.post("http://api.example/app/users/getMyCollects", "u_id", uid, "type", "2").contains("p_id"));
	}

	@Test
	public void fansOpenTheirProfileAndFollowingCanBeCancelled() throws Exception {
		String[] me = newUser();
		String[] fan = newUser();
		// The second user follows the first one, making it a fan; the first one follows seed user
		// "3".
		Screens.post("http://api.example/app/users/guanzhusb", "u_id", fan[0], "u_other", me[0]);
		Screens.post("http://api.example/app/users/guanzhusb", "u_id", me[0], "u_other", "3");
		Screens.logIn(me[0]);

		Activity fans = open(FenSiActivity.class);
		assertTrue(Screens.shows(fans, fan[1]));
		((ListView) fans.findViewById(R.id.lv_community_fensi_list)).performItemClick(null, 1, 1);
		Activity person = Screens.next(fans);
		assertTrue(person instanceof TieziPersonalDetailActivity);
		assertEquals(fan[0], person.getIntent().getStringExtra("u_id"));

		Activity following = open(GuanZhuActivity.class);
		assertTrue(Screens.shows(following, "小林"));
		ListView list = (ListView) following.findViewById(R.id.lv_community_fensi_list);
		// Child 0 is the header, so child 1 is the first followed user, whose follow button starts
		// the cancel dialog.
		list.getChildAt(1).findViewById(R.id.tv_attention_fensi).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(Screens.post("http://shop.example/app/users/getMyGuanZhu", "u_id", me[0]).contains("小林"));
	}

	@Test
	public void anEmptyCollectionShowsTheEmptyStateAndCannotBeEdited() throws Exception {
		// A new user has no collections at all.
		Screens.logIn(newUser()[0]);
		Activity collect = open(MyCollectMainActivity.class);
		assertTrue(Screens.settle(() -> collect.findViewById(R.id.kong).getVisibility() == View.VISIBLE));
		// Edit mode is refused with a toast, and the delete bar stays hidden.
		collect.findViewById(R.id.tv_head_ctrl).performClick();
		assertEquals("请先收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, collect.findViewById(R.id.rl_delete).getVisibility());
	}
}
