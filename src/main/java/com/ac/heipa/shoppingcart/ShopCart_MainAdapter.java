/*
 * Binds shopping-cart rows, each a HashMap of product fields, to a recycled item layout showing
 * image, name, spec, price to two decimals, quantity and a check mark. Handlers for minus, plus,
 * delete and check come from outside through the setters and are attached only when a row's
 * ViewHolder is first built, so they must be set before the list first draws. Each clickable view
 * is tagged with its row position so a handler can find its row. A removal request runs on a
 * worker thread and posts its reply to the Handler, which on success drops the row at
 * deletePosition from datalist and guige_num and refreshes the list.
 */
package com.ac.heipa.shoppingcart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCart_MainAdapter extends BaseAdapter {
	/**
	 * Rows are read by the keys p_img, p_name, s_name, p_all_price, nums and ischeck. The caller's
	 * list is stored as given, so removals made here show up in the caller's list too.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	private Context context;
	private String u_id;
	private String c_id;
	/**
	 * 删除事件
	 */
	private View.OnClickListener onDelete;
	/**
	 * 选中事件
	 */
	private View.OnClickListener onCheck;
	private View.OnClickListener onAddNum;// 加函数
	private View.OnClickListener onSubNum;// 减函数
	/**
	 * Gives at least one integer digit and exactly two decimals, e.g. 12.5 becomes "12.50" and
	 * 0.456 becomes "0.46".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * 删除数据的位置
	 */
	private int deletePosition;
	/**
	 * 规格数量
	 */
	private ArrayList<String> guige_num = new ArrayList<>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Wating wating = new Wating();
	
	/**
	 * 
	 * @param context
	 * @param datalist 网络获取的加工数据
	 * 
	 */
	public ShopCart_MainAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		this.context = context;
		// "0" is used when no user id is stored in the userinfo preferences.
		u_id = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString("u_id", "0");
	}

	public void setOnAddNum(View.OnClickListener onAddNum) {
		this.onAddNum = onAddNum;
	}

	public void setOnSubNum(View.OnClickListener onSubNum) {
		this.onSubNum = onSubNum;
	}

	/**
	 * 设置删除事件
	 */
	public void setOnDelete(View.OnClickListener onDelete) {
		this.onDelete = onDelete;
	}

	public void setOncheck(View.OnClickListener onCheck) {
		this.onCheck = onCheck;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shoppingcart_shop_item, parent, false);
		// The holder is kept in the row view's tag, so a recycled view brings its looked-up
		// children with it.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.iv_click = (ImageView) convertView
					.findViewById(R.id.iv_click);
			viewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.iv_car_delete = (ImageView) convertView
					.findViewById(R.id.iv_car_delete);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_guige = (TextView) convertView
					.findViewById(R.id.tv_guige);
			viewHolder.tv_car_nums = (TextView) convertView
					.findViewById(R.id.tv_car_nums);
			viewHolder.tv_jiage = (TextView) convertView
					.findViewById(R.id.tv_jiage);
			viewHolder.tv_car_jian = (TextView) convertView
					.findViewById(R.id.tv_car_jian);
			viewHolder.tv_car_jia = (TextView) convertView
					.findViewById(R.id.tv_car_jia);
			// Listeners are bound only here, when a holder is created, so setter calls made after
			// a view has been built do not reach that view.
			viewHolder.tv_car_jian.setOnClickListener(onSubNum);
			viewHolder.tv_car_jia.setOnClickListener(onAddNum);
			viewHolder.iv_car_delete.setOnClickListener(onDelete);
			viewHolder.iv_click.setOnClickListener(onCheck);
		}
		String imageUrl = "" + datalist.get(position).get("p_img");
		// 加载一张图片
		imageLoader.displayImage(imageUrl, viewHolder.iv_pic);
		viewHolder.tv_title.setText("" + datalist.get(position).get("p_name"));
		viewHolder.tv_guige.setText("" + datalist.get(position).get("s_name"));
		// p_all_price is read as text and parsed, e.g. "25" shows as "￥：25.00". A missing key
		// gives the text "null", and parseDouble throws on it.
		viewHolder.tv_jiage.setText("￥："
				+ df.format(Double.parseDouble(""
						+ datalist.get(position).get("p_all_price"))));
		viewHolder.tv_car_nums.setText("" + datalist.get(position).get("nums"));
		// ischeck must be present; both a Boolean true and the string "true" select the checked
		// drawable.
		if (datalist.get(position).get("ischeck").toString().equals("true")) {
			viewHolder.iv_click.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.checkbox_true));
		} else {
			viewHolder.iv_click.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.checkbox));
		}
		// Tags are reset on every bind, so a recycled view reports its current row rather than the
		// row it was first built for.
		viewHolder.tv_car_jian.setTag(position);
		viewHolder.tv_car_jia.setTag(position);
		viewHolder.iv_car_delete.setTag(position);
		viewHolder.iv_click.setTag(position);
		convertView.setTag(viewHolder);
		
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_click;// 选择待支付
		ImageView iv_pic;// 商品图片
		ImageView iv_car_delete;// 删除
		TextView tv_title;// 购物标题
		TextView tv_guige;// 规格名称
		TextView tv_car_nums;// 商品数量
		TextView tv_jiage;// 商品价格
		TextView tv_car_jian;// 减数量
		TextView tv_car_jia;// 加数量
	}

	/**
	 * 删除购物车规格
	 */
	private void deleteGoods() {
		// The progress dialog is closed by the Handler whenever it receives a message.
		wating.startProgressDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://shop.example/ejiale/orders/removeCart";
				String reg[] = { "u_id", "c_id" };
				String values[] = { u_id, c_id };
				String res = ConnectWeb.sendPost(url, reg, values);
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// A state of "true" sends the raw reply as what 22, and "false" sends what
						// 0. No message is sent for any other state value.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						} else if (!"".equals(join_state)
								&& "false".equals(state)) {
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
				}
			}
		}).start();
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the adapter, so
	 * the list changes and Toasts below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 22:
				try {
					JSONObject jo = new JSONObject("" + msg.obj);
					String res = jo.getString("res");
					// Only the code "2000" removes the row. datalist and guige_num are cut at the
					// same index, which keeps them aligned; e.g. deletePosition 1 drops the second
					// entry from both lists.
					if (res.equals("2000")) {
						datalist.remove(deletePosition);
						guige_num.remove(deletePosition);
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, "删除失败", 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(context, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		}
	};

}
