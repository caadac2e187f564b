/*
 * Adapter for the followed-users list. Each row shows an avatar, a name and an unfollow button.
 * Tapping the name or the avatar opens the personal detail page for that row's u_id. The unfollow
 * button opens a confirm dialog; confirming stores the row position in `biaoji` and calls
 * cancleGuanzhu. cancleGuanzhu sends a user without an id to LoginActivity; otherwise it posts the
 * request on a worker thread and reports to `handler`. When the server replies "2000", `handler`
 * removes row `biaoji` from `datalist`, which is the very list passed into the constructor, and
 * refreshes the rows.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanZhuMainAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private int[] screenDisplay;
	/**
	 * Static and overwritten by every construction; the dialog width is derived from it.
	 */
	public static int screenWidth;
	AlertDialog alertDialog;
	private String u_id, q_id;
	/**
	 * Holds the holder of the row last bound; getView reassigns it on each call.
	 */
	ViewHolder holder = null;

	public GuanZhuMainAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		screenDisplay = AppUtil.getScreenDisplay(context);
		screenWidth = screenDisplay[0];
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// The stored user id, or "" when none is stored; cancleGuanzhu checks it before sending.
		u_id = sp.getString("u_id", "");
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

	private Wating wating = new Wating();
	/**
	 * Position of the row whose unfollow was last confirmed. Only one is remembered, so a second
	 * confirm before the reply overwrites it.
	 */
	private int biaoji = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_community_fensi, null);
			// define some of item's element
			holder = new ViewHolder();
			holder.icv_community_pic_fensi = (CircleImageView) convertView
					.findViewById(R.id.icv_community_pic_fensi);
			holder.tv_title_fensi = (TextView) convertView
					.findViewById(R.id.tv_title_fensi);
			holder.tv_today_fensi = (TextView) convertView
					.findViewById(R.id.tv_today_fensi);
			holder.tv_context_fensi = (TextView) convertView
					.findViewById(R.id.tv_context_fensi);
			holder.tv_attention_fensi = (TextView) convertView
					.findViewById(R.id.tv_attention_fensi);
			// The date and text views are hidden and the unfollow button is shown. This happens
			// only on inflation, and recycled rows keep those settings.
			holder.tv_context_fensi.setVisibility(View.GONE);
			holder.tv_today_fensi.setVisibility(View.GONE);
			holder.tv_attention_fensi.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key yields the text "null" through this concatenation.
		String imageUrl = datalist.get(position).get("u_pic") + "";
		// Initialises the shared ImageLoader with a default configuration before displaying the
		// avatar.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(imageUrl, holder.icv_community_pic_fensi);
		holder.tv_title_fensi
				.setText(datalist.get(position).get("u_name") + "");
		holder.tv_today_fensi.setText(datalist.get(position).get("u_login_date")
				+ "");
		holder.tv_context_fensi.setText(datalist.get(position).get("t_title")
				+ "");
		// The name and the avatar open the same page, passing this row's u_id.
		holder.tv_title_fensi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击进入个人首页
				Intent it_personal = new Intent(context,
						TieziPersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("u_id", datalist.get(position).get("u_id")
						+ "");
				it_personal.putExtras(bundle);
				context.startActivity(it_personal);

			}
		});
		holder.icv_community_pic_fensi
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击进入个人首页
						Intent it_personal = new Intent(context,
								TieziPersonalDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("u_id", datalist.get(position)
								.get("u_id") + "");
						it_personal.putExtras(bundle);
						context.startActivity(it_personal);
					}
				});
		holder.tv_attention_fensi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.show();

				// Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the input method.
				// It is done after show, once the window is set up.
				alertDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alertDialog.setCanceledOnTouchOutside(false);
				Window window = alertDialog.getWindow();
				// 设置窗口里的内容,加载xml文件
				window.setContentView(R.layout.dialog_white);
				window.setGravity(Gravity.CENTER);
				WindowManager.LayoutParams lp = window.getAttributes();
				// The integers are divided before they are multiplied. For example, a width of
				// 1080 gives 270 × 3 = 810, and 1081 also gives 810.
				lp.width = screenWidth / 4 * 3;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);

				TextView tv_context = (TextView) window
						.findViewById(R.id.tv_context);

				TextView tv_sure = (TextView) window
						.findViewById(R.id.tv_sure);
				TextView tv_notsure = (TextView) window
						.findViewById(R.id.tv_notsure);
				tv_context.setText("确定取消对此人的关注");
				tv_sure.setText("确定");
				tv_sure.setTextColor(context.getResources().getColor(
						R.color.orange));
				tv_notsure.setText("取消");
				tv_notsure.setTextColor(context.getResources().getColor(
						R.color.orange));
				tv_sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// `position` is the final parameter captured from getView, so it is the
						// row this button was bound to.
						biaoji = position;
						cancleGuanzhu(datalist.get(position).get("u_id") + "");
						alertDialog.dismiss();
					}
				});
				tv_notsure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	// 取消关注
	protected void cancleGuanzhu(final String u_other_id) {
		// Without a usable user id (null, "0" or empty), the user is sent to login and no request
		// is made.
		if (u_id == null || "0".equals(u_id) || "".equals(u_id)) {
			Intent it = new Intent(context, LoginActivity.class);
			context.startActivity(it);
		} else {
			wating.startProgressDialog(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String res = ConnectWeb.sendPost("http://shop.example/app/users/cancleGuanzhu",
							new String[] { "u_id",
							"u_other_id" }, new String[] { u_id, u_other_id });
					if (res == null || "".equals(res)) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					} else {
						try {
							JSONObject jo = new JSONObject(res);
							String join_state = jo.getString("res");
							String state = jo.getString("state");
							// The reply counts as success only when "state" is "true" and "res" is
							// non-empty. `handler` then also requires "res" to equal "2000".
							if (!"".equals(join_state) && "true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = 11;
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = 0;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Created when the adapter is constructed, so messages from the worker run on that thread.
	 */
	Handler handler = new Handler() {
		JSONObject jo;
		String res;

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "网络异常！", 300).show();
				break;
			case 11:
				res = "" + msg.obj;
				try {
					jo = new JSONObject(res);
					// getString throws when "res" is missing. That exception is only printed, and
					// no toast is shown.
					if (jo.getString("res").equals("2000")) {
						// Removes by the stored index from the list shared with the activity, so
						// the activity's list shrinks too.
						datalist.remove(biaoji);
						notifyDataSetChanged();
						Toast.makeText(context, "取消关注成功", 300).show();
					} else {
						Toast.makeText(context, "网络异常！", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Caches the row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		TextView tv_context_fensi;
		TextView tv_today_fensi;
		CircleImageView icv_community_pic_fensi;
		TextView tv_attention_fensi;
		TextView tv_title_fensi;
	}

	// ImageLoader 对象
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by the constructor; used for inflating, dialogs, toasts, resources and starting
	 * activities.
	 */
	private Context context;
}
