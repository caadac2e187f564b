/*
 * Drives the app's post screens end to end under Robolectric against a live backend. Each test
 * logs in as a fresh user, a fixed account or no one, opens a writing, post, reply, reward or
 * profile screen through Intent extras, and clicks its views. It then checks what the screen shows
 * and what the backend's JSON endpoints return afterwards. The shared helpers open screens, wait
 * on Screens.settle for asynchronous work, read the latest toast, dialog or popup, and query point
 * balances. Gallery lets a picked content Uri resolve to a real PNG path. Titles and comments
 * carry System.nanoTime() or the user id, so each run can find its own rows among earlier ones.
 */
package com.zaldavia.ejiale.tiezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.community.CommunityQuanziDetailsActivity;
import com.zaldavia.ejiale.shopmessage.ChatActivity;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting, reading and commenting, replies, rewards, report/collect/share, a user's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TieziTest {

	/**
	 * Runs once before the first test, because every test here talks to the backend through
	 * Screens.post or the screens themselves.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** Registers a new user through the stand-in, logs in as it and returns its u_id. */
	private static String newUser() throws Exception {
		// Registering a new account per call keeps per-user checks, such as the 5-point balance,
		// collects, follows and blacklist, apart from the accounts of earlier tests. The returned
		// id is reused both in backend queries and inside comment texts to make them unique.
		String uId = Screens.newUser("u_name", "新人");
		Screens.logIn(uId);
		return uId;
	}

	/**
	 * The ids passed in are posts the backend already holds: for example "1" is authored by u_id
	 * "1", and "6" has no named author. q_title only labels the screen and is never checked.
	 */
	private static Intent post(String tId, String qTitle) {
		return new Intent(RuntimeEnvironment.getApplication(), TieziMainActivity.class).putExtra("t_id", tId).putExtra("q_title", qTitle);
	}


	/**
	 * Joining every text under root with newlines lets contains() match a comment anywhere in the
	 * list, while a fragment such as ": " + text still has to occur within one line.
	 */
	private static String shown(View root) {
		return String.join("\n", Screens.texts(root));
	}

	/**
	 * Reads "res" as a string, parses it as a double and truncates toward zero, so "5.0" gives 5.
	 * A non-numeric "res" throws and fails the test.
	 */
	private static int points(String uid) throws Exception {
		return (int) Double.parseDouble(new JSONObject(Screens.post("http://api.example/app/users/getMyHeiBi", "u_id", uid)).getString("res"));
	}

	private static boolean toast(String text) {
		// Calling equals on the expected text treats a missing toast (null) as not yet shown, so
		// the wait simply goes on instead of throwing.
		return Screens.settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A small picture file, as the gallery would hand it over. */
	private static File picture() throws Exception {
		// The file gets a unique name in the default temp directory, so repeated calls never
		// collide.
		File f = File.createTempFile("pick", ".png");
		// try-with-resources closes the stream before the path is returned, so the PNG is complete
		// when the screen reads it. The quality argument is ignored for lossless PNG.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The gallery: one picture, whose file path it gives as the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered. Every query then returns this path,
		 * whatever Uri or selection it is given; while unset, the row holds null.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column means a caller looking up MediaStore.Images.Media.DATA finds it
			// at index 0 of the one row.
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { path });
			return row;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful load, so Robolectric keeps the provider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The write operations change nothing: insert yields no Uri, and delete and update
			// report zero affected rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPostWithAPhotoAndThePlaceShowsInItsCircle() throws Exception {
		newUser();
		Activity write = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TieziPostActivity.class)
				.putExtra("q_id", "4").putExtra("q_title", "健身塑形"));
		// The expected city is what LocationClient reports when the stub.location.city property is
		// unset and the address is requested. The short settle leaves room for its callback, which
		// is posted to the main looper.
		Screens.settle(200);
		write.findViewById(R.id.tv_release_place).performClick();
		assertEquals("北京市", Screens.text(write, R.id.tv_release_place));

		// The path must be set before setupContentProvider, and the authority "gallery.test" must
		// match the host of the Uri below, or the query never reaches Gallery.
		Gallery.path = picture().getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Uri picked = Uri.parse("content://gallery.test/images/7");
		write.findViewById(R.id.iv_tuku).performClick();
		// The pick intent is the one the screen started for a result; receiveResult hands the Uri
		// back through onActivityResult under that start's request code.
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		GridView photos = (GridView) write.findViewById(R.id.release_activity);
		// A count of 2 means the picked picture plus the add cell. Clicking the add cell at
		// position 1 must not add another entry, which the next check confirms.
		assertTrue(Screens.settle(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2));
		photos.performItemClick(null, 1, 1); // the add cell, beside its button
		assertEquals(2, photos.getAdapter().getCount());

		String title = "晨跑打卡" + System.nanoTime();
		((EditText) write.findViewById(R.id.et_tiezi_name)).setText(title);
		((EditText) write.findViewById(R.id.et_pinglun)).setText("今天跑了五公里");
		Screens.settle(1600);
		write.findViewById(R.id.tv_community_right).performClick();
		// The writing screen finishing is taken as proof that the backend accepted the post.
		assertTrue(Screens.settle(write::isFinishing));

		Activity circle = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CommunityQuanziDetailsActivity.class)
				.putExtra("q_id", "4").putExtra("q_title", "健身塑形").putExtra("q_desc", "").putExtra("q_is_hot", "0")
				.putExtra("q_pic", "").putExtra("numsTieZi", "").putExtra("iscollect", "0"));
		assertTrue(Screens.shows(circle, title));
		// The assertions rely on the first row of page one, size 1, being the post just written;
		// its nanoTime title identifies it.
		JSONObject mine = new JSONObject(Screens.post("http://api.example/ejiale/quanzi/getTieZiByQuanZi", "q_id", "4", "t_type", "0",
				"pageCurrent", "1", "pageSize", "1")).getJSONObject("res").getJSONArray("Listdates").getJSONObject(0);
		assertEquals(title, mine.getString("t_title"));
		assertEquals("北京市", mine.getString("t_address"));
		// The stored image path contains "/files/", showing the picked file was uploaded rather
		// than only shown locally.
		assertTrue(mine.getString("t_images").contains("/files/"));
	}

	@Test
	public void aPostNeedsATitleAndAText() throws Exception {
		newUser();
		Activity write = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TieziPostActivity.class)
				.putExtra("q_id", "4").putExtra("q_title", "健身塑形"));
		Screens.settle(1600);
		write.findViewById(R.id.tv_community_right).performClick();
		// With both fields empty, only the title message appears, so the title is validated before
		// the text.
		assertEquals("给帖子起个名字吧", ShadowToast.getTextOfLatestToast());
		Screens.settle(1600);
		((EditText) write.findViewById(R.id.et_tiezi_name)).setText("只有标题");
		write.findViewById(R.id.tv_community_right).performClick();
		assertEquals("帖子内容放点什么好呢", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the screen.
		assertFalse(write.isFinishing());
	}

	@Test
	public void aCommentWithAnEmojiAndAPhotoRaisesTheCountAndCanBeLiked() throws Exception {
		String uid = newUser();
		// Built through a controller rather than Screens.open so the test can pause and resume
		// this exact instance later.
		ActivityController<TieziMainActivity> controller = Robolectric.buildActivity(TieziMainActivity.class, post("3", "美妆护肤")).setup();
		TieziMainActivity screen = controller.get();
		assertTrue(Screens.shows(screen, "夏季控油护肤心得"));
		assertTrue(Screens.settle(() -> Screens.text(screen, R.id.tv_all_tiezi).startsWith("全部评论（")));
		// Strips every non-digit from the label, so "全部评论（12）" gives 12. Any other digit in the
		// label would be concatenated into the count.
		int before = Integer.parseInt(Screens.text(screen, R.id.tv_all_tiezi).replaceAll("\\D", ""));

		screen.findViewById(R.id.iv_tiezi_xiaolian).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_face_container).getVisibility());
		Screens.settle(100);
		// The faces sit on pages of vPager; this findViewById returns the first gridview it meets
		// there, and item 0 inserts the "[微笑]" token ahead of the appended text.
		GridView faces = (GridView) screen.findViewById(R.id.vPager).findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		EditText say = (EditText) screen.findViewById(R.id.et_tiezi_pinlun);
		say.append("好用" + uid);
		assertEquals("[微笑]好用" + uid, say.getText().toString());

		screen.findViewById(R.id.iv_tiezi_tupian).performClick();
		Activity photo = Screens.next(screen);
		assertTrue(photo instanceof UpLoadPhotoActivity);
		photo.findViewById(R.id.tv_tuku).performClick();
		// The first result answers the gallery pick with a media Uri. The second answers the next
		// activity the chooser starts for a result, with a 25×25 bitmap in the "data" extra.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888)));
		assertTrue(Screens.settle(photo::isFinishing));
		// The toast checked next appears only once the post screen runs through pause and resume
		// after the chooser finishes.
		controller.pause().resume();
		assertEquals("图片已选择，您可继续添加！", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(toast("评论成功"));
		assertEquals("全部评论（" + (before + 1) + "）", Screens.text(screen, R.id.tv_all_tiezi));
		// Filtered by this user's u_id and sorted descending, so row 0 is this user's newest
		// comment on post 3.
		JSONObject mine = new JSONObject(Screens.post("http://api.example/app/quanzi/getTieZiComment", "t_id", "3", "sort", "desc",
				"isHost", "0", "pageSize", "1", "pageCurrent", "1", "u_id", uid)).getJSONObject("res").getJSONArray("Listdates").getJSONObject(0);
		assertEquals("[微笑]好用" + uid, mine.getString("c_desc"));
		assertTrue(mine.getString("c_img").contains("/files/"));

		ListView comments = (ListView) screen.findViewById(R.id.lv_community_list);
		assertTrue(Screens.settle(() -> shown(comments).contains("好用" + uid)));
		// List position 2 is where the new comment's row sits; its like count starts at "0".
		TextView like = (TextView) row(comments, 2).findViewById(R.id.tv_shi);
		assertEquals("0", like.getText().toString());
		like.performClick();
		// The row is fetched again instead of reading the old TextView, because the list can
		// rebind its views after the like.
		assertTrue(Screens.settle(() -> "1".equals(((TextView) row(comments, 2).findViewById(R.id.tv_shi)).getText().toString())));
		mine = new JSONObject(Screens.post("http://api.example/app/quanzi/getTieZiComment", "t_id", "3", "sort", "desc",
				"isHost", "0", "pageSize", "1", "pageCurrent", "1", "u_id", uid)).getJSONObject("res").getJSONArray("Listdates").getJSONObject(0);
		assertEquals("1", mine.getString("isClicked"));
		assertEquals(1, mine.getInt("c_zans"));
	}

	/** The row at the list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the position into view, and the settle lets the list lay out before
		// its children are read.
		list.setSelection(position);
		Screens.settle(100);
		// Children are indexed from the first visible row, so position 2 with row 1 first visible
		// is child 1. A position that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void aReplyToACommentShowsAndItsAuthorCanBeReported() throws Exception {
		newUser();
		Activity screen = Screens.open(post("1", "经期护理"));
		ListView comments = (ListView) screen.findViewById(R.id.lv_community_list);
		// Waiting for more than three rows ensures the comment with c_id "1" has loaded before the
		// scan.
		assertTrue(Screens.settle(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 3));
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			Object row = comments.getAdapter().getItem(i);
			// Rows that are not Maps are skipped. Every row whose c_id is "1" is clicked, each
			// starting the replies screen.
			if (row instanceof java.util.Map && "1".equals(((java.util.Map<?, ?>) row).get("c_id"))) {
				comments.performItemClick(null, i, i);
			}
		}
		Activity replies = Screens.next(screen);
		assertTrue(replies instanceof TieziPinLunActivity);
		assertTrue(Screens.shows(replies, "是的，坚持喝几天"));
		String words = "我也试试" + System.nanoTime();
		((EditText) replies.findViewById(R.id.et_tiezi_pinlun)).setText(words);
		replies.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(toast("评论成功"));
		assertTrue(Screens.shows(replies, words));
		ListView list = (ListView) replies.findViewById(R.id.lv_community_list);
		// Clicking row 1 makes the next send a reply to that row's comment rather than a plain
		// comment.
		list.performItemClick(null, 1, 1);
		String answer = "回你" + System.nanoTime(), plain = "再说一句" + System.nanoTime();
		((EditText) replies.findViewById(R.id.et_tiezi_pinlun)).setText(answer);
		replies.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(Screens.settle(() -> shown(list).contains(answer)));
		((EditText) replies.findViewById(R.id.et_tiezi_pinlun)).setText(plain);
		replies.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(Screens.settle(() -> shown(list).contains(": " + plain)));
		// After one reply is sent, the reply target is cleared, so the plain text shows without
		// the double-space prefix.
		assertFalse("a plain comment after a reply is no reply", shown(list).contains("  : " + plain));

		replies.findViewById(R.id.tv_right).performClick();
		// The report reason in the dialog opened by tv_right sends the report at once; the toast
		// confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_saorao).performClick();
		assertTrue(toast("举报成功"));
	}

	@Test
	public void aRewardMovesThePointsToTheAuthorAndShowsTheRewarder() throws Exception {
		String uid = newUser();
		// Signing in gives the new account the 5 points shown in the reward dialog here and in the
		// refused-reward test.
		Screens.post("http://api.example/app/users/userSignIn", "u_id", uid);
		// The author's balance is read first because it grows with every run's rewards.
		int author = points("2");
		Activity screen = Screens.open(post("2", "经期护理"));
		assertTrue(Screens.shows(screen, "分享我的暖宫小妙招"));
		screen.findViewById(R.id.tv_dashang).performClick();
		// Waits for the dialog that has the amount field, not any earlier dialog.
		assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_num) != null));
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals("您拥有5积分", ((TextView) reward.findViewById(R.id.tv_title)).getText().toString());
		((EditText) reward.findViewById(R.id.et_num)).setText("3");
		reward.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> Screens.text(screen, R.id.tv_dashang_num).equals("1人打赏")));
		// 5 points minus a reward of 3 leaves 2, and the author gains exactly 3.
		assertEquals(2, points(uid));
		assertEquals(author + 3, points("2"));

		GridView rewarders = (GridView) screen.findViewById(R.id.gallery_user_pic);
		screen.findViewById(R.id.u_nums_guanzhu).performClick();
		assertTrue(toast("关注成功"));
		// After following, the rewarder grid holds two cells. Cell 0 opens the rewarder's profile
		// and cell 1 the full rewarder list, whose entries include the name newUser registers.
		assertTrue("the rewarders again", Screens.settle(() -> rewarders.getAdapter().getCount() == 2));
		rewarders.performItemClick(null, 0, 0);
		assertTrue("the rewarder, after following the author", Screens.next(screen) instanceof TieziPersonalDetailActivity);
		rewarders.performItemClick(null, 1, 1);
		Activity all = Screens.next(screen);
		assertTrue(all instanceof TieziDashangActivity);
		assertTrue(Screens.shows(all, "新人"));
	}

	@Test
	public void aRewardIsRefusedWithTheAppsMessages() throws Exception {
		String uid = newUser();
		Screens.post("http://api.example/app/users/userSignIn", "u_id", uid);
		Activity screen = Screens.open(post("2", "经期护理"));
		assertTrue(Screens.shows(screen, "分享我的暖宫小妙招"));
		screen.findViewById(R.id.tv_dashang).performClick();
		assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_num) != null));
		Dialog reward = ShadowDialog.getLatestDialog();
		reward.findViewById(R.id.tv_sure).performClick();
		// An empty amount, a zero amount and an amount above the balance (6 against 5) each get
		// their own message, in that order of checks.
		assertEquals("请输入打赏数量", ShadowToast.getTextOfLatestToast());
		((EditText) reward.findViewById(R.id.et_num)).setText("0");
		reward.findViewById(R.id.tv_sure).performClick();
		assertEquals("请输入正确的打赏数量", ShadowToast.getTextOfLatestToast());
		((EditText) reward.findViewById(R.id.et_num)).setText("6");
		reward.findViewById(R.id.tv_sure).performClick();
		assertTrue(toast("您的余额不足"));
		assertEquals(5, points(uid));
		// A refused reward leaves the user logged in, as stored under "userlogin".
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userlogin", ""));
	}

	@Test
	public void aPostCanBeReportedCollectedOnceAndShared() throws Exception {
		String uid = newUser();
		Activity screen = Screens.open(post("4", "美妆护肤"));
		assertTrue(Screens.shows(screen, "敏感肌求推荐面膜"));
		more(screen, R.id.tv_2);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_guanggao).performClick();
		assertTrue(toast("举报成功"));

		more(screen, R.id.tv_4);
		assertTrue(toast("收藏成功"));
		// Type "1" lists collected posts; the title proves the collect reached the backend.
		assertTrue(Screens.post("http://api.example/app/users/getMyCollects", "u_id", uid, "type", "1").contains("敏感肌求推荐面膜"));
		more(screen, R.id.tv_4);
		assertTrue(toast("您已收藏"));

		more(screen, R.id.tv_3);
		// OnekeyShare.show calls onCancel on the main looper without sending anything, so sharing
		// always ends in this cancel toast.
		assertTrue(toast("取消分享"));
	}

	/** Opens the post's "more" menu and taps the entry. */
	private static void more(Activity screen, int entry) {
		screen.findViewById(R.id.iv_community_right).performClick();
		// The menu is the latest popup window the application showed, and entry is looked up in
		// its content view.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void aUsersProfileCanBeFollowedBlockedAndMessaged() throws Exception {
		String uid = newUser();
		Activity screen = Screens.open(post("5", "情感树洞"));
		assertTrue(Screens.shows(screen, "异地恋怎么维持"));
		screen.findViewById(R.id.u_nums_guanzhu).performClick();
		assertTrue(toast("关注成功"));
		// Following is checked on the shop.example host, unlike the other queries.
		assertTrue(Screens.post("http://shop.example/app/users/getMyGuanZhu", "u_id", uid).contains("大卫"));

		screen.findViewById(R.id.clv_top_pic).performClick();
		Activity person = Screens.next(screen);
		assertTrue(person instanceof TieziPersonalDetailActivity);
		assertTrue(Screens.shows(person, "大卫"));
		// Opening the profile stores the author's name in the "userinfo" preferences under
		// "to_uname".
		assertEquals("大卫", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("to_uname", ""));
		person.findViewById(R.id.tv_tiezi).performClick();
		assertTrue(Screens.shows(person, "异地恋怎么维持"));

		person.findViewById(R.id.tv_right).performClick();
		// In this dialog, tv_jubao blacklists the author, as the toast and the blacklist query
		// show.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_jubao).performClick();
		assertTrue(toast("拉黑成功"));
		assertTrue(Screens.post("http://api.example/app/users/getMyBlackList", "u_id", uid).contains("大卫"));

		person.findViewById(R.id.iv_sixin).performClick();
		Activity chat = Screens.next(person);
		assertTrue(chat instanceof ChatActivity);
		// The chat screen is opened for the author's account, passed as the "userId" extra.
		assertEquals("13800000004", chat.getIntent().getStringExtra("userId"));
	}

	/** The authors of the comments the list holds. */
	private static java.util.Set<Object> authors(ListView comments) {
		// A HashSet of author ids, so duplicates collapse. Non-Map rows are skipped, and a Map
		// without "u_id" adds null.
		java.util.Set<Object> out = new java.util.HashSet<Object>();
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			Object row = comments.getAdapter().getItem(i);
			if (row instanceof java.util.Map) {
				out.add(((java.util.Map<?, ?>) row).get("u_id"));
			}
		}
		return out;
	}

	@Test
	public void commentsNeedALoginAndATextAndCanBeFilteredToThePoster() throws Exception {
		// This part runs before newUser logs anyone in, so sending a comment and rewarding both
		// redirect to LoginActivity.
		Activity guest = Screens.open(post("1", "经期护理"));
		assertTrue(Screens.shows(guest, "经期喝红糖水真的有用吗"));
		((EditText) guest.findViewById(R.id.et_tiezi_pinlun)).setText("游客");
		guest.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(Screens.next(guest) instanceof com.ac.heipa.mime.LoginActivity);
		guest.findViewById(R.id.tv_dashang).performClick();
		assertTrue(Screens.next(guest) instanceof com.ac.heipa.mime.LoginActivity);

		newUser();
		Activity screen = Screens.open(post("1", "经期护理"));
		ListView comments = (ListView) screen.findViewById(R.id.lv_community_list);
		// Seeing author "3" means the comment list has loaded with more than the poster's own
		// comments.
		assertTrue(Screens.settle(() -> comments.getAdapter() != null && authors(comments).contains("3")));
		screen.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		com.zaldavia.ejiale.HomeListsTest.loadMore(comments);
		assertTrue(toast("无更多加载内容"));
		screen.findViewById(R.id.iv_tiezi_louzhu).performClick();
		// The poster-only filter leaves only comments by u_id "1", the author of post 1.
		assertTrue(Screens.settle(() -> authors(comments).equals(java.util.Collections.singleton("1"))));

		comments.performItemClick(null, 2, 2);
		Activity replies = Screens.next(screen);
		replies.findViewById(R.id.tv_tiezi_fasong).performClick();
		// The replies screen refuses an empty send with its own message, distinct from the post
		// screen's.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		Activity anonymous = Screens.open(post("6", "经期护理"));
		assertTrue(Screens.shows(anonymous, "匿名用户"));
		anonymous.findViewById(R.id.u_nums_guanzhu).performClick();
		// Post 6 is anonymous, so following its author is refused.
		assertEquals("该用户暂不支持被关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAuthorCannotRewardTheirOwnPost() throws Exception {
		// Logs in as u_id "1", the author of post 1, without registering.
		Screens.logIn("1");
		int before = points("1");
		Activity screen = Screens.open(post("1", "经期护理"));
		assertTrue(Screens.shows(screen, "经期喝红糖水真的有用吗"));
		screen.findViewById(R.id.tv_dashang).performClick();
		assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_num) != null));
		Dialog reward = ShadowDialog.getLatestDialog();
		((EditText) reward.findViewById(R.id.et_num)).setText("1");
		reward.findViewById(R.id.tv_sure).performClick();
		// the refusal dialog (no amount field), not the progress dialog that comes first
		assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() != reward && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null));
		// The dialog that appears has no amount field, so it is the refusal; the balance check
		// after it shows nothing moved.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_num) == null);
		assertEquals(before, points("1"));
	}

	@Test
	public void anAnonymousPostShowsWithoutItsAuthor() throws Exception {
		newUser();
		Activity write = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TieziPostActivity.class)
				.putExtra("q_id", "5").putExtra("q_title", "美食厨房"));
		// This toggle makes the post anonymous; the backend then stores t_u_id "-1" and the name
		// "匿名用户" in place of the author.
		write.findViewById(R.id.iv_isgongkai).performClick();
		String title = "匿名问一下" + System.nanoTime();
		((EditText) write.findViewById(R.id.et_tiezi_name)).setText(title);
		((EditText) write.findViewById(R.id.et_pinglun)).setText("不想署名");
		Screens.settle(1600);
		write.findViewById(R.id.tv_community_right).performClick();
		assertTrue(Screens.settle(write::isFinishing));
		JSONObject mine = new JSONObject(Screens.post("http://api.example/ejiale/quanzi/getTieZiByQuanZi", "q_id", "5", "t_type", "0",
				"pageCurrent", "1", "pageSize", "1")).getJSONObject("res").getJSONArray("Listdates").getJSONObject(0);
		assertEquals(title, mine.getString("t_title"));
		assertEquals("-1", mine.getString("t_u_id"));
		assertEquals("匿名用户", mine.getString("u_name"));
	}
}
