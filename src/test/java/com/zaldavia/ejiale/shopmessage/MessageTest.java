/*
 * Exercises the message centre and the screens it opens against the backend, as a user set with
 * Screens.logIn, either a fixed id or a fresh one from Screens.newUser. Expected lists come from
 * direct post calls to the same endpoints, so deletions and new feedback are checked on the
 * backend and not only on screen. Gallery, registered under the media authority, answers any query
 * with one picture path so the photo-picking flow can return a result. Activity results, dialogs
 * and toasts are read through Robolectric shadows, and the chat test also logs in to EMClient
 * before sending.
 */
package com.zaldavia.ejiale.shopmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ac.heipa.mime.LoginActivity;
import com.ac.heipa.shoppingcart.ShopCart_MainActivity;
import com.hyphenate.chat.EMClient;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;
import com.zaldavia.ejiale.find.FindMainActivity;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre, system notices, feedback, the chat list and people nearby. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Runs once before any test, since the expected lists come from the backend.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	/** The device's picture gallery: one picture. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			pictures.addRow(new Object[] { "/sdcard/DCIM/1.jpg" });
			return pictures;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Activity open(Class<?> screen) {
		return Screens.open(new Intent(app(), screen));
	}

	/** Registers a new user through the stand-in and returns its u_id. */

	private static JSONArray list(String url, String uId) throws Exception {
		// res arrives as a JSON string and is parsed a second time before Listdates is read; only
		// u_id is sent.
		return new JSONObject(new JSONObject(Screens.post(url, "u_id", uId)).getString("res")).getJSONArray("Listdates");
	}

	private static JSONArray feedback(String uId) throws Exception {
		// Lists every feedback entry of the user as the backend holds it.
		return list("http://shop.example/ejiale/suggest/getAllMySuggest", uId);
	}

	@Test
	public void theIconsOfCartFindAndCommunityOpenTheMessageCentreWhoseRowsOpenItsScreens() {
		// Logs in as user 1 and opens the main navigation with which set to 0 before opening the
		// cart, find and community screens.
		Screens.logIn("1");
		Screens.open(new Intent(app(), Navigation_MainActivity.class).putExtra("which", "0"));
		Activity cart = open(ShopCart_MainActivity.class);
		cart.findViewById(R.id.iv_community_left).performClick();
		Activity centre = Screens.next(cart);
		assertTrue(centre instanceof Shop_MessageMainActivity);
		// All four labels must appear somewhere in the centre's view tree.
		assertTrue(Screens.texts(centre.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("消息中心", "系统消息", "聊天消息", "附近的人")));

		Activity find = open(FindMainActivity.class);
		// The find screen attaches its left icon listener later, so the test waits for a listener
		// before clicking.
		assertTrue(Screens.settle(() -> find.findViewById(R.id.iv_community_left).hasOnClickListeners()));
		find.findViewById(R.id.iv_community_left).performClick();
		assertTrue(Screens.next(find) instanceof Shop_MessageMainActivity);

		Activity community = open(com.zaldavia.ejiale.community.CommunityMainActivity.class);
		community.findViewById(R.id.iv_community_left).performClick();
		assertTrue(Screens.next(community) instanceof Shop_MessageMainActivity);

		// Each row of the first centre is checked against the next activity it starts.
		centre.findViewById(R.id.rl_system_info).performClick();
		assertTrue(Screens.next(centre) instanceof Shop_SystemInfoActivity);
		centre.findViewById(R.id.rl_conversation).performClick();
		assertTrue(Screens.next(centre) instanceof ConversationListActivity);
		centre.findViewById(R.id.rl_nearby).performClick();
		assertTrue(Screens.next(centre) instanceof NearbyListActivity);
	}

	@Test
	public void theMessageCentreSendsAGuestToLogIn() {
		// No logIn call is made here, so the system info row is expected to send the guest to
		// LoginActivity.
		Activity centre = open(Shop_MessageMainActivity.class);
		centre.findViewById(R.id.rl_system_info).performClick();
		assertTrue(Screens.next(centre) instanceof LoginActivity);
	}

	@Test
	public void aNoticeOpensAndIsDeletedAndTheHelpCentreShowsItsText() throws Exception {
		Screens.logIn("1");
		JSONArray before = list("http://ejiale.example/ejiale/message/getMyMessages", "1");
		JSONObject newest = before.getJSONObject(0);
		Activity notices = open(Shop_SystemInfoActivity.class);
		assertTrue(Screens.shows(notices, newest.getString("m_msg")));
		ListView rows = (ListView) notices.findViewById(R.id.lv_community_list);
		// Position 1 is tapped, and the detail must show the text of newest, entry 0 of the
		// backend list.
		rows.performItemClick(null, 1, 0);
		Activity detail = Screens.next(notices);
		assertEquals(newest.getString("m_msg"), ((TextView) detail.findViewById(R.id.tv_message_detail)).getText().toString());

		// The long click goes straight through the listener with a null view and should open the
		// delete confirmation.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除通知", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONArray after = list("http://ejiale.example/ejiale/message/getMyMessages", "1");
		// The backend list must shrink by one and no longer contain newest's m_id in its quoted
		// string form.
		assertEquals(before.length() - 1, after.length());
		assertFalse(after.toString().contains("\"m_id\":\"" + newest.getString("m_id") + "\""));

		// The bottom-left link opens the help centre, whose WebView content is read from its last
		// loadDataWithBaseURL call.
		notices.findViewById(R.id.tv_fankui_buttom_left).performClick();
		Activity help = Screens.next(notices);
		assertTrue(help instanceof Shop_HelpCenterActivity);
		WebView page = (WebView) help.findViewById(R.id.web_advert);
		assertTrue(Screens.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("常见问题请联系客服"));
	}

	@Test
	public void feedbackWithAPhotoIsSentAndItsThreadTakesAReply() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Activity notices = open(Shop_SystemInfoActivity.class);
		notices.findViewById(R.id.tv_fankui_buttom_right).performClick();
		Activity feedback = Screens.next(notices);
		assertTrue(feedback instanceof Shop_FeedbackActivity);

		((EditText) feedback.findViewById(R.id.et_pinglun)).setText("希望能按价格排序");
		GridView photos = (GridView) feedback.findViewById(R.id.release_activity);
		// Tapping cell 0 opens a picker dialog, and its tv_tuku option starts the gallery pick.
		photos.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_tuku).performClick();
		// Two results are fed in order: the gallery pick gets a media uri, then the next started
		// request gets a 20x20 bitmap in its data extra. Each receiveResult needs the intent of
		// the matching request.
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// The photo grid must reach 2 cells before sending.
		assertTrue(Screens.settle(() -> photos.getAdapter().getCount() == 2));
		feedback.findViewById(R.id.tv_community_right).performClick();
		// Sending finishes the screen. The stored entry must keep the typed text, and its image
		// name must end in .png.
		assertTrue(Screens.settle(feedback::isFinishing));
		assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = feedback(uId).getJSONObject(0);
		assertEquals("希望能按价格排序", sent.getString("s_qu"));
		assertTrue(sent.getString("s_img").endsWith(".png"));

		// Reopening the feedback screen and tapping tv_title_two shows the user's past entries.
		Activity again = open(Shop_FeedbackActivity.class);
		again.findViewById(R.id.tv_title_two).performClick();
		assertTrue(Screens.shows(again, "希望能按价格排序"));
		((ListView) again.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		Activity thread = Screens.next(again);
		assertTrue(thread instanceof Shop_FeedbackContextActivity);
		assertTrue(Screens.shows(thread, "希望能按价格排序"));
		((EditText) thread.findViewById(R.id.et_tiezi_pinlun)).setText("补充：也想按销量排序");
		thread.findViewById(R.id.tv_tiezi_fasong).performClick();
		// the input holds the same text, so wait for the reloaded thread to list the reply
		ListView replies = (ListView) thread.findViewById(R.id.lv_context);
		// Exactly one row means the one reply is listed.
		assertTrue(Screens.settle(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1));
		// The backend's commnums for the entry reflects the single reply, as a string.
		assertEquals("1", feedback(uId).getJSONObject(0).getString("commnums"));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndDeletesTheRowsPicked() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		// Two entries with an empty s_img are added directly through the backend before the screen
		// opens.
		Screens.post("http://shop.example/ejiale/suggest/addSuggests", "u_id", uId, "s_qu", "第一条", "s_img", "");
		Screens.post("http://shop.example/ejiale/suggest/addSuggests", "u_id", uId, "s_qu", "第二条", "s_img", "");
		Activity feedback = open(Shop_FeedbackActivity.class);
		// Sending with no text shows a toast and adds nothing, so the count stays at 2.
		feedback.findViewById(R.id.tv_community_right).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, feedback(uId).length());

		feedback.findViewById(R.id.tv_title_two).performClick();
		assertTrue(Screens.shows(feedback, "第一条"));
		TextView edit = (TextView) feedback.findViewById(R.id.tv_community_right);
		assertEquals("编辑", edit.getText().toString());
		// Tapping the right title toggles its label and enters the mode where rows are picked.
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		((ListView) feedback.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		feedback.findViewById(R.id.tv_fankui_buttom_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONArray left = feedback(uId);
		assertEquals(1, left.length());
		assertEquals("第一条", left.getJSONObject(0).getString("s_qu"));
	}

	@Test
	public void theChatListNamesTheOtherUserAndOpensTheirProfile() {
		Screens.logIn("1");
		// Logs in to the chat SDK with a null callback before the message is sent.
		EMClient.getInstance().login("13800000001", "123456", null);
		// The name stored as to_uname in userinfo is the one the chat list is expected to show for
		// the other user.
		app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("to_uname", "小林").commit();
		Intent toChat = new Intent(app(), ChatActivity.class);
		toChat.putExtra("userId", "13800000003");
		Activity chat = Screens.open(toChat);
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("周末一起去逛街吗");
		chat.findViewById(R.id.btn_send).performClick();

		Activity chats = open(ConversationListActivity.class);
		assertTrue(Screens.shows(chats, "周末一起去逛街吗"));
		assertTrue(Screens.shows(chats, "小林"));
		// The conversation rows are taken from the first child of the conversation_list container.
		ListView rows = (ListView) ((ViewGroup) chats.findViewById(R.id.conversation_list)).getChildAt(0);
		// Every row showing the stored name is tapped, and the profile opened must receive u_id 3.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Screens.texts(rows.getChildAt(i)).contains("小林")) {
				rows.performItemClick(rows.getChildAt(i), i, 0);
			}
		}
		Activity profile = Screens.next(chats);
		assertTrue(profile instanceof TieziPersonalDetailActivity);
		assertEquals("3", profile.getIntent().getStringExtra("u_id"));
	}

	@Test
	public void nearbyListsThePeopleAroundTheStoredPlaceNearestFirst() throws Exception {
		String uId = Screens.newUser();
		Screens.logIn(uId);
		// The stored latitude and longitude, kept as strings, are the place the nearby list is
		// measured from.
		app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("Latitude", "39.9161")
				.putString("Longitude", "116.4051").commit();
		Activity nearby = open(NearbyListActivity.class);
		assertTrue(Screens.shows(nearby, "小雅"));
		// A distance label is expected on at least one row.
		assertTrue(Screens.shows(nearby, "米以内"));

		((ListView) nearby.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		Activity profile = Screens.next(nearby);
		assertTrue(profile instanceof TieziPersonalDetailActivity);
		assertEquals("1", profile.getIntent().getStringExtra("u_id"));
		assertEquals("小雅", app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("to_uname", ""));
	}
}
