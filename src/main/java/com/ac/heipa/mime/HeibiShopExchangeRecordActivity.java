/*
 * Shows a paged list of the user's exchange records fetched from a web endpoint, and lets the user
 * switch into an edit mode to select records and delete them on the server. Network calls run on
 * plain background threads. Their results come back as Messages to two main-thread handlers: ha
 * for list loads and handler for deletes, and each first closes the shared progress dialog. Rows
 * are HashMaps shared by reference between arrlist_collect and arrlist_shown. An isclick flag in
 * each row, together with the comma-joined orderno string, holds the current selection. The parity
 * of biaoji_one decides which adapter is attached after every load and every toggle.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeibiShopExchangeRecordActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	AlertDialog alertDialog;
	private ImageView iv_community_left;
	private XListView lv_community_list;
	/**
	 * Rows of the latest load; after a load-more it holds the rows of every page fetched so far.
	 * getMyHBduihuan swaps it for a fresh empty list before each request.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of arrlist_collect taken just before a load-more; new page rows are appended to it and
	 * it then becomes arrlist_collect, or it is restored unchanged when the page is empty.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * List bound to the adapters; set to the same reference as arrlist_collect when a load
	 * finishes, so isclick changes made through either name reach the same row maps.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	// 加载动画
	private Wating wating = new Wating();
	/**
	 * 1-based page number sent to the server; refresh and a successful delete reset it to 1, and
	 * load-more increments it.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private RelativeLayout layout_no_data;
	private TextView tv_go_exchange;
	private int ismark = 1;
	/**
	 * Read from the userinfo preferences in initData; "0" when no user is stored.
	 */
	private String u_id = "";
	private TextView tv_head_ctrl;
	private RelativeLayout rl_delete;
	private TextView cb_cheak_all;
	private TextView tv_delete;
	private HeibiShopMyAdapter adapter = null;
	private HeibiShopMyTwoAdapter adapter2 = null;
	/**
	 * Comma-joined order numbers of the selected rows, e.g. "A,C"; sent as-is by DeleteData.
	 */
	String orderno = "";
	private Handler mHandler;
	/**
	 * Blocks a second refresh while one is running; getMyHBduihuan clears it on every outcome.
	 */
	private boolean isReash;
	/**
	 * Same guard for load-more, also read by getMyHBduihuan to decide whether to append the new
	 * page to earlier ones.
	 */
	private boolean isAddMore;
	private int p;
	private boolean isdown;
	// odd: browse mode, even: edit (delete) mode
	private int biaoji_one = 1;
	// odd: nothing selected, even: all selected
	private int biaoji_quanxian_one = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_heibishop_exchangerecord);
		// Views must be found before initData and setListen use them, and initData reads u_id
		// before the first request sends it.
		findView();
		initData();
		setListen();
		getMyHBduihuan();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		tv_go_exchange = (TextView) findViewById(R.id.tv_go_exchange);
		tv_head_ctrl = (TextView) findViewById(R.id.tv_head_ctrl);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		cb_cheak_all = (TextView) findViewById(R.id.cb_cheak_all);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_go_exchange.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		cb_cheak_all.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, final View view, final int position,
					long id) {

				// Row taps only change selection in edit mode (even biaoji_one); in browse mode
				// they do nothing.
				if (biaoji_one % 2 == 0) {
					// position - 1: the list has a header row
					String isclick = arrlist_shown.get(position - 1).get("isclick").toString();
					// Toggles the row's isclick between "0" and "1"; any other value is left as it
					// is.
					if (isclick.equals("0")) {
						arrlist_shown.get(position - 1).put("isclick", "1");
					} else if (isclick.equals("1")) {
						arrlist_shown.get(position - 1).put("isclick", "0");
					}
					adapter2.notifyDataSetChanged();

					// Rebuilds orderno from scratch over every shown row so it matches the flags,
					// e.g. rows A, B, C with A and C selected give "A,C".
					orderno = "";
					for (int i = 0; i < arrlist_shown.size(); i++) {
						if (arrlist_shown.get(i).get("isclick").toString().equals("1")) {
							if (orderno.equals("")) {
								orderno = orderno + arrlist_shown.get(i).get("orderno");
							} else {
								orderno = orderno + "," + arrlist_shown.get(i).get("orderno");
							}
						}
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_head_ctrl:
			// Each tap flips the parity. Even swaps in the selectable adapter and shows the delete
			// bar, and odd goes back to the plain adapter. Both share arrlist_shown, so selection
			// flags survive the switch.
			biaoji_one++;
			if (biaoji_one % 2 == 0) {
				tv_head_ctrl.setText("取消");
				adapter2 = new HeibiShopMyTwoAdapter(HeibiShopExchangeRecordActivity.this,
						arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				rl_delete.setVisibility(View.VISIBLE);
			} else {
				tv_head_ctrl.setText("编辑");
				adapter = new HeibiShopMyAdapter(HeibiShopExchangeRecordActivity.this,
						arrlist_shown);
				lv_community_list.setAdapter(adapter);
				rl_delete.setVisibility(View.GONE);
			}

			break;
		case R.id.cb_cheak_all:
			// Select-all also flips by parity; orderno is cleared first so unselecting all leaves
			// it empty.
			orderno = "";
			biaoji_quanxian_one++;
			if (biaoji_quanxian_one % 2 == 0) {
				Drawable right = getResources().getDrawable(R.drawable.checkbox_true);
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				cb_cheak_all.setCompoundDrawables(right, null, null, null);
				// Flags are written into arrlist_collect rows, which are the shown rows once a
				// load has completed.
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("isclick", "1");
					orderno = orderno + arrlist_collect.get(i).get("orderno") + ",";
				}
				// Removes the trailing comma added in the loop, e.g. "A,B," becomes "A,B"; skipped
				// when there were no rows and the string stayed empty.
				if (!orderno.equals("")) {
					orderno = orderno.substring(0, orderno.length() - 1);
				}
			}else{
				Drawable right = getResources().getDrawable(R.drawable.checkbox);
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				cb_cheak_all.setCompoundDrawables(right, null, null, null);
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("isclick", "0");
				}
			}
			adapter2.notifyDataSetChanged();
			break;
		case R.id.tv_delete:
			alertDialog = new AlertDialog.Builder(HeibiShopExchangeRecordActivity.this).create();
			// show() comes first so the dialog's window content exists before dialog_white
			// replaces it.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);//点击该dialog其他位置不消失
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_white);
			WindowManager.LayoutParams lp = window.getAttributes();  
			window.setAttributes(lp);
			((TextView) window.findViewById(R.id.tv_context)).setText("确定删除？");
			TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击确定删除的接口
					DeleteData();
					// The dialog closes without waiting; the delete result arrives later through
					// handler.
					alertDialog.dismiss();
				}
			});
			TextView tv_notsure = (TextView) window.findViewById(R.id.tv_notsure);
			tv_notsure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.tv_go_exchange:

			finish();
			break;

		}
	}
	/**
	 *  删除兑换记录
	 */
	private void DeleteData() {
		// Posts orderno to the delete endpoint on a new thread and reports back to handler:
		// OK_SEND carrying the raw response, or ERROR.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
				public void run() {
					String res = ConnectWeb.sendPost(
							"http://app.example/api/products/delProductsDuiHuans",
							new String[] {"orderno"},
							new String[] {orderno});
					// An empty or missing response counts as a network error.
					if (res == null || "".equals(res)) {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
						return;
					}
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success here needs a non-empty res and a state of exactly "true"; a
						// missing key throws and also ends in ERROR. The res code itself is
						// checked later on the main thread.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_SEND;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}

				}
			}).start();
	}
     /**
      * Message codes shared by DeleteData and handler.
      */
     private final int ERROR = 2;
     private final int OK_SEND = 3;
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog for every outcome before branching.
			wating.stopProgressDialog();
			String res;
			JSONObject jo;
			switch (msg.what) {
			case ERROR:
				Toast.makeText(HeibiShopExchangeRecordActivity.this, "网络异常！", 300).show();
				break;
			case OK_SEND:
				res = msg.obj + "";
				try {
					jo = new JSONObject(res);
					// Only a res of "2000" counts as deleted. The list is then reloaded from page
					// 1, and because biaoji_one is unchanged the reload reattaches the edit-mode
					// adapter, matching the "取消" label.
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(HeibiShopExchangeRecordActivity.this, "删除成功", 200).show();
						rl_delete.setVisibility(View.GONE);
						tv_head_ctrl.setText("取消");
						pageCurrent = 1;
						getMyHBduihuan();
					}else{
						Toast.makeText(HeibiShopExchangeRecordActivity.this, "删除失败，请重试", 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Stops both pull animations of the list and stamps the label with the current time as
	 * HH:mm:ss.
	 */
	private void onLoad() {
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String time = dateFormat.format(System.currentTimeMillis());
        lv_community_list.setRefreshTime(time);
    }

	@Override
	public void onRefresh() {
		// Posted to the main-thread mHandler with no delay; onLoad runs right away, so the pull
		// indicator stops before the request finishes.
		mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	if(isReash==false){
            		isReash=true;
            		pageCurrent = 1;
                    getMyHBduihuan();
            	}
                
                onLoad();
            }
        }, 0);
    }

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	// Skips when a load-more is already running, so the page number only advances when
            	// a request is actually sent.
            	if(isAddMore==false){
            		pageCurrent++;
            		isdown = true;
            		isAddMore = true;
                    // The loaded rows are copied before getMyHBduihuan swaps arrlist_collect for
                    // an empty list, so earlier pages can be kept.
                    arrlist_collect_all=new ArrayList<HashMap<String, Object>>(arrlist_collect);
            		getMyHBduihuan();
                   
            	}
            	
                onLoad();
            }
        }, 0);
		
	}
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				// Shares the list reference rather than copying it, so selection flags written to
				// arrlist_collect show up in the adapter.
				arrlist_shown = arrlist_collect;
				// The adapter follows the current mode; the empty view shows layout_no_data when
				// the list has no rows.
				if (biaoji_one % 2 == 1) {
					adapter = new HeibiShopMyAdapter(HeibiShopExchangeRecordActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					lv_community_list.setEmptyView(layout_no_data);
				} else {
					adapter2 = new HeibiShopMyTwoAdapter(HeibiShopExchangeRecordActivity.this,
							arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					lv_community_list.setEmptyView(layout_no_data);
				}

				break;
			// Code 0 is sent for an empty response or a parse failure.
			case 0:
				lv_community_list.setEmptyView(layout_no_data);
				Toast.makeText(HeibiShopExchangeRecordActivity.this, "网络异常", 100).show();
				break;
			}
		}
	};
	private void getMyHBduihuan(){
		wating.startProgressDialog(this);
		// Replaced on the calling thread before the request starts; rows of the new page are added
		// to this fresh list.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://app.example/api/products/getmyduihuan",
						new String[] { "pageCurrent", "pageSize", "u_id" },
						new String[] { pageCurrent + "", pageSize + "", u_id });
				if (res == null || "".equals(res)) {
					// Both guards are cleared on every outcome, here and below, so the next
					// refresh or load-more can start.
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
					return;
				}
				try {
					JSONObject jo = new JSONObject(res);
					String hotclick = jo.getString("res");

					// A JSON null under res reads as the text "null" and skips row building; a
					// missing res key throws and ends in code 0.
					if (hotclick != null && !"null".equals(hotclick)) {
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclick,11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
							map.put("p_title", hotclickmap.get(i).get("p_title"));
							map.put("d_date_create", hotclickmap.get(i).get("d_date_create"));
							map.put("d_heibi", hotclickmap.get(i).get("d_heibi"));
							map.put("p_id", hotclickmap.get(i).get("p_id"));
							map.put("orderno", hotclickmap.get(i).get("orderno"));
							// Every row starts unselected.
							map.put("isclick", "0");
							arrlist_collect.add(map);
						}
						if(isAddMore==true){
							if(arrlist_collect.size()>0){
								// The index expression always equals the list size (0 when empty),
								// so new rows go at the end: 30 kept rows plus 30 new ones give
								// 60.
								arrlist_collect_all.addAll(arrlist_collect_all.size()-1==-1?0:arrlist_collect_all.size(),arrlist_collect);
								arrlist_collect=arrlist_collect_all;
								// runOnUiThread is needed because this code runs on the worker
								// thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(HeibiShopExchangeRecordActivity.this, "加载成功", 300).show();
									}
								});
							}else {
								// An empty page keeps the previously loaded rows instead of
								// showing nothing.
								arrlist_collect=arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(HeibiShopExchangeRecordActivity.this, "无更多加载内容", 300).show();
									}
								});
							}
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);
						return;
					}
					// With no rows on a load-more, the earlier pages are restored; on a refresh
					// the empty list is shown.
					if (isAddMore) {
						arrlist_collect = arrlist_collect_all;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 11;
					message.obj = res;
					ha.sendMessage(message);
				} catch (Exception e) {
					// Any parse failure clears the guards and reports code 0, which only sets the
					// empty view and shows a toast.
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
					return;
				}
			}
		}).start();
	}
}
