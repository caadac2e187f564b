/*
 * Shows a paged list of comments for one product, whose id comes from the launching intent's
 * extras under "p_id". Each fetch posts the product id and current page to a web endpoint on a
 * background thread. It then parses the "Listdates" array inside the "res" object into maps,
 * merges them into the combined list and messages the main-thread handler, which rebuilds the
 * adapter. Pull-to-refresh goes back to page 1 and replaces the list, while load-more moves to the
 * next page and appends. The flags isReash and isAddMore keep a second request of the same kind
 * from starting while one runs.
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.ProductsMainAdapter;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsCommentsMore extends Activity implements
		XListView.IXListViewListener {
	private Handler mHandler;
	public  String p_id;
	private Wating wating = new Wating();
	ArrayList<HashMap<String, Object>> arrlist_procomments;
	ArrayList<HashMap<String, Object>> arrlist_procomments_all;
	/**
	 * Load-more raises this and a failed load-more lowers it again, so it holds the last page that
	 * loaded.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	/**
	 * The handler rebuilds the list only while this is not 1, and nothing here changes it from 0.
	 */
	int first = 0;
	/**
	 * Nothing here sets this to false, so each successful fetch goes on to the handler.
	 */
	boolean updown=true;
	private ProductsMainAdapter adapter;
	private final int OK = 1;
	private final int ERROR = 2;
	private final int OK_heibi = 3;
	private final int OK_dashang = 4;
	private final int OK_pinlun = 5;
	private final int OK_fatie = 6;
	private final int OK_jubao = 7;
	private final int OK_shoucang = 8;
	private Boolean isFatie=false;
	private int index = 0;
	private int top = 0;
	private XListView lv_community_list_pros;
	private ImageView iv_community_left;
	private boolean isAddMore;
	private boolean isReash;
	private boolean isdown;
	/**
	 * Set to the old list size before load-more, so with 30 rows shown the view jumps to row 30,
	 * the first new comment.
	 */
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_tiezi_main_pros);
		Bundle bundle=getIntent().getExtras();
		// Read once and sent with every page request.
		p_id=bundle.getString("p_id");
		lv_community_list_pros = (XListView) this.findViewById(R.id.lv_community_list_pros);
		iv_community_left = (ImageView) this
				.findViewById(R.id.iv_community_left);

		arrlist_procomments_all = new ArrayList<HashMap<String, Object>>();
		lv_community_list_pros.setXListViewListener(this);
		lv_community_list_pros.setPullLoadEnable(true);
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initData() {
		getTieziPinlun();
		mHandler = new Handler();
		iv_community_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	private void getTieziPinlun() {
		System.out.println("[[[[[[[[[[[[[[[[[[[[[[[[[");
		wating.startProgressDialog(ProductsCommentsMore.this);
		// A new list for this page only, so parsed rows reach the combined list only through the
		// merge below.
		arrlist_procomments = new ArrayList<HashMap<String, Object>>();
		// 获取商品评论列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ConnectWeb.sendPost(
						"http://api.example/shop/products/getCommentsByPid",
						new String[] { "p_id", "pageCurrent"},
						new String[] { p_id, pageCurrent + "" });
				System.out.println("      .....评论内容.....      " + url);
				// A null or empty response counts as a network failure.
				if (url != null && !"".equals(url)) {
					try {
						JSONObject jo = new JSONObject(url);
						String strobj = jo.getString("res");
						JSONObject jsonobject = new JSONObject(strobj);
						JSONArray ja = jsonobject.getJSONArray("Listdates");

						// getString throws when a key is missing, so one incomplete entry sends
						// the whole page to the catch and reports an error.
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_desc", ja.getJSONObject(i).getString(
									"c_desc"));
							map.put("c_star", ja.getJSONObject(i).getString(
									"c_star"));
							map.put("c_u_id", ja.getJSONObject(i).getString(
									"c_u_id"));
							map.put("u_pic", ja.getJSONObject(i).getString(
									"u_pic"));
							map.put("c_id", ja.getJSONObject(i).getString(
									"c_id"));
							map.put("c_date", ja.getJSONObject(i).getString(
									"c_date"));
							map.put("u_sex", ja.getJSONObject(i).getString(
									"u_sex"));
							map.put("u_name", ja.getJSONObject(i).getString(
									"u_name"));
							map.put("c_img", ja.getJSONObject(i).getString(
							"c_img"));
							arrlist_procomments.add(map);
						}
						
						// A later page is appended to a copy of the combined list, so 30 shown
						// plus 12 fetched gives 42. Page 1, or an empty list, simply takes this
						// page.
						if (pageCurrent > 1) {
							if (arrlist_procomments_all.size() > 0) {
								
								ArrayList<HashMap<String, Object>> combined = new ArrayList<HashMap<String, Object>>(
										arrlist_procomments_all);
								combined.addAll(arrlist_procomments);
								arrlist_procomments_all = combined;
							} else {
								System.out.println("````````1");
								arrlist_procomments_all = arrlist_procomments;
							}
						} else {
							System.out.println("````````2");
							arrlist_procomments_all = arrlist_procomments;
						}
						// A refresh drops earlier pages whatever the page number.
						if (isReash) {
							System.out.println("````````3");
							arrlist_procomments_all = arrlist_procomments;
						}

						
						if(updown){
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = OK_pinlun;
							handler.sendMessage(message);
							
						}else{
							wating.stopProgressDialog();
						}
						
					} catch (Exception e) {
						// Undoing the increment makes the next load-more ask for the same page
						// again.
						if (isAddMore) {
							pageCurrent -= 1;
						}
						isAddMore = false;
						isReash = false;
						e.printStackTrace();
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}

				} else {
					if (isAddMore) {
						pageCurrent -= 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread, so list and toast updates run there. The dialog is closed for
	 * every message.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case ERROR:
				Toast.makeText(ProductsCommentsMore.this, "网络异常！", 300)
						.show();
				break;
			case OK_pinlun:
				
				// The adapter is rebuilt over the combined list on each success.
				if (first != 1) {
					
					// 设置内容
					adapter = new ProductsMainAdapter(ProductsCommentsMore.this,
							arrlist_procomments_all);
					lv_community_list_pros.setAdapter(adapter);
					
					// After load-more, jump to the first new row. Otherwise the saved index and
					// top are restored only when isFatie is set.
					if (isdown) {
						lv_community_list_pros.setSelection(postion);
						isdown = false;
					}else{
						if (isFatie) {
							lv_community_list_pros.setSelectionFromTop(index, top);
							isFatie = false;
						}
					}
					adapter.notifyDataSetChanged();
					
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A zero delay queues the work on the main thread to run after this callback returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh that starts while another is running is ignored, but the indicators
				// are still stopped.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getTieziPinlun();
				}
				// Runs at once, before the fetch finishes, so the indicators hide right away.
				onLoad();
			}
		}, 0);
	}

	private void onLoad() {
		lv_community_list_pros.stopRefresh();
		lv_community_list_pros.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Long(System.currentTimeMillis()));
		lv_community_list_pros.setRefreshTime(time);
	}

	@Override
	public void onLoadMore() {
		// Clearing this makes the merge append this page instead of replacing the list.
		isReash = false;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isAddMore) {
						// Skipped while a load-more is running, so a quick second pull cannot skip
						// a page.
						pageCurrent += 1;
						isdown = true;
						// postion takes the size of the combined list shown so far.
						postion=arrlist_procomments_all.size();
						isAddMore = true;
						getTieziPinlun();						
					}
					onLoad();	
					}
			}, 0);
	}

}
