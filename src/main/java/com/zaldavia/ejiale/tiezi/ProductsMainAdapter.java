/*
 * Binds a list of post maps to rows of item_tiezi_main, filling the avatar, name, date, floor
 * label, gender icon, emoji-converted text and the c_star count, and opening
 * TieziPersonalDetailActivity with the poster's c_u_id when the avatar is tapped. A like toggle
 * posts u_id and c_id on a worker thread in getDianzan and hands the reply to the handler on the
 * main thread, which flips isClicked and adjusts c_zans for clickedPosition. The fields u_id,
 * c_id, isClicked, clickedPosition and holder are shared by getView, getDianzan and the handler.
 * Two inner adapters show at most two comments per post and a grid of pictures sized from the
 * screen width.
 */
package com.zaldavia.ejiale.tiezi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsMainAdapter extends BaseAdapter {
	private Wating wating = new Wating();
	private final int OK = 1;
	private final int ERROR = 2;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter, which lets it touch views that the worker thread in getDianzan must not.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Runs first, so both OK and ERROR messages dismiss the dialog started in getDianzan.
			wating.stopProgressDialog();
			switch (msg.what) {
			case OK:
				try {
					// msg.obj carries the raw response string; a missing "res" key throws
					// JSONException, which is caught below.
					String res = new JSONObject("" + msg.obj)
							.getString("res");
					if (res.equals("2000")) {
						// The direction comes from the shared isClicked field: "0" marks the post
						// as liked and raises c_zans by one (for example "5" becomes "6"), and any
						// other value marks it unliked and lowers it ("5" becomes "4").
						if(isClicked.equals("0")){
							Drawable drawable3 = context.getResources().getDrawable(R.drawable.tiezi_shi);
							// setCompoundDrawables draws nothing for a drawable without bounds, so
							// the bounds are set to the drawable's minimum size first.
							drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
							holder.tv_shi.setCompoundDrawables(drawable3, null, null, null);
							datalist.get(clickedPosition).put("isClicked", "1");
							datalist.get(clickedPosition).put("c_zans", Integer.parseInt(datalist.get(clickedPosition).get("c_zans").toString()) + 1 +"");
							holder.tv_shi.setText(""+datalist.get(clickedPosition).get("c_zans"));
						}else{
							Drawable drawable3 = context.getResources().getDrawable(R.drawable.tiezi_shi_no);
							drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
							holder.tv_shi.setCompoundDrawables(drawable3, null, null, null);
							datalist.get(clickedPosition).put("isClicked", "0");
							datalist.get(clickedPosition).put("c_zans", Integer.parseInt(datalist.get(clickedPosition).get("c_zans").toString()) - 1 +"");
							holder.tv_shi.setText(""+datalist.get(clickedPosition).get("c_zans"));
						}
						// Asks the list to rebind its visible rows from datalist after the map for
						// clickedPosition has been changed.
						notifyDataSetChanged();
					} else if (res.equals("3000")) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				Toast.makeText(context, "网络异常！", 300)
						.show();
				break;
			}
		}
	};

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private int[] screenWidth;
	int width;
	private int clickedPosition;
	
	public ProductsMainAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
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
	/**
	 * Overwritten with each bound row's c_u_id in getView, so getDianzan sends the value from
	 * whichever row was bound last.
	 */
	private String u_id = "";
	private String c_id = "";
	private String isClicked = "";
	private String u_login = "";
	private String louzhu = "";
	private ArrayList<HashMap<String, Object>> arrlist_pinlun = new ArrayList<HashMap<String,Object>>();
	/**
	 * Reassigned on every getView call; the handler updates tv_shi through whatever holder this
	 * field points to when the reply arrives.
	 */
	ViewHolder holder = null;
	/**
	 * Needed because View.setBackground below requires API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Bounds are set here for the same reason as in the handler, because the drawable is
		// passed to setCompoundDrawables.
		Drawable drawable2= context.getResources().getDrawable(R.drawable.louzhu);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		// A new row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
		// the tag. The floor label, tv_shi and the comment list are hidden only when a row is
		// first created.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tiezi_main, null);
			holder = new ViewHolder();
			holder.clv_tiezi_pic = (CircleImageView) convertView.findViewById(R.id.clv_tiezi_pic);
			holder.tv_all_comment = (TextView) convertView.findViewById(R.id.tv_all_comment);
			holder.tv_tiezi_name = (TextView) convertView.findViewById(R.id.tv_tiezi_name);
			holder.tv_tiezi_time = (TextView) convertView.findViewById(R.id.tv_tiezi_time);
			holder.tv_tiezi_floor = (TextView) convertView.findViewById(R.id.tv_tiezi_floor);
			holder.tv_tiezi_floor.setVisibility(View.GONE);
			holder.tv_tiezi_context = (TextView) convertView.findViewById(R.id.tv_tiezi_context);
			holder.tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
			holder.tv_shi.setVisibility(View.GONE);
			holder.gv_tiezi_pic = (GridViewInListView) convertView.findViewById(R.id.gv_tiezi_pic);
			holder.lv_pinlun = (MyListView) convertView.findViewById(R.id.lv_pinlun);
			holder.lv_pinlun.setVisibility(View.GONE);
			holder.iv_tiezimain_sex = (ImageView) convertView.findViewById(R.id.iv_tiezimain_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = datalist.get(position).get("u_pic") + "";
		imageLoader.displayImage(imageUrl, holder.clv_tiezi_pic);
		u_id = datalist.get(position).get("c_u_id")+"";
		// Puts the marker to the right of the name only when the row's c_u_id equals louzhu.
		if(louzhu.equals(u_id)){
			holder.tv_tiezi_name.setCompoundDrawables(null, null, drawable2, null);
		}
		holder.tv_tiezi_name.setText(""+datalist.get(position).get("u_name"));
		holder.tv_tiezi_time.setText(""+datalist.get(position).get("c_date"));
		// Floor numbers are one-based, so position 0 shows "1F" and position 4 shows "5F".
		holder.tv_tiezi_floor.setText(""+(position+1)+"F");
		// A u_sex of "1" selects the nan drawable; any other value selects nv.
		if(datalist.get(position).get("u_sex").toString().equals("1"))
		{
			holder.iv_tiezimain_sex.
			setBackground(context.getResources().getDrawable(R.drawable.nan));
		}else
			holder.iv_tiezimain_sex.
			setBackground(context.getResources().getDrawable(R.drawable.nv));
		Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc") + "");
		// 设置内容
		holder.tv_tiezi_context.setText(span,
				TextView.BufferType.SPANNABLE);
		holder.tv_shi.setText(""+datalist.get(position).get("c_star"));
		// The listener captures the final position, so it reads the tapped row's own c_u_id rather
		// than the shared u_id field.
		holder.clv_tiezi_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,TieziPersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("u_id", datalist.get(position).get("c_u_id") + "");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Network calls are not allowed on the main thread, so the POST runs on a new thread and only
	 * Messages cross back. OK is sent only for a non-empty reply whose "state" is "true"; a null
	 * or empty reply or any exception while parsing sends ERROR.
	 */
	private void getDianzan() {
		wating.startProgressDialog(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/api/quanzi/clickCommentZans",
						new String[] { "u_id", "c_id" },
						new String[] { u_id,
								c_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = OK;
								handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Shows the comments of a post through item_tiezi_pinlun rows, using its own datalist and
	 * holder fields, which shadow those of the outer adapter.
	 */
	class DetailsPinlunAdapter extends BaseAdapter {
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater mInflater;
		private int[] screenWidth;
		int width;
		
		public DetailsPinlunAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
			this.datalist = datalist;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Caps the rows at two: 5 comments give a count of 2, and 1 comment gives 1.
			return datalist.size()<=2?datalist.size():2;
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tiezi_pinlun, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Appends a full-width colon so the name reads as a prefix to the comment text.
			holder.tv_name.setText(datalist.get(position).get("u_name") + "：");
			Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc") + "");
			holder.tv_content.setText(span,
					TextView.BufferType.SPANNABLE);
			return convertView;
		}
		public final class ViewHolder {
			TextView tv_name;
			TextView tv_content;
		}
	}
	
	/**
	 * Shows one image per URL; the count is url.length, while getItem returns null and getItemId
	 * returns 0 for every position.
	 */
	class MyPicAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private String url[];
		private Context context;
		private LayoutInflater inflater;
		private int screenWidth;
		public MyPicAdapter(Context context, String[] url) {
			this.context = context;
			this.url = url;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The cast means this adapter must be built with an Activity context, because the
			// window manager is read from it.
			screenWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.item_gridview, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic1);
			ViewGroup.LayoutParams lp = iv_alpineclub_small_pic
					.getLayoutParams();
			lp.width = screenWidth;
			// Keeps a 4:3 aspect with integer division: a width of 1080 gives 1080 / 4 * 3 = 810,
			// and a width of 1081 also gives 810.
			lp.height = screenWidth / 4 * 3;
			iv_alpineclub_small_pic.setLayoutParams(lp);
			// Runs ImageLoader.init with the library's default configuration before each image is
			// displayed.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			String imageUrl = url[position];
			imageLoader.displayImage(imageUrl, iv_alpineclub_small_pic);
			return view;
		}
	}

	/**
	 * Caches the child views of one item_tiezi_main row so that recycled rows skip the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		CircleImageView clv_tiezi_pic;
		TextView tv_all_comment;
		TextView tv_tiezi_name;
		TextView tv_tiezi_time;
		TextView tv_tiezi_floor;
		TextView tv_tiezi_context;
		TextView tv_shi;
		GridViewInListView gv_tiezi_pic;
		MyListView lv_pinlun;
		ImageView iv_tiezimain_sex; 
	}
}
