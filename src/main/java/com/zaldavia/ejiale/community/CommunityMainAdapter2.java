/*
 * Shows the same community rows as CommunityMainAdapter, but every button click unfollows the item
 * and does not check iscollect first. The click stores the position and q_id, then calls
 * QuxiaoGuanzhu, which checks u_id and posts on a background thread. The handler stops the
 * progress dialog and, on "1000", removes the item from the list. Images load with the display
 * options built in the constructor, and code 11 here means an unfollow reply.
 */
package com.zaldavia.ejiale.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMainAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist = null;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Wating wating = new Wating();
	private String u_id;
	private String q_id;
	private int biaoji=0;
	/**
	 * Shows a placeholder for an empty or failed URI and clears the view before loading, so a
	 * recycled row does not flash its old image. It caches on disk and in memory, scales exactly,
	 * decodes as RGB_565 and fades in over 300 ms.
	 */
	protected DisplayImageOptions options;
	
	public CommunityMainAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.alpineclub_details_pic).showImageOnFail(R.drawable.alpineclub_details_pic)
		.resetViewBeforeLoading().cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		// Read once; an empty string when absent, which QuxiaoGuanzhu treats as not logged in.
		u_id = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE).getString("u_id", "");
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_context;
		ImageView iv_hot;
		TextView tv_attention;
		TextView tv_today;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycles views through the tag-held holder, as in CommunityMainAdapter.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
			holder.tv_attention = (TextView) convertView
					.findViewById(R.id.tv_attention);
			holder.tv_today = (TextView) convertView.findViewById(R.id.tv_today);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = "" + datalist.get(position).get("q_pic");
		imageLoader.displayImage(imageUrl, holder.iv_pic,options);

		holder.tv_title.setText(""+datalist.get(position).get("q_title"));
		holder.tv_context.setText(""+datalist.get(position).get("q_desc"));
		// toString requires q_is_hot and iscollect to be present and non-null in every map.
		if (datalist.get(position).get("q_is_hot").toString().equals("1")) {//热门区域显示热标
			holder.iv_hot.setVisibility(View.VISIBLE);//显示
		} else {
			holder.iv_hot.setVisibility(View.GONE);//隐藏
		}
		if (datalist.get(position).get("iscollect").toString().equals("0")) {//0：未关注
			holder.tv_attention.setText("关注");
			holder.tv_attention.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.btn_dynamic_details_join));
		} else if (datalist.get(position).get("iscollect").toString().equals("1")) {//1：已关注
			holder.tv_attention.setText("取消");
			holder.tv_attention.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.btn_dynamic_details_join_true));
		}
		holder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The position and q_id are stored in fields before the request, because the
				// thread and handler read them later.
				biaoji=position;
				q_id = "" + datalist.get(position).get("q_id");
				// Always unfollows, whichever state the button currently shows.
				QuxiaoGuanzhu();
			}
		});
		// Unlike CommunityMainAdapter, there is no empty check here, so a missing numsTieZi shows
		// the text "null".
		holder.tv_today.setText("今日浏览量："+ "" + datalist.get(position).get("numsTieZi"));
		return convertView;
	}
	
	/**
	 * Sends a request only when u_id is non-null, not "0" and not empty; otherwise it opens
	 * LoginActivity.
	 */
	protected void QuxiaoGuanzhu() {
		if (u_id != null && !"0".equals(u_id) && !"".equals(u_id)) {
			wating.startProgressDialog(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String res = ConnectWeb
							.sendPost(
									"http://community.example/app/quanzi/removeGuanZhu",
									new String[] { "u_id", "q_id" },
									new String[] { u_id,
											q_id });
					if (res != null && !"".equals(res)) {
						JSONObject jo;
						try {
							jo = new JSONObject(res);
							String join_state = jo.getString("res");
							String state = jo.getString("state");
							// Needs a non-empty "res" and a "state" of "true"; a parse error or
							// missing key is caught and sent as code 0.
							if (!"".equals(join_state) && "true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = 11;
								handler.sendMessage(message);
							} else {
								// Equivalent to the obtain-and-send form used in the other failure
								// branches: a message with what set to 0.
								handler.sendEmptyMessage(0);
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
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Created with no arguments, so it runs on the looper of the thread that built the adapter; it
	 * always stops the dialog first.
	 */
	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		String res;
		JSONObject jo;

		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "网络异常！", 300).show();
				break;
			case 11:// 取消关注
				res = "" + msg.obj;
				try {
					jo = new JSONObject(res);
					String state = jo.getString("res");
					if (state.equals("1000")) {// 取消成功
						holder.tv_attention.setText("关注");
						holder.tv_attention.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.btn_dynamic_details_join));
						// Removing by index shifts later items up. For example, with 5 items and
						// biaoji 2, the list drops to 4 and the old index 3 moves to 2.
						// notifyDataSetChanged then rebinds the rows with the smaller count.
						datalist.remove(biaoji);
						notifyDataSetChanged();
						Toast.makeText(context, "取消成功", 300).show();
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
		}

	};
}
