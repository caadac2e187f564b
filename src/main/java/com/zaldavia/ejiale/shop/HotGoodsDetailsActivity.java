/*
 * Shows the products of one category fetched from a server, and lets the user sort them, filter
 * them and page through them. Taps change the filter fields on the UI thread. getShangPing then
 * reads those fields on a worker thread and posts the outcome to the handler ha, which rebinds the
 * list. The filter panel ll_shaixuan is filled the same way by getErfenlei and getPinPai, through
 * messages 22 and 33, while message 0 reports any failure. Chips in rl_clear undo one filter or
 * all of them, and the XListView callbacks drive refresh and load-more through the isReash and
 * isAddMore guards.
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyGirView;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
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

/**
 * 商品列表页面---商品详情页面
 */
public class HotGoodsDetailsActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_community_left, iv_community_right;
	private XListView lv_community_list;
	private TextView tv_title, tv_choose_one, tv_choose_two, tv_choose_three,
			tv_choose_four;

	private LinearLayout ll_shaixuan;
	private View v_shaixuan;
	private ListView lv_shuaixuan;
	/**
	 * Bound when biaoji is even, and rebuilt around arrlist_collect each time the list is shown.
	 */
	HotGoodsDetailsAdapter adapter;
	HotGoodsDetailsErFenleiAdapter adapter3;
	HotGoodsDetailsPinPaiAdapter adapter4;
	/**
	 * Bound when biaoji is odd, which is the case at start since biaoji begins at 1.
	 */
	HotGoodsDetailsAdapter2 adapter2;
	private MyGirView gv_main_city;
	MainCityAdapt adapte;
	private TextView tv_fenlei, tv_pinpai, tv_jiage;
	/**
	 * Flipped on each layout toggle together with biaoji, so it is true exactly when biaoji is
	 * odd; it picks how the saved load-more position becomes a scroll target.
	 */
	boolean dou = true;

	private String c_id = "";// 大分类ID
	private String c_name = "";// 大分类名称
	/**
	 * "0" means no sub-category filter: initData hides the chip row then, and tv_clear_one and
	 * tv_clear_all write "0" back. It must be non-null, since initData calls equals on it.
	 */
	private String c_id2 = "0";// 二分类
	/**
	 * Sort code sent to the server: "0" after a filter pick or a clear, "1" and "2" from the first
	 * two tabs, and "3" or "4" alternating on the price tab.
	 */
	private String sort = "0";
	/**
	 * "0" means no brand filter; a brand pick sets it from that row's b_id.
	 */
	private String b_id = "0";// 品牌ID

	/**
	 * Result of AppUtil.getScreenDisplay; only index 1, the height, is read here.
	 */
	private int[] screenDisplay;

	/**
	 * Odd shows HotGoodsDetailsAdapter2 with the shop_fenlei2 icon, even shows
	 * HotGoodsDetailsAdapter with shop_fenlei; the header button adds one per tap.
	 */
	private int biaoji = 1;// 小图还大
	/**
	 * Raised before each price-tab tap is read, so the first tap gives 2 (even, sort "3") and the
	 * second gives 3 (odd, sort "4").
	 */
	private int biaoji_paixu = 1;// 排序升降
	/**
	 * Parity tracks the panel, and even means open. The fourth tab adds one per tap, and every
	 * other path that closes an open panel also adds one, so the next tap on the fourth tab opens
	 * it again.
	 */
	private int biaoji_shaixuan = 1;// 筛选升降
	/**
	 * Row indexes of the chosen sub-category, brand and price range (this line and the next two),
	 * each -1 when nothing is chosen; the one matching type is passed to the panel adapter when it
	 * is built.
	 */
	private int biaoji_dianji_fenlei = -1;// 点击分类
	private int biaoji_dianji_pinpai = -1;// 点击品牌
	private int biaoji_dianji_jiage = -1;// 点击价格
	/**
	 * Decides which list the panel shows and how a tap on a panel row is read; set by tv_fenlei,
	 * tv_pinpai and tv_jiage.
	 */
	private int type = 1;// 1分类 2品牌 3价格
	/**
	 * Labels for the six price rows; row i here matches the i-th branch of the price handling in
	 * the panel listener.
	 */
	String[] sc_detail = new String[] { "50以内", "50-100", "100-150", "150-200",
			"200-300", "300以上" };

	Drawable price_nomal, price_sheng, price_jiang, shuaixuan_nomal,
			shuaixuan_cilck;
	/**
	 * Shared with MainCityAdapt: while true, its rows are drawn unchecked, and it turns false once
	 * the last row has been drawn.
	 */
	private boolean isFirst = true;
	/**
	 * Progress dialog started by each of the three fetch methods and stopped by ha on any message.
	 */
	private Wating wating = new Wating();
	/**
	 * pageCurrent is 1-based and is sent with a pageSize of 30; load-more raises it first, and a
	 * failed load-more lowers it back.
	 */
	private int pageCurrent = 1, pageSize = 30, ismark = 1;
	/**
	 * Empty strings send no price bounds; a price row sets both.
	 */
	private String price_start = "", price_end = "";
	/**
	 * Row holding the removable filter chips tv_clear_one to tv_clear_three plus tv_clear_all.
	 */
	private RelativeLayout rl_clear;
	private TextView tv_clear_all, tv_clear_one, tv_clear_two, tv_clear_three;
	/**
	 * List behind the visible product adapter; getShangPing swaps in a new list object rather than
	 * clearing this one.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * onLoadMore points it at the list on screen, and getShangPing then appends the next page to a
	 * copy of it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sub-category rows from message 22; the panel listener reads c_id and c_name from them.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_erfenlei = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_pinpai = new ArrayList<HashMap<String, Object>>();
	/**
	 * The six price labels, stored under b_name because they go through the same adapter class as
	 * brand rows.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_jiage = new ArrayList<HashMap<String, Object>>();

	/**
	 * Guards set while a refresh or a load-more is running; getShangPing clears both on every
	 * outcome before posting to ha.
	 */
	private boolean isReash, isAddMore;
	/**
	 * Used only to post the XListView callbacks onto the UI thread.
	 */
	private Handler mHandler;
	/**
	 * in and out run when the filter panel opens and closes; qianshen and shenqian run on the
	 * backdrop v_shaixuan at the same moments.
	 */
	Animation in, out;
	Animation qianshen;
	Animation shenqian;
	/**
	 * Static, so it is shared across instances and holds the value written by the latest onCreate.
	 */
	public static int screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_goods_details);
		// The extras must carry c_id, c_id2 and c_name; getExtras returns null without any extras,
		// and initData calls equals on c_id2.
		Bundle bundle = getIntent().getExtras();
		c_id = bundle.getString("c_id");
		c_id2 = bundle.getString("c_id2");
		c_name = bundle.getString("c_name");
		screenDisplay = AppUtil.getScreenDisplay(HotGoodsDetailsActivity.this);
		/** 第二个元素代表屏幕的高 */
		screenheight = screenDisplay[1];
		in = AnimationUtils.loadAnimation(HotGoodsDetailsActivity.this,
				R.anim.push_top_in);
		out = AnimationUtils.loadAnimation(HotGoodsDetailsActivity.this,
				R.anim.push_top_out);

		qianshen = AnimationUtils.loadAnimation(HotGoodsDetailsActivity.this,
				R.anim.alpha_qian_sheng);
		shenqian = AnimationUtils.loadAnimation(HotGoodsDetailsActivity.this,
				R.anim.alpha_sheng_qian);
		// Views must be found before initData and setListen use them; the first product page is
		// requested last, once the listeners are in place.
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
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_choose_one = (TextView) findViewById(R.id.tv_choose_one);
		tv_choose_two = (TextView) findViewById(R.id.tv_choose_two);
		tv_choose_three = (TextView) findViewById(R.id.tv_choose_three);
		tv_choose_four = (TextView) findViewById(R.id.tv_choose_four);
		ll_shaixuan = (LinearLayout) findViewById(R.id.ll_shaixuan);

		v_shaixuan = findViewById(R.id.v_shaixuan);
		lv_shuaixuan = (ListView) findViewById(R.id.lv_shuaixuan);
		tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
		tv_pinpai = (TextView) findViewById(R.id.tv_pinpai);
		tv_jiage = (TextView) findViewById(R.id.tv_jiage);

		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		tv_clear_one = (TextView) findViewById(R.id.tv_clear_one);
		tv_clear_two = (TextView) findViewById(R.id.tv_clear_two);
		tv_clear_three = (TextView) findViewById(R.id.tv_clear_three);
		tv_clear_all = (TextView) findViewById(R.id.tv_clear_all);

	}

	@Override
	public void initData() {
		tv_title.setText(c_name);
		// When the caller passes a sub-category, the chip row starts visible with c_name in the
		// first chip.
		if (c_id2.equals("0")) {
			rl_clear.setVisibility(View.GONE);
		} else {
			rl_clear.setVisibility(View.VISIBLE);
			tv_clear_one.setText(c_name);
			tv_clear_one.setVisibility(View.VISIBLE);
		}
		mHandler = new Handler();

		lv_community_list.setXListViewListener(this);
		// Enables the footer so onLoadMore can fire; onRefresh comes through the same listener.
		lv_community_list.setPullLoadEnable(true);

		// Drawables are loaded once and reused; onClick sets their bounds before each
		// setCompoundDrawables call.
		price_nomal = getResources().getDrawable(
				R.drawable.search_price_nomal);
		price_sheng = getResources()
				.getDrawable(R.drawable.search_price_sheng);
		price_jiang = getResources()
				.getDrawable(R.drawable.search_price_jiang);

		shuaixuan_nomal = getResources().getDrawable(
				R.drawable.search_shuaixuan_nomal);
		shuaixuan_cilck = getResources()
				.getDrawable(R.drawable.search_price_click);

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		tv_choose_one.setOnClickListener(this);
		tv_choose_two.setOnClickListener(this);
		tv_choose_three.setOnClickListener(this);
		tv_choose_four.setOnClickListener(this);

		tv_fenlei.setOnClickListener(this);

		tv_pinpai.setOnClickListener(this);
		tv_jiage.setOnClickListener(this);

		tv_clear_one.setOnClickListener(this);
		tv_clear_two.setOnClickListener(this);
		tv_clear_three.setOnClickListener(this);
		tv_clear_all.setOnClickListener(this);
		// biaoji is still 1 when onCreate calls this, so the row listener is attached here, and
		// setting a new adapter later keeps it.
		if (biaoji % 2 == 1) {
			lv_community_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent = new Intent(getApplicationContext(),
									GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							// 列表带有头部，位置需减一
							bundle.putString("p_id", arrlist_collect
									.get(arg2-1).get("p_id").toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
		}

		// A panel row sets one filter according to type, resets to page 1 and reloads, then closes
		// the panel and shows the chip row. Sub-category and brand picks also reset sort to "0",
		// while a price pick keeps the current sort.
		lv_shuaixuan
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (type == 1) {
							biaoji_dianji_fenlei = (arg2);
							tv_clear_one.setVisibility(View.VISIBLE);
							tv_clear_one.setText(arrlist_erfenlei.get(arg2)
									.get("c_name").toString());
							sort = "0";
							c_id2 = arrlist_erfenlei.get(arg2).get("c_id")
									.toString();
							pageCurrent = 1;
							getShangPing();
						} else if (type == 2) {
							biaoji_dianji_pinpai = (arg2);
							tv_clear_two.setVisibility(View.VISIBLE);
							tv_clear_two.setText(arrlist_pinpai.get(arg2)
									.get("b_name").toString());
							sort = "0";
							b_id = arrlist_pinpai.get(arg2).get("b_id")
									.toString();
							pageCurrent = 1;
							getShangPing();
						} else if (type == 3) {
							biaoji_dianji_jiage = (arg2);
							tv_clear_three.setVisibility(View.VISIBLE);
							// The row index maps to bounds: row 2 sends 100 to 150, and row 5
							// sends 300 to 100000. The chip text repeats the sc_detail label.
							if (arg2 == 0) {
								price_start = "0";
								price_end = "50";
								tv_clear_three.setText("50以内");
							} else if (arg2 == 1) {
								price_start = "50";
								price_end = "100";
								tv_clear_three.setText("50-100");
							} else if (arg2 == 2) {
								price_start = "100";
								price_end = "150";
								tv_clear_three.setText("100-150");
							} else if (arg2 == 3) {
								price_start = "150";
								price_end = "200";
								tv_clear_three.setText("150-200");
							} else if (arg2 == 4) {
								price_start = "200";
								price_end = "300";
								tv_clear_three.setText("200-300");
							} else if (arg2 == 5) {
								price_start = "300";
								price_end = "100000";
								tv_clear_three.setText("300以上");
							}
							pageCurrent = 1;
							getShangPing();

						}
						// Keeps biaoji_shaixuan odd after closing, so the fourth tab reopens the
						// panel on its next tap.
						biaoji_shaixuan++;
						ll_shaixuan.setVisibility(View.GONE);
						v_shaixuan.setVisibility(View.GONE);
						ll_shaixuan.startAnimation(out);
						v_shaixuan.startAnimation(shenqian);
						rl_clear.setVisibility(View.VISIBLE);

					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;

		// The first two tabs work the same way: highlight the tab, set its sort code, reload page
		// 1, close the panel if it is open, and reset the filter and price icons.
		case R.id.tv_choose_one:
			tv_choose_one
					.setTextColor(getResources().getColor(R.color.orange));
			tv_choose_two.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_three.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_four.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			sort = "1";
			pageCurrent = 1;
			getShangPing();
			if (ll_shaixuan.getVisibility() == View.VISIBLE) {
				biaoji_shaixuan++;
				ll_shaixuan.setVisibility(View.GONE);
				v_shaixuan.setVisibility(View.GONE);
				ll_shaixuan.startAnimation(out);
				v_shaixuan.startAnimation(shenqian);
				rl_clear.setVisibility(View.VISIBLE);
			}
			// setCompoundDrawables draws a drawable at its bounds, so they are set to its minimum
			// size first.
			shuaixuan_nomal.setBounds(0, 0,
					shuaixuan_nomal.getMinimumWidth(),
					shuaixuan_nomal.getMinimumHeight());
			tv_choose_four.setCompoundDrawables(null, null, shuaixuan_nomal,
					null);
			price_nomal.setBounds(0, 0, price_nomal.getMinimumWidth(),
					price_nomal.getMinimumHeight());
			tv_choose_three
					.setCompoundDrawables(null, null, price_nomal, null);
			break;
		case R.id.tv_choose_two:
			tv_choose_one.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_two.setTextColor(getResources().getColor(
					R.color.orange));
			tv_choose_three.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_four.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			sort = "2";
			pageCurrent = 1;
			getShangPing();
			if (ll_shaixuan.getVisibility() == View.VISIBLE) {
				biaoji_shaixuan++;
				ll_shaixuan.setVisibility(View.GONE);
				v_shaixuan.setVisibility(View.GONE);
				ll_shaixuan.startAnimation(out);
				v_shaixuan.startAnimation(shenqian);
				rl_clear.setVisibility(View.VISIBLE);
			}
			shuaixuan_nomal.setBounds(0, 0,
					shuaixuan_nomal.getMinimumWidth(),
					shuaixuan_nomal.getMinimumHeight());
			tv_choose_four.setCompoundDrawables(null, null, shuaixuan_nomal,
					null);
			price_nomal.setBounds(0, 0, price_nomal.getMinimumWidth(),
					price_nomal.getMinimumHeight());
			tv_choose_three
					.setCompoundDrawables(null, null, price_nomal, null);
			break;
		case R.id.tv_choose_three:
			// Only this tab touches biaoji_paixu, so coming back to it after another tab continues
			// the alternation.
			biaoji_paixu++;
			if (biaoji_paixu % 2 == 0) {
				price_sheng.setBounds(0, 0, price_sheng.getMinimumWidth(),
						price_sheng.getMinimumHeight());
				tv_choose_three.setCompoundDrawables(null, null, price_sheng,
						null);
				sort = "3";
			} else {
				price_jiang.setBounds(0, 0, price_jiang.getMinimumWidth(),
						price_jiang.getMinimumHeight());
				tv_choose_three.setCompoundDrawables(null, null, price_jiang,
						null);
				sort = "4";
			}
			pageCurrent = 1;
			getShangPing();

			tv_choose_one.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_two.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_three.setTextColor(getResources().getColor(
					R.color.orange));
			tv_choose_four.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			if (ll_shaixuan.getVisibility() == View.VISIBLE) {
				biaoji_shaixuan++;
				ll_shaixuan.setVisibility(View.GONE);
				v_shaixuan.setVisibility(View.GONE);
				ll_shaixuan.startAnimation(out);
				v_shaixuan.startAnimation(shenqian);
				rl_clear.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_choose_four:
			tv_choose_one.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_two.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_three.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_choose_four.setTextColor(getResources().getColor(
					R.color.orange));
			price_nomal.setBounds(0, 0, price_nomal.getMinimumWidth(),
					price_nomal.getMinimumHeight());
			tv_choose_three
					.setCompoundDrawables(null, null, price_nomal, null);
			// The fourth tab always shows the pressed filter icon and resets the price icon,
			// whether the panel opens or closes.
			shuaixuan_cilck.setBounds(0, 0,
					shuaixuan_cilck.getMinimumWidth(),
					shuaixuan_cilck.getMinimumHeight());
			tv_choose_four.setCompoundDrawables(null, null, shuaixuan_cilck,
					null);
			biaoji_shaixuan++;
			// Opening refetches the list for the current type; for type 3 the panel keeps the
			// adapter it last had.
			if (biaoji_shaixuan % 2 == 0) {
				// 根据不同的类型，来获取数据
				if (type == 1) {
					getErfenlei();
				} else if (type == 2) {
					getPinPai();
				}
				rl_clear.setVisibility(View.GONE);
				ll_shaixuan.setVisibility(View.VISIBLE);
				v_shaixuan.setVisibility(View.VISIBLE);
				ll_shaixuan.startAnimation(in);
				v_shaixuan.startAnimation(qianshen);
			} else {
				// On close, the chip row returns only if at least one chip is still showing.
				if(tv_clear_one.getVisibility() == View.GONE&&tv_clear_two.getVisibility() == View.GONE&&tv_clear_three.getVisibility() == View.GONE){
				rl_clear.setVisibility(View.GONE);
				}else{rl_clear.setVisibility(View.VISIBLE);}
				ll_shaixuan.setVisibility(View.GONE);
				v_shaixuan.setVisibility(View.GONE);
				ll_shaixuan.startAnimation(out);
				v_shaixuan.startAnimation(shenqian);
			}
			break;

		case R.id.iv_community_right:
			// biaoji and dou change together on every tap, then the adapter matching the new
			// parity is built over the same arrlist_collect.
			biaoji++;
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {

				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new HotGoodsDetailsAdapter2(
						HotGoodsDetailsActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter2);
				// Applies a pending scroll from an earlier load-more: with postion 30 it selects
				// 15 when dou is true, otherwise 29.
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion / 2);
					} else {
						lv_community_list.setSelection(postion - 1);
					}
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			} else {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei));

				adapter = new HotGoodsDetailsAdapter(HotGoodsDetailsActivity.this,
						arrlist_collect);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion / 2);
					} else {
						lv_community_list.setSelection(postion - 1);
					}
					isdown = false;
				}
				adapter.notifyDataSetChanged();
			}

			break;

		case R.id.tv_fenlei:
			tv_fenlei.setTextColor(getResources().getColor(R.color.orange));
			tv_pinpai.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_jiage.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			type = 1;
			getErfenlei();
			break;

		case R.id.tv_pinpai:
			tv_fenlei.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_pinpai.setTextColor(getResources().getColor(R.color.orange));
			tv_jiage.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			type = 2;
			getPinPai();
			break;

		case R.id.tv_jiage:
			tv_fenlei.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_pinpai.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			tv_jiage.setTextColor(getResources().getColor(R.color.orange));
			type = 3;
			// Adds the six price rows only while the list holds fewer than six, so the first tap
			// fills it and later taps reuse it.
			for (int i = 0; i < 6; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("b_name", sc_detail[i]);
				if (arrlist_jiage.size() < 6) {
					arrlist_jiage.add(map);
				}
			}
			adapter4 = new HotGoodsDetailsPinPaiAdapter(HotGoodsDetailsActivity.this,
					arrlist_jiage, biaoji_dianji_jiage);
			lv_shuaixuan.setAdapter(adapter4);
			adapter4.notifyDataSetChanged();
			break;
		// Each chip clears one filter, reloads page 1 and hides the chip row once the other two
		// chips are gone.
		case R.id.tv_clear_one:
			biaoji_dianji_fenlei = -1;
			tv_clear_one.setVisibility(View.GONE);
			sort = "0";
			c_id2 = "0";
			pageCurrent = 1;
			getShangPing();
			if(tv_clear_two.getVisibility() == View.GONE&&tv_clear_three.getVisibility() == View.GONE){
			rl_clear.setVisibility(View.GONE);}

			break;
		case R.id.tv_clear_two:
			biaoji_dianji_pinpai = -1;
			tv_clear_two.setVisibility(View.GONE);
			b_id = "0";
			pageCurrent = 1;
			getShangPing();
			if(tv_clear_one.getVisibility() == View.GONE&&tv_clear_three.getVisibility() == View.GONE){
			rl_clear.setVisibility(View.GONE);}
			break;
		case R.id.tv_clear_three:
			biaoji_dianji_jiage = -1;
			tv_clear_three.setVisibility(View.GONE);
			price_start = "";
			price_end = "";
			pageCurrent = 1;
			getShangPing();
			if(tv_clear_one.getVisibility() == View.GONE&&tv_clear_two.getVisibility() == View.GONE){
			rl_clear.setVisibility(View.GONE);}

			break;
		// Clears all three selection indexes and chips before the request fields below are reset.
		case R.id.tv_clear_all:
			biaoji_dianji_fenlei = -1;
			biaoji_dianji_pinpai = -1;
			biaoji_dianji_jiage = -1;
			tv_clear_one.setVisibility(View.GONE);
			tv_clear_two.setVisibility(View.GONE);
			tv_clear_three.setVisibility(View.GONE);
			rl_clear.setVisibility(View.GONE);
			// sort, b_id and c_id2 return to their "0" defaults, the price range is emptied, and the list restarts at page 1.
			sort = "0";
			b_id = "0";
			c_id2 = "0";
			price_start = "";
			price_end = "";
			pageCurrent = 1;
			getShangPing();

			break;
		

		default:
			break;
		}
	}

	/** 获取所有的商品数据 */
	private void getShangPing() {
		// ha stops this dialog when the reply message arrives.
		wating.startProgressDialog(HotGoodsDetailsActivity.this);
		// The list on screen is kept aside and the worker fills a new one, so the bound adapter's
		// list is not changed from the worker thread; on failure the old list comes back.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		System.out.println(c_id + "   " + c_id2 + "  " + b_id + "   " + sort
				+ "   " + c_name);
		// The request reads the filter fields when the thread runs, not when getShangPing is
		// called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/ejiale/products/getProductsByCategory",
								new String[] { "c_id", "c_name", "c_id2",
										"sort", "b_id", "pageSize",
										"pageCurrent", "pricestart", "priceend" },
								new String[] { c_id, c_name, c_id2, sort, b_id,
										pageSize + "", pageCurrent + "",
										price_start, price_end });
				// On an empty or missing reply: restore the shown list, undo the page step of a
				// load-more, clear both guards and post 0 for the toast.
				if (res == null || "".equals(res)) {
					arrlist_collect = shown;
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				} else {
					try {
						// The reply's res field holds a JSON string whose Listdates field is the
						// product array; a literal "null" there adds no rows but still ends as
						// message 11.
						JSONObject jo = new JSONObject(res);
						String hotclick = jo.getString("res");
						System.out.println("sdaddas     " + hotclick);
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_id",hotclickmap.get(i).get("p_id"));
								map.put("p_price2",hotclickmap.get(i).get("p_price2"));
								arrlist_collect.add(map);
							}
						}
							// On load-more the new page is appended to a copy of the earlier rows,
							// so 30 kept plus 30 new gives 60. An empty page puts the earlier rows
							// back and shows a toast saying nothing more is available.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// Copying leaves the list held by the current adapter
									// untouched, since onLoadMore pointed arrlist_collect_all at
									// that list.
									arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
									// The index works out to the current size in both branches, so
									// the page goes at the end.
									arrlist_collect_all.addAll(
											arrlist_collect_all.size() - 1 >= 0 ? arrlist_collect_all
													.size() : 0,
											arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													HotGoodsDetailsActivity.this,
													"加载成功", 300)
													.show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													HotGoodsDetailsActivity.this,
													"无更多加载内容", 300)
													.show();
										}
									});
								}
							}
							// Message 11 makes ha rebuild the product adapter from arrlist_collect
							// on the UI thread.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
					} catch (Exception e) {
						// A parse error is handled like an empty reply.
						arrlist_collect = shown;
						if (isAddMore) {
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

			}
		}).start();

	}

	/**
	 * Fetches the sub-categories of c_id. The list is cleared now and refilled by ha on message
	 * 22, which needs a non-empty res and a state of "true".
	 */
	private void getErfenlei() {
		arrlist_erfenlei.clear();
		wating.startProgressDialog(HotGoodsDetailsActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/ejiale/products/getProductCategorys2",
						new String[] { "c_id" }, new String[] { c_id });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches all brands with no parameters; same flow as getErfenlei, but it ends in message 33
	 * and fills arrlist_pinpai.
	 */
	private void getPinPai() {
		arrlist_pinpai.clear();
		wating.startProgressDialog(HotGoodsDetailsActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/ejiale/products/getBrands", new String[] {},
						new String[] {});
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so its messages run there; every
	 * worker result passes through it.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog stops for every message, success or failure.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 33:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String hotclick = jo.getString("res");
					String hotclicks = new JSONObject(hotclick)
							.getString("Listdates");

					if (hotclicks != null && !"null".equals(hotclicks)) {

						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(hotclicks, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("b_id", hotclickmap.get(i).get("b_id"));
							map.put("b_name", hotclickmap.get(i).get("b_name"));
							arrlist_pinpai.add(map);
						}
					}
					// The highlighted index follows whichever type is current when the reply is
					// handled.
					int aa = 0;
					if (type == 1) {
						aa = biaoji_dianji_fenlei;
					} else if (type == 2) {
						aa = biaoji_dianji_pinpai;
					} else if (type == 3) {
						aa = biaoji_dianji_jiage;
					}
					adapter4 = new HotGoodsDetailsPinPaiAdapter(
							HotGoodsDetailsActivity.this, arrlist_pinpai, aa);
					lv_shuaixuan.setAdapter(adapter4);
					adapter4.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Each sub-category row copies eight fields from the reply; the panel listener later
			// reads c_id and c_name.
			case 22:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String hotclick = jo.getString("res");
					String hotclicks = new JSONObject(hotclick)
							.getString("Listdates");
					if (hotclicks != null && !"null".equals(hotclicks)) {

						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(hotclicks, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_pic", hotclickmap.get(i).get("c_pic"));
							map.put("c_sort", hotclickmap.get(i).get("c_sort"));
							map.put("c_ishot", hotclickmap.get(i).get("c_ishot"));
							map.put("c_id", hotclickmap.get(i).get("c_id"));
							map.put("c_date", hotclickmap.get(i).get("c_date"));
							map.put("c_c_id", hotclickmap.get(i).get("c_c_id"));
							map.put("c_isshow",
									hotclickmap.get(i).get("c_isshow"));
							map.put("c_name", hotclickmap.get(i).get("c_name"));
							arrlist_erfenlei.add(map);
						}
					}
					int aa = 0;
					if (type == 1) {
						aa = biaoji_dianji_fenlei;
					} else if (type == 2) {
						aa = biaoji_dianji_pinpai;
					} else if (type == 3) {
						aa = biaoji_dianji_jiage;
					}
					adapter3 = new HotGoodsDetailsErFenleiAdapter(
							HotGoodsDetailsActivity.this, arrlist_erfenlei, aa);
					lv_shuaixuan.setAdapter(adapter3);
					adapter3.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shared failure path for all three requests.
			case 0:
				Toast.makeText(HotGoodsDetailsActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11:

				// Same adapter choice as the header button; isdown, set by onLoadMore, makes the
				// list scroll to the saved position once.
				if ((biaoji % 2) != 0) {
					adapter2 = new HotGoodsDetailsAdapter2(HotGoodsDetailsActivity.this,
							arrlist_collect);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						if (dou) {
							lv_community_list.setSelection(postion / 2);
						} else {
							lv_community_list.setSelection(postion - 1);
						}
						isdown = false;
					}
					adapter2.notifyDataSetChanged();

				} else {
					adapter = new HotGoodsDetailsAdapter(HotGoodsDetailsActivity.this,
							arrlist_collect);
					lv_community_list.setAdapter(adapter);
					if (isdown) {
						if (dou) {
							lv_community_list.setSelection(postion / 2);
						} else {
							lv_community_list.setSelection(postion - 1);
						}
						isdown = false;
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Adapter of CheckedTextView rows labelled with each row's b_name. During the first full pass
	 * every row is drawn unchecked; after that, only the row equal to current is checked and drawn
	 * white, and current starts at 0.
	 */
	public class MainCityAdapt extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater inflater;
		private Context context;
		private int current;

		public MainCityAdapt(Context context,
				ArrayList<HashMap<String, Object>> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {

			return datalist.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.item_main_city, null);

			final CheckedTextView btn_city_name = (CheckedTextView) view
					.findViewById(R.id.btn_city_name);
			if (isFirst) {
				btn_city_name.setChecked(false);
				btn_city_name
						.setText(datalist.get(position).get("b_name")
								.toString());
				btn_city_name.setTextColor(context.getResources().getColor(
						R.color.deep_deep_gray));
				// isFirst belongs to the activity, so once the last row is drawn the first-pass
				// mode ends for every later call.
				if (datalist.size() == position + 1) {
					isFirst = false;
				}
			} else {

				if (current == position) {
					btn_city_name.setChecked(true);
					btn_city_name.setText(datalist.get(position).get("b_name")
							.toString());
					btn_city_name.setTextColor(context.getResources().getColor(
							R.color.white));
				} else {
					btn_city_name.setChecked(false);
					btn_city_name.setText(datalist.get(position).get("b_name")
							.toString());
					btn_city_name.setTextColor(context.getResources().getColor(
							R.color.deep_deep_gray));
				}
			}

			return view;
		}

		/**
		 * The checked row moves only when the rows are drawn again and isFirst is already false.
		 */
		public void setPostion(int position) {
			this.current = position;
		}

	}


	/**
	 * Stops the header and footer indicators and stamps the time as HH:mm:ss. It runs in the same
	 * task that starts a fetch, so the indicators stop while the request is still running.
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
		// A zero delay still runs the task on a later pass of the UI loop, after this callback
		// returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh already in progress is not started twice; page 1 replaces the whole
				// list.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Row count before the latest load-more; ha and the header button turn it into a scroll
	 * target.
	 */
	private int postion;
	/**
	 * Set by onLoadMore and cleared by the first rebind that scrolls to postion.
	 */
	private boolean isdown;

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped while a load-more is running. The page is raised first, and getShangPing
				// lowers it back if the request fails.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// Points at the list on screen, which getShangPing copies and extends; 30 rows
					// here make postion 30.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();

					getShangPing();
				}
				onLoad();
			}
		}, 0);

	}

}
