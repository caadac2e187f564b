/*
 * Builds a home screen list whose first five rows are fixed sections and whose rows from position
 * 5 on each show one entry of the list given to the constructor. On first bind, rows 0 to 4 start
 * background threads that POST to a server, parse the JSON into map lists and send a Message to
 * messageHandler, which fills views held in fields on the main thread. Later binds either post the
 * same message code with no payload or, for the category grid, rebind an adapter directly, so the
 * views are redrawn from the cached lists. The view fields are reassigned on every bind, so
 * handlers and the countdown in mHandler always write to the most recently inflated row of each
 * section. Taps start detail activities with ids in a Bundle, and open the product page when an
 * entry's pronums is "1".
 */
package com.zaldavia.ejiale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.looppic.ImageCycleView;
import com.zaldavia.ejiale.looppic.ImageCycleView.ImageCycleViewListener;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.zaldavia.ejiale.shop.HotGoodsDetailsActivity;
import com.zaldavia.ejiale.shop.LimitTimeActivity;
import com.zaldavia.ejiale.shop.Three_TopActivity;
import com.zaldavia.ejiale.shop.Three_leftActivity;
import com.zaldavia.ejiale.shop.Three_rightActivity;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面adapter(综合)
 * 
 */
public class MainAdapter extends BaseAdapter {

	/**
	 * Taken from the context in the constructor; every getView call inflates a new row with it.
	 */
	private LayoutInflater inflater;
	/**
	 * Used both to get the inflater and to start every activity launched from a tap.
	 */
	private Context context;
	/**
	 * Row 0 views, reassigned each time row 0 is bound; the sale and countdown code writes to
	 * whichever instances were set last.
	 */
	private LinearLayout rl_limit_time;
	private HorizontalListView lv_heng;
	private RelativeLayout rl_three_top, rl_three_left, rl_three_right;
	private ImageView iv_three_one, iv_three_two, iv_three_three,iv_xianshi_pic;
	private TextView tv_three_title_one, tv_three_title_two, tv_three_title_three, tv_three_info_one, tv_three_info_two, tv_three_info_three,tv_content_1_xsqg_text,tv_hour,tv_second ,tv_minute,tv_end,tv_content_1_xsqg_text2;
	/**
	 * True until the first XIANSHI message is handled. While true, every bind of row 0 starts
	 * another sale fetch; after that, binds replay the cached sale values instead.
	 */
	private boolean is_three = true;
	private LinearLayout ll_xianshi;
	/**
	 * Sale phase shared by the countdown and the replay branch: "1" before the start, "2" while
	 * running, "3" after the end, "" until a response has been parsed.
	 */
	private String time_biaoji = "";
	/**
	 * Picture URL and title from the first sale response, kept so that later binds of row 0 can
	 * redraw without fetching.
	 */
	private String xianshi_pic = "",xianshi_title = "";
	/**
	 * One shared loader instance, used for every network image in this adapter except inside the
	 * carousel callbacks, which call getInstance again.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();// 网络图片

	private Wating wating = new Wating();
	private int pageNo;
	/**
	 * Hot category entries. getRemengfenlei clears it before fetching, and the
	 * GET_XMLLIST_REMENFENLEI_GONGGAO branch appends the parsed categories.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_hot = new ArrayList<HashMap<String, Object>>(); // 最热分类集合
	/**
	 * One entry per row from position 5 on. Each entry is read for b_name, b_c_id and the JSON
	 * array strings botdates and topdates.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_foot = new ArrayList<HashMap<String, Object>>(); // 底部集合
	/**
	 * Scratch list shared by all bottom rows. getView rebuilds it for the row being bound, and
	 * each slot tap rebuilds it again from that row's own JSON.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_botdates = new ArrayList<HashMap<String, Object>>(); // 详情集合
	/**
	 * Scratch list for the carousel of the bottom row being bound, rebuilt by each such bind.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_topdates = new ArrayList<HashMap<String, Object>>(); // 广告集合
	/**
	 * Recommended posts. The TUIJIANTIEZI branch replaces its contents only when a freshly fetched
	 * list arrives.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_tuijian_tz = new ArrayList<HashMap<String, Object>>(); // 推荐帖子集合
	/**
	 * Filled directly by the getThree worker thread and never cleared; the three tiles read
	 * entries 0 to 2 in reverse order.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_three = new ArrayList<HashMap<String, Object>>(); // 推荐主题集合
	/**
	 * Filled by the getHeiXiuHei worker thread; only the first seven entries are shown or
	 * tappable.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_hxiuh = new ArrayList<HashMap<String, Object>>(); // 黑秀黑集合
	/**
	 * Carousel entries for row 2, cleared together with arrlist_rmzt before each fetch.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_rmzt_loop = new ArrayList<HashMap<String, Object>>(); // 热门专题广告集合
	/**
	 * Products for row 2; the first three fill the tiles and supply p_id when tapped.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_rmzt = new ArrayList<HashMap<String, Object>>(); // 热门专题集合
	/**
	 * Carousel entries for row 4, parsed from the response's topdates.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_qqfs_loop = new ArrayList<HashMap<String, Object>>(); // 亲亲服饰栏目广告集合
	/**
	 * Tiles for row 4, parsed from botdates; entries 0 to 4 map to two round images and three
	 * boxes.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_qqfs = new ArrayList<HashMap<String, Object>>(); // 亲亲服饰集合
	/**
	 * Defaults for row 4's heading and "more" tap until getQinQUFushi replaces them with the
	 * server's b_name and b_c_id.
	 */
	private String b_name = "情趣服饰",b_c_id="0";

	/**
	 * Rebuilt on every TUIJIANTIEZI message and set on the current lv_heng.
	 */
	MyHengAdapter adapter2;// 推荐帖子adapter
	/**
	 * The grid from the latest bind of row 3; the category handler branch sets an adapter on it.
	 */
	MyGirView gv_heipa_main_class;// 最热 myGridview
	MainGVAdapter adapter;// 最热adapter

	private ImageCycleView iv_loop_view;
	private ImageView iv_big;
	private ImageView iv_second;
	private ImageView iv_third;
	private ImageView iv_forth;
	private ImageView iv_fifth;
	/**
	 * One slot per bottom row: the index plus one of the entry shown in the big slot, or 0 when
	 * that row's botdates failed to parse. Its length is fixed from the list size at construction.
	 */
	private int[] biaoji;

	private RelativeLayout rl_big, rl_second, rl_third, rl_forth, rl_fifth;
	private TextView tv_title, tv_big_title, tv_big_title_info, tv_second_title, tv_second_title_info, tv_third_title, tv_third_title_info, tv_forth_title,
			tv_forth_title_info, tv_fifth_title, tv_fifth_title_info, tv_more;

	private RelativeLayout layout_content_2_hexiuhe_1, layout_content_2_hexiuhe_2, layout_content_2_hexiuhe_3, layout_content_2_hexiuhe_4, layout_content_2_hexiuhe_5,
			layout_content_2_hexiuhe_6, layout_content_2_hexiuhe_7;
	private ImageView iv_content_2_hexiuhe_1, iv_content_2_hexiuhe_2, iv_content_2_hexiuhe_3, iv_content_2_hexiuhe_4, iv_content_2_hexiuhe_5, iv_content_2_hexiuhe_6,
			iv_content_2_hexiuhe_7;// 黑秀黑图片
	private TextView tv_content_2_hexiuhe_1, tv_content_2_hexiuhe_2, tv_content_2_hexiuhe_3, tv_content_2_hexiuhe_4, tv_content_2_hexiuhe_5, tv_content_2_hexiuhe_6,
			tv_content_2_hexiuhe_7, tv_content_2_hexiuhe_1_1, tv_content_2_hexiuhe_2_2, tv_content_2_hexiuhe_3_3, tv_content_2_hexiuhe_4_4, tv_content_2_hexiuhe_5_5,
			tv_content_2_hexiuhe_6_6, tv_content_2_hexiuhe_7_7;

	private ImageCycleView iv_content_3_rmzt_1_loop;// 热门专题广告
	private ImageView iv_content_3_rmzt_1_pic, iv_content_3_rmzt_2_pic, iv_content_3_rmzt_3_pic, iv_content_3_rmzt_2_loop;
	private LinearLayout layout_content_3_rmzt_1, layout_content_3_rmzt_2, layout_content_3_rmzt_3;
	private TextView tv_content_3_rmzt_1_title, tv_content_3_rmzt_2_title, tv_content_3_rmzt_3_title, tv_content_3_rmzt_1_price, tv_content_3_rmzt_2_price,
			tv_content_3_rmzt_3_price;

	private ImageCycleView iv_content_5_qqfs_loop;// 亲亲服饰广告
	private ImageView civ_content_5_qqfs_1, civ_content_5_qqfs_2, iv_content_5_qqfs_1, iv_content_5_qqfs_2, iv_content_5_qqfs_3;
	private TextView ctv_content_5_qqfs_1, ctv_content_5_qqfs_2, tv_content_5_qqfs_1, tv_content_5_qqfs_2, tv_content_5_qqfs_3, tv_content_5_qqfs_1_1,
			tv_content_5_qqfs_2_2, tv_content_5_qqfs_3_3, tv_content_5_qqfs_title, tv_content_5_qqfs_more;
	private RelativeLayout layout_content_5_qqfs_1, layout_content_5_qqfs_2, layout_content_5_qqfs_3;
	/**
	 * Message codes for messageHandler. This value is also passed as the second argument to every
	 * JsonTool.getListByJson call.
	 */
	private static final int GET_XMLLIST_REMENFENLEI_GONGGAO = 11;
	private static final int TUIJIANTIEZI = 22;
	private static final int XIANSHI = 33;
	/**
	 * Sent by every fetch on a missing, empty, unparsable or not-"true" response.
	 */
	private static final int ERROR = 0;
	private static final int GET_THREE = 44;
	private static final int GET_HAIXIUHEI = 55;
	private static final int GET_REMENZHUANTI = 66;
	private static final int GET_QINQINGFUSHI = 77;
	private long timeusedinsec;// 倒计时剩余秒数
	/**
	 * Sale end time in seconds since the epoch, from the server's millisecond value divided by
	 * 1000.
	 */
	private long endtime;
	/**
	 * Sale start time in seconds since the epoch, derived the same way as endtime.
	 */
	private long starttime;

