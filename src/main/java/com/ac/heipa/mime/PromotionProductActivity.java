/*
 * Shows a paged list of promotion products that the user can switch between a one-column and a
 * two-column layout. getShangPing posts the page number and page size on a background thread,
 * parses the JSON reply into maps of six product fields, and passes the outcome to messageHandler
 * on the main thread, which rebuilds the matching adapter over arrlist_shown. Pull-to-refresh
 * resets to page 1 and replaces the list, while load-more advances the page and appends to a copy
 * of the current list. isReash and isAddMore gate requests so only one refresh or load-more runs
 * at a time, and every request path clears both flags.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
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

import org.json.JSONObject;

public class PromotionProductActivity extends BaseActivity implements  Action,View.OnClickListener,XListView.IXListViewListener{
	private ImageView iv_community_left;
	private TextView tv_title;

	private XListView lv_community_list;
	private ImageView iv_community_right;
	PromotionProductAdapter adapter;
	PromotionProductAdapter2 adapter2;
	boolean isTwoColumn = false;
	/**
	 * isTwoColumn flips on every increment of viewMode, so starting from 1/false it is true exactly
	 * while viewMode is even.
	 */
	private int viewMode = 1;//显示模式，奇数为单列，偶数为双列
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * isdown is set by onLoadMore and used once, after the next adapter rebuild, to scroll near
	 * the newly loaded page; isAddMore and isReash are read and written by both the main thread
	 * and the fetch thread.
	 */
	private boolean isdown,isAddMore,isReash;
	/**
	 * Number of items shown before a load-more started, kept so the list can scroll to where the
	 * new page begins.
	 */
	private int postion;
	/** 返回数据的集合 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/** 返回数据的集合 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapters and the item click listener read; it is replaced by reference with
	 * arrlist_collect whenever a success message arrives.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	private int pageIndex;
	/**
	 * Posts refresh and load-more work onto the main thread.
	 */
	private Handler mHandler;

	/**
	 * Opened at the start of each fetch and closed at the top of every message messageHandler
	 * handles.
	 */
	private Wating wating = new Wating(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		findView();
		initData();
		setListen();
		// Both flags are false here, so the first page replaces the list rather than appending to
		// it.
		getShangPing();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		tv_title.setText("推广产品");
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Without this the footer never triggers onLoadMore.
		lv_community_list.setPullLoadEnable(true);
		
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// Runs only from onCreate while viewMode is still 1, so this listener stays attached after
		// switching to two columns; in that mode each cell's own click listener in
		// PromotionProductAdapter2 handles taps.
		if(viewMode%2 == 1){
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Intent intent = new Intent(getApplicationContext(),GoodsDetailsActivity.class);
					Bundle b = new Bundle();
					// Takes one off the clicked position before indexing arrlist_shown, so the
					// list is taken to report each data row one place after its index.
					b.putString("p_id", arrlist_shown.get(arg2-1).get("p_id").toString());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			// viewMode parity and isTwoColumn are flipped together, so the even-viewMode branch
			// always runs with isTwoColumn true.
			this.viewMode ++ ;
			if(isTwoColumn){
				isTwoColumn = false;
			}else 
				isTwoColumn = true;
			if(viewMode%2 == 0){//双列
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei2));
				// A new adapter is built instead of refreshing the old one because the two
				// adapters map rows to items differently.
				adapter2 = new PromotionProductAdapter2(this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				if (isdown) {
					if (isTwoColumn) {
						// With 20 items loaded before a load-more, postion is 20: two columns
						// select row 10, holding items 20 and 21, the first of the new page, while
						// one column selects position 19.
						lv_community_list.setSelection(postion / 2);
					} else {
						lv_community_list.setSelection(postion - 1);
					}
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			}else {   //单列
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei));
				adapter = new PromotionProductAdapter(this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				
				if (isdown) {
					if (isTwoColumn) {
						lv_community_list.setSelection(postion / 2);
					} else {
						lv_community_list.setSelection(postion - 1);
					}
					isdown = false;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
		
	}
	/**
	 * Created on the main thread, so handleMessage runs there; what 11 means the lists were
	 * updated and what 0 means the request or parsing failed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			
			case 11:
				// No copy is made, so arrlist_shown and arrlist_collect point to the same list
				// afterwards.
				arrlist_shown = arrlist_collect;
				if(viewMode%2 == 0){//双列
					adapter2 = new PromotionProductAdapter2(PromotionProductActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						if (isTwoColumn) {
							lv_community_list.setSelection(postion / 2);
						} else {
							lv_community_list.setSelection(postion - 1);
						}
						isdown = false;
					}
					adapter2.notifyDataSetChanged();
				}else {// 单列
					adapter = new PromotionProductAdapter(PromotionProductActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					if (isdown) {
						if (isTwoColumn) {
							lv_community_list.setSelection(postion / 2);
						} else {
							lv_community_list.setSelection(postion - 1);
						}
						isdown = false;
					}
					adapter.notifyDataSetChanged();
				}
				break;

			case 0:
				Toast.makeText(PromotionProductActivity.this, "网络有延时，请移步到网络好的地方",200).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void getShangPing(){
		wating.startProgressDialog(this);
		// Fresh for every call, so it holds only the items of the requested page.
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String resultinfo = null;
				resultinfo = ConnectWeb.sendPost("http://api.example/store/products/getExpandPro", new String[] {"pageSize","pageCurrent"},
						new String[] {pageSize + "", pageCurrent + ""});

				// On an empty reply a failed load-more steps pageCurrent back, so the next
				// load-more asks for the same page again.
				if (resultinfo == null||"".equals(resultinfo)) {
					if (isAddMore) {
						pageCurrent -= 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = resultinfo;
					messageHandler.sendMessage(message);
				} else {
					try {
						JSONObject jobject = new JSONObject(resultinfo);
						String res = jobject.getString("res");
						JSONObject jobjecthotclick = new JSONObject(res);
						String hotclicks = jobjecthotclick.getString("Listdates");
						// org.json returns the text "null" for a JSON null, so that case is
						// treated like a missing list.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);

							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								newList.add(map);
							}

							if (isAddMore) {
								if (newList.size()>0) {
									// Both branches of the index give the current size (0 when
									// empty), so the page is appended at the end: 20 existing plus
									// 20 new gives 40.
									arrlist_collect_all.addAll(arrlist_collect_all.size()-1 < 0 ? 0:arrlist_collect_all.size(), newList);
									arrlist_collect = arrlist_collect_all;
									// This code runs on the fetch thread, so the toast is posted
									// to the UI thread.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(PromotionProductActivity.this, "加载成功",300).show();
										}
									});
									 
								}else{
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(PromotionProductActivity.this, "无更多加载内容",300).show();
										}
									});
								}
							} else {
								arrlist_collect = newList;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = resultinfo;
							messageHandler.sendMessage(message);
						} else {
							// With no Listdates, a load-more keeps the snapshot and a refresh
							// shows an empty list.
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							} else {
								arrlist_collect = newList;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = resultinfo;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// Any parse failure, such as a missing res key, is handled like a network
						// failure, including the page rollback.
						if (isAddMore) {
							pageCurrent -= 1;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = resultinfo;
						messageHandler.sendMessage(message);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Closes the pull-to-refresh and load-more indicators and stamps the current time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		// 获取当前时间
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A zero delay still queues the work behind the current main-thread message.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If a fetch is already running the request is dropped, but onLoad still runs and
				// closes the indicator at once, before any data arrives.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getShangPing();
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
				if (!isAddMore && !isReash) {
					pageCurrent += 1;
					isdown = true;
					isAddMore = true;
					// Appends go into this copy, so the list the current adapter shows stays
					// unchanged until the success message swaps it in.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}
}
