/*
 * Search input screen that lists the user's past searches and the server's hot keywords as tags.
 * The history lives in the "userinfo" preferences under history_search as one '#'-joined string.
 * onResume splits that string into title and rebuilds the first tag list. Submitting, by the Enter
 * key or the submit button, opens SearchDetailsActivity with "key", appends the key to the
 * history, and drops the oldest entry once title holds max entries. getHot sends u_id on a
 * background thread and passes the reply to the handler ha, which builds the hot-keyword tags;
 * iv_rub clears the stored history.
 */
package com.zaldavia.ejiale;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class Shopping_Search_TwoActivity extends BaseActivity implements
		Action, View.OnClickListener {
	private ImageView iv_search_back, iv_rub;
	private EditText et_search;
	private List<Tag> mTags_one = new ArrayList<Tag>();
	private List<Tag> mTags_two = new ArrayList<Tag>();
	private TagListView tagview_one, tagview_two;
	private LinearLayout ll_one;
	/**
	 * History entries as split in the last onResume, or emptied by a clear. Submissions made since
	 * then do not update it, so its length counts entries as of that moment.
	 */
	private String[] title;
	private TextView tv_search_submit;
	/**
	 * Hot keywords taken from each k_keys field of the server reply.
	 */
	private String[] titles;
	SharedPreferences sp;
	/**
	 * History cap, compared against title.length when a new key is added.
	 */
	private int max = 20;
	/**
	 * In-memory copy of the stored '#'-joined history; it is rewritten and saved on each
	 * submission.
	 */
	private String history_search;
	private Wating wating = new Wating();
	/**
	 * Logged-in user id from preferences, "0" when none is stored, and sent with the hot-keyword
	 * request.
	 */
	private String u_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shopping_search_two);
		// Preferences are opened before getHot, because u_id must be known when the request is
		// sent.
		sp = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		// 取出保存的信息
		u_id = sp.getString("u_id", "0");
		findView();
		initData();
		setListen();
		getHot();

	}

	/**
	 * Runs after onCreate and again when returning from SearchDetailsActivity, so keys saved there
	 * appear as tags. For example, "shoes#bag" gives two tags with ids 0 and 1.
	 */
	protected void onResume() {
		super.onResume();
		history_search = sp.getString("history_search", "");
		if (!history_search.equals("")) {
			ll_one.setVisibility(View.VISIBLE);
			title = history_search.split("#");
			// 给数组赋值消息
			mTags_one.clear();
			for (int i = 0; i < title.length; i++) {
				Tag t1 = new Tag();
				t1.setId(i);
				t1.setChecked(true);
				t1.setTitle(title[i]);
				mTags_one.add(t1);
			}
			tagview_one.setTags(mTags_one);
		} else {
			// An empty history yields an empty title, so the next submission stores the key
			// without a leading '#'.
			title = new String[] {};
			ll_one.setVisibility(View.GONE);
		}
	}

	@Override
	public void findView() {
		iv_search_back = (ImageView) findViewById(R.id.iv_search_back);
		tagview_one = (TagListView) findViewById(R.id.tagview_one);
		tagview_two = (TagListView) findViewById(R.id.tagview_two);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		iv_rub = (ImageView) findViewById(R.id.iv_rub);
		tv_search_submit = (TextView) findViewById(R.id.tv_search_submit);
	}

	@Override
	public void initData() {
	}

	private void getHot() {
		// The handler stops this dialog on any message, and every branch of the thread sends one.
		wating.startProgressDialog(this);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/mall/products/getHotSearchKeys",
								new String[] { "u_id" },
								new String[] { u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty res and state equal to "true"; anything else,
						// including a parse error, sends what 0.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);

						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);

						}
					} catch (Exception e) {
						// 给主线程发送一条消息
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					// 给主线程发送一条消息
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}

			}
		});
		th.start();
	}

	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 22:
				try {
					JSONObject jo = new JSONObject("" + msg.obj);
					// Here res is an array of objects, each carrying its keyword in k_keys.
					JSONArray ja = jo.getJSONArray("res");
					titles = new String[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo1 = ja.getJSONObject(i);
						titles[i] = jo1.getString("k_keys");
					}
					for (int i = 0; i < titles.length; i++) {
						Tag t2 = new Tag();
						t2.setId(i);
						t2.setChecked(true);
						t2.setTitle(titles[i]);
						// mTags_two is appended to without clearing; getHot is called only from
						// onCreate, so this runs once per activity instance.
						mTags_two.add(t2);
					}
					tagview_two.setTags(mTags_two);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(Shopping_Search_TwoActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		};
	};

	@Override
	public void setListen() {
		iv_search_back.setOnClickListener(this);
		iv_rub.setOnClickListener(this);
		tv_search_submit.setOnClickListener(this);
		et_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press, which also produces a key-up
				// event, submits once.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							Shopping_Search_TwoActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 判断是否为空
					String key = et_search.getText().toString();
					if (key.equals("")) {
						Toast.makeText(getApplicationContext(), "请输入内容",
								300).show();
					} else {
						Intent intent = new Intent(getApplicationContext(),
								SearchDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("key", key);
						intent.putExtras(bundle);
						startActivity(intent);
						// Rolling history: the text up to and including the first '#' is the
						// oldest entry. With 20 entries "a#b#...#t" and key "u", the result is
						// "b#...#t#u".
						if (title.length == max) {
							history_search = history_search
									.substring(
											history_search.indexOf("#") + 1,
											history_search.length());
							history_search = history_search + "#" + key;
						} else {
							// The first key is stored without a separator, so splitting on '#'
							// never yields an empty leading entry.
							if (history_search.equals("")) {
								history_search = key;
							} else {
								history_search = history_search + "#" + key;
							}
						}
						// commit writes synchronously, so the next onResume reads the updated
						// history.
						SharedPreferences sp = getSharedPreferences("userinfo",
								MODE_PRIVATE);
						// 创建编辑
						SharedPreferences.Editor editor = sp.edit();
						// 将获取过来的值放进文件
						editor.putString("history_search", history_search);
						// 提交数据存入到xml文件中
						editor.commit();
					}
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_search_back:
			finish();
			break;
		case R.id.tv_search_submit:
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(Shopping_Search_TwoActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 判断是否为空
			String key = et_search.getText().toString();
			if (key.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入内容", 300).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						SearchDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				intent.putExtras(bundle);
				startActivity(intent);
				// Same history update as the Enter-key path; both places must change together to
				// keep the stored format consistent.
				if (title.length == max) {
					history_search = history_search.substring(
							history_search.indexOf("#") + 1,
							history_search.length());
					history_search = history_search + "#" + key;
				} else {
					if (history_search.equals("")) {
						history_search = key;
					} else {
						history_search = history_search + "#" + key;
					}
				}
				SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
				// 创建编辑
				SharedPreferences.Editor editor = sp.edit();
				// 将获取过来的值放进文件
				editor.putString("history_search", history_search);
				// 提交数据存入到xml文件中
				editor.commit();
			}
			break;
		case R.id.iv_rub:
			// Clearing resets the stored string, the in-memory copy and title together, so the
			// next submission starts a fresh history with no leading '#'.
			ll_one.setVisibility(View.GONE);
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			// 创建编辑
			SharedPreferences.Editor editor = sp.edit();
			// 清空搜索历史
			editor.putString("history_search", "");
			// 提交数据存入到xml文件中
			editor.commit();
			history_search = "";
			title = new String[] {};
			break;
		}
	}
}
