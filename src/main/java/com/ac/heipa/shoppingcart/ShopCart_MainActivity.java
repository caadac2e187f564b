/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list. Each row has a checkbox,
 * quantity steppers and a delete button, and the screen adds select-all, bulk delete, a running
 * total and checkout. onResume calls getGouwuche, which fetches a page of cart rows on a worker
 * thread and posts code 11 to handler, which binds ShopCart_MainAdapter and fills in the totals;
 * the two removal methods report back the same way with codes 22 and 23. Each later
 * notifyDataSetChanged fires sumObserver, which recomputes the total price, the unit count and the
 * navigation badge from arrlist_collect. The where extra decides whether the screen closes,
 * switches tabs, or hands a picked product back to its caller, and the change counter must match
 * the number of checked rows for select-all to work.
 */
package com.ac.heipa.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MainActivity;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.zaldavia.ejiale.shopmessage.Shop_MessageMainActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopCart_MainActivity extends Activity implements Action,View.OnClickListener , XListView.IXListViewListener{

	private static final String mTabHost = null;
	private TextView tv_shoppingcart_shopping;
	private XListView lv_community_list;
	private RelativeLayout rl_bottom;
	private LinearLayout kong;
	private TextView tv_jiage,tv_jesuan;
	private TextView tv_quanxuan;
	private ImageView iv_quanxuan;
	private LinearLayout ll_quanxuan;
	private ImageView iv_community_left;
	private TextView tv_community_right;
	/**
	 * Formats prices with exactly two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	private int biaoji = 1;
	/**
	 * Cart id sent to removeCart: one id for a single delete, or a comma-terminated list such as
	 * "7,9," for the bulk delete.
	 */
	private String c_id = "";
	/**
	 * Entry mode from the intent extras. "1" and "11" make the back icon finish the screen, and
	 * "11" also makes a row tap return that product as a result; the default "0" is the tabbed
	 * mode.
	 */
	private String where ="0";
	/**
	 * Row index that handler case 22 removes from arrlist_collect once the single-delete reply
	 * succeeds.
	 */
	private int pos;
	private String u_id,u_login;
	/**
	 * Page sent to getMyCart; reset to 1 on resume and on refresh, incremented by onLoadMore.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	/**
	 * Rows of the latest load, or the combined pages after a load-more; written on the worker
	 * thread, then read by handler and sumObserver.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String,Object>>();
	/**
	 * Paging accumulator: onLoadMore copies the current rows here so getGouwuche can append the
	 * next page.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String,Object>>();
	/**
	 * List given to the adapter. After message 11 it is the same object as arrlist_collect, so
	 * edits through either name are seen by both until the next load replaces arrlist_collect.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String,Object>>();
	private Wating wating = new Wating();
	private Handler mHandler;
	/**
	 * In-flight guards for load-more and refresh; the worker clears both before posting any
	 * result, so repeated pulls do not start overlapping requests.
	 */
	private boolean isAddMore;
	private boolean isReash;
	/**
	 * Set by onLoadMore so that, once the next page is shown, the list scrolls back to row postion
	 * - 1.
	 */
	private boolean isdown;
	private int postion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart__main);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			where = bundle.getString("where");
		}
		findView();
		initData();
		setListen();
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_login = sp.getString("userlogin", "0");
		u_id = sp.getString("u_id", "0");
		// Only a login flag of "1" loads the cart; any other value hides the list and footer and
		// shows the empty view.
		if (u_login.equals("1")) 
		{
			pageCurrent = 1;
			getGouwuche();
			// Select-all starts checked because the loader marks every row with ischeck "true".
			iv_quanxuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_true));
		}
		else
		{
			lv_community_list.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			kong.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void findView() {
		tv_shoppingcart_shopping = (TextView) findViewById(R.id.tv_shoppingcart_shopping);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		kong = (LinearLayout) findViewById(R.id.kong);
		tv_jiage = (TextView) findViewById(R.id.tv_jiage);
		tv_jesuan = (TextView) findViewById(R.id.tv_jesuan);
		tv_quanxuan = (TextView) findViewById(R.id.tv_quanxuan);
		iv_quanxuan = (ImageView) findViewById(R.id.iv_quanxuan);
		ll_quanxuan = (LinearLayout) findViewById(R.id.ll_quanxuan);
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_community_right = (TextView) findViewById(R.id.tv_community_right);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		// The same mode test as the back button: only standalone modes get the back icon.
		if (where.equals("1")||"11".equals(where)) {
			iv_community_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		}
	}

	@Override
	public void setListen() {
		tv_shoppingcart_shopping.setOnClickListener(this);
		tv_jesuan.setOnClickListener(this);
		ll_quanxuan.setOnClickListener(this);
		iv_community_left.setOnClickListener(this);
		tv_community_right.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In mode "11" a tap hands the product name, shop name, price and image back
				// through setResult and closes; otherwise it opens GoodsDetailsActivity for the
				// row's p_id. Both paths index with position - 1, so list position 1 maps to entry
				// 0.
				if ("11".equals(where)) {
					Intent intent = new Intent();
					intent.putExtra("s_name", ""+arrlist_shown.get(position-1).get("s_name"));
					intent.putExtra("p_name", ""+arrlist_shown.get(position-1).get("p_name"));
					intent.putExtra("p_price1", ""+arrlist_shown.get(position-1).get("p_price1"));
					intent.putExtra("p_img", ""+arrlist_shown.get(position-1).get("p_img"));
					setResult(RESULT_OK, intent);
					finish();
				}else{
				Intent intent = new Intent(getApplicationContext(),GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", ""+arrlist_shown.get(position-1).get("p_id"));
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		switch (v.getId()) {
		case R.id.iv_community_left://返回按钮
			if (where.equals("1")||"11".equals(where)) {
				finish();
			}else {
				Intent intent = new Intent(this,Shop_MessageMainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_community_right://删除选中的商品
			// Joins the c_id of every checked row into c_id and counts them; nothing is sent when
			// the count is 0.
			int jo = 0;
			c_id = "";
			for(int i=0;i<arrlist_collect.size();i++){
				if(arrlist_collect.get(i).get("ischeck").toString().equals("true")){
					c_id+=arrlist_collect.get(i).get("c_id")+",";
					jo++;
				}
			}
			if (jo>0) {
				deletecars();
			}else {
				Toast.makeText(this, "请选择商品", 200).show();
			}
			
			break;
		case R.id.tv_shoppingcart_shopping://跳转到购物界面
			// Standalone modes open MainActivity and close; tabbed mode switches the host to tab
			// 0.
			if (where.equals("1")||"11".equals(where)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				Navigation_MainActivity.mTabHost.setCurrentTab(0);
				}
			break;
		case R.id.ll_quanxuan://全选
			biaoji++;
			// Toggle: if every row is counted as checked, all are unchecked and change becomes 0,
			// otherwise all are checked. Example: 3 rows with 2 checked gives 2 ≠ 3, so all become
			// checked and change becomes 3. The notifyDataSetChanged that follows makes
			// sumObserver redo the totals.
			if (change == arrlist_collect.size()) {
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("ischeck", "false");
				}
				change = 0;
				iv_quanxuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox));
			}else {
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("ischeck", "true");
				}
				change = arrlist_collect.size();
				iv_quanxuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_true));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_jesuan://结算
			// Checkout goes ahead only if the checked rows add up to at least one unit. The whole
			// arrlist_collect, unchecked rows and their ischeck flags included, is passed as the
			// single element of list with where "1".
			int num = 0;
			for (int i = 0; i < arrlist_collect.size(); i++) {
				if (arrlist_collect.get(i).get("ischeck").equals("true")) {
					num +=Integer.parseInt(""+arrlist_collect.get(i).get("nums"));
				}
			}
			if (num>0) {
				ArrayList list = new ArrayList();
				list.add(arrlist_collect);
				Intent intent = new Intent(getApplicationContext(),ConfirmOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("where", "1");
				bundle.putParcelableArrayList("list", list);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
    			Toast.makeText(this,"请选择要购买的商品",100).show();
    		}
			break;
		case R.id.iv_click://切换点击
			// Row controls carry their row position as an Integer tag, which the cases below use
			// to index arrlist_shown.
			if (tag != null&&tag instanceof Integer) {
				int position = (Integer) tag;
				// Toggling one row moves change by one. Any uncheck clears the select-all icon,
				// and it is set again only when change reaches the row count.
				if (arrlist_shown.get(position).get("ischeck").toString().equals("true")) {
					System.out.println("   查余额是否正确         "+arrlist_shown.get(position).get("ischeck"));
					arrlist_shown.get(position).put("ischeck", "false");
					iv_quanxuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox));
					change-- ;
				}else {
					arrlist_shown.get(position).put("ischeck", "true");
					change++ ;
					if (change == arrlist_shown.size()) {
						iv_quanxuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_true));
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			break;
		case R.id.tv_car_jian:
			if (tag != null&&tag instanceof Integer) {
				int position = (Integer) tag;
				int num1 = Integer.parseInt(arrlist_shown.get(position).get("nums").toString());
				// Quantity never drops below 1. The row total is recomputed as unit price times
				// quantity: price 12.5 going from 3 to 2 gives p_all_price "25.0", which, unlike
				// the loader's value, is not passed through df.
				if (num1>1) {
					num1-=1;
					arrlist_shown.get(position).put("nums", num1+"");
					arrlist_shown.get(position).put("p_all_price", (Double.parseDouble(arrlist_shown.get(position).get("p_price1")+"")*num1+""));
					adapter.notifyDataSetChanged();
				}
			}
			
			break;
		case R.id.tv_car_jia:
			if (tag != null&&tag instanceof Integer) {
				int position = (Integer) tag;
				int num2 = Integer.parseInt(arrlist_shown.get(position).get("nums").toString());
				int num3 = Integer.parseInt(arrlist_shown.get(position).get("p_stock").toString());
				// Increases stop at p_stock; with nums 4 and p_stock 4 the click changes nothing.
				if (num2<num3) {
					num2+=1;
					arrlist_shown.get(position).put("nums", num2+"");
					arrlist_shown.get(position).put("p_all_price", (Double.parseDouble(arrlist_shown.get(position).get("p_price1")+"")*num2+""));
					adapter.notifyDataSetChanged();
				}
			}
			
			break;
		case R.id.iv_car_delete:
			if (tag != null&&tag instanceof Integer) {
				int position = (Integer) tag;
				// Remembers the row so that handler case 22 can remove it after the server
				// confirms.
				pos = position;
				c_id = arrlist_shown.get(position).get("c_id")+"";
				deletecar();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Number of checked rows. handler sets it to the row count after each load, because every
	 * loaded row starts checked, and the toggle and select-all clicks keep it in step.
	 */
	int change;//已选中的商品数
	
	private void getGouwuche() {
		// Clears arrlist_collect, and also arrlist_collect_all unless paging, then requests one
		// page off the main thread. Each exit path clears both guards and posts 11 for parsed
		// data, or 0 for an empty reply or an exception.
		wating.startProgressDialog(this);
		arrlist_collect = new ArrayList<HashMap<String,Object>>();
		if (!isAddMore) arrlist_collect_all = new ArrayList<HashMap<String,Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/app/orders/getMyCart", new String[]{
					"u_id","pageCurrent","pageSize"	
					}, 
					new String[]{
					u_id,pageCurrent+"",pageSize+""
					});
				String hotclick;
				if (res != null && !"".equals(res)) {//判断是否连接失败
					try {
						hotclick = new JSONObject(res).getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// The reply's "res" field holds nested JSON whose "Listdates" holds the
						// rows. The literal "null" means no rows and still posts 11, so the empty
						// view can appear.
						if (hotclicks != null && !"null".equals(hotclicks)) {//判断是否还有数据
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks,11);
							for (int i = 0; i < hotclickmap.size(); i++) {//循环遍历Listdates数据
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("s_id", hotclickmap.get(i).get("c_s_id"));
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								// The row total is computed here, e.g. p_price1 "12.5" with nums
								// "3" gives "37.50". Server keys c_s_id and c_p_id are stored as
								// s_id and p_id.
								map.put("p_all_price", df.format(Double.parseDouble(hotclickmap.get(i).get("p_price1"))*Integer.parseInt(hotclickmap.get(i).get("nums"))));
								map.put("ischeck", "true");
								map.put("p_name", hotclickmap.get(i).get("p_name"));
								map.put("s_name", hotclickmap.get(i).get("s_name"));
								map.put("p_img", hotclickmap.get(i).get("p_img"));
								map.put("nums", hotclickmap.get(i).get("nums"));
								map.put("p_stock", hotclickmap.get(i).get("p_stock"));
								map.put("p_id", hotclickmap.get(i).get("c_p_id"));
								map.put("c_id", hotclickmap.get(i).get("c_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								map.put("p_baoyouzhuanqu", hotclickmap.get(i).get("p_baoyouzhuanqu"));
								arrlist_collect.add(map);
							}
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// The index expression equals the current size in both
									// branches (0 when empty), so the new page is appended.
									// arrlist_collect then points at the combined list so that
									// message 11 shows every page. An empty page keeps the earlier
									// rows.
									arrlist_collect_all.addAll(
											arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size(),
											arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(ShopCart_MainActivity.this, "加载成功", 300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(ShopCart_MainActivity.this, "无更多加载内容", 300).show();
										}
									});
								}
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							handler.sendMessage(message);
							return;
						} else {
							// A "null" page during load-more keeps the rows already loaded instead
							// of an empty list.
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						handler.sendMessage(message);
					}
				} else {
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					handler.sendMessage(message);
				}
			}
		}).start();

	}
	ShopCart_MainAdapter adapter;
	/**
	 * Created while the activity is built, so messages are handled on the main thread where views
	 * may be touched; each message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				if (arrlist_collect.size() == 0) {
					lv_community_list.setVisibility(View.GONE);
					rl_bottom.setVisibility(View.GONE);
					kong.setVisibility(View.VISIBLE);
				} else {
					// Every successful load builds a fresh adapter and registers sumObserver on
					// it, and change restarts at the row count.
					change = arrlist_collect.size();
					lv_community_list.setVisibility(View.VISIBLE);
					rl_bottom.setVisibility(View.VISIBLE);
					kong.setVisibility(View.GONE);
					arrlist_shown = arrlist_collect;
					adapter = new ShopCart_MainAdapter(
							ShopCart_MainActivity.this, arrlist_shown);
					adapter.registerDataSetObserver(sumObserver);
					lv_community_list.setAdapter(adapter);
					// After a load-more, the row at postion - 1 (the last row of the earlier
					// pages) is selected: with 30 rows loaded before, postion is 30 and row 29 is
					// selected.
					if (isdown) {
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					adapter.setOnAddNum(ShopCart_MainActivity.this);
					adapter.setOnSubNum(ShopCart_MainActivity.this);
					adapter.setOnDelete(ShopCart_MainActivity.this);
					adapter.setOncheck(ShopCart_MainActivity.this);
					// Totals for the fresh list: the checked rows' p_all_price is summed and their
					// nums counted. The badge is hidden at a zero sum and otherwise shows the unit
					// count.
					double sum = 0;
					int num = 0;
					for (int i = 0; i < arrlist_collect.size(); i++) {
						if (arrlist_collect.get(i).get("ischeck").equals("true")) {
							sum +=Double.parseDouble(arrlist_collect.get(i).get("p_all_price")+"");
							num +=Integer.parseInt(""+arrlist_collect.get(i).get("nums"));
						}
					}
					tv_jiage.setText("合计:￥"+df.format(sum>0?sum:0));
					tv_jesuan.setText("结算("+num+")");
					if (sum==0) {
						Navigation_MainActivity.badgeview_car.hide();
					}else{
						Navigation_MainActivity.badgeview_car.setTextSize(8);;
						Navigation_MainActivity.badgeview_car.setText(num+"");
						Navigation_MainActivity.badgeview_car.setBadgePosition(2);
						Navigation_MainActivity.badgeview_car.show();
					}
				}
				break;
			case 22:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					String state =jo.getString("res");
					// Single delete: a "res" of "2000" removes row pos locally without reloading.
					// The empty view appears only when the list empties and where is not "1", and
					// parse errors are ignored.
					if (state.equals("2000")) {
						arrlist_collect.remove(pos);
						adapter.notifyDataSetChanged();
						if (arrlist_collect.size() == 0&&!where.equals("1")) {
							lv_community_list.setVisibility(View.GONE);
							rl_bottom.setVisibility(View.GONE);
							kong.setVisibility(View.VISIBLE);
						} else {
							lv_community_list.setVisibility(View.VISIBLE);
							rl_bottom.setVisibility(View.VISIBLE);
							kong.setVisibility(View.GONE);
						}
					}else {
						Toast.makeText(ShopCart_MainActivity.this, "删除失败", 200).show();
					}
				} catch (Exception e) {
				}
				break;
			case 23:
				try {
					// Bulk delete: c_id is cleared first, and a "res" of "2000" reloads the cart
					// from the current page.
					c_id = "";
					JSONObject jo = new JSONObject(msg.obj+"");
					String state =jo.getString("res");
					if (state.equals("2000")) {
						Toast.makeText(ShopCart_MainActivity.this, "删除成功", 200).show();
						getGouwuche();
					}
				} catch (Exception e) {
				}
				break;
			case 0:
				// Shared failure code for empty, unparseable or rejected replies from all three
				// requests.
				Toast.makeText(ShopCart_MainActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;

			default:
				break;
			}
		}
	};
	private DataSetObserver sumObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			// Recomputes the footer on each adapter change, e.g. two checked rows with totals 25.0
			// and 37.50 and quantities 2 and 3 show 62.50 and a count of 5.
			double sum = 0;
			int num=0;
			for (int i = 0; i < arrlist_collect.size(); i++) {
				if (arrlist_collect.get(i).get("ischeck")
						.equals("true")) {
					sum += Double.parseDouble(arrlist_collect.get(i)
							.get("p_all_price") + "");
					num += Integer.parseInt("" + arrlist_collect.get(i).get("nums"));
				}
			}
			tv_jiage.setText("合计:￥"+df.format(sum>0?sum:0));
			tv_jesuan.setText("结算("+num+")");
			if (sum==0) {
				Navigation_MainActivity.badgeview_car.hide();
			}else{
				Navigation_MainActivity.badgeview_car.setTextSize(8);;
				Navigation_MainActivity.badgeview_car.setText(num+"");
				Navigation_MainActivity.badgeview_car.setBadgePosition(2);
				Navigation_MainActivity.badgeview_car.show();
			}
		}
		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};
	/**
	 * 删除
	 */
	private void deletecars() {
		// The worker posts code 23 only when "res" is non-empty and "state" is "true"; anything
		// else, including an unparseable reply, posts 0. The handler then also needs "res" to be
		// "2000".
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String res = ConnectWeb.sendPost(
						"http://shop.example/app/orders/removeCart",
						new String[] { "u_id","c_id" },
						new String[] { u_id,c_id});

				System.out.println(c_id+"  s市场南湖         "+res);

				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 23;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();

	}
	private void deletecar() {
		// Same request and checks as deletecars, but the result code is 22, so the handler removes
		// only row pos instead of reloading.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String res = ConnectWeb.sendPost(
						"http://shop.example/app/orders/removeCart",
						new String[] { "u_id","c_id" },
						new String[] { u_id,c_id});

				System.out.println(c_id+"  s市场南湖         "+res);

				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * @fun 加载完成或刷新更新各UI线程
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more indicators and stamps the current time as
		// HH:mm:ss.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	/*
	 * 触发下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// Posted to mHandler with zero delay, so it runs after the current pull callback returns.
		// The request is skipped while a refresh is in flight, but the indicator is still closed.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getGouwuche();
				}
				onLoad();
			}
		}, 0);
	}

	/*
	 * 触发上拉加载事件
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The guard prevents a second load-more while one is pending. The current rows are
				// snapshotted into the accumulator and their count saved for the later scroll,
				// then the next page is requested.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getGouwuche();
				}
				onLoad();
			}
		}, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null if no load ever returned rows.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(this.sumObserver);
		}
	}

}
