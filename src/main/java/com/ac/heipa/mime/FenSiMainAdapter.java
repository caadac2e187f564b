/*
 * Binds each fan row map to a list row, loading the avatar with Universal Image Loader and showing
 * the name, login date and t_title. Views are recycled through a ViewHolder kept in each row's
 * tag. Guanzhu and QuxiaoGuanzhu send follow and unfollow requests on worker threads after
 * checking for a stored user id, and report back through handler. That handler closes the progress
 * dialog and, on a "1000" result, changes the "iscollect" value of the row at biaoji and redraws
 * the list.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FenSiMainAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * A single field reused for whichever row getView is binding; each row's own holder lives in
	 * its view tag.
	 */
	ViewHolder holder = null;
	private Context context;
	private String u_id;
	private Wating wating = new Wating();
	/**
	 * Index of the row whose "iscollect" value handler changes after a follow or unfollow.
	 */
	private int biaoji = 0;//到底关注了第几个
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	public FenSiMainAdapter(Context context,
			ArrayList<HashMap<String, Object>> collect) {
		// The list is kept by reference, so the activity and the adapter see the same rows.
		this.datalist = collect;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// A missing id defaults to "" here; Guanzhu and QuxiaoGuanzhu treat null, "0" and "" alike
		// as not signed in.
		u_id = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("u_id", "");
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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate and look up child views only for a new row; a recycled view already carries its
		// ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community_fensi, null);
			holder = new ViewHolder();
			holder.icv_community_pic_fensi = (CircleImageView)convertView.findViewById(R.id.icv_community_pic_fensi);
			holder.tv_title_fensi = (TextView)convertView.findViewById(R.id.tv_title_fensi);
			holder.tv_today_fensi = (TextView)convertView.findViewById(R.id.tv_today_fensi);
			holder.tv_context_fensi = (TextView)convertView.findViewById(R.id.tv_context_fensi);
			holder.tv_attention_fensi = (TextView)convertView.findViewById(R.id.tv_attention_fensi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("rawtypes")
		final HashMap hashMap = datalist.get(position);
		// 加载图片
		String imageUrl = hashMap.get("u_pic") + "";
		// The loader is initialised with the default configuration on every bind, before
		// displayImage uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(imageUrl, holder.icv_community_pic_fensi);
		holder.tv_title_fensi.setText(hashMap.get("u_name") + "");
		holder.tv_today_fensi.setText(hashMap.get("u_login_date") + "");
		holder.tv_context_fensi.setText(hashMap.get("t_title") + "");
		  return convertView;
	}
	/**
	 * Every message closes the dialog first, including what -1, which matches no case and does
	 * nothing else.
	 */
	Handler handler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			String res;
			JSONObject jo;
			String state;
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "网络异常！", 300).show();
				break;
			case 11:
				res = msg.obj + "";
				try {
					jo = new JSONObject(res);
					state = jo.getString("res");
					// "1000" marks the row as followed, "2000" means it was already followed, and
					// any other value is shown as a network error.
					if (state.equals("1000")) {
						datalist.get(biaoji).put("iscollect", "1");
						notifyDataSetChanged();
						Toast.makeText(context, "关注成功", 300).show();
					} else if(state.equals("2000")){
						Toast.makeText(context, "您已关注", 300).show();
					}else{
						Toast.makeText(context, "网络异常！", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 22:
				res = msg.obj + "";
				try {
					jo = new JSONObject(res);
					state = jo.getString("res");
					if (state.equals("1000")) {
						// A successful unfollow sets "iscollect" back to "0" and redraws.
						datalist.get(biaoji).put("iscollect", "0");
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
	/**
	 * Without a stored user id this opens LoginActivity and starts neither a dialog nor a request.
	 */
	protected void Guanzhu(){
		if (u_id == null||"0".equals(u_id)||"".equals(u_id)) {
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
			return ;
		}
		wating.startProgressDialog(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread. A reply whose "state" is "true" reaches handler as what
				// 11 with the raw text, and no reply or a parse error reaches it as what 0.
				String res = ConnectWeb.sendPost("http://api.example/ejiale/quanzi/guanZhu",
						new String[] { "u_id", "q_id" },
						new String[] { u_id , q_id});
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
					return;
				}
				try {
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");
					String state = jo.getString("state");
					// An empty "res" or a state other than "true" only closes the dialog. Only a
					// state of "true" sends a result to the handler.
					if ("".equals(join_state)) {
						handler.sendEmptyMessage(-1);
						return;
					}
					if ("true".equals(state)) {
						Message message = Message.obtain();
						message.obj = res;
						message.what = 11;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}

			}
		}).start();
	}
	
	/**
	 * Same flow as Guanzhu, but it posts to the remove endpoint and reports success as what 22.
	 */
	protected void QuxiaoGuanzhu(){
		if (u_id == null||"0".equals(u_id)||"".equals(u_id)) {
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
			return ;
		}
		wating.startProgressDialog(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/ejiale/quanzi/removeGuanZhu",
						new String[] { "u_id", "q_id" },
						new String[] { u_id , q_id});
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
					return;
				}
				try {
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");
					String state = jo.getString("state");
					if ("".equals(join_state)) {
						handler.sendEmptyMessage(-1);
						return;
					}
					if ("true".equals(state)) {
						Message message = Message.obtain();
						message.obj = res;
						message.what = 22;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}

			}
		}).start();
	}
	
	private String q_id;
	private ArrayList<HashMap<String, Object>> datalist;

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder {		
		CircleImageView icv_community_pic_fensi;
		TextView tv_attention_fensi;
		TextView tv_title_fensi;
		TextView tv_today_fensi;
		TextView tv_context_fensi;
}
}
