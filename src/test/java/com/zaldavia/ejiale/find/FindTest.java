/*
 * Robolectric tests of the find section: type tabs with their lists, an article's details with
 * rewards and sharing, and its comments with a face, a photo and likes. Point balances are read
 * with heibi straight from the backend before and after an action, so checks compare differences
 * rather than fixed totals. The comment test registers a fresh user, while the reward tests use
 * the existing user "2". Lists are tapped by position and the started Intent's id is compared.
 */
package com.zaldavia.ejiale.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.ejiale.HomeListsTest;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Find articles by type, reading, rewarding and sharing one, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	private static Intent intent(Class<?> screen, String key, String value) {
		// Builds an Intent for a screen with a single string extra.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
	}

	/** The shown TextView whose text contains the given text, or null. */
	private static TextView textView(View root, String text) {
		// Depth-first search that skips hidden subtrees and returns the first TextView, in child
		// order, whose text contains the given text.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Registers a new user through the stand-in and returns its u_id. */

	private static int heibi(String uId) {
		try {
			// The balance is parsed as a double and cut to an int, so "12.0" and "12" both give
			// 12; checked exceptions are wrapped so the method can run inside settle's lambdas.
			return (int) Double.parseDouble(new JSONObject(Screens.post("http://api.example/shop/users/getMyHeiBi", "u_id", uId)).getString("res"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void findShowsEachTypeAsATabWithItsArticlesUnderTheHotCarousel() {
		Activity find = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FindMainActivity.class));
		assertTrue(Screens.shows(find, "经期饮食指南"));
		// The strip's first child holds one view per type, in tab order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) find.findViewById(R.id.category_strip)).getChildAt(0);
		assertEquals(Arrays.asList("推荐", "护肤", "养生", "情感", "美食", "生活"), Screens.texts(strip));
		View carousel = find.findViewById(R.id.icv_find_top_one);
		// The carousel fills in later, so this waits for any text in it.
		assertTrue(Screens.settle(() -> !Screens.texts(carousel).isEmpty()));
		// Its first text must be one of the three hot articles, in whatever order they come.
		assertTrue(Arrays.asList("一周瑜伽计划", "春季换季护肤", "经期饮食指南").contains(Screens.texts(carousel).get(0)));

		// The sixth tab must move the pager to item 5 and show that type's articles.
		strip.getChildAt(5).performClick();
		assertTrue(Screens.shows(find, "收纳小技巧"));
		assertEquals(5, ((ViewPager) find.findViewById(R.id.viewpager)).getCurrentItem());

		strip.getChildAt(0).performClick();
		Screens.settle(100);
		ListView list = (ListView) find.findViewById(R.id.lv_find_list_one);
		// getHeaderViewsCount() is the position of the first article, just after the headers.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity details = Screens.next(find);
		assertTrue(details instanceof FindDetailsActivity);
		assertEquals("3", details.getIntent().getStringExtra("f_id"));
	}

	@Test
	public void aRowTappedWhileMoreIsLoadingOpensItsArticle() {
		Activity find = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FindMainActivity.class));
		assertTrue(Screens.shows(find, "推荐"));
		((ViewGroup) ((ViewGroup) find.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(2).performClick();
		assertTrue(Screens.shows(find, "暖宫的五个小习惯"));
		ListView list = (ListView) find.findViewById(R.id.lv_find_list_three);
		// Starts loading the next page; idle then runs the queued tasks, and the tap must still
		// open the article at position 1, f_id "5".
		HomeListsTest.loadMore(list);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, 1, 1);
		assertEquals("5", shadowOf(find).getNextStartedActivity().getStringExtra("f_id"));
	}

	@Test
	public void anArticleShowsItsTextTakesARewardRefusesOneAboveTheBalanceAndOffersSharing() throws Exception {
		Screens.logIn("2");
		int before = heibi("2");
		Activity details = Screens.open(intent(FindDetailsActivity.class, "f_id", "1"));
		assertTrue(Screens.shows(details, "经期饮食指南"));
		assertTrue(Screens.shows(details, "小雅"));

		details.findViewById(R.id.tv_find_shang).performClick();
		// Waits for a dialog that has the amount field, since the latest AlertDialog may be
		// another one.
		assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_num) != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title must show the balance read before the reward.
		assertEquals("您拥有" + before + "积分", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_num)).setText("3");
		dialog.findViewById(R.id.tv_sure).performClick();
		// A reward of 3 must come off the backend balance.
		assertTrue(Screens.settle(() -> heibi("2") == before - 3));
		details.findViewById(R.id.tv_find_shang).performClick();
		// Waits for a new dialog object, not the one already used.
		assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_num) != null));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.et_num)).setText(String.valueOf(before));
		again.findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "您的余额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before - 3, heibi("2"));

		details.findViewById(R.id.tv_fenxiang).performClick();
		Screens.settle(200);
		// The share tap is expected to end with the cancel-share toast.
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.tv_find_pinlun).performClick();
		Activity comments = Screens.next(details);
		assertTrue(comments instanceof FindPingLunActivity);
		// The comments screen receives the article's id as t_id "1".
		assertEquals("1", comments.getIntent().getStringExtra("t_id"));
	}

	@Test
	public void aRewardTooLongToBeANumberIsRefusedAndNothingIsTaken() {
		Screens.logIn("2");
		int before = heibi("2");
		Activity details = Screens.open(intent(FindDetailsActivity.class, "f_id", "1"));
		details.findViewById(R.id.tv_find_shang).performClick();
		assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_num) != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_num)).setText("99999999999");
		dialog.findViewById(R.id.tv_sure).performClick();
		assertEquals("请输入正确的打赏数量", ShadowToast.getTextOfLatestToast());
		assertEquals(before, heibi("2"));
	}

	@Test
	public void aCommentWithAnEmojiAndAPhotoIsPostedAndCanBeLiked() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		// The controller is kept so the screen can be paused and resumed after the photo is
		// chosen.
		ActivityController<FindPingLunActivity> screen = Robolectric.buildActivity(FindPingLunActivity.class,
				intent(FindPingLunActivity.class, "t_id", "2")).setup();
		FindPingLunActivity comments = screen.get();
		assertTrue(Screens.shows(comments, "换季脸干，学习了"));

		EditText field = (EditText) comments.findViewById(R.id.et_tiezi_pinlun);
		field.setText("好文" + uId);
		comments.findViewById(R.id.iv_tiezi_xiaolian).performClick();
		Screens.settle(100);
		GridView faces = (GridView) ((ViewPager) comments.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
		// The first face on the first page is appended to the typed text as its code.
		faces.performItemClick(null, 0, 0);
		assertEquals("好文" + uId + "[微笑]", field.getText().toString());

		comments.findViewById(R.id.iv_tiezi_tupian).performClick();
		Activity photo = Screens.next(comments);
		assertTrue(photo instanceof UpLoadPhotoActivity);
		photo.findViewById(R.id.tv_tuku).performClick();
		// The gallery request is answered with an image URI; the photo screen then starts a second
		// request, answered with a 20×20 bitmap in the "data" extra.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		assertTrue(Screens.settle(photo::isFinishing));
		// Pausing and resuming the comments screen runs its resume handling, which shows the toast
		// that an image is chosen.
		screen.pause().resume();
		assertEquals("图片已选择，您可继续添加！", ShadowToast.getTextOfLatestToast());

		comments.findViewById(R.id.tv_tiezi_fasong).performClick();
		assertTrue(Screens.settle(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		ListView list = (ListView) comments.findViewById(R.id.lv_community_list);
		// The new comment must take the list beyond the three rows already shown.
		assertTrue(Screens.settle(() -> list.getAdapter().getCount() > 3));
		list.setSelection(list.getAdapter().getCount() - 2);
		assertTrue(Screens.shows(comments, "好文" + uId));
		// "res" is itself a JSON string and is parsed a second time; the last row is taken as this
		// user's new comment.
		JSONArray rows = new JSONObject(new JSONObject(Screens.post("http://app.example/api/finds/getFindComment", "t_id", "2", "u_id", uId))
				.getString("res")).getJSONArray("Listdates");
		JSONObject mine = rows.getJSONObject(rows.length() - 1);
		assertEquals("好文" + uId + "[微笑]", mine.getString("c_desc"));
		assertTrue(mine.getString("c_img").endsWith(".png"));

		// The comment text's parent is its row, which holds the like count in tv_shi.
		View row = (View) textView(comments.getWindow().getDecorView(), "好文" + uId).getParent();
		TextView like = (TextView) row.findViewById(R.id.tv_shi);
		assertNotNull(like);
		assertEquals("0", like.getText().toString());
		like.performClick();
		// The row is found again at each poll, since the list may rebind its rows when the like
		// reply arrives.
		assertTrue(Screens.settle(() -> "1".equals(((TextView) ((View) textView(comments.getWindow().getDecorView(), "好文" + uId)
				.getParent()).findViewById(R.id.tv_shi)).getText().toString())));
		rows = new JSONObject(new JSONObject(Screens.post("http://app.example/api/finds/getFindComment", "t_id", "2", "u_id", uId))
				.getString("res")).getJSONArray("Listdates");
		// The backend must record the like for this user as isClicked "1".
		assertEquals("1", rows.getJSONObject(rows.length() - 1).getString("isClicked"));
	}

	@Test
	public void theSecondTypeShowsTwoArticlesARowAndHidesAnEmptyRightHalf() {
		Activity find = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FindMainActivity.class));
		assertTrue(Screens.shows(find, "推荐"));
		((ViewGroup) ((ViewGroup) find.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(Screens.shows(find, "面膜敷多久合适"));
		// The right half is INVISIBLE rather than GONE, so it keeps its space while showing
		// nothing.
		assertEquals(View.INVISIBLE, find.findViewById(R.id.rl_two).getVisibility());
		// The left half must open the article with f_id "4".
		find.findViewById(R.id.rl_one).performClick();
		Activity details = Screens.next(find);
		assertTrue(details instanceof FindDetailsActivity);
		assertEquals("4", details.getIntent().getStringExtra("f_id"));
	}
}
