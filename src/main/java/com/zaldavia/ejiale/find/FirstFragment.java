/*
 * Shows a paged list of finds for one type, taken from the fragment argument t_id, under a header
 * carousel of hot finds. onCreateView starts two worker threads. getAllFindByType requests a page,
 * or reuses the cached first-page response, and getTopScorllPic fetches the carousel items. Both
 * hand their results to messageHandler by message code: 11 for list rows, 22 for carousel rows and
 * 0 for failures. Pull-to-refresh and load-more set isReash or isAddMore, which block a second
 * request while one is open and tell the worker how to merge the new page.
 */
package com.zaldavia.ejiale.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.ImageCycleViewGai;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Its fields are shared between the main thread and the worker threads. The list worker writes
 * res, arrlist_collect, arrlist_collect_all, pageCurrent and the flags isAddMore, isReash and
 * isdown, and messageHandler then publishes the rows. onRefresh and onLoadMore check isReash and
 * isAddMore before starting a request, and the worker clears both when it finishes, fails or gets
 * a "null" list.
 */
public class FirstFragment extends Fragment implements
		XListView.IXListViewListener {
	// 网络请求
	private String res;
	// 进度条
	private Wating wating = new Wating();
	// 列表控件
	private XListView lv_find_list_one;
	// 适配器
	private FirstFragmentAdapter adapter;
	// 顶部VIew和循环控件
	private View headerView;
	/**
	 * Carousel inside headerView, filled by case 22 of messageHandler.
	 */
	private ImageCycleViewGai icv_find_top_one;
	// 判断是否是上拉加载更多，加载后定位到原位置
	private boolean isdown;
	/**
	 * Row count shown before a load-more request; case 11 later scrolls to postion + 2.
	 */
	private int postion;
	// 判断用户行为是否是刷新和加载更多
	private boolean isReash, isAddMore;
	// 刷新和加载的Handler
	private Handler mHandler;
	// 当前页
	private int pageCurrent = 1;
	// 每页加载的数据量
	private int pageSize = 30;
	// 查询的类型
	private String f_t_id;
	// 用于分页辅助
	private int p, ismark = 1;
	// 用于存放分页之后的返回值
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	// 存放所有的记录
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows the adapter currently shows. Row clicks index into it, so it is replaced only together
	 * with the adapter, as case 11 does.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	// 循环播放实体类
	private ArrayList<HashMap<String, Object>> arrlist_top = new ArrayList<HashMap<String,Object>>();
	
	// 处理返回消息
	private Handler messageHandler = new Handler() {
		// The handler is built with the no-argument constructor, so it runs on the looper of the
		// thread that creates the fragment; the worker threads reach the views through it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A worker may finish after the fragment has left its activity, so the message is
			// dropped then, since cases 0 and 11 need getActivity().
			if (getActivity() == null) {
				return;
			}
			JSONObject jo;
			String hotclick;
			switch (msg.what) {
			// Carousel rows from getTopScorllPic are appended to arrlist_top, which was cleared
			// before the request. The carousel is set only when at least one row exists, and parse
			// errors are ignored, leaving it as it was.
			case 22:
				
				try {
					jo = new JSONObject(msg.obj + "");
					hotclick = jo.getString("res");
					List<Map<String, String>> hotclickmap = JsonTool
							.getListByJson(
									new JSONObject(hotclick)
											.getString("Listdates"), 11);
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("f_title", hotclickmap.get(i).get("f_title"));
						map.put("f_info", hotclickmap.get(i).get("f_info"));
						map.put("f_num_pinglun",
								hotclickmap.get(i).get("f_num_pinglun"));
						map.put("m_pic",
								hotclickmap.get(i).get("m_pic"));
						map.put("f_id",
								hotclickmap.get(i).get("f_id"));
						map.put("f_pic",
								hotclickmap.get(i).get("f_pic"));
						map.put("m_hp_name",
								hotclickmap.get(i).get("m_hp_name"));
						map.put("f_m_id",
								hotclickmap.get(i).get("f_m_id"));
						
						arrlist_top.add(map);
					}
					if (arrlist_top.size() != 0) {
						ArrayList<String> img = initData();
						// initData and intidate walk arrlist_top in the same order, so image i,
						// title i and arrlist_top index i match, which onImageClick relies on.
						ArrayList<String> alltext = intidate();
						icv_find_top_one.setImageResources(alltext , img, mAdCycleViewListener);
					}
			
				}catch(Exception e){
				}
				break;
				// 成功返回数据
			case 11:
				// After each successful request, arrlist_collect is a new list object, so a fresh
				// adapter is bound to it instead of notifying the old one.
				arrlist_shown = arrlist_collect;
				adapter = new FirstFragmentAdapter(getActivity(), arrlist_shown);
				lv_find_list_one.setAdapter(adapter);

				// After a load-more, the list scrolls to the first new row. For example, with 30
				// rows shown, postion is 30 and setSelection(32) lands on the 31st data row after
				// the two leading rows. Other updates instead store res as the cached first-page
				// response.
				if (isdown) {
					lv_find_list_one.setSelection(postion + 2);
					isdown = false;
				} else {
					SharedPreferences sp = getActivity().getSharedPreferences(
							"Intent", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Find_first_res", res);
					editor.commit();
				}
				adapter.notifyDataSetChanged();
				break;
			case 0:
				// 网络超时处理
				Toast.makeText(getActivity(),
						"网络有延时，请移步到" + "网络好的地方", 200).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find_one, container,
				false);
		lv_find_list_one = (XListView) v.findViewById(R.id.lv_find_list_one);
		// The header is inflated without a parent and added to the list below, before
		// messageHandler sets the first adapter.
		headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_find_one_top, null);
		icv_find_top_one = (ImageCycleViewGai) headerView.findViewById(R.id.icv_find_top_one);

		// The fragment must be created with a t_id argument, which is sent with every list
		// request.
		f_t_id = getArguments().getString("t_id");
		// Both loads return later through messageHandler, so the listener and header set up below
		// are in place before any result is shown.
		getAllFindByType();
		getTopScorllPic();
		
		// Posting through mHandler with no delay defers refresh and load-more work to a later pass
		// of the message loop.
		mHandler = new Handler();
		lv_find_list_one.setXListViewListener(this);
		lv_find_list_one.setPullLoadEnable(true);
		lv_find_list_one.addHeaderView(headerView);
		
		lv_find_list_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						FindDetailsActivity.class);
				Bundle b = new Bundle();
				// Item positions count the rows placed ahead of the data, headerView among them,
				// so 2 is subtracted to index arrlist_shown.
				b.putString("f_id", arrlist_shown.get(arg2-2).get("f_id").toString());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		
		
		
		return v;
	}
	
	  private ImageCycleViewGai.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewGai.ImageCycleViewListener() {
	        @Override
	        public void onImageClick(int position, View imageView) {// 单击图片事件
	            // position indexes arrlist_top, in the order initData built the image list.
	            if (arrlist_top != null) {
	                Intent intent = new Intent(getActivity(),
							FindDetailsActivity.class);
					Bundle b = new Bundle();
					b.putString("f_id", arrlist_top.get(position).get("f_id").toString());
					intent.putExtras(b);
					startActivity(intent);
	            }
	        }

	        @Override
	        public void displayImage(String imageURL, ImageView imageView) {
	            // ImageLoader.getInstance() must already be configured before the carousel shows
	            // its first image.
	            ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader加载图片
	        }
	    };
	
	   

	/**
	 * Collects each carousel row's f_pic as an image URL. A row without f_pic makes toString()
	 * throw, and case 22's catch absorbs that, so the carousel is not set.
	 */
	private ArrayList<String> initData() {
		ArrayList<String> mImageUrls = new ArrayList<String>();
		
		for (int i = 0; i < arrlist_top.size(); i++) {
			
		
			mImageUrls.add(arrlist_top.get(i).get("f_pic").toString());
		}
		
		return mImageUrls;
	}
	
	
	/**
	 * Does the same walk as initData but collects f_title, the caption for each image.
	 */
	private ArrayList<String> intidate() {
		ArrayList<String> mImageUrls = new ArrayList<String>();
		
		for (int i = 0; i < arrlist_top.size(); i++) {
			
		
			mImageUrls.add(arrlist_top.get(i).get("f_title").toString());
		}
		return mImageUrls;
	}
	
	

	/**
	 * Ends both the pull-down and pull-up indicators and stamps the header with the current time
	 * as HH:mm:ss.
	 */
	private void onLoad() {
		lv_find_list_one.stopRefresh();
		lv_find_list_one.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		// 刷新当前时间
		String time = dateFormat.format(System.currentTimeMillis());
		lv_find_list_one.setRefreshTime(time);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh is skipped while any request is open. onLoad still runs, so the
				// indicator stops at once, even before a started request returns.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Load-more is ignored while any request is open.
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					// Must run before getAllFindByType(); arrlist_collect_all then keeps the rows
					// already shown, and the new page is added to a copy of it.
					arrlist_collect_all = arrlist_collect;
					// Remembers how many rows were shown before the new page, for the scroll step
					// in case 11.
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);
	}
	/**
	 * 加载第一个fragment的数据
	 */
	private void getAllFindByType() {
		final ArrayList<HashMap<String, Object>> page = new ArrayList<HashMap<String, Object>>();
		// The application context is captured on the calling thread, because getActivity() may
		// return null by the time the worker runs.
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(
						"Intent", Context.MODE_PRIVATE);
				res = sp.getString("Find_first_res", "");
				// The cached first-page response is used only for the plain initial load. Refresh,
				// load-more and an empty cache all go to the network.
				if(res.equals("") || isAddMore || isReash){
					res = ConnectWeb
							.sendPost(
									"http://app.example/ejiale/finds/getAllFindByType",
									new String[] { "f_t_id",
											"pageCurrent", "pageSize" },
									new String[] { f_t_id,
											pageCurrent + "", pageSize + "" });
					if (res != null && !"".equals(res)) {
						try {
							JSONObject jo = new JSONObject(res);
							String hotclick = jo.getString("res");
							String join_state = new JSONObject(hotclick)
									.getString("Listdates");
							// A Listdates value of the text "null" ends the request quietly: the
							// flags are cleared and no message is sent, so the list stays as it
							// was.
							if (join_state != null && !"null".equals(join_state)) {
								List<Map<String, String>> hotclickmap = JsonTool
										.getListByJson(join_state, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("f_title", hotclickmap.get(i).get("f_title"));
									map.put("f_info", hotclickmap.get(i).get("f_info"));
									map.put("f_num_pinglun",
											hotclickmap.get(i).get("f_num_pinglun"));
									map.put("m_pic",
											hotclickmap.get(i).get("m_pic"));
									map.put("f_id",
											hotclickmap.get(i).get("f_id"));
									map.put("f_pic",
											hotclickmap.get(i).get("f_pic"));
									map.put("m_hp_name",
											hotclickmap.get(i).get("m_hp_name"));
									map.put("f_m_id",
											hotclickmap.get(i).get("f_m_id"));
									page.add(map);
								}
								// For load-more, the page is appended to a copy of the rows
								// already shown. The index expression gives 0 for an empty list
								// and the size otherwise, which is the end of the list either way.
								// An empty page keeps the old rows and leaves pageCurrent raised.
								if (isAddMore) {
									if (page.size() > 0) {
										arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										arrlist_collect_all.addAll(
												arrlist_collect_all.size() - 1 < 0 ? 0
														: arrlist_collect_all.size(),
												page);
										arrlist_collect = arrlist_collect_all;
										messageHandler.post(new Runnable() {
											public void run() {
												Toast.makeText(context,
														"加载成功",
														300)
														.show();
											}
										});
									} else {
										arrlist_collect = arrlist_collect_all;
										messageHandler.post(new Runnable() {
											public void run() {
												Toast.makeText(context,
														"无更多加载内容",
														300)
														.show();
											}
										});
									}
								} else {
									// A first load or refresh replaces all rows with this page.
									arrlist_collect = page;
								}
								// Flags are cleared before the message is queued, so a new request
								// can start as soon as this update is on its way.
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = res;
								messageHandler.sendMessage(message);
							} else {
								isdown = false;
								isAddMore = false;
								isReash = false;
							}
						} catch (Exception e) {
							// A failed load-more undoes its page increment and scroll request, so
							// a retry asks for the same page; the timeout toast follows.
							if (isAddMore) {
								pageCurrent--;
								isdown = false;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							messageHandler.sendMessage(message);
						}
					} else {
						// A null or empty response gets the same recovery as a parse failure.
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				}else{
					try {
						// This branch rebuilds the rows from the cached response without touching
						// the flags, which are already false here; parse errors are only logged.
						String hotclick = new JSONObject(res).getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(
										new JSONObject(hotclick)
												.getString("Listdates"), 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("f_title", hotclickmap.get(i).get("f_title"));
							map.put("f_info", hotclickmap.get(i).get("f_info"));
							map.put("f_num_pinglun",
									hotclickmap.get(i).get("f_num_pinglun"));
							map.put("m_pic",
									hotclickmap.get(i).get("m_pic"));
							map.put("f_id",
									hotclickmap.get(i).get("f_id"));
							map.put("f_pic",
									hotclickmap.get(i).get("f_pic"));
							map.put("m_hp_name",
									hotclickmap.get(i).get("m_hp_name"));
							map.put("f_m_id",
									hotclickmap.get(i).get("f_m_id"));
							page.add(map);
						}
						arrlist_collect = page;
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						messageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Only a response whose state is "true" and whose res is non-empty reaches case 22. Other
	 * parsed responses send nothing, while empty replies or parse errors send code 0.
	 */
	private void getTopScorllPic(){
		// The list is cleared on the calling thread before the request, so case 22 appends to an
		// empty list.
		arrlist_top.clear();
	new Thread(new Runnable() {

		@Override
		public void run() {
			String res = ConnectWeb
					.sendPost(
							"http://app.example/ejiale/finds/getHotFinds",
							new String[] {}, new String[] {});
			if (res != null && !"".equals(res)) {

				try {
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");
					String state = jo.getString("state");
					if (!"".equals(join_state) && "true".equals(state)
							) {
						
						Message message = Message.obtain();
						message.obj = res;
						message.what = 22;
						messageHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			} else {
				Message message = Message.obtain();
				message.what = 0;
				messageHandler.sendMessage(message);
			}

		}
	}).start();

}

}
