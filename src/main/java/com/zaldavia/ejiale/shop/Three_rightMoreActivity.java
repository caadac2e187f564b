/*
 * Shows a paged, pull-to-refresh list of products for the b_id passed in the launching intent, and
 * opens the goods detail screen for a tapped row's p_id. getShangPing posts page size, page number
 * and b_id on a worker thread, converts the returned rows to maps and hands the result to the
 * handler ha. ha rebuilds the adapter on the main thread. onRefresh restarts at page 1, while
 * onLoadMore advances the page and copies the current rows into arrlist_collect_all so the new
 * page is appended to them. isReash and isAddMore mark a fetch in flight and hold off another one
 * until the worker clears them.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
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

public class Three_rightMoreActivity extends BaseActivity implements
		Action,View.OnClickListener,XListView.IXListViewListener
{
	private ImageView iv_community_right;
	private ImageView iv_community_left;
	private XListView lv_community_list;
	Three_rightMoreAdapter adapter;
	private String b_id;
	private String title;
	private String u_id;
	/**
	 * Set by onLoadMore before the fetch starts and cleared by the worker on every outcome; a
	 * refresh is refused while it is set.
	 */
	private boolean isAddMore;
	
	private boolean isReash;

	/**
	 * Tells the next successful result to scroll back near the end of the earlier rows; cleared
	 * after that scroll.
	 */
	private boolean isdown;

	private int p;

	/**
	 * Number of rows present when the last load-more began.
	 */
	private int postion;
	
	private Wating wating = new Wating();
	private TextView tv_title;
	private Handler mHandler;
	
	private int pageCurrent = 1; // 默认 第一页

	private int pageSize = 30; // 默认每页显示条数
	
	private int ismark = 1;
	
	/**
	 * Rows of the latest fetch, replaced by the merged list after a load-more.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Snapshot of the earlier rows that a load-more page is appended to.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list behind the current adapter; item clicks index into it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Runs on the main thread for each worker result: it always closes the progress dialog, then
	 * shows a toast for what 0 or rebuilds the list for what 11.
	 */
	private Handler ha = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what)
			{
			case 0:
				Toast.makeText(Three_rightMoreActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:

				// Shares the worker's list instead of copying it; the new adapter redraws from the
				// top, so the scroll below restores the position after a load-more.
				arrlist_shown = arrlist_collect;
				adapter = new Three_rightMoreAdapter(Three_rightMoreActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown)
				{
					// Example: 30 earlier rows give postion 30 and a selection of 29.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		// The extras must hold b_id and title; b_id is sent with every request.
		Bundle bundle = getIntent().getExtras();
		b_id = bundle.getString("b_id");
		title = bundle.getString("title");
		// u_id falls back to "0" when userinfo holds no value.
		u_id = getSharedPreferences("userinfo", Activity.MODE_PRIVATE).getString("u_id", "0");
		findView();
		initData();
		setListen();
		getShangPing();
	}

	@Override
	public void findView()
	{

		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData()
	{

		// The right-hand image is hidden, so only the left one, which closes the screen, can be
		// tapped.
		iv_community_right.setVisibility(View.GONE);
		tv_title.setText(title);
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen()
	{

		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Position 1 maps to element 0 of arrlist_shown.
				bundle.putString("p_id", arrlist_shown.get(arg2-1).get("p_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0)
	{

		switch (arg0.getId())
		{
		case R.id.iv_community_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getShangPing()
	{
		wating.startProgressDialog(this);
		// Replaced before the worker starts. Earlier rows survive a load-more because onLoadMore
		// already copied the rows into arrlist_collect_all.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable()
		{
			public void run()
			{
				
				
				String res = ConnectWeb.sendPost("http://api.example/shop/index/getMoreWomenProIndex", new String[] { "pageSize", "pageCurrent", "b_id" },
						new String[] { pageSize + "", pageCurrent + "",  b_id});
				
				// A null or empty reply goes the same way as a parse error: old rows back and the
				// delay toast.
				if (res != null && !"".equals(res))
				{
					try
					{
						JSONObject json = new JSONObject(res);
						
						String hotclick = json.getString("res");
						JSONObject json2 = new JSONObject(hotclick);
						String hotclicks =json2.getString("Listdates");

						if (hotclicks != null && !"null".equals(hotclicks))
						{
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							
						for (int i = 0; i < hotclickmap.size(); i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("p_price1", hotclickmap.get(i).get("p_price1"));
							map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
							map.put("p_title", hotclickmap.get(i).get("p_title"));
							map.put("p_sold", hotclickmap.get(i).get("p_sold"));
							map.put("p_id", hotclickmap.get(i).get("p_id"));
							map.put("p_price2", hotclickmap.get(i).get("p_price2"));
							arrlist_collect.add(map);
						}
						
						if (isAddMore)
						{
							if (arrlist_collect.size() > 0)
							{
								// The index equals the current size either way (0 when empty, 30
								// with 30 rows), so the page is appended at the end.
								arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size(),
										arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{

										Toast.makeText(Three_rightMoreActivity.this, "加载成功", 300).show();
									}
								});
							}
							else
							{
								// An empty page brings the earlier rows back instead of an empty
								// list.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{

										Toast.makeText(Three_rightMoreActivity.this, "无更多加载内容", 300).show();
									}
								});
							}
						}

						isAddMore = false;
						isReash = false;
						
						// The raw reply rides along, but the handler takes the rows from
						// arrlist_collect.
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);
						return;
						}
						else
						{
							// No list: keep earlier rows on a load-more and close the dialog.
							if (isAddMore)
							{
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
						}
					}
					catch (Exception e)
					{
						// Failure: restore the previous rows and undo the page step, so a retry
						// asks for the same page.
						arrlist_collect = shown;
						if (isAddMore)
						{
							pageCurrent--;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);
					}
				}
				else
				{
					arrlist_collect = shown;
					if (isAddMore)
					{
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Stops both list indicators and sets the shown refresh time to now as HH:mm:ss; it runs after
	 * every pull, even when no request starts.
	 */
	private void onLoad()
	{

		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh()
	{

		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				// A refresh is started only when no fetch of either kind is running, and it
				// restarts at page 1.
				if (!isReash && !isAddMore)
				{
					isReash = true;
					pageCurrent = 1;
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onLoadMore()
	{

		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				if (!isAddMore)
				{
					pageCurrent++;
					isdown = true;
					// All of this runs on the main thread, so a second load-more posted before the
					// worker finishes sees the flag and is ignored.
					isAddMore = true;
					// A copy, so the worker appends to a list separate from the one the adapter
					// shows.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();

			}
		}, 0);
	}
}