	/**
	 * Keeps a reference to the caller's list, replacing the empty list from the field initialiser,
	 * so the row count follows that list.
	 */
	public MainAdapter(Context context, ArrayList<HashMap<String, Object>> arrlist_collect_foot) {
		this.context = context;
		this.arrlist_collect_foot = arrlist_collect_foot;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sized once here. A bottom row at position p uses index p - 5.
		biaoji = new int[arrlist_collect_foot.size()];
	}

	/**
	 * Five fixed rows plus one per bottom entry. For example, three entries give 8 rows, and
	 * positions 5, 6 and 7 show entries 0, 1 and 2.
	 */
	@Override
	public int getCount() {
		return arrlist_collect_foot.size() + 5;
	}

	/**
	 * No row objects are exposed; taps read the backing lists inside each row's own listeners.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Ignores the recycled view and inflates a fresh layout for every call, so each position
	 * always gets its own layout type and all view fields point at the newest row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (0 == position) {
			// 加载第一个布局
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_1, null);

			rl_limit_time = (LinearLayout) convertView.findViewById(R.id.rl_limit_time);// 限时抢购

			this.lv_heng = (HorizontalListView) convertView.findViewById(R.id.lv_heng);// 推荐帖子
			// An empty list means nothing has been fetched yet. Otherwise a TUIJIANTIEZI message
			// with no payload makes the handler rebind the cached posts to this new lv_heng.
			if (arrlist_tuijian_tz.size() <= 0) {
				getIndexCommTZ();
			} else {
				// Sent through the handler rather than applied here, so the cached posts are set
				// on the view through the same path as fetched ones.
				Message message = Message.obtain();
				message.what = TUIJIANTIEZI;
				messageHandler.sendMessage(message);
			}
			/* 限时抢购内控件 */
			this.iv_xianshi_pic = (ImageView) convertView.findViewById(R.id.iv_xianshi_pic);
			this.tv_content_1_xsqg_text  = (TextView) convertView.findViewById(R.id.tv_content_1_xsqg_text);
			this.tv_hour= (TextView) convertView.findViewById(R.id.tv_hour);
			this.tv_second= (TextView) convertView.findViewById(R.id.tv_second);
			this.tv_minute= (TextView) convertView.findViewById(R.id.tv_minute);
			this.tv_end= (TextView) convertView.findViewById(R.id.tv_end);
			this.ll_xianshi= (LinearLayout) convertView.findViewById(R.id.ll_xianshi);
			this.tv_content_1_xsqg_text2= (TextView) convertView.findViewById(R.id.tv_content_1_xsqg_text2);
			// First bind fetches the sale. After the first response has been handled, an XIANSHI
			// message without payload takes the replay branch, which only redraws the cached
			// title, picture and phase labels.
			if(is_three){
				getXianshi();			
				}else{
				Message message = Message.obtain();
				message.what = XIANSHI;
				messageHandler.sendMessage(message);
				}
	

