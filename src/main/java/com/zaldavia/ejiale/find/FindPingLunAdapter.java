/*
 * Binds a list of comment maps to rows showing an avatar, name, date, floor number, text with
 * emoji spans, a like count with its icon, an image grid and up to three replies. getView fills
 * each row from datalist and wires its click listeners. Tapping the like count stores the row's
 * ids in fields. getDianzan then posts them on a worker thread and returns one result message to
 * handler. On success handler flips the row's isClicked flag, adjusts c_zans in datalist and calls
 * notifyDataSetChanged. Two nested adapters supply the reply list and the picture grid.
 */
package com.zaldavia.ejiale.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPingLunAdapter extends BaseAdapter {
	int width;
	private Wating wating = new Wating();
	/**
	 * Message codes: OK carries the server reply and ERROR means no usable reply. Messages with
	 * what 0 fall to default and only dismiss the dialog.
	 */
	private final int OK = 1;// Finish
	private final int ERROR = 2;// Finish
	/**
	 * Runs on the looper of the thread that created the adapter. Every message first dismisses the
	 * dialog that getDianzan opened, since each path in getDianzan sends exactly one message.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case OK:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj + "");
					String res = jsonObject.getString("res");
					// Only res "2000" changes state; "3000" and any other code leave the row as it
					// was.
					if (res.equals("2000")) {
						// isClicked is the value captured at tap time, so "0" means this tap adds
						// a like. For example, c_zans "5" becomes "6" and isClicked becomes "1";
						// the else branch reverses both.
						if (isClicked.equals("0")) {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.tiezi_shi);
							/// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tv_shi.setCompoundDrawables(drawable, null,
									null, null);
							datalist.get(clickedPosition).put("isClicked", "1");
							datalist.get(clickedPosition).put("c_zans",
									Integer.parseInt(datalist.get(clickedPosition).get("c_zans").toString()) + 1 + "");
							holder.tv_shi.setText(datalist.get(clickedPosition).get("c_zans") + "");
						} else {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.tiezi_shi_no);
							/// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tv_shi.setCompoundDrawables(drawable, null,
									null, null);
							datalist.get(clickedPosition).put("isClicked", "0");
							datalist.get(clickedPosition).put("c_zans",
									Integer.parseInt(datalist.get(clickedPosition).get("c_zans").toString()) - 1 + "");
							holder.tv_shi.setText(datalist.get(clickedPosition).get("c_zans") + "");
						}

						// Rebinds the visible rows so getView redraws the icon and count from the
						// updated datalist map.
						notifyDataSetChanged();
					} else if (res.equals("3000")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				Toast.makeText(context, "网络异常！", 300).show();
				break;
			default:
				break;
			}
		};
	};
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> datalist;
	int floorCount;
	/**
	 * u_id, c_id, isClicked and clickedPosition carry the last tapped like from the click listener
	 * to the worker thread and the handler. Each tap overwrites them.
	 */
	private String u_id = "";
	private String c_id = "";
	private String isClicked = "";
	private int clickedPosition;
	private String u_login = "";
	private int[] screenWidth;
	private String louzhu = "";
	/**
	 * Reassigned on every getView call, so it refers to the most recently bound row.
	 */
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public FindPingLunAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		floorCount = datalist.size();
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

	/**
	 * Rebuilt on each getView call to hold the reply list for that row.
	 */
	ArrayList<HashMap<String, Object>> arrlist_pinlun = new ArrayList<HashMap<String, Object>>();

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Drawable rightlz = context.getResources().getDrawable(R.drawable.louzhu);
		/// 这一步必须要做,否则不会显示.
		rightlz.setBounds(0, 0, rightlz.getMinimumWidth(), rightlz.getMinimumHeight());
		// Inflates and caches child views only for a new row; a recycled convertView reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tiezi_main, null);
			holder = new ViewHolder();
			holder.clv_tiezi_pic = (CircleImageView) convertView
					.findViewById(R.id.clv_tiezi_pic);
			holder.tv_all_comment = (TextView) convertView
					.findViewById(R.id.tv_all_comment);
			holder.tv_tiezi_name = (TextView) convertView
					.findViewById(R.id.tv_tiezi_name);
			holder.tv_tiezi_time = (TextView) convertView
					.findViewById(R.id.tv_tiezi_time);
			holder.tv_tiezi_floor = (TextView) convertView
					.findViewById(R.id.tv_tiezi_floor);
			holder.tv_tiezi_context = (TextView) convertView
					.findViewById(R.id.tv_tiezi_context);
			holder.tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
			holder.gv_tiezi_pic = (GridViewInListView) convertView
					.findViewById(R.id.gv_tiezi_pic);
			holder.lv_pinlun = (MyListView) convertView
					.findViewById(R.id.lv_pinlun);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/** Dynamic loading network pictures */
		String imageUrl = "" + datalist.get(position).get("u_pic");

		imageLoader.displayImage(imageUrl, holder.clv_tiezi_pic);
		holder.tv_tiezi_name.setText(datalist.get(position).get("u_name")+"");
		holder.tv_tiezi_time.setText(datalist.get(position).get("date")+"");
		// The floor label comes from position, so the first item reads 1F.
		holder.tv_tiezi_floor.setText((position + 1) + "F");
		Spannable span = SmileUtils.getSmiledText(context, datalist
				.get(position).get("c_desc")+"");

		// 设置内容
		holder.tv_tiezi_context.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv_shi.setText(""+datalist.get(position).get("c_zans"));
		
		// isClicked is compared as the string "1" or "0"; any other value skips both branches and
		// keeps whatever icon the reused view already had.
		if (datalist.get(position).get("isClicked").equals("1")){
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.tiezi_shi);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_shi.setCompoundDrawables(drawable, null, null, null);
		} else
		if (datalist.get(position).get("isClicked").equals("0")){
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.tiezi_shi_no);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_shi.setCompoundDrawables(drawable, null, null, null);
		}
		
		holder.tv_all_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// c_img holds image addresses joined by ';', so "a.jpg;b.jpg" gives two grid cells. An
		// empty value clears the grid adapter so a recycled row shows no old pictures.
		if (!(datalist.get(position).get("c_img")+"").equals("")) {
			String[] url = (datalist.get(position).get("c_img")+"")
					.split(";");
			MyPicAdapter gradAdapter = new MyPicAdapter(context, url);
			holder.gv_tiezi_pic.setAdapter(gradAdapter);
			gradAdapter.notifyDataSetChanged();
		} else {
			holder.gv_tiezi_pic.setAdapter(null);
		}
		try {
			arrlist_pinlun = new ArrayList<HashMap<String, Object>>();
			// reply must be a JSON object with a listCommentReply field. Any failure in this block
			// is logged, and the reply list is cleared and the "all comments" link hidden.
			JSONObject jo = new JSONObject(datalist.get(position).get("reply")+"");
			String listCommentReply = jo.getString("listCommentReply");
			List<Map<String, String>> hotclickmap = JsonTool.getListByJson(
					listCommentReply, 11);

			// Copies only c_desc, c_date and u_name from each reply.
			for (int i = 0; i < hotclickmap.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("c_desc", hotclickmap.get(i).get("c_desc"));
				map.put("c_date", hotclickmap.get(i).get("c_date"));
				map.put("u_name", hotclickmap.get(i).get("u_name"));
				arrlist_pinlun.add(map);
			}
			DetailsPinlunAdapter pladaptet = new DetailsPinlunAdapter(context,
					arrlist_pinlun);
			holder.lv_pinlun.setAdapter(pladaptet);
			// DetailsPinlunAdapter shows at most three replies, so the link appears once there are
			// three or more, including exactly three.
			if (arrlist_pinlun.size() >= 3) {
				holder.tv_all_comment.setVisibility(View.VISIBLE);
			} else {
				holder.tv_all_comment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.lv_pinlun.setAdapter(null);
			holder.tv_all_comment.setVisibility(View.GONE);
		}
		holder.tv_shi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads login state on each tap rather than caching it. Only "1" counts as logged
				// in; otherwise the login screen opens and nothing is sent.
				SharedPreferences sp = context.getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				u_login = sp.getString("userlogin", "0");
				if (u_login.equals("1")) {
					u_id = sp.getString("u_id", "0");
					// These fields are set before getDianzan starts so the worker thread and the
					// handler see this row's ids and its prior like state.
					c_id = datalist.get(position).get("c_id") + "";
					isClicked = datalist.get(position).get("isClicked") + "";
					clickedPosition = position;
					getDianzan();
				}
				// 先判断是否登陆1
				else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.clv_tiezi_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the poster's profile, passing the row's u_id as a string extra.
				Intent intent = new Intent(context,
						TieziPersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("u_id", datalist
						.get(position).get("u_id") + "");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Shows the progress dialog on the calling thread, then posts u_id and c_id off the main
	 * thread. The outcome comes back only through handler messages.
	 */
	private void getDianzan() {
		wating.startProgressDialog(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost("http://api.example/ejiale/finds/clickCommentZans",
								new String[] { "u_id",
										"c_id" },
								new String[] { u_id,
										c_id });
				// A null or empty reply is treated as a network failure and reported as ERROR.
				if (res == null || "".equals(res)) {
					// 网络异常
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {
					// Both the res and state keys must be present; a parse error or a missing key
					// is caught and reported as ERROR.
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// An empty res, or a state other than "true", sends a bare message with
						// what 0, which the handler treats as default and only closes the dialog.
						if ("".equals(join_state)) {
							handler.sendMessage(Message.obtain());
						} else {
							if ("true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = OK;
								handler.sendMessage(message);
							} else {
								handler.sendMessage(Message.obtain());
							}
						}
					} catch (Exception e) {
						// 网络异常
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Caches one row's child views in the row view's tag, so findViewById runs only when the row
	 * is inflated.
	 */
	public final class ViewHolder {
		CircleImageView clv_tiezi_pic;
		TextView tv_tiezi_floor;
		TextView tv_tiezi_name;
		TextView tv_tiezi_time;
		TextView tv_tiezi_context;
		TextView tv_shi;
		MyListView lv_pinlun;
		GridViewInListView gv_tiezi_pic;
		TextView tv_all_comment;
	}

	/**
	 * Feeds the nested reply list, reading u_name and c_desc from the maps built in getView.
	 */
	class DetailsPinlunAdapter extends BaseAdapter {
		int width;
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater;
		private Context context;
		private ArrayList<HashMap<String, Object>> datalist;

		public DetailsPinlunAdapter(Context context,
				ArrayList<HashMap<String, Object>> datalist) {
			this.datalist = datalist;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Caps the rows at three, so five replies show the first three; an empty list shows
			// none.
			int count = datalist.size() > 3 ? 3 : datalist
					.size();
			return count;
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_tiezi_pinlun, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(datalist.get(position)
					.get("u_name")+"");
			Spannable span = SmileUtils.getSmiledText(context, datalist
					.get(position).get("c_desc")+"");

			// 设置内容
			holder.tv_content.setText(span, TextView.BufferType.SPANNABLE);
			return convertView;
		}

		public final class ViewHolder {
			TextView tv_name;
			TextView tv_content;
		}
	}

	/**
	 * Fills the picture grid with one full-width image per address.
	 */
	class MyPicAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater inflater;
		// 上下文
		private Context context;
		// 图片数组
		private String[] url;
		// 控件屏幕宽度
		private int screenWidth;

		/**
		 * The context must be an Activity, because the cast is needed to read the display width;
		 * any other Context type throws ClassCastException.
		 */
		public MyPicAdapter(Context context, String[] url) {
			this.context = context;
			this.url = url;
			// 获取系统布局服务
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 获取屏幕管理器
			WindowManager wm = ((Activity) context).getWindowManager();
			// 获取屏幕宽度
			screenWidth = wm.getDefaultDisplay().getWidth();
		}

		@Override
		public int getCount() {
			// One cell per split address. String.split drops trailing empty pieces, so "a.jpg;"
			// gives one cell.
			return url.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new cell on every call and ignores convertView. Each cell is sized to screen
		 * width by three quarters of it, using integer division: 1080 gives 1080/4*3 = 810, and
		 * 1081 also gives 810. The image loader is then initialized with default settings before
		 * it loads url[position].
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 加载item，每个item就一个图片控件
			View view = inflater.inflate(R.layout.item_gridview, null);
			// 初始化图片控件
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic);
			// 获取图片控件布局
			android.view.ViewGroup.LayoutParams lp = iv_alpineclub_small_pic
					.getLayoutParams();
			// 宽度为屏幕宽度
			lp.width = screenWidth;
			// 高度为 宽度的3/4，既是长宽比为4：3
			lp.height = screenWidth / 4 * 3;
			// 设置图片布局
			iv_alpineclub_small_pic.setLayoutParams(lp);
			// 设置图片加载配置项
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration
					.createDefault(context);
			// 初始化图片加載器
			imageLoader.init(configuration);
			String imageUrl1 = url[position];
			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
			return view;
		}
	}
}
