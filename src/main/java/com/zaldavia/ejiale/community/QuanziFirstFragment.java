/*
 * Shows one circle's posts as a paged, pull-to-refresh list, with that circle's pinned posts in a
 * header view above it. onCreateView reads q_id and q_title from the arguments, then starts two
 * background requests: getZhiding for pinned posts and gettiezi for a page of posts. Each worker
 * thread parses its response and reports to resultHandler on the main thread with what 0 (failure
 * toast), 11 (rebuild the post adapter from arrlist_collect) or 22 (fill the pinned list). The
 * isReash and isAddMore flags are set on the main thread and cleared by the worker, so a refresh
 * and a load-more never run together.
 */
package com.zaldavia.ejiale.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.tiezi.TieziPostActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.MyListView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanziFirstFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	// 圈子帖子/标题
	private ImageView iv_add_tiezi;
	/**
	 * Both come from the fragment arguments; q_id is sent to both endpoints and q_title is passed
	 * on to every screen this fragment opens.
	 */
	private String q_id = "",q_title = "";
	/**
	 * Sent unchanged as the "t_type" request parameter; nothing in this class changes it.
	 */
	private String t_type = "0";
	
	private Wating wating = new Wating();
	// 初始化页数
	private int pageCurrent = 1;
	private int pageSize = 20;

	private int ismark = 1;
	private int p;

	// 调网接口参数
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();

	/**
	 * Rows of every page loaded so far, built up only while a load-more is running.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pinned rows holding only t_id and t_title; getZhiding clears it and message 22 appends to
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_zhiding = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list behind the current post adapter; item clicks index into it, so it must match what
	 * is on screen.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	private QuanziFirstFragmentAdapter adapter;
	
	private android.os.Handler mHandler;
	private XListView lv_community_list1;
	private MyListView lv_zhiding;
	
	//帖子头部
	private View headerView;

	/**
	 * 更新数据接口
	 */
	private boolean isReash, isAddMore, isdown;
	/**
	 * Number of post rows before a load-more, used afterwards to scroll back near where the user
	 * was.
	 */
	private int postion;
	// Handler 拿网络数据后的结果处理
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both requests share this dialog, so whichever message arrives first closes it.
			wating.stopProgressDialog();
			// A worker can answer after the fragment has left its activity; the UI work is skipped
			// then.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// 失败
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 300).show();

				break;
			case 11:
				// 成功
				arrlist_shown = arrlist_collect;
				adapter = new QuanziFirstFragmentAdapter(getActivity(), arrlist_shown,q_title);
				lv_community_list1.setAdapter(adapter);
				if (isdown) {
					// Example: 20 rows before the load-more gives postion 20, so selection 19 is
					// set after the new page arrives.
					lv_community_list1.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case 22:
				try {
					// msg.obj is the raw response; getZhiding only checked that "res" is
					// non-empty, and here it is read as an array.
					JSONObject jo = new JSONObject(msg.obj+"");
					JSONArray ja = jo.getJSONArray("res");
					
					for(int i=0;i<ja.length();i++){
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("t_id",ja.getJSONObject(i).getString("t_id"));
						map.put("t_title",ja.getJSONObject(i).getString("t_title"));
						
						arrlist_zhiding.add(map);
					}
					
					// The pinned list is hidden when the server returned no pinned posts.
					if (arrlist_zhiding.size() != 0) {
						lv_zhiding.setVisibility(View.VISIBLE);
						DetailsPinlunAdapter pladaptet = new DetailsPinlunAdapter(getActivity(),arrlist_zhiding);
						lv_zhiding.setAdapter(pladaptet);
					}else{
						lv_zhiding.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_quanzi_firstfragment,container, false);
		
		// Arguments must be set and must hold q_title and q_id; a null Bundle would throw here.
		Bundle bundle = getArguments();
		q_title = bundle.getString("q_title");
		q_id = bundle.getString("q_id");
		
		lv_community_list1 = (XListView) rootView.findViewById(R.id.lv_community_list);
		
		 // Inflated with no parent because addHeaderView below attaches it to the post list.
		 headerView = ((LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
			      .inflate(R.layout.layout_community_quanzi_detail_top, null);
		
		 lv_zhiding = (MyListView)headerView.findViewById(R.id.lv_zhiding);
		getZhiding();

		mHandler = new Handler();
		lv_community_list1.setXListViewListener(this);
		// Turns on the load-more footer, without which onLoadMore is never called.
		lv_community_list1.setPullLoadEnable(true);
		
		lv_community_list1.addHeaderView(headerView);

		// 调用接口
		gettiezi();
		
		iv_add_tiezi = (ImageView) rootView.findViewById(R.id.iv_add_tiezi);
		iv_add_tiezi.setOnClickListener(this);
		
		lv_community_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0 and 1 are not post rows, so post n sits at position n+2; for
				// example, position 2 opens arrlist_shown index 0.
				if (arg2 < 2) {
					return;
				}
				Intent intent = new Intent(getActivity(),TieziMainActivity.class);
				Bundle bundle = new Bundle();
				
				//通过数据添加到置顶,,,所以要-2
				bundle.putString("t_id", arrlist_shown.get(arg2-2).get("t_id").toString());
				bundle.putString("q_title",q_title);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv_zhiding.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),TieziMainActivity.class);
				Bundle bundle = new Bundle();
				// The pinned rows live in their own ListView, so arg2 indexes arrlist_zhiding
				// directly with no offset.
				bundle.putString("t_id", arrlist_zhiding.get(arg2).get("t_id").toString());
				bundle.putString("q_title",q_title);
				
				intent.putExtras(bundle);
				startActivity(intent);

				
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_tiezi:
			
			Intent intent = new Intent(getActivity(), TieziPostActivity.class);
			Bundle bundle = new Bundle();
			
			// The post screen gets the circle id and title so that a new post can be filed under
			// this circle.
			bundle.putString("q_id",q_id);
			bundle.putString("q_title", q_title);
			
			intent.putExtras(bundle);
			startActivity(intent);
			
			
			break;

		default:
			break;
		}
	}
	// 获取圈子的帖子
	private void gettiezi() {
		wating.startProgressDialog(getActivity());
		// A fresh list means the worker adds rows to a list no adapter holds yet; the list on
		// screen is left alone until message 11.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Names and values are parallel arrays, and numbers go as text: page 3 of 20 sends
				// "3" and "20".
				String res = ConnectWeb
						.sendPost("http://api.example/ejiale/quanzi/getTieZiByQuanZi",
								new String[] { "pageCurrent", "pageSize","q_id","t_type" },
								new String[] { pageCurrent + "", pageSize + "", q_id,t_type });
				// 网络异常
				if (res == null || "".equals(res)) {
					// Rolling back makes the next load-more ask for the same page again: if page 2
					// fails, pageCurrent returns to 1 and the next swipe requests 2.
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = res;
					resultHandler.sendMessage(msg);
				} else {
					try {
						// 成功返回的数据
						// 返回的一级json
						JSONObject jsonObject = new JSONObject(res);

						// Expected shape: a top-level object whose "res" holds another JSON
						// object, whose "Listdates" holds the rows.
						String hotclick = jsonObject.getString("res");
						// 记载json 避免数据为空时，输出报错
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// The text "null" means there are no rows. A load-more keeps showing the
						// rows it already had, while a refresh leaves arrlist_collect empty and so
						// clears the list.
						if (hotclicks == null || "null".equals(hotclicks)) {
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							resultHandler.sendEmptyMessage(11);
						} else {

							// 把json 通过JsonTool 工具类转成list
							// 再把list 转成arraylist<hashmap>
					
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks,11);
							// Each key is copied from the parsed row; a key missing there is
							// stored as null, which the adapter shows as the text "null".
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								//取出数据
								map.put("t_id", hotclickmap.get(i).get("t_id"));
								map.put("t_num_dashang", hotclickmap.get(i).get("t_num_dashang"));
								map.put("t_tuijian", hotclickmap.get(i).get("t_tuijian"));
								map.put("t_u_id", hotclickmap.get(i).get("t_u_id"));
								map.put("t_date_mill", hotclickmap.get(i).get("t_date_mill"));
								map.put("u_pic", hotclickmap.get(i).get("u_pic"));
								map.put("u_sex", hotclickmap.get(i).get("u_sex"));
								map.put("t_images", hotclickmap.get(i).get("t_images"));
								map.put("date", hotclickmap.get(i).get("date"));
								map.put("t_q_id", hotclickmap.get(i).get("t_q_id"));
								map.put("t_title", hotclickmap.get(i).get("t_title"));
								map.put("t_shenhe", hotclickmap.get(i).get("t_shenhe"));
								map.put("t_address", hotclickmap.get(i).get("t_address"));
								map.put("t_date", hotclickmap.get(i).get("t_date"));
								map.put("t_type", hotclickmap.get(i).get("t_type"));
								map.put("u_name", hotclickmap.get(i).get("u_name"));
								map.put("t_num_pinglun", hotclickmap.get(i).get("t_num_pinglun"));
								map.put("u_level", hotclickmap.get(i).get("u_level"));
								map.put("t_desc", hotclickmap.get(i).get("t_desc"));
								//添加到arraylist
								arrlist_collect.add(map);
							}	
							//是否加载更多 
							if (isAddMore) {
								// 拿网络数据后的结果处理
								if (arrlist_collect.size() > 0) {
									// The index works out to the current size either way (0 when
									// empty, 20 after one page), so the new page is appended at
									// the end.
									arrlist_collect_all
											.addAll(arrlist_collect_all
													.size() - 1 < 0 ? 0
													: arrlist_collect_all.size(),
															arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									
									// Toasts must run on the main thread, so they are posted
									// through resultHandler and skipped once the fragment is
									// detached.
									resultHandler.post(new Runnable() {

										@Override
										public void run() {
											if (getActivity() != null) Toast.makeText(getActivity(),"加载成功", 300).show();
										}
									});

								} else {
									// An empty page shows the rows already loaded; pageCurrent is
									// not rolled back in this case.
									arrlist_collect = arrlist_collect_all;
									resultHandler.post(new Runnable() {

										@Override
										public void run() {
											if (getActivity() != null) Toast.makeText(getActivity(),"无更多加载内容", 300).show();
										}
									});
								}
							}
							// The flags are cleared before message 11 is sent, so the next refresh
							// or load-more is free to start.
							isAddMore = false;
							isReash = false;

							Message msg = Message.obtain();
							msg.what = 11;
							msg.obj = res;
							resultHandler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						// Any parse error is handled the same way as a network failure.
						if (isAddMore) {
							pageCurrent--;
						}
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = res;
						resultHandler.sendMessage(msg);
					}
				
				}
			}

		}).start();
		
	}
	//置顶帖子
	private void getZhiding(){
		wating.startProgressDialog(getActivity());
		
		// Cleared first because message 22 only appends; without this, pinned rows would be listed
		// twice on a second call.
		arrlist_zhiding.clear();
		new Thread(new Runnable(){
			@Override
			public void run(){
				String res = ConnectWeb.sendPost("http://api.example/ejiale/quanzi/getTopHome",
				new String[] { "q_id"  },
				new String[] { q_id });
				
				if (res == null || "".equals(res)) {
					Message msg = Message.obtain();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						// 是否成功
						String join_state = jo.getString("res");
						String state = jo.getString("state");

						// Success needs a non-empty "res" and a "state" of exactly "true";
						// anything else shows the failure toast.
						if (!"".equals(join_state)&& "true".equals(state)) {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 22;
							resultHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 0;
							resultHandler.sendMessage(msg);
						}
					} catch (Exception e) {

						Message msg = Message.obtain();
						msg.what = 0;
						resultHandler.sendMessage(msg);
					}
				}
			}
		}).start();
		
	} 
	/**
	 * Called as soon as a request starts, so the pull indicators stop before the data arrives; the
	 * progress dialog covers the wait.
	 */
	private void onLoad() {
		lv_community_list1.stopRefresh();
		lv_community_list1.stopLoadMore();
		// The last-refresh label shows only the wall-clock time, for example 14:05:09.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System
				.currentTimeMillis()));
		lv_community_list1.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A delay of 0 still runs the work on a later pass of the main looper, after the current
		// touch handling has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Ignored while either fetch is running, since both share pageCurrent and
				// arrlist_collect.
				if (!isReash && !isAddMore) {
					// 刷新
					isReash = true;
					pageCurrent = 1;
					gettiezi();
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
					pageCurrent++;
					isdown = true;
					// The copy is taken from the rows on screen, so arrlist_collect_all then
					// holds all pages loaded so far.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
					// Example: with 20 rows on screen, postion becomes 20 and pageCurrent goes
					// from 1 to 2.
					postion = arrlist_collect_all.size();
					// 是否加载更多
					isAddMore = true;
					// 调用接口
					gettiezi();

				}
				onLoad();
			}
		}, 0);
	}
	//置顶帖子adapter
	class DetailsPinlunAdapter extends BaseAdapter {
		int width;
		/**
		 * 图片异步加载
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Renders each pinned row as its t_title only; it keeps the list it is given, and message
		 * 22 builds a new adapter each time.
		 */
		public DetailsPinlunAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.datalist = data;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int i = position;
			ViewHolder holder = null;
			// Reused rows keep their ViewHolder as the tag, so the title view is looked up only
			// once per row view.
			if (convertView == null) {
				// 创建界面view
				convertView = mInflater.inflate(R.layout.item_community_quanzi_detais_top, null);
				holder = new ViewHolder();
				// 创建组件
				holder.tv_zhiding_title_one = (TextView) convertView.findViewById(R.id.tv_zhiding_title_one);
				
				convertView.setTag(holder);
			} else {
				// 若view已存在，取得已保存的holder
				holder = (ViewHolder) convertView.getTag();
			}

			
			// 加载
			holder.tv_zhiding_title_one.setText(""+ datalist.get(i).get("t_title"));

			return convertView;
		}

		public final class ViewHolder {
			TextView tv_zhiding_title_one;
		}
	}
}
