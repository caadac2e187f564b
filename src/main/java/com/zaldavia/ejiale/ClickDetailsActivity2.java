/*
 * Shows a paged product list for the category in the t_id extra, fetched from a shop server, and
 * lets the user switch between one product per row and two per row. onCreate reads the extras,
 * binds the views and starts the first fetch. getShangPing posts the page request on a worker
 * thread, builds row maps and hands the result to the ha handler, which puts a new adapter in
 * place on the UI thread. Pull-to-refresh resets pageCurrent and load-more advances it before
 * fetching again, while isReash and isAddMore stop a second request from starting while one is
 * pending.
 */
package com.zaldavia.ejiale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

// 热门点击
public class ClickDetailsActivity2 extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener{
	
	private ImageView iv_community_left;
	private ImageView iv_community_right;
	private TextView tv_title;
	/**
	 * dou flips together with biaoji in onClick, so starting true while biaoji is 1 it stays true
	 * exactly while biaoji is odd, that is, while the two-per-row adapter is in use.
	 */
	boolean dou=true;
	/**
	 * Odd selects ClickDetailsAdapter2 with two products per row, even selects
	 * ClickDetailsAdapter; each tap of the right icon increments it.
	 */
	private int biaoji = 1;
	private XListView lv_community_list;
	private Handler mHandler;
	private Wating wating = new Wating();
	/**
	 * isAddMore and isReash are set before a load-more or refresh fetch and cleared by the worker
	 * thread on every outcome; isdown asks the next list rebuild to scroll to where the previous
	 * page ended.
	 */
	private boolean isAddMore, isReash, isdown;
	private int pageCurrent = 1,pageSize = 30;
	/**
	 * arrlist_collect receives each fetch, arrlist_collect_all holds the earlier pages during a
	 * load-more, and arrlist_shown is the list the adapters read, reassigned only on the UI
	 * thread.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	ClickDetailsAdapter adapter;
	ClickDetailsAdapter2 adapter2;
	private int ismark = 1;
	private String t_id;
	private String u_id ;
	private String title;
	/**
	 * Item count before a load-more, used to scroll to the first newly loaded entry.
	 */
	private int postion;
	private int p;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		Bundle bundle = this.getIntent().getExtras();
		t_id = bundle.getString("t_id");// 获取id
		title = bundle.getString("title");// 获取标题
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
		findView();
		initData();
		setListen();
		getShangPing();
	}
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView)findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		tv_title.setText(title);
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// biaoji is 1 when this runs from onCreate, so the listener is registered.
		if (biaoji%2==1) {
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(getApplicationContext(),
							GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The click position is shifted down by one, so list position 1 maps to index
					// 0 of arrlist_shown.
					bundle.putString("p_id",arrlist_shown.get(arg2-1).get("p_id").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left: {
			this.finish();
		}
			break;
		case R.id.iv_community_right:		
		{
			biaoji ++;	
			if (dou) {
				dou=false;
			}else {
				dou=true;
			}
			// Both adapters wrap the same arrlist_shown, so switching layouts needs no refetch.
			if (biaoji%2!=0) {
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new ClickDetailsAdapter2(ClickDetailsActivity2.this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				// Example: after a second page is added to 30 items, postion is 30, so the
				// two-per-row view jumps to row 15 and the single list to row 29.
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion/2);
					}else {
						lv_community_list.setSelection(postion-1);
					}
					isdown = false;
				}
				
				adapter2.notifyDataSetChanged();
			}else {
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei));
				adapter = new ClickDetailsAdapter(ClickDetailsActivity2.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion/2);
					}else {
						lv_community_list.setSelection(postion-1);
					}
					isdown = false;
				}
				
				adapter.notifyDataSetChanged();
			}
		}
			
			break;
		}
	}
	// 获取商品
		private void getShangPing() {
			wating.startProgressDialog(this);
			// The old list may be the one arrlist_shown and the adapter still read, so the worker
			// fills a fresh list instead; previous lets a failed fetch put the old one back.
			final ArrayList<HashMap<String,Object>> previous = arrlist_collect;
			arrlist_collect = new ArrayList<HashMap<String,Object>>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://shop.example/app/index/getMoreProIndexFromTop";
					String[] strarrymc = { "pageSize", "pageCurrent", "t_id" };
					String[] strarryvalue = { pageSize + "", pageCurrent + "",t_id };
					final String res = ConnectWeb.sendPost(url, strarrymc,strarryvalue);
					if (res != null && !"".equals(res)) {
						try {
							String hot = new JSONObject(res).getString("res");
							String hotclick = new JSONObject(hot).getString("Listdates");
							if (hotclick != null && !"null".equals(hotclick)) {
								List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclick, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("p_price1", hotclickmap.get(i).get("p_price1"));
									map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
									map.put("p_title", hotclickmap.get(i).get("p_title"));
									map.put("p_sold", hotclickmap.get(i).get("p_sold"));
									map.put("p_id", hotclickmap.get(i).get("p_id"));
									map.put("p_price2", hotclickmap.get(i).get("p_price2"));
									arrlist_collect.add(map);
								}
							}
								// In load-more mode the new page is merged onto the saved earlier
								// pages; on a refresh or the first load the fetched page alone
								// becomes the list.
								if (isAddMore) {
									if (arrlist_collect.size() > 0) {
										// The index works out to the current size either way (0
										// when empty), so the new page is appended after the
										// earlier ones.
										arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0: arrlist_collect_all.size(), arrlist_collect);
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(ClickDetailsActivity2.this, "加载成功",300).show();
											}
										});
									} else {
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(ClickDetailsActivity2.this, "无更多加载内容",300).show();
											}
										});
									}
								}
								// Cleared on the worker thread before the message is posted, so a
								// new refresh or load-more can start once this one has answered.
								isAddMore = false;
								isReash = false;
								Message msg = Message.obtain();
								msg.what = 11;
								msg.obj = res;
								ha.sendMessage(msg);
						} catch (Exception e) {
							// Must run before isAddMore is cleared, since restoreAfterFailure
							// reads that flag to undo the page increment made in onLoadMore.
							restoreAfterFailure(previous);
							isAddMore = false;
							isReash = false;
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = res;
							ha.sendMessage(msg);
						}
					} else {
						restoreAfterFailure(previous);
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = res;
						ha.sendMessage(msg);
					}
				}
			}).start();
		}

		/**
		 * Undoes a failed load-more so the next attempt asks for the same page again, and restores
		 * the list that was current before the fetch.
		 */
		private void restoreAfterFailure(ArrayList<HashMap<String,Object>> previous) {
			if (isAddMore) {
				pageCurrent--;
			}
			arrlist_collect = previous;
		}

		/**
		 * Created on the main thread along with the activity, so handleMessage runs there and may
		 * touch views; what 11 carries a successful fetch and 0 a failure.
		 */
		private Handler ha = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				wating.stopProgressDialog();
				switch (msg.what) {
				case 11: {
					// A new adapter is built rather than notifying the old one, because
					// arrlist_shown may now point to a different list object.
					arrlist_shown = arrlist_collect;
					if (biaoji%2!=0) {
						adapter2 = new ClickDetailsAdapter2(ClickDetailsActivity2.this, arrlist_shown);
						lv_community_list.setAdapter(adapter2);
						if (isdown) {
							if (dou) {
								lv_community_list.setSelection(postion/2);
							}else {
								lv_community_list.setSelection(postion-1);
							}
							isdown = false;
						}
						adapter2.notifyDataSetChanged();
					}else {
						adapter = new ClickDetailsAdapter(ClickDetailsActivity2.this, arrlist_shown);
						lv_community_list.setAdapter(adapter);
						if (isdown) {
							if (dou) {
								lv_community_list.setSelection(postion/2);
							}else {
								lv_community_list.setSelection(postion-1);
							}
							isdown = false;
						}
						adapter.notifyDataSetChanged();
					}
				}
					break;				
				case 0: {
					Toast.makeText(ClickDetailsActivity2.this, "网络有延时，请移步到网络好的地方", 200).show();
				}
					break;
				}
			}
		};

		/**
		 * Stops both header and footer animations as soon as the fetch is started, not when it
		 * finishes, and stamps the refresh time as hours, minutes and seconds.
		 */
		private void onLoad() {
			lv_community_list.stopRefresh();
			lv_community_list.stopLoadMore();
			SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
			String date = df2.format(System.currentTimeMillis());
			lv_community_list.setRefreshTime(date);
		}
		

		@Override
		public void onRefresh() {
			// Zero delay, but the work still runs later on the main looper rather than inside the
			// XListView callback.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isReash) {
						isReash = true;
						// With isAddMore false, getShangPing replaces the whole list with page 1
						// alone.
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
					if (!isAddMore) {
						pageCurrent++;
						isdown = true;
						isAddMore = true;
						// Keeps a copy of the current list, since getShangPing swaps
						// arrlist_collect for a new one before merging.
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
						// Recorded before fetching, so postion is the index of the first item the
						// new page will add.
						postion = arrlist_collect_all.size();
						getShangPing();
					}
					onLoad();
				}
			}, 0);
		}
}
