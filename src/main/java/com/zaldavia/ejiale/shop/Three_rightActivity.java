/*
 * Shows a pull-to-refresh, paged list of entries fetched from a server, and opens a detail screen
 * or a sub-list screen when a row is tapped. getFuhao posts the page number and page size on a
 * worker thread and turns the returned rows into maps. It then hands control back to the main
 * thread through the handler ha, which rebuilds the adapter from arrlist_collect. onRefresh
 * restarts at page 1, while onLoadMore advances the page after copying the current rows into
 * arrlist_collect_all so the worker can append the new page to them. The flags isReash and
 * isAddMore mark a request in flight and hold off another one until the worker clears them.
 */
package com.zaldavia.ejiale.shop;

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

public class Three_rightActivity extends BaseActivity implements
		Action,
		android.view.View.OnClickListener,
		XListView.IXListViewListener
{

	private TextView tv_title;
	private ImageView iv_community_left;
	private XListView lv_community_list;
	
	/**
	 * Created on the main thread in initData; onRefresh and onLoadMore post to it with no delay,
	 * so their work runs on the main thread after the list's callback returns.
	 */
	private Handler mHandler;
	
	/**
	 * True while a page-1 reload or an appended page is being fetched; set on the main thread
	 * before getFuhao and cleared by the worker on every outcome.
	 */
	private boolean isReash, isAddMore;

	/**
	 * Set by onLoadMore so the next successful result scrolls back to where the old rows ended;
	 * cleared once that scroll is done.
	 */
	private boolean isdown;

	private int p;

	/**
	 * Number of rows present when the last load-more began, used as the scroll target.
	 */
	private int postion;

	Three_rightAdapter adapter;
	
	private int pageCurrent = 1; // 默认 第一页

	private int pageSize = 30; // 默认每页显示条数
	
	private int ismark = 1;
	
	/**
	 * Rows of the latest fetch; after a load-more it is replaced by the merged list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Copy of the rows present when load-more began; the new page is appended to it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the current adapter reads from; item clicks index into it, so it changes only
	 * together with the adapter in ha.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	
	private Wating wating = new Wating();
	
	
	/**
	 * Runs on the main thread for each worker result: it always closes the progress dialog first,
	 * then shows a toast for what 0 or rebuilds the list for what 11.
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
				Toast.makeText(Three_rightActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:

				// Points at the worker's list rather than copying it; a new adapter is built for
				// each result, so the list redraws from the top and the scroll below keeps a
				// load-more near the old end.
				arrlist_shown = arrlist_collect;
				adapter = new Three_rightAdapter(Three_rightActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown)
				{
					// Example: 30 rows before the load-more give postion 30, so the list moves to
					// position 29.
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
		setContentView(R.layout.layout_three_right);
		findView();
		// initData and setListen use the views found by findView, so they must come after it;
		// getFuhao comes last to fetch the first page.
		initData();
		setListen();
		getFuhao();
	}

	@Override
	public void findView()
	{

		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData()
	{

		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		Bundle bundle = getIntent().getExtras();
		// The title comes from the t_name extra of the launching intent.
		tv_title.setText(bundle.getString("t_name"));
	}

	@Override
	public void setListen()
	{

		iv_community_left.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				
				// List positions run one ahead of arrlist_shown indices: position 1 is element
				// 0.
				String pronums = arrlist_shown.get(arg2-1).get("pronums").toString();
				// A pronums of "1" or "0" opens the goods detail for i_p_ids; any other value
				// opens the sub-list screen for b_id, titled with b_name.
				if (pronums.equals("1"))
				{
					Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("p_id", arrlist_shown.get(arg2-1).get("i_p_ids").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}else if (pronums.equals("0"))
				{
					Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("p_id", arrlist_shown.get(arg2-1).get("i_p_ids").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}else
				{
					Intent intent = new Intent(getApplicationContext(), Three_rightMoreActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("b_id", arrlist_shown.get(arg2-1).get("b_id").toString());
					bundle.putString("title", arrlist_shown.get(arg2-1).get("b_name").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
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
	private void getFuhao()
	{
		wating.startProgressDialog(this);
		// Keeps the previous rows so each failure path can put them back.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		// The worker fills a fresh list, so a refresh shows page 1 alone rather than page 1 added
		// to the old rows.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable()
		{
			public void run()
			{
				
				
				String res = ConnectWeb.sendPost("http://api.example/shop/index/getAllWomenSers", new String[] { "pageCurrent", "pageSize" },
						new String[] { pageCurrent + "", pageSize + "" });
				
				// A null or empty reply is handled like a parse error: restore the old rows and
				// show the delay toast.
				if (res != null && !"".equals(res))
				{
					try
					{
						JSONObject json = new JSONObject(res);
						
						String hotclick = json.getString("res");
						JSONObject json2 = new JSONObject(hotclick);
						String hotclicks =json2.getString("Listdates");

						System.out.println("          fghghjggjghj       " + hotclick);
						
						// When Listdates is the text null there are no rows, but the result still
						// goes to the handler: an empty list, or the merged rows on a load-more.
						if (hotclicks != null && !"null".equals(hotclicks))
						{
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							
						for (int i = 0; i < hotclickmap.size(); i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("b_id", hotclickmap.get(i).get("b_id"));
							map.put("b_name", hotclickmap.get(i).get("b_name"));
							map.put("pronums", hotclickmap.get(i).get("pronums"));
							map.put("b_info", hotclickmap.get(i).get("b_info"));
							map.put("b_pic", hotclickmap.get(i).get("b_pic"));
							map.put("i_p_ids", hotclickmap.get(i).get("i_p_ids"));
							arrlist_collect.add(map);
						}
						}
						
						if (isAddMore)
						{
							if (arrlist_collect.size() > 0)
							{
								// The index works out to the current size either way (0 when
								// empty, 30 with 30 rows), so the new page goes at the end.
								arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size(),
										arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{

										Toast.makeText(Three_rightActivity.this, "加载成功", 300).show();
									}
								});
							}
							else
							{
								// Nothing new arrived, so the earlier rows are shown again.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{

										Toast.makeText(Three_rightActivity.this, "无更多加载内容", 300).show();
									}
								});
							}
						}

						isAddMore = false;
						isReash = false;
						
						// The message carries the raw reply, but the handler reads the rows from
						// arrlist_collect.
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);
						return;
					}
					catch (Exception e)
					{
						// Failure: restore the previous rows and step pageCurrent back, so the
						// next load-more asks for the same page again.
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
	 * Stops both the refresh and the load-more indicators and stamps the list with the current
	 * time as HH:mm:ss; it runs after every pull, whether or not a request starts.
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

				// A pull during a running fetch starts no second request.
				if (!isReash && !isAddMore)
				{
					isReash = true;
					pageCurrent = 1;
					getFuhao();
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

				// The page is advanced before fetching; a failed fetch steps it back.
				if (!isAddMore)
				{
					pageCurrent++;
					isdown = true;
					// A copy, so the worker appends to a list separate from the one the adapter
					// shows.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getFuhao();
				}
				onLoad();

			}
		}, 0);
	}

	
}