			// The whole sale block opens the limited-time screen, whatever the current phase.
			rl_limit_time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, LimitTimeActivity.class);
					context.startActivity(intent);
				}
			});
			// arg2 is the tapped index in the horizontal list, which is backed by
			// arrlist_tuijian_tz.
			lv_heng.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(context, TieziMainActivity.class);
					Bundle bundle = new Bundle();
					// Appending "" turns a missing id into the text "null" rather than throwing.
					bundle.putString("t_id", arrlist_tuijian_tz.get(arg2).get("t_id") + "");
					bundle.putString("q_title", "-1");// 证明是推荐帖子
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			/* 三个 */
			this.rl_three_top = (RelativeLayout) convertView.findViewById(R.id.rl_three_top);// 上面
			this.rl_three_left = (RelativeLayout) convertView.findViewById(R.id.rl_three_left);// 左下面
			this.rl_three_right = (RelativeLayout) convertView.findViewById(R.id.rl_three_right);// 右下面
			this.iv_three_one = (ImageView) convertView.findViewById(R.id.iv_three_one);
			this.iv_three_two = (ImageView) convertView.findViewById(R.id.iv_three_two);
			this.iv_three_three = (ImageView) convertView.findViewById(R.id.iv_three_three);
			this.tv_three_title_one = (TextView) convertView.findViewById(R.id.tv_three_title_one);
			this.tv_three_title_two = (TextView) convertView.findViewById(R.id.tv_three_title_two);
			this.tv_three_title_three = (TextView) convertView.findViewById(R.id.tv_three_title_three);
			this.tv_three_info_one = (TextView) convertView.findViewById(R.id.tv_three_info_one);
			this.tv_three_info_two = (TextView) convertView.findViewById(R.id.tv_three_info_two);
			this.tv_three_info_three = (TextView) convertView.findViewById(R.id.tv_three_info_three);
			// The tiles are filled by GET_THREE either after the fetch or, on rebind, from the
			// cached list.
			if (this.arrlist_three.size() <= 0) {
				getThree();
			} else {
				Message message = Message.obtain();
				message.what = GET_THREE;
				messageHandler.sendMessage(message);
			}

			// The top tile shows entry 2, matching the GET_THREE branch, which draws entry 2 into
			// iv_three_one; its tap opens Three_leftActivity with that entry's t_name.
			this.rl_three_top.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps before three entries have loaded do nothing.
					if (arrlist_three.size() > 2) {
						Intent intent = new Intent(context, Three_leftActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_name", arrlist_three.get(2).get("t_name") + "");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// The lower-left tile shows entry 1 and opens Three_TopActivity with its t_name; taps
			// are ignored until two entries exist.
			this.rl_three_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (arrlist_three.size() > 1) {
						Intent intent = new Intent(context, Three_TopActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_name", arrlist_three.get(1).get("t_name") + "");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// The lower-right tile shows entry 0 and opens Three_rightActivity; any loaded entry
			// enables it.
			this.rl_three_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (arrlist_three.size() > 0) {
						Intent intent = new Intent(context, Three_rightActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_name", arrlist_three.get(0).get("t_name") + "");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});

		} else if (1 == position) {
			// 加载第二个布局
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_2, null);

			this.layout_content_2_hexiuhe_1 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_1);
			this.layout_content_2_hexiuhe_2 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_2);
			this.layout_content_2_hexiuhe_3 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_3);
			this.layout_content_2_hexiuhe_4 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_4);
			this.layout_content_2_hexiuhe_5 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_5);
			this.layout_content_2_hexiuhe_6 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_6);
			this.layout_content_2_hexiuhe_7 = (RelativeLayout) convertView.findViewById(R.id.layout_content_2_hexiuhe_7);

			iv_content_2_hexiuhe_1 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_1);
			iv_content_2_hexiuhe_2 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_2);
			iv_content_2_hexiuhe_3 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_3);
			iv_content_2_hexiuhe_4 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_4);
			iv_content_2_hexiuhe_5 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_5);
			iv_content_2_hexiuhe_6 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_6);
			iv_content_2_hexiuhe_7 = (ImageView) convertView.findViewById(R.id.iv_content_2_hexiuhe_7);

			tv_content_2_hexiuhe_1 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_1);
			tv_content_2_hexiuhe_2 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_2);
			tv_content_2_hexiuhe_3 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_3);
			tv_content_2_hexiuhe_4 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_4);
			tv_content_2_hexiuhe_5 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_5);
			tv_content_2_hexiuhe_6 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_6);
			tv_content_2_hexiuhe_7 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_7);

			tv_content_2_hexiuhe_1_1 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_1_1);
			tv_content_2_hexiuhe_2_2 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_2_2);
			tv_content_2_hexiuhe_3_3 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_3_3);
			tv_content_2_hexiuhe_4_4 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_4_4);
			tv_content_2_hexiuhe_5_5 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_5_5);
			tv_content_2_hexiuhe_6_6 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_6_6);
			tv_content_2_hexiuhe_7_7 = (TextView) convertView.findViewById(R.id.tv_content_2_hexiuhe_7_7);
			// Seven tiles are filled by GET_HAIXIUHEI from the fetch or, on rebind, from the
			// cached list.
			if (this.arrlist_hxiuh.size() <= 0) {
				getHeiXiuHei();
			} else {
				Message message = Message.obtain();
				message.what = GET_HAIXIUHEI;
				messageHandler.sendMessage(message);
			}
			// Tile n uses entry n - 1. When pronums is "1", the tap opens the product page with
			// i_p_ids; otherwise it opens ClickHxhListActivity with i_id and i_title.
			layout_content_2_hexiuhe_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The size check makes a tap on a tile without data do nothing.
					if (arrlist_hxiuh.size() > 0 && arrlist_hxiuh.get(0) != null) {
						// Appending "" turns a null pronums into "null", which falls through to
						// the list screen.
						String pronums = arrlist_hxiuh.get(0).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(0).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(0).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(0).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Second tile, entry 1; same branching as the first tile.
			layout_content_2_hexiuhe_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 1 && arrlist_hxiuh.get(1) != null) {
						String pronums = arrlist_hxiuh.get(1).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(1).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(1).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(1).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Third tile, entry 2.
			layout_content_2_hexiuhe_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 2 && arrlist_hxiuh.get(2) != null) {
						String pronums = arrlist_hxiuh.get(2).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(2).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(2).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(2).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Fourth tile, entry 3.
			layout_content_2_hexiuhe_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 3 && arrlist_hxiuh.get(3) != null) {
						String pronums = arrlist_hxiuh.get(3).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(3).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(3).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(3).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Fifth tile, entry 4.
			layout_content_2_hexiuhe_5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 4 && arrlist_hxiuh.get(4) != null) {
						String pronums = arrlist_hxiuh.get(4).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(4).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(4).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(4).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Sixth tile, entry 5.
			layout_content_2_hexiuhe_6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 5 && arrlist_hxiuh.get(5) != null) {
						String pronums = arrlist_hxiuh.get(5).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(5).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(5).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(5).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Seventh tile, entry 6; any entries past the seventh are never reachable from this
			// row.
			layout_content_2_hexiuhe_7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_hxiuh.size() > 6 && arrlist_hxiuh.get(6) != null) {
						String pronums = arrlist_hxiuh.get(6).get("pronums") + "";
						if ("1".equals(pronums)) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_hxiuh.get(6).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickHxhListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_hxiuh.get(6).get("i_id").toString());
							bundle.putString("title", arrlist_hxiuh.get(6).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});

		} else if (2 == position) {
			// 加载第三个布局
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_3, null);

			// The carousel is filled by GET_REMENZHUANTI, whose callback opens either a product or
			// ClickRmztListActivity.
			this.iv_content_3_rmzt_1_loop = (ImageCycleView) convertView.findViewById(R.id.iv_content_3_rmzt_1_loop);// 热门专题广告
			// Found here but not written anywhere else in this adapter.
			this.iv_content_3_rmzt_2_loop = (ImageView) convertView.findViewById(R.id.iv_content_3_rmzt_2_loop);

			this.layout_content_3_rmzt_1 = (LinearLayout) convertView.findViewById(R.id.layout_content_3_rmzt_1);
			this.layout_content_3_rmzt_2 = (LinearLayout) convertView.findViewById(R.id.layout_content_3_rmzt_2);
			this.layout_content_3_rmzt_3 = (LinearLayout) convertView.findViewById(R.id.layout_content_3_rmzt_3);

			this.tv_content_3_rmzt_1_title = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_1_title);
			this.tv_content_3_rmzt_2_title = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_2_title);
			this.tv_content_3_rmzt_3_title = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_3_title);

			this.tv_content_3_rmzt_1_price = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_1_price);
			this.tv_content_3_rmzt_2_price = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_2_price);
			this.tv_content_3_rmzt_3_price = (TextView) convertView.findViewById(R.id.tv_content_3_rmzt_3_price);
			this.iv_content_3_rmzt_1_pic = (ImageView) convertView.findViewById(R.id.iv_content_3_rmzt_1_pic);
			this.iv_content_3_rmzt_2_pic = (ImageView) convertView.findViewById(R.id.iv_content_3_rmzt_2_pic);
			this.iv_content_3_rmzt_3_pic = (ImageView) convertView.findViewById(R.id.iv_content_3_rmzt_3_pic);
			// Replay needs both lists. If either is empty, getReiMenZhuanTi clears both and
			// fetches them again.
			if (arrlist_rmzt_loop.size() > 0 && arrlist_rmzt.size() > 0) {
				Message message = Message.obtain();
				message.what = GET_REMENZHUANTI;
				messageHandler.sendMessage(message);
			} else {
				getReiMenZhuanTi();
			}

			// Tiles 1 to 3 open the product page for entries 0 to 2 of arrlist_rmzt using p_id,
			// and do nothing until that entry exists.
			layout_content_3_rmzt_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (arrlist_rmzt.size() > 0 && arrlist_rmzt.get(0) != null) {
						Intent intent = new Intent(context, GoodsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("p_id", arrlist_rmzt.get(0).get("p_id").toString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// Second product tile, entry 1.
			layout_content_3_rmzt_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_rmzt.size() > 1 && arrlist_rmzt.get(1) != null) {
						Intent intent = new Intent(context, GoodsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("p_id", arrlist_rmzt.get(1).get("p_id").toString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// Third product tile, entry 2.
			layout_content_3_rmzt_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_rmzt.size() > 2 && arrlist_rmzt.get(2) != null) {
						Intent intent = new Intent(context, GoodsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("p_id", arrlist_rmzt.get(2).get("p_id").toString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		} else if (3 == position) {
			// 加载第四个布局
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_4, null);

			/* 最热分类 */
			this.gv_heipa_main_class = (MyGirView) convertView.findViewById(R.id.gv_heipa_main_class);
			// When categories are cached, the adapter is rebuilt here directly rather than through
			// a message; otherwise the fetch's handler branch builds it.
			if (arrlist_hot.size() == 0) {
				getRemengfenlei();
			} else {
				adapter = new MainGVAdapter(context, arrlist_hot);
				gv_heipa_main_class.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			// arg2 indexes arrlist_hot. The extras map c_c_id to "c_id" and the entry's own c_id
			// to "c_id2".
			gv_heipa_main_class.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(context, HotGoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_id", arrlist_hot.get(arg2).get("c_c_id").toString());
					bundle.putString("c_id2", arrlist_hot.get(arg2).get("c_id").toString());
					bundle.putString("c_name", arrlist_hot.get(arg2).get("c_name").toString());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

		} else if (4 == position) {
			// 加载第五个布局
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_5, null);
			// Filled by GET_QINQINGFUSHI together with the heading and five tiles.
			this.iv_content_5_qqfs_loop = (ImageCycleView) convertView.findViewById(R.id.iv_content_5_qqfs_loop);

			this.civ_content_5_qqfs_1 = (ImageView) convertView.findViewById(R.id.civ_content_5_qqfs_1);
			this.civ_content_5_qqfs_2 = (ImageView) convertView.findViewById(R.id.civ_content_5_qqfs_2);
			this.ctv_content_5_qqfs_1 = (TextView) convertView.findViewById(R.id.ctv_content_5_qqfs_1);
			this.ctv_content_5_qqfs_2 = (TextView) convertView.findViewById(R.id.ctv_content_5_qqfs_2);
			this.iv_content_5_qqfs_1 = (ImageView) convertView.findViewById(R.id.iv_content_5_qqfs_1);
			this.iv_content_5_qqfs_2 = (ImageView) convertView.findViewById(R.id.iv_content_5_qqfs_2);
			this.iv_content_5_qqfs_3 = (ImageView) convertView.findViewById(R.id.iv_content_5_qqfs_3);
			this.tv_content_5_qqfs_1 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_1);
			this.tv_content_5_qqfs_2 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_2);
			this.tv_content_5_qqfs_3 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_3);
			this.tv_content_5_qqfs_1_1 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_1_1);
			this.tv_content_5_qqfs_2_2 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_2_2);
			this.tv_content_5_qqfs_3_3 = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_3_3);
			this.tv_content_5_qqfs_title = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_title);
			this.tv_content_5_qqfs_more = (TextView) convertView.findViewById(R.id.tv_content_5_qqfs_more);

			this.layout_content_5_qqfs_1 = (RelativeLayout) convertView.findViewById(R.id.layout_content_5_qqfs_1);
			this.layout_content_5_qqfs_2 = (RelativeLayout) convertView.findViewById(R.id.layout_content_5_qqfs_2);
			this.layout_content_5_qqfs_3 = (RelativeLayout) convertView.findViewById(R.id.layout_content_5_qqfs_3);
			// Both lists must be non-empty to replay. Otherwise getQinQUFushi fetches again, and
			// because it does not clear either list, new entries are appended after any existing
			// ones.
			if (arrlist_qqfs.size() > 0 && arrlist_qqfs_loop.size() > 0) {
				Message message = Message.obtain();
				message.what = GET_QINQINGFUSHI;
				messageHandler.sendMessage(message);
			} else {
				getQinQUFushi();
			}
			// Uses the server's b_c_id and b_name once loaded, or the field defaults before that,
			// with an empty secondary id.
			tv_content_5_qqfs_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HotGoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_id", b_c_id);
					bundle.putString("c_id2", "");
					bundle.putString("c_name", b_name);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			// Round image 1 uses entry 0. pronums "1" opens the product page, and any other value
			// opens ClickDetailsActivity with i_id and i_title. A null pronums makes the tap do
			// nothing.
			civ_content_5_qqfs_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_qqfs.size() > 0 && arrlist_qqfs.get(0).get("pronums") != null) {
						if (arrlist_qqfs.get(0).get("pronums").toString().equals("1")) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_qqfs.get(0).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_qqfs.get(0).get("i_id").toString());
							bundle.putString("title", arrlist_qqfs.get(0).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			// Round image 2 uses entry 1.
			civ_content_5_qqfs_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_qqfs.size() > 1 && arrlist_qqfs.get(1).get("pronums") != null) {
						if (arrlist_qqfs.get(1).get("pronums").toString().equals("1")) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_qqfs.get(1).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_qqfs.get(1).get("i_id").toString());
							bundle.putString("title", arrlist_qqfs.get(1).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				}
			});
			// Box 1 uses entry 2; the three boxes follow the two round images in the list.
			layout_content_5_qqfs_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_qqfs.size() > 2 && arrlist_qqfs.get(2).get("pronums") != null) {
						if (arrlist_qqfs.get(2).get("pronums").toString().equals("1")) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_qqfs.get(2).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_qqfs.get(2).get("i_id").toString());
							bundle.putString("title", arrlist_qqfs.get(2).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				}
			});
			// Box 2 uses entry 3.
			layout_content_5_qqfs_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_qqfs.size() > 3 && arrlist_qqfs.get(3).get("pronums") != null) {
						if (arrlist_qqfs.get(3).get("pronums").toString().equals("1")) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_qqfs.get(3).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_qqfs.get(3).get("i_id").toString());
							bundle.putString("title", arrlist_qqfs.get(3).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				}
			});
			// Box 3 uses entry 4.
			layout_content_5_qqfs_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrlist_qqfs.size() > 4 && arrlist_qqfs.get(4).get("pronums") != null) {
						if (arrlist_qqfs.get(4).get("pronums").toString().equals("1")) {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id", arrlist_qqfs.get(4).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ClickDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("i_id", arrlist_qqfs.get(4).get("i_id").toString());
							bundle.putString("title", arrlist_qqfs.get(4).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				}
			});

		} else if (position >= 5) {

			// 第五项之后按底部集合逐项显示各栏目
			convertView = inflater.inflate(R.layout.layout_heipa_mainactivity_content_6, null);

			// 顶部广告循环轮播
			this.iv_loop_view = (ImageCycleView) convertView.findViewById(R.id.iv_loop_view);
			// The five slots of this row; which entry each slot shows depends on which entry has
			// i_big set to "1".
			this.rl_big = (RelativeLayout) convertView.findViewById(R.id.rl_big);
			this.rl_second = (RelativeLayout) convertView.findViewById(R.id.rl_second);
			this.rl_third = (RelativeLayout) convertView.findViewById(R.id.rl_third);
			this.rl_forth = (RelativeLayout) convertView.findViewById(R.id.rl_forth);
			this.rl_fifth = (RelativeLayout) convertView.findViewById(R.id.rl_fifth);
			this.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			this.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			this.iv_big = (ImageView) convertView.findViewById(R.id.iv_big);
			this.tv_big_title = (TextView) convertView.findViewById(R.id.tv_big_title);
			this.tv_big_title_info = (TextView) convertView.findViewById(R.id.tv_big_title_info);

			this.iv_second = (ImageView) convertView.findViewById(R.id.iv_second);
			this.tv_second_title = (TextView) convertView.findViewById(R.id.tv_second_title);
			this.tv_second_title_info = (TextView) convertView.findViewById(R.id.tv_second_title_info);

			this.iv_third = (ImageView) convertView.findViewById(R.id.iv_third);
			this.tv_third_title = (TextView) convertView.findViewById(R.id.tv_third_title);
			this.tv_third_title_info = (TextView) convertView.findViewById(R.id.tv_third_title_info);

			this.iv_forth = (ImageView) convertView.findViewById(R.id.iv_forth);
			this.tv_forth_title = (TextView) convertView.findViewById(R.id.tv_forth_title);
			this.tv_forth_title_info = (TextView) convertView.findViewById(R.id.tv_forth_title_info);

			this.iv_fifth = (ImageView) convertView.findViewById(R.id.iv_fifth);
			this.tv_fifth_title = (TextView) convertView.findViewById(R.id.tv_fifth_title);
			this.tv_fifth_title_info = (TextView) convertView.findViewById(R.id.tv_fifth_title_info);
			// Entry index is position - 5; the same offset is used by every listener in this
			// branch, captured through the final position.
			tv_title.setText(arrlist_collect_foot.get(position - 5).get("b_name") + "");
			// Set to true and never changed, so each big-slot test depends only on i_big.
			boolean res = true;
			/*
			 * 底部大图及其余四项
			 */
			arrlist_botdates.clear();
			// Any JSONException from parsing, or an index error from fewer than five entries,
			// lands in the outer catch, which marks the row with biaoji 0.
			try {
				// Each element must carry all eight keys; getString throws on a missing key,
				// ending the parse for the whole row.
				JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
				for (int i = 0; i < ja.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("i_title", ja.getJSONObject(i).getString("i_title"));
					map.put("i_id", ja.getJSONObject(i).getString("i_id"));
					map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
					map.put("pronums", ja.getJSONObject(i).getString("pronums"));
					map.put("i_big", ja.getJSONObject(i).getString("i_big"));
					map.put("i_type", ja.getJSONObject(i).getString("i_type"));
					map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
					map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
					arrlist_botdates.add(map);
				}
				// The first of entries 0 to 4 whose i_big is "1" takes the big slot, and the other
				// four fill the second to fifth slots in their original order. biaoji records the
				// winner as index + 1. Example: with entry 2 marked, biaoji is 3 and the slots
				// show entry 2 big, then 0, 1, 3, 4. Entries 0 to 4 are read directly; with fewer
				// than five the outer catch leaves the rest unbound and the row's slots take no taps.
				if (arrlist_botdates.get(0).get("i_big").toString().equals("1") && res) {
					// Entry 0 is big, and entries 1 to 4 keep their own order in the second to
					// fifth slots.
					biaoji[position - 5] = 1;
					imageLoader.displayImage(arrlist_botdates.get(0).get("i_pic") + "", iv_big);
					tv_big_title.setText(arrlist_botdates.get(0).get("i_title") + "");
					// Empty text hides the view. Visibility is never restored, but each bind
					// inflates new views, so this only affects the current row.
					if ("".equals(arrlist_botdates.get(0).get("i_title") + "")) {
						tv_big_title.setVisibility(View.GONE);
					}
					tv_big_title_info.setText(arrlist_botdates.get(0).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title_info") + "")) {
						tv_big_title_info.setVisibility(View.GONE);
					}
					// Second slot shows entry 1 in this case.
					imageLoader.displayImage(arrlist_botdates.get(1).get("i_pic") + "", iv_second);
					tv_second_title.setText(arrlist_botdates.get(1).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title") + "")) {
						tv_second_title.setVisibility(View.GONE);
					}
					tv_second_title_info.setText(arrlist_botdates.get(1).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title_info") + "")) {
						tv_second_title_info.setVisibility(View.GONE);
					}

					// Third slot shows entry 2.
					imageLoader.displayImage(arrlist_botdates.get(2).get("i_pic") + "", iv_third);
					tv_third_title.setText(arrlist_botdates.get(2).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title") + "")) {
						tv_third_title.setVisibility(View.GONE);
					}
					tv_third_title_info.setText(arrlist_botdates.get(2).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title_info") + "")) {
						tv_third_title_info.setVisibility(View.GONE);
					}

					// Fourth slot shows entry 3.
					imageLoader.displayImage(arrlist_botdates.get(3).get("i_pic") + "", iv_forth);
					tv_forth_title.setText(arrlist_botdates.get(3).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title") + "")) {
						tv_forth_title.setVisibility(View.GONE);
					}
					tv_forth_title_info.setText(arrlist_botdates.get(3).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title_info") + "")) {
						tv_forth_title_info.setVisibility(View.GONE);
					}

					// Fifth slot shows entry 4.
					imageLoader.displayImage(arrlist_botdates.get(4).get("i_pic") + "", iv_fifth);
					tv_fifth_title.setText(arrlist_botdates.get(4).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title") + "")) {
						tv_fifth_title.setVisibility(View.GONE);
					}
					tv_fifth_title_info.setText(arrlist_botdates.get(4).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title_info") + "")) {
						tv_fifth_title_info.setVisibility(View.GONE);
					}

				} else if (arrlist_botdates.get(1).get("i_big").toString().equals("1") && res) {
					// Entry 1 is big, so entry 0 moves into the second slot and entries 2 to 4
					// stay in place.
					biaoji[position - 5] = 2;
					imageLoader.displayImage(arrlist_botdates.get(1).get("i_pic") + "", iv_big);
					tv_big_title.setText(arrlist_botdates.get(1).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title") + "")) {
						tv_big_title.setVisibility(View.GONE);
					}
					tv_big_title_info.setText(arrlist_botdates.get(1).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title_info") + "")) {
						tv_big_title_info.setVisibility(View.GONE);
					}

					// Second slot takes entry 0, the one skipped by the big slot.
					imageLoader.displayImage(arrlist_botdates.get(0).get("i_pic") + "", iv_second);
					tv_second_title.setText(arrlist_botdates.get(0).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title") + "")) {
						tv_second_title.setVisibility(View.GONE);
					}
					tv_second_title_info.setText(arrlist_botdates.get(0).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title_info") + "")) {
						tv_second_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(2).get("i_pic") + "", iv_third);
					tv_third_title.setText(arrlist_botdates.get(2).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title") + "")) {
						tv_third_title.setVisibility(View.GONE);
					}
					tv_third_title_info.setText(arrlist_botdates.get(2).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title_info") + "")) {
						tv_third_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(3).get("i_pic") + "", iv_forth);
					tv_forth_title.setText(arrlist_botdates.get(3).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title") + "")) {
						tv_forth_title.setVisibility(View.GONE);
					}
					tv_forth_title_info.setText(arrlist_botdates.get(3).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title_info") + "")) {
						tv_forth_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(4).get("i_pic") + "", iv_fifth);
					tv_fifth_title.setText(arrlist_botdates.get(4).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title") + "")) {
						tv_fifth_title.setVisibility(View.GONE);
					}
					tv_fifth_title_info.setText(arrlist_botdates.get(4).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title_info") + "")) {
						tv_fifth_title_info.setVisibility(View.GONE);
					}
				} else if (arrlist_botdates.get(2).get("i_big").toString().equals("1") && res) {
					// Entry 2 is big; the small slots show 0, 1, 3, 4.
					biaoji[position - 5] = 3;
					imageLoader.displayImage(arrlist_botdates.get(2).get("i_pic") + "", iv_big);
					tv_big_title.setText(arrlist_botdates.get(2).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title") + "")) {
						tv_big_title.setVisibility(View.GONE);
					}
					tv_big_title_info.setText(arrlist_botdates.get(2).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title_info") + "")) {
						tv_big_title_info.setVisibility(View.GONE);
					}

					// Entries 0 and 1 shift into the second and third slots.
					imageLoader.displayImage(arrlist_botdates.get(0).get("i_pic") + "", iv_second);
					tv_second_title.setText(arrlist_botdates.get(0).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title") + "")) {
						tv_second_title.setVisibility(View.GONE);
					}
					tv_second_title_info.setText(arrlist_botdates.get(0).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title_info") + "")) {
						tv_second_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(1).get("i_pic") + "", iv_third);
					tv_third_title.setText(arrlist_botdates.get(1).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title") + "")) {
						tv_third_title.setVisibility(View.GONE);
					}
					tv_third_title_info.setText(arrlist_botdates.get(1).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title_info") + "")) {
						tv_third_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(3).get("i_pic") + "", iv_forth);
					tv_forth_title.setText(arrlist_botdates.get(3).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title") + "")) {
						tv_forth_title.setVisibility(View.GONE);
					}
					tv_forth_title_info.setText(arrlist_botdates.get(3).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title_info") + "")) {
						tv_forth_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(4).get("i_pic") + "", iv_fifth);
					tv_fifth_title.setText(arrlist_botdates.get(4).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title") + "")) {
						tv_fifth_title.setVisibility(View.GONE);
					}
					tv_fifth_title_info.setText(arrlist_botdates.get(4).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title_info") + "")) {
						tv_fifth_title_info.setVisibility(View.GONE);
					}
				} else if (arrlist_botdates.get(3).get("i_big").toString().equals("1") && res) {
					// Entry 3 is big; the small slots show 0, 1, 2, 4.
					biaoji[position - 5] = 4;
					imageLoader.displayImage(arrlist_botdates.get(3).get("i_pic") + "", iv_big);
					tv_big_title.setText(arrlist_botdates.get(3).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title") + "")) {
						tv_big_title.setVisibility(View.GONE);
					}
					tv_big_title_info.setText(arrlist_botdates.get(3).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title_info") + "")) {
						tv_big_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(0).get("i_pic") + "", iv_second);
					tv_second_title.setText(arrlist_botdates.get(0).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title") + "")) {
						tv_second_title.setVisibility(View.GONE);
					}
					tv_second_title_info.setText(arrlist_botdates.get(0).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title_info") + "")) {
						tv_second_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(1).get("i_pic") + "", iv_third);
					tv_third_title.setText(arrlist_botdates.get(1).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title") + "")) {
						tv_third_title.setVisibility(View.GONE);
					}
					tv_third_title_info.setText(arrlist_botdates.get(1).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title_info") + "")) {
						tv_third_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(2).get("i_pic") + "", iv_forth);
					tv_forth_title.setText(arrlist_botdates.get(2).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title") + "")) {
						tv_forth_title.setVisibility(View.GONE);
					}
					tv_forth_title_info.setText(arrlist_botdates.get(2).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title_info") + "")) {
						tv_forth_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(4).get("i_pic") + "", iv_fifth);
					tv_fifth_title.setText(arrlist_botdates.get(4).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title") + "")) {
						tv_fifth_title.setVisibility(View.GONE);
					}
					tv_fifth_title_info.setText(arrlist_botdates.get(4).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title_info") + "")) {
						tv_fifth_title_info.setVisibility(View.GONE);
					}
				} else if (arrlist_botdates.get(4).get("i_big").toString().equals("1") && res) {
					// Entry 4 is big; the small slots show 0 to 3 in order. If none of the five
					// has i_big "1", no branch runs, no slot is filled and biaoji keeps its
					// previous value.
					biaoji[position - 5] = 5;
					imageLoader.displayImage(arrlist_botdates.get(4).get("i_pic") + "", iv_big);
					tv_big_title.setText(arrlist_botdates.get(4).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title") + "")) {
						tv_big_title.setVisibility(View.GONE);
					}
					tv_big_title_info.setText(arrlist_botdates.get(4).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(4).get("i_title_info") + "")) {
						tv_big_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(0).get("i_pic") + "", iv_second);
					tv_second_title.setText(arrlist_botdates.get(0).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title") + "")) {
						tv_second_title.setVisibility(View.GONE);
					}
					tv_second_title_info.setText(arrlist_botdates.get(0).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(0).get("i_title_info") + "")) {
						tv_second_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(1).get("i_pic") + "", iv_third);
					tv_third_title.setText(arrlist_botdates.get(1).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title") + "")) {
						tv_third_title.setVisibility(View.GONE);
					}
					tv_third_title_info.setText(arrlist_botdates.get(1).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(1).get("i_title_info") + "")) {
						tv_third_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(2).get("i_pic") + "", iv_forth);
					tv_forth_title.setText(arrlist_botdates.get(2).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title") + "")) {
						tv_forth_title.setVisibility(View.GONE);
					}
					tv_forth_title_info.setText(arrlist_botdates.get(2).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(2).get("i_title_info") + "")) {
						tv_forth_title_info.setVisibility(View.GONE);
					}

					imageLoader.displayImage(arrlist_botdates.get(3).get("i_pic") + "", iv_fifth);
					tv_fifth_title.setText(arrlist_botdates.get(3).get("i_title") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title") + "")) {
						tv_fifth_title.setVisibility(View.GONE);
					}
					tv_fifth_title_info.setText(arrlist_botdates.get(3).get("i_title_info") + "");
					if ("".equals(arrlist_botdates.get(3).get("i_title_info") + "")) {
						tv_fifth_title_info.setVisibility(View.GONE);
					}
				}
				// Carousel parsing has its own catch, which discards any failure, so a bad
				// topdates leaves the carousel unset without disturbing the slots already drawn.
				try {
					arrlist_topdates.clear();
					JSONArray ja1 = new JSONArray(arrlist_collect_foot.get(position - 5).get("topdates") + "");
					for (int j = 0; j < ja1.length(); j++) {
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("i_id", ja1.getJSONObject(j).getString("i_id"));
						map1.put("i_title", ja1.getJSONObject(j).getString("i_title"));
						map1.put("i_p_ids", ja1.getJSONObject(j).getString("i_p_ids"));
						map1.put("pronums", ja1.getJSONObject(j).getString("pronums"));
						map1.put("i_big", ja1.getJSONObject(j).getString("i_big"));
						map1.put("i_type", ja1.getJSONObject(j).getString("i_type"));
						map1.put("i_pic", ja1.getJSONObject(j).getString("i_pic"));
						map1.put("i_title_info", ja1.getJSONObject(j).getString("i_title_info"));
						arrlist_topdates.add(map1);
					}
					// The carousel takes only the picture URLs, in the same order as the entries,
					// so a click index maps back to that entry.
					ArrayList<String> img = new ArrayList<String>();
					for (int i = 0; i < arrlist_topdates.size(); i++) {
						img.add(arrlist_topdates.get(i).get("i_pic") + "");
					}
					// The listener captures position, not the shared list, so a tap still reaches
					// this row's data after other rows rebuild arrlist_topdates.
					iv_loop_view.setImageResources(img, new ImageCycleViewListener() {
						@Override
						public void onImageClick(int index, View imageView) {
							try {
								Intent intent;
								Bundle bundle;
								ArrayList<HashMap<String, Object>> arrlist_aa = new ArrayList<HashMap<String, Object>>();
								// The topdates JSON is parsed again on each tap into a local list,
								// so the index refers to this row's own entries.
								JSONArray ja1 = new JSONArray(arrlist_collect_foot.get(position - 5).get("topdates") + "");
								for (int j = 0; j < ja1.length(); j++) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("i_id", ja1.getJSONObject(j).getString("i_id"));
									map1.put("i_title", ja1.getJSONObject(j).getString("i_title"));
									map1.put("i_p_ids", ja1.getJSONObject(j).getString("i_p_ids"));
									map1.put("pronums", ja1.getJSONObject(j).getString("pronums"));
									map1.put("i_big", ja1.getJSONObject(j).getString("i_big"));
									map1.put("i_type", ja1.getJSONObject(j).getString("i_type"));
									map1.put("i_pic", ja1.getJSONObject(j).getString("i_pic"));
									map1.put("i_title_info", ja1.getJSONObject(j).getString("i_title_info"));
									arrlist_aa.add(map1);
								}
								// index comes from the carousel. pronums "1" opens the product
								// page with i_p_ids; anything else opens ClickDetailsActivity.
								if (arrlist_aa.get(index).get("pronums").toString().equals("1")) {
									intent = new Intent(context, GoodsDetailsActivity.class);
									bundle = new Bundle();
									bundle.putString("p_id", arrlist_aa.get(index).get("i_p_ids").toString());
									intent.putExtras(bundle);
									context.startActivity(intent);
								} else {
									intent = new Intent(context, ClickDetailsActivity.class);
									bundle = new Bundle();// 详情页id
									bundle.putString("i_id", arrlist_aa.get(index).get("i_id").toString());
									bundle.putString("title", arrlist_aa.get(index).get("i_title").toString());
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The carousel delegates every image load to the shared loader.
						@Override
						public void displayImage(String imageURL, ImageView imageView) {
							ImageLoader.getInstance().displayImage(imageURL, imageView);
						}
					});
				} catch (Exception e) {
				}
			} catch (Exception e1) {
				// Marks the row so that every slot tap's switch reaches its default branch and
				// does nothing.
				biaoji[position - 5] = 0;
				e1.printStackTrace();
			}
			// Opens the category list for this row's b_c_id and b_name with an empty secondary id.
			tv_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, HotGoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_id", arrlist_collect_foot.get(position - 5).get("b_c_id").toString());
					bundle.putString("c_id2", "");
					bundle.putString("c_name", arrlist_collect_foot.get(position - 5).get("b_name").toString());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			// Each slot tap rebuilds the shared arrlist_botdates from this row's botdates first,
			// because binding any other bottom row overwrites it.
			rl_big.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					Bundle bundle;
					try {
						arrlist_botdates.clear();
						JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("i_title", ja.getJSONObject(i).getString("i_title"));
							map.put("i_id", ja.getJSONObject(i).getString("i_id"));
							map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
							map.put("pronums", ja.getJSONObject(i).getString("pronums"));
							map.put("i_big", ja.getJSONObject(i).getString("i_big"));
							map.put("i_type", ja.getJSONObject(i).getString("i_type"));
							map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
							map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
							arrlist_botdates.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// biaoji n means entry n - 1 is big, so the big slot opens that entry.
					// Example: biaoji 4 opens entry 3.
					switch (biaoji[position - 5]) {
					case 1:
						if (arrlist_botdates.get(0).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(0).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(0).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(0).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 2:
						if (arrlist_botdates.get(1).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(1).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(1).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(1).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 3:
						if (arrlist_botdates.get(2).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(2).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(2).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(2).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 4:
						if (arrlist_botdates.get(3).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(3).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(3).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(3).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 5:
						if (arrlist_botdates.get(4).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(4).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(4).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(4).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;

					default:
						break;
					}
				}
			});
			// The second slot holds entry 0 unless entry 0 is the big one, in which case it holds
			// entry 1. Example: biaoji 1 opens entry 1, and biaoji 3 opens entry 0.
			rl_second.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					Bundle bundle;
					try {
						arrlist_botdates.clear();
						JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("i_title", ja.getJSONObject(i).getString("i_title"));
							map.put("i_id", ja.getJSONObject(i).getString("i_id"));
							map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
							map.put("pronums", ja.getJSONObject(i).getString("pronums"));
							map.put("i_big", ja.getJSONObject(i).getString("i_big"));
							map.put("i_type", ja.getJSONObject(i).getString("i_type"));
							map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
							map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
							arrlist_botdates.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Mirrors the slot order chosen when the row was drawn.
					switch (biaoji[position - 5]) {
					case 1:
						if (arrlist_botdates.get(1).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(1).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(1).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(1).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						if (arrlist_botdates.get(0).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(0).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(0).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(0).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;

					default:
						break;
					}
				}
			});

			// Third slot: entry 2 when the big entry is 0 or 1, otherwise entry 1. Example: biaoji
			// 2 opens entry 2, and biaoji 5 opens entry 1.
			rl_third.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					Bundle bundle;
					try {
						arrlist_botdates.clear();
						JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("i_title", ja.getJSONObject(i).getString("i_title"));
							map.put("i_id", ja.getJSONObject(i).getString("i_id"));
							map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
							map.put("pronums", ja.getJSONObject(i).getString("pronums"));
							map.put("i_big", ja.getJSONObject(i).getString("i_big"));
							map.put("i_type", ja.getJSONObject(i).getString("i_type"));
							map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
							map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
							arrlist_botdates.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (biaoji[position - 5]) {
					case 1:
					case 2:
						if (arrlist_botdates.get(2).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(2).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(2).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(2).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 3:
					case 4:
					case 5:
						if (arrlist_botdates.get(1).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(1).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(1).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(1).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			});
			// Fourth slot: entry 3 when the big entry comes before it (biaoji 1 to 3), otherwise
			// entry 2.
			rl_forth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					Bundle bundle;
					try {
						arrlist_botdates.clear();
						JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("i_title", ja.getJSONObject(i).getString("i_title"));
							map.put("i_id", ja.getJSONObject(i).getString("i_id"));
							map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
							map.put("pronums", ja.getJSONObject(i).getString("pronums"));
							map.put("i_big", ja.getJSONObject(i).getString("i_big"));
							map.put("i_type", ja.getJSONObject(i).getString("i_type"));
							map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
							map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
							arrlist_botdates.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (biaoji[position - 5]) {
					case 1:
					case 2:
					case 3:
						if (arrlist_botdates.get(3).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(3).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(3).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(3).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 4:
					case 5:
						if (arrlist_botdates.get(2).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(2).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(2).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(2).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			});
			// Fifth slot: entry 4 unless entry 4 is big (biaoji 5), in which case it is entry 3.
			rl_fifth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					Bundle bundle;
					try {
						arrlist_botdates.clear();
						JSONArray ja = new JSONArray(arrlist_collect_foot.get(position - 5).get("botdates") + "");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("i_title", ja.getJSONObject(i).getString("i_title"));
							map.put("i_id", ja.getJSONObject(i).getString("i_id"));
							map.put("i_p_ids", ja.getJSONObject(i).getString("i_p_ids"));
							map.put("pronums", ja.getJSONObject(i).getString("pronums"));
							map.put("i_big", ja.getJSONObject(i).getString("i_big"));
							map.put("i_type", ja.getJSONObject(i).getString("i_type"));
							map.put("i_pic", ja.getJSONObject(i).getString("i_pic"));
							map.put("i_title_info", ja.getJSONObject(i).getString("i_title_info"));
							arrlist_botdates.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					switch (biaoji[position - 5]) {
					case 1:
					case 2:
					case 3:
					case 4:
						if (arrlist_botdates.get(4).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(4).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(4).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(4).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 5:
						if (arrlist_botdates.get(3).get("pronums").toString().equals("1")) {
							intent = new Intent(context, GoodsDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("p_id", arrlist_botdates.get(3).get("i_p_ids").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							intent = new Intent(context, ClickDetailsActivity.class);
							bundle = new Bundle();
							bundle.putString("i_id", arrlist_botdates.get(3).get("i_id").toString());
							bundle.putString("title", arrlist_botdates.get(3).get("i_title").toString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			});

		}

		// Each position returns a freshly inflated view with its listeners already attached.
		return convertView;
	}

	/***
	 * 最热分类
	 */
	private void getRemengfenlei() {
		// Cleared on the calling thread before the request, so the handler's append produces only
		// the new categories.
		arrlist_hot.clear();
		// The network call runs on a new thread; results reach the views only through
		// messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts with empty name and value arrays, that is, with no parameters.
				String res = ConnectWeb.sendPost("http://shop.example/api/products/getProductCategorys", new String[] {}, new String[] {});
				// A null or empty reply is treated the same as a failed request and shows the
				// ERROR toast.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty "res" and a "state" of exactly "true". The raw
						// reply string travels in msg.obj, and the handler parses it on the main
						// thread.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = GET_XMLLIST_REMENFENLEI_GONGGAO;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}

	
	/**
	 * Fetches the recommended posts into a new list on the worker thread and posts it with
	 * TUIJIANTIEZI; the handler replaces the contents of arrlist_tuijian_tz with it.
	 */
	private void getIndexCommTZ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getIndexCommTZ", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							// Built locally and handed over in the message, so the shared list is
							// changed only on the main thread.
							ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
							try {
								// "res" is itself a JSON object string whose "Listdates" holds the
								// post array.
								String listProducts = new JSONObject(jo.getString("res")).getString("Listdates");
								// A JSON null arrives as the text "null" and is skipped, which
								// leaves the list empty.
								if (listProducts != null && !"null".equals(listProducts)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("t_id", hotclickmap.get(i).get("t_id"));// 数据id
										map.put("t_images", hotclickmap.get(i).get("t_images"));// 图片
										map.put("t_title", hotclickmap.get(i).get("t_title"));// 标题
										list.add(map);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = list;
							message.what = TUIJIANTIEZI;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}
	
	
	/***
	 * 限时抢购
	 */
	private void getXianshi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is not parsed here; XIANSHI parses it on the main thread.
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getIndexSale", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {

							Message message = Message.obtain();
							message.obj = res;
							message.what = XIANSHI;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}
	/**
	 * 三个
	 */
	private void getThree() {
		// Unlike the posts fetch, entries are appended to arrlist_three on this worker thread, and
		// the GET_THREE branch ignores msg.obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getThreeModel", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							try {
								// Entries are read from res.Listdates; each keeps t_id, t_pic,
								// t_name and t_info.
								String Listdates = new JSONObject(jo.getString("res")).getString("Listdates");
								if (Listdates != null && !"null".equals(Listdates)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(Listdates, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("t_id", hotclickmap.get(i).get("t_id"));
										map.put("t_pic", hotclickmap.get(i).get("t_pic"));
										map.put("t_name", hotclickmap.get(i).get("t_name"));
										map.put("t_info", hotclickmap.get(i).get("t_info"));
										arrlist_three.add(map);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = res;
							message.what = GET_THREE;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * 黑秀黑
	 */
	private void getHeiXiuHei() {
		// Reads the "dates" array inside "res" and appends to arrlist_hxiuh on this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getHeiXiuHeiModel", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							try {
								String Listdates = new JSONObject(jo.getString("res"))
										.getString("dates");
								if (Listdates != null && !"null".equals(Listdates)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(
											Listdates, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("i_p_ids", hotclickmap.get(i).get("i_p_ids"));
										map.put("i_title", hotclickmap.get(i).get("i_title"));
										map.put("i_id", hotclickmap.get(i).get("i_id"));
										map.put("pronums", hotclickmap.get(i).get("pronums"));
										map.put("i_pic", hotclickmap.get(i).get("i_pic"));
										map.put("i_title_info", hotclickmap.get(i).get("i_title_info"));
										// Keeps i_p_ids and pronums for the tap branching and
										// i_pic, i_title and i_title_info for display.
										arrlist_hxiuh.add(map);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = res;
							message.what = GET_HAIXIUHEI;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * 热门专题
	 */
	private void getReiMenZhuanTi() {
		// Both lists are cleared on the calling thread before the request, so the replay check in
		// getView sees them empty until the new data arrives.
		arrlist_rmzt_loop.clear();
		arrlist_rmzt.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getHotSubjectModel", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							try {
								// One parse of "res" feeds both lists: "dates" for the carousel
								// and "prodates" for the products. A failure on "dates" skips the
								// product list too, since both share one try.
								JSONObject jo1 = new JSONObject(jo.getString("res"));
								String Listdates = jo1.getString("dates");
								if (Listdates != null && !"null".equals(Listdates)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(Listdates, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("i_p_ids", hotclickmap.get(i).get("i_p_ids"));
										map.put("i_title", hotclickmap.get(i).get("i_title"));
										map.put("i_id", hotclickmap.get(i).get("i_id"));
										map.put("pronums", hotclickmap.get(i).get("pronums"));
										map.put("i_pic", hotclickmap.get(i).get("i_pic"));
										map.put("i_title_info", hotclickmap.get(i).get("i_title_info"));
										arrlist_rmzt_loop.add(map);
									}
								}
								// Product entries keep both prices, but only p_price1 is
								// displayed.
								String Listdates2 = jo1.getString("prodates");
								if (Listdates2 != null && !"null".equals(Listdates2)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(Listdates2, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("p_price1", hotclickmap.get(i).get("p_price1"));
										map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
										map.put("p_title", hotclickmap.get(i).get("p_title"));
										map.put("p_sold", hotclickmap.get(i).get("p_sold"));
										map.put("p_id", hotclickmap.get(i).get("p_id"));
										map.put("p_price2", hotclickmap.get(i).get("p_price2"));
										arrlist_rmzt.add(map);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after a parse failure, so the carousel and tiles are drawn
							// from whatever was added.
							Message message = Message.obtain();
							message.obj = res;
							message.what = GET_REMENZHUANTI;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * 亲亲服饰
	 */
	private void getQinQUFushi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getIndexModelTop", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							try {
								JSONObject jo1 = new JSONObject(jo.getString("res"));
								String Listdates = jo1.getString("botdates");
								// Heading and category id are replaced before the lists are
								// parsed, so they update even if "botdates" later fails.
								b_name=jo1.getString("b_name");
								b_c_id=jo1.getString("b_c_id");
								if (Listdates != null && !"null".equals(Listdates)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(Listdates, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("i_p_ids", hotclickmap.get(i).get("i_p_ids"));
										map.put("i_title", hotclickmap.get(i).get("i_title"));
										map.put("i_id", hotclickmap.get(i).get("i_id"));
										map.put("pronums", hotclickmap.get(i).get("pronums"));
										map.put("i_pic", hotclickmap.get(i).get("i_pic"));
										map.put("i_title_info", hotclickmap.get(i).get("i_title_info"));
										map.put("i_big", hotclickmap.get(i).get("i_big"));
										map.put("i_type", hotclickmap.get(i).get("i_type"));
										arrlist_qqfs.add(map);
									}
								}
								// The carousel list comes from "topdates"; tiles and carousel
								// entries carry the same keys.
								String Listdates2 = jo1.getString("topdates");
								if (Listdates2 != null && !"null".equals(Listdates2)) {
									List<Map<String, String>> hotclickmap = JsonTool.getListByJson(Listdates2, GET_XMLLIST_REMENFENLEI_GONGGAO);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("i_p_ids", hotclickmap.get(i).get("i_p_ids"));
										map.put("i_title", hotclickmap.get(i).get("i_title"));
										map.put("i_id", hotclickmap.get(i).get("i_id"));
										map.put("pronums", hotclickmap.get(i).get("pronums"));
										map.put("i_pic", hotclickmap.get(i).get("i_pic"));
										map.put("i_title_info", hotclickmap.get(i).get("i_title_info"));
										map.put("i_big", hotclickmap.get(i).get("i_big"));
										map.put("i_type", hotclickmap.get(i).get("i_type"));
										arrlist_qqfs_loop.add(map);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = res;
							message.what = GET_QINQINGFUSHI;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					messageHandler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * A Handler built without a Looper argument uses the looper of the thread constructing the
	 * adapter. Every branch touches views, so the adapter must be built on the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Appends to arrlist_hot and puts a new adapter on the grid from the latest bind of
			// row 3.
			case GET_XMLLIST_REMENFENLEI_GONGGAO:
				//最热
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String listProducts = new JSONObject(jo.getString("res")).getString("Listdates");
					if (listProducts != null && !"null".equals(listProducts)) {
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, GET_XMLLIST_REMENFENLEI_GONGGAO);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_pic", hotclickmap.get(i).get("c_pic"));// 图片
							map.put("c_id", hotclickmap.get(i).get("c_id"));// id
							map.put("c_date", hotclickmap.get(i).get("c_date"));// 日期
							map.put("c_name", hotclickmap.get(i).get("c_name"));// 名称
							map.put("c_sort", hotclickmap.get(i).get("c_sort"));
							map.put("c_ishot", hotclickmap.get(i).get("c_ishot"));
							map.put("c_c_id", hotclickmap.get(i).get("c_c_id"));
							map.put("c_isshow", hotclickmap.get(i).get("c_isshow"));
							arrlist_hot.add(map);
						}
					}
					adapter = new MainGVAdapter(context, arrlist_hot);
					gv_heipa_main_class.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Fetched messages carry a list; replays carry none, and instanceof is false for null,
			// so the cached posts are kept and only rebound.
			case TUIJIANTIEZI:
				//推荐热帖
				try {
					if (msg.obj instanceof ArrayList) {
						arrlist_tuijian_tz.clear();
						arrlist_tuijian_tz.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					}
					adapter2 = new MyHengAdapter(context, arrlist_tuijian_tz);
					lv_heng.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// First response: parse times, choose the phase, start the countdown.
			case XIANSHI:
				//限时抢购
				if(is_three){
					try {
							JSONObject  jo = new JSONObject(msg.obj + "");			
							JSONObject jo1=new JSONObject(jo.getString("res"));
							xianshi_pic=jo1.getString("s_pic")+"";
							imageLoader.displayImage(xianshi_pic, iv_xianshi_pic);
							xianshi_title=jo1.getString("s_title")+"";
							tv_content_1_xsqg_text.setText(xianshi_title);
							// All three times are compared in whole seconds.
							long  currentTime= System.currentTimeMillis()/1000;
							starttime=Long.parseLong(jo1.getString("s_begin")+"")/1000;
							endtime=Long.parseLong(jo1.getString("s_end")+"")/1000;
							// Example: now 1000, start 1600, end 5200 gives phase "1" with 600
							// seconds shown until the start.
							if (currentTime<=starttime) {
								tv_content_1_xsqg_text2.setText("距离本场开始");
								timeusedinsec = starttime-currentTime;
								time_biaoji = "1";
								initViews();
								tv_end.setVisibility(View.GONE);
								ll_xianshi.setVisibility(View.VISIBLE);
							} else if(currentTime>starttime&&currentTime<=endtime){
								tv_content_1_xsqg_text2.setText("距离本场结束");
								timeusedinsec = endtime-currentTime;
								time_biaoji = "2";
								initViews();
								tv_end.setVisibility(View.GONE);
								ll_xianshi.setVisibility(View.VISIBLE);
							}else if(currentTime>endtime){
								time_biaoji = "3";
								tv_end.setVisibility(View.VISIBLE);
								ll_xianshi.setVisibility(View.GONE);
								tv_content_1_xsqg_text2.setVisibility(View.GONE);
							}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared even when parsing failed. time_biaoji then stays empty, and the
					// replay branch below matches none of its cases.
					is_three=false;
				}else{
					// Replay only restores labels and visibility on the new views; the countdown
					// already running in mHandler keeps writing to the new tv_hour, tv_minute and
					// tv_second.
					imageLoader.displayImage(xianshi_pic, iv_xianshi_pic);
					tv_content_1_xsqg_text.setText(xianshi_title);
					if(time_biaoji.equals("1")){
						tv_end.setVisibility(View.GONE);
						ll_xianshi.setVisibility(View.VISIBLE);
						tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
						tv_content_1_xsqg_text2.setText("距离本场开始");
					}else if(time_biaoji.equals("2")){
						tv_end.setVisibility(View.GONE);
						ll_xianshi.setVisibility(View.VISIBLE);
						tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
						tv_content_1_xsqg_text2.setText("距离本场结束");
					}else if(time_biaoji.equals("3")){
						tv_end.setVisibility(View.VISIBLE);
						ll_xianshi.setVisibility(View.GONE);
						tv_content_1_xsqg_text2.setVisibility(View.GONE);
					}
					
				}			
				break;
			// Tiles are filled from entry 2 down to 0. With fewer than three entries the index
			// error is caught after the earlier tiles have been set.
			case GET_THREE:
				//三个
				try {
					imageLoader.displayImage(arrlist_three.get(2).get("t_pic") + "", iv_three_one);
					tv_three_title_one.setText(arrlist_three.get(2).get("t_name") + "");
					tv_three_info_one.setText(arrlist_three.get(2).get("t_info") + "");

					imageLoader.displayImage(arrlist_three.get(1).get("t_pic") + "", iv_three_two);
					tv_three_title_two.setText(arrlist_three.get(1).get("t_name") + "");
					tv_three_info_two.setText(arrlist_three.get(1).get("t_info") + "");

					imageLoader.displayImage(arrlist_three.get(0).get("t_pic") + "", iv_three_three);
					tv_three_title_three.setText(arrlist_three.get(0).get("t_name") + "");
					tv_three_info_three.setText(arrlist_three.get(0).get("t_info") + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Nested size checks fill tiles in order and stop at the first missing entry, so
			// unfilled tiles keep their layout defaults.
			case GET_HAIXIUHEI:
				//黑秀黑
				if (arrlist_hxiuh.size() >= 1) {
					imageLoader.displayImage(arrlist_hxiuh.get(0).get("i_pic") + "", iv_content_2_hexiuhe_1);
					tv_content_2_hexiuhe_1.setText(arrlist_hxiuh.get(0).get("i_title") + "");
					tv_content_2_hexiuhe_1_1.setText(arrlist_hxiuh.get(0).get("i_title_info") + "");

					if (arrlist_hxiuh.size() >= 2) {
						imageLoader.displayImage(arrlist_hxiuh.get(1).get("i_pic") + "", iv_content_2_hexiuhe_2);
						tv_content_2_hexiuhe_2.setText(arrlist_hxiuh.get(1).get("i_title") + "");
						tv_content_2_hexiuhe_2_2.setText(arrlist_hxiuh.get(1).get("i_title_info") + "");

						if (arrlist_hxiuh.size() >= 3) {
							imageLoader.displayImage(arrlist_hxiuh.get(2).get("i_pic") + "", iv_content_2_hexiuhe_3);
							tv_content_2_hexiuhe_3.setText(arrlist_hxiuh.get(2).get("i_title") + "");
							tv_content_2_hexiuhe_3_3.setText(arrlist_hxiuh.get(2).get("i_title_info") + "");

							if (arrlist_hxiuh.size() >= 4) {
								imageLoader.displayImage(arrlist_hxiuh.get(3).get("i_pic") + "", iv_content_2_hexiuhe_4);
								tv_content_2_hexiuhe_4.setText(arrlist_hxiuh.get(3).get("i_title") + "");
								tv_content_2_hexiuhe_4_4.setText(arrlist_hxiuh.get(3).get("i_title_info") + "");

								if (arrlist_hxiuh.size() >= 5) {
									imageLoader.displayImage(arrlist_hxiuh.get(4).get("i_pic") + "", iv_content_2_hexiuhe_5);
									tv_content_2_hexiuhe_5.setText(arrlist_hxiuh.get(4).get("i_title") + "");
									tv_content_2_hexiuhe_5_5.setText(arrlist_hxiuh.get(4).get("i_title_info") + "");

									if (arrlist_hxiuh.size() >= 6) {
										imageLoader.displayImage(arrlist_hxiuh.get(5).get("i_pic") + "", iv_content_2_hexiuhe_6);
										tv_content_2_hexiuhe_6.setText(arrlist_hxiuh.get(5).get("i_title") + "");
										tv_content_2_hexiuhe_6_6.setText(arrlist_hxiuh.get(5).get("i_title_info") + "");

										if (arrlist_hxiuh.size() >= 7) {
											imageLoader.displayImage(arrlist_hxiuh.get(6).get("i_pic") + "", iv_content_2_hexiuhe_7);
											tv_content_2_hexiuhe_7.setText(arrlist_hxiuh.get(6).get("i_title") + "");
											tv_content_2_hexiuhe_7_7.setText(arrlist_hxiuh.get(6).get("i_title_info") + "");

										}
									}
								}
							}
						}
					}
				}
				break;
			// The braces scope this img list so the GET_QINQINGFUSHI case can declare its own.
			case GET_REMENZHUANTI: {
				//热门专题
				ArrayList<String> img = new ArrayList<String>();
				for (int i = 0; i < arrlist_rmzt_loop.size(); i++) {

					img.add(arrlist_rmzt_loop.get(i).get("i_pic") + "");
				}
				iv_content_3_rmzt_1_loop.setImageResources(img, new ImageCycleViewListener() {
					@Override
					public void onImageClick(int position, View imageView) {
						Intent intent;
						Bundle bundle;
						// position is the carousel index into arrlist_rmzt_loop, whose order
						// matches the img list passed just above.
						if (arrlist_rmzt_loop.get(position) != null) {
							String pronums=arrlist_rmzt_loop.get(position).get("pronums")+"";
							if ("1".equals(pronums)) {
									intent = new Intent(context, GoodsDetailsActivity.class);
									bundle = new Bundle();
									bundle.putString("p_id", arrlist_rmzt_loop.get(position).get("i_p_ids").toString());
									intent.putExtras(bundle);
									context.startActivity(intent);
							} else {
								// Non-product carousel entries open ClickRmztListActivity, unlike
								// row 4, whose carousel opens ClickDetailsActivity.
								intent = new Intent(context, ClickRmztListActivity.class);
								bundle = new Bundle();
								bundle.putString("i_id", arrlist_rmzt_loop.get(position).get("i_id").toString());
								bundle.putString("title", arrlist_rmzt_loop.get(position).get("i_title").toString());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
					}

					@Override
					public void displayImage(String imageURL, ImageView imageView) {
						ImageLoader.getInstance().displayImage(imageURL, imageView);
					}
				});
				// Up to three products are drawn, each with a currency prefix before p_price1.
				if (arrlist_rmzt.size() >= 1) {
					imageLoader.displayImage(arrlist_rmzt.get(0).get("p_imgs") + "", iv_content_3_rmzt_1_pic);
					tv_content_3_rmzt_1_title.setText(arrlist_rmzt.get(0).get("p_title") + "");
					tv_content_3_rmzt_1_price.setText("￥" + arrlist_rmzt.get(0).get("p_price1") + "");
					if (arrlist_rmzt.size() >= 2) {
						imageLoader.displayImage(arrlist_rmzt.get(1).get("p_imgs") + "", iv_content_3_rmzt_2_pic);
						tv_content_3_rmzt_2_title.setText(arrlist_rmzt.get(1).get("p_title") + "");
						tv_content_3_rmzt_2_price.setText("￥" + arrlist_rmzt.get(1).get("p_price1") + "");
						if (arrlist_rmzt.size() >= 3) {
							imageLoader.displayImage(arrlist_rmzt.get(2).get("p_imgs") + "", iv_content_3_rmzt_3_pic);
							tv_content_3_rmzt_3_title.setText(arrlist_rmzt.get(2).get("p_title") + "");
							tv_content_3_rmzt_3_price.setText("￥" + arrlist_rmzt.get(2).get("p_price1") + "");
						}
					}
				}
				break;
			}
			// Draws row 4's carousel, heading and tiles from the lists filled by getQinQUFushi.
			case GET_QINQINGFUSHI:
				//亲亲服饰
				ArrayList<String> img = new ArrayList<String>();
				for (int i = 0; i < arrlist_qqfs_loop.size(); i++) {
					img.add(arrlist_qqfs_loop.get(i).get("i_pic") + "");
				}
				iv_content_5_qqfs_loop.setImageResources(img, new ImageCycleViewListener() {
					@Override
					public void onImageClick(int position, View imageView) {
						Intent intent;
						Bundle bundle;
						if (arrlist_qqfs_loop.get(position) != null) {
							String pronums=arrlist_qqfs_loop.get(position).get("pronums")+"";
							if ("1".equals(pronums)) {
								intent = new Intent(context, GoodsDetailsActivity.class);
								bundle = new Bundle();
								bundle.putString("p_id", arrlist_qqfs_loop.get(position).get("i_p_ids").toString());
								intent.putExtras(bundle);
								context.startActivity(intent);
								
							} else {
								intent = new Intent(context, ClickDetailsActivity.class);
								bundle = new Bundle();
								bundle.putString("i_id", arrlist_qqfs_loop.get(position).get("i_id").toString());
								bundle.putString("title", arrlist_qqfs_loop.get(position).get("i_title").toString());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
					}

					@Override
					public void displayImage(String imageURL, ImageView imageView) {
						ImageLoader.getInstance().displayImage(imageURL, imageView);
					}
				});
				// Shows the server's b_name once fetched, or the default set in the field.
				tv_content_5_qqfs_title.setText(b_name);
				// Entries 0 and 1 go to the round images, which show only a title; entries 2 to 4
				// go to boxes with title and info.
				if (arrlist_qqfs.size() >= 1) {
					imageLoader.displayImage(arrlist_qqfs.get(0).get("i_pic") + "", civ_content_5_qqfs_1);
					ctv_content_5_qqfs_1.setText(arrlist_qqfs.get(0).get("i_title") + "");
					if (arrlist_qqfs.size() >= 2) {
						imageLoader.displayImage(arrlist_qqfs.get(1).get("i_pic") + "", civ_content_5_qqfs_2);
						ctv_content_5_qqfs_2.setText(arrlist_qqfs.get(1).get("i_title") + "");

						if (arrlist_qqfs.size() >= 3) {
							imageLoader.displayImage(arrlist_qqfs.get(2).get("i_pic") + "", iv_content_5_qqfs_1);
							tv_content_5_qqfs_1.setText(arrlist_qqfs.get(2).get("i_title") + "");
							// The surrounding "" concatenation turns a null into "null", so only a
							// truly empty string hides the view.
							if(("" + arrlist_qqfs.get(2).get("i_title") + "").equals("")){
								tv_content_5_qqfs_1.setVisibility(View.GONE);
							}
							tv_content_5_qqfs_1_1.setText(arrlist_qqfs.get(2).get("i_title_info") + "");
							if(("" + arrlist_qqfs.get(2).get("i_title_info") + "").equals("")){
								tv_content_5_qqfs_1_1.setVisibility(View.GONE);
							}


							if (arrlist_qqfs.size() >= 4) {
								imageLoader.displayImage(arrlist_qqfs.get(3).get("i_pic") + "", iv_content_5_qqfs_2);
								tv_content_5_qqfs_2.setText(arrlist_qqfs.get(3).get("i_title") + "");
								if(("" + arrlist_qqfs.get(3).get("i_title") + "").equals("")){
									tv_content_5_qqfs_2.setVisibility(View.GONE);
								}
								tv_content_5_qqfs_2_2.setText(arrlist_qqfs.get(3).get("i_title_info") + "");
								if(("" + arrlist_qqfs.get(3).get("i_title_info") + "").equals("")){
									tv_content_5_qqfs_2_2.setVisibility(View.GONE);
								}
								if (arrlist_qqfs.size() >= 5) {
									imageLoader.displayImage(arrlist_qqfs.get(4).get("i_pic") + "", iv_content_5_qqfs_3);
									tv_content_5_qqfs_3.setText(arrlist_qqfs.get(4).get("i_title") + "");
									if(("" + arrlist_qqfs.get(4).get("i_title") + "").equals("")){
										tv_content_5_qqfs_3.setVisibility(View.GONE);
									}
									tv_content_5_qqfs_3_3.setText(arrlist_qqfs.get(4).get("i_title_info") + "");
									if(("" + arrlist_qqfs.get(4).get("i_title_info") + "").equals("")){
										tv_content_5_qqfs_3_3.setVisibility(View.GONE);
									}
									
								}
							}
						}
					}
				}
				break;
			// Every failed fetch, from any section, shows this same toast.
			case ERROR:
				Toast.makeText(context, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		}
	};
/* 上面是总的，下面是中间倒计时 */
	/**
	 * 开始倒计时
	 */
	private void initViews() {
		updateView();
		// The immediate message runs updateView once more, so two seconds are taken off right
		// away; after that, one second per tick.
		mHandler.sendEmptyMessage(1);
	}
	/***
	 * 更新视图
	 */
	private void updateView() {

		// Decrements before drawing. Example: 3725 becomes 3724, shown as 01:02:04.
		timeusedinsec =timeusedinsec-1;
		// Hours are not capped at 24, so a countdown of 100 hours or more shows three digits.
		int hours = (int) ((timeusedinsec / 60) / 60);
		int minute = (int) (timeusedinsec / 60) % 60;
		int second = (int) (timeusedinsec % 60);

		// Each field is zero-padded to two digits when it is below 10.
		if (hours < 10) {
			tv_hour.setText("0" + hours);
		} else {
			tv_hour.setText("" + hours);
		}
		if (minute < 10) {
			tv_minute.setText("0" + minute);
		} else {
			tv_minute.setText("" + minute);
		}
		if (second < 10) {
			tv_second.setText("0" + second);
		} else {
			tv_second.setText("" + second);
		}

	}

	// 倒计时
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			// While time remains, it draws one tick and schedules the next one a second later.
			if(timeusedinsec>0){
				updateView();
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}else{
				// When the wait before the start reaches zero, the timer switches to the full
				// session length. Example: start 1600 and end 5200 give 3600 seconds.
				if(time_biaoji.equals("1")){
					timeusedinsec=endtime-starttime;
					tv_content_1_xsqg_text2.setText("距离本场结束");
					time_biaoji = "2";
					updateView();
					mHandler.sendEmptyMessageDelayed(1, 1000);	
				}else if(time_biaoji.equals("2")){
					time_biaoji = "3";
					tv_end.setVisibility(View.VISIBLE);
					ll_xianshi.setVisibility(View.GONE);
				}
			}
					
				break;
			}
		}
	};
	
	
}
