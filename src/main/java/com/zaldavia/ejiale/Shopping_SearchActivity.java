/*
 * Shows a list of all product categories loaded from the server. Tapping a row opens
 * HotGoodsDetailsActivity for that category, and tapping the search bar opens
 * Shopping_Search_TwoActivity. getfenlei shows a waiting dialog and posts the request on a
 * background thread. The thread hands its outcome to the handler ha as a Message: what 11 carries
 * the raw response, and 0 means failure. On the main thread, ha closes the dialog, parses the
 * categories into arrlist_hot and attaches a Shopping_SearchAdapter over that list, which the
 * item-click listener then indexes by position.
 */
package com.zaldavia.ejiale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldavia.ejiale.shop.HotGoodsDetailsActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索页面
 */
public class Shopping_SearchActivity extends BaseActivity implements Action,
		View.OnClickListener {
	/**
	 * findView must run before setListen, because the listeners attach to the views it looks up.
	 * The request starts last, once the list view exists for the handler to fill.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping__search);
		findView();
		initData();
		setListen();
		getfenlei();
	}

	private ImageView iv_search_back;
	private ListView lv_srach_result;
	private Wating wating = new Wating();
	/**
	 * Filled by the handler and indexed by list position on click, so its order must match the
	 * adapter's rows.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_hot = new ArrayList<>();
	private RelativeLayout rl_search;

	@Override
	public void findView() {
		iv_search_back = (ImageView) findViewById(R.id.iv_search_back);
		lv_srach_result = (ListView) findViewById(R.id.lv_srach_result);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);

	}

	@Override
	public void initData() {
	}

	@Override
	public void setListen() {
		iv_search_back.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		lv_srach_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// c_id comes from the tapped category, and c_id2 is always sent as "0".
				Intent intent = new Intent(Shopping_SearchActivity.this,HotGoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("c_id", arrlist_hot.get(arg2).get("c_id").toString());
				bundle.putString("c_id2", "0");
				bundle.putString("c_name", arrlist_hot.get(arg2).get("c_name").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_back:
			finish();
			break;
		case R.id.rl_search:
			// Search input opens on its own screen; this activity stays underneath.
			Intent intent = new Intent(getApplicationContext(),
					Shopping_Search_TwoActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 启动等待框
	private void getfenlei() {
		// Every path of the thread below sends exactly one message, and the handler stops this
		// dialog for any message it gets.
		wating.startProgressDialog(this);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// Network call runs off the main thread. The empty arrays mean the request sends
				// no parameters.
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/mall/products/getAllCategorys",
								new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty res and state equal to "true". A missing key
						// makes getString throw, and the catch below reports failure as what 0.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							// The raw response is passed along and parsed again on the main
							// thread.
							message.obj = res;
							message.what = 11;
							ha.sendMessage(message);

						} else {
							Message message = Message.obtain();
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

	// 声明handler
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed before the switch, so the dialog goes away on both success and failure.
			wating.stopProgressDialog();
			 List<Map<String,String>> hotclickmap;
			switch (msg.what) {
			case 11:
				try {
					JSONObject jo = new JSONObject("" + msg.obj);
					// The res field holds a second JSON document whose Listdates value is the
					// category list. The literal text "null" is treated as no data.
					String res=new JSONObject(jo.getString("res")).getString("Listdates");
					if (res != null && !"null".equals(res)) {
						hotclickmap = JsonTool.getListByJson(res, 11);
						// Copies eight category fields into Object-valued maps. The list is
						// appended to without being cleared first.
						for (int i = 0; i < hotclickmap.size(); i++) {
							// 录入数据
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_pic",
									hotclickmap.get(i).get("c_pic"));
							map.put("c_id",
									hotclickmap.get(i).get("c_id"));
							map.put("c_date",
									hotclickmap.get(i).get("c_date"));
							map.put("c_name",
									hotclickmap.get(i).get("c_name"));
							map.put("c_sort",
									hotclickmap.get(i).get("c_sort"));
							map.put("c_ishot",
									hotclickmap.get(i).get("c_ishot"));
							map.put("c_isshow",
									hotclickmap.get(i).get("c_isshow"));
							map.put("c_info",
									hotclickmap.get(i).get("c_info"));
							arrlist_hot.add(map);
						}
					}
					// The adapter is set even when nothing was parsed, showing whatever
					// arrlist_hot holds.
					Shopping_SearchAdapter adapter = new Shopping_SearchAdapter(
							Shopping_SearchActivity.this, arrlist_hot);
					lv_srach_result.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(Shopping_SearchActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		};
	};
}
