/*
 * Binds a list of address maps to rows that show name, phone, and city plus address, and lets each
 * row be made the default, edited, or deleted. Setting the default and deleting each post u_id and
 * the chosen a_id on a background thread. The worker hands the reply to messageHandler, which
 * updates datalist and redraws. The shared fields clickedPosition, defaultPosition and a_id carry
 * the chosen row from the click through the worker to the handler, so the stored index must still
 * match datalist when the reply arrives. Editing opens Address_AddaddressActivity with flag "1"
 * and the row's values.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理的adapter
 */
public class AddressMainAdapter extends BaseAdapter{
	/**
	 * Index of the row whose default or delete action was last confirmed; the handler applies the
	 * server's reply to this index.
	 */
	private int clickedPosition = 0;// 用来记录用户点击的item的position
	/**
	 * Index of the row whose a_def is "1", found while rows are bound; -1 means none is known. A
	 * tap on this row's default toggle sends nothing.
	 */
	private int defaultPosition = -1;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Scratch values overwritten on each bind or click; the worker threads read u_id and a_id when
	 * they build a request, and u_id comes from the userinfo preferences, empty when absent.
	 */
	private String u_id,username,usertel,citys,address,a_id,flag;
	private Wating wating = new Wating();
	ViewHolder holder = null;
	AlertDialog alertDialog;
	private ArrayList<HashMap<String,Object>> datalist;
	private int[] screenDisplay;
	/**
	 * Static, so each new adapter overwrites it; only the delete dialog's width uses it.
	 */
	public static int screenWidth;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public  AddressMainAdapter(Context context,ArrayList<HashMap<String,Object>> data){
		this.datalist = data;
		mInflater = LayoutInflater.from(context);	
		
		this.context = context;
		screenDisplay = AppUtil.getScreenDisplay(context);
		screenWidth = screenDisplay[0];
		u_id=context.getSharedPreferences("userinfo", context.MODE_PRIVATE).getString("u_id", "");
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
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated and its views cached in a ViewHolder stored as the tag; a
		// recycled view reuses that holder instead of searching again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address_main, null);
			holder = new ViewHolder();
			holder.tv_shouhuo_name = (TextView) convertView.findViewById(R.id.tv_shouhuo_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_set_moren = (TextView) convertView.findViewById(R.id.tv_set_moren);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_bianji = (TextView) convertView.findViewById(R.id.tv_bianji);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			// Appending "" turns a missing key into the text null rather than throwing.
			username	= datalist.get(position).get("a_username")+"";
			usertel = datalist.get(position).get("a_usertel")+"";
			citys = datalist.get(position).get("a_citys")+"";
			address	= datalist.get(position).get("a_address")+"";
	
		holder.tv_shouhuo_name.setText(username);
		holder.tv_tel.setText(usertel);
		holder.tv_address.setText(  citys+" "+ address);
		
		// Every row needs an a_def value, since toString() on a missing one throws. A row marked
		// "1" records itself as defaultPosition and gets the checked drawable. setBounds is needed
		// because setCompoundDrawables draws with the bounds as set.
		if (datalist.get(position).get("a_def").toString().equals("1")) {
			defaultPosition = position;
			Drawable drawable = context.getResources().getDrawable(R.drawable.gouxuan);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			holder.tv_set_moren.setCompoundDrawables(drawable, null,null, null);  
		}else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.gouxuan_mei);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			holder.tv_set_moren.setCompoundDrawables(drawable, null,null, null);  
		}
		holder.tv_set_moren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedPosition = position;
				// Tapping the row that is already the default sends no request.
				if (clickedPosition != defaultPosition) {
					a_id=datalist.get(position).get("a_id")+"";
					setmoren();
				}
			}
		});
		holder.tv_bianji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Values are reread from datalist at click time, because the fields hold whichever
				// row was bound last.
				a_id=datalist.get(position).get("a_id")+"";
				
				username	= datalist.get(position).get("a_username")+"";
				usertel = datalist.get(position).get("a_usertel")+"";
				citys = datalist.get(position).get("a_citys")+"";
				address	= datalist.get(position).get("a_address")+"";
		
				Intent intent=new Intent(context,Address_AddaddressActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "1");
				bundle.putString("username", username);
				bundle.putString("usertel", usertel);
				bundle.putString("citys", citys);
				bundle.putString("address", address);
				bundle.putString("a_id", a_id);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		holder.tv_delete.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The dialog is shown before its window is customized, and setContentView then
				// replaces the builder's layout, so the text and buttons come from dialog_white.
				alertDialog = new AlertDialog.Builder(context).create();

				alertDialog.show();
				alertDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

				// 设置弹框点击外部无法取消
				alertDialog.setCanceledOnTouchOutside(false);
				Window window = alertDialog.getWindow();

				window.setContentView(R.layout.dialog_white);
				window.setGravity(Gravity.CENTER);

				WindowManager.LayoutParams lp = window.getAttributes();
				// 宽度为屏幕的3/4
				lp.width = screenWidth / 4 * 3;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				window.setAttributes(lp);
				TextView tv_context = (TextView) window
						.findViewById(R.id.tv_context);
				TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
				TextView tv_notsure = (TextView) window
						.findViewById(R.id.tv_notsure);
			
				tv_context.setText("确定删除该地址吗？");
				tv_sure.setText("确定");
				tv_notsure.setText("取消");
				tv_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The shared position and a_id are set only on confirm, so cancelling
						// leaves them as they were.
						clickedPosition = position;
						a_id=datalist.get(position).get("a_id")+"";
						deleteaddress();
						alertDialog.dismiss();
					}

				});
				tv_notsure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						alertDialog.dismiss();
					}

				});
				
			}
		});
		return convertView;
	}

	public  final class ViewHolder {
		TextView tv_shouhuo_name,tv_tel,tv_address,tv_set_moren,tv_bianji,tv_delete;
	}
	
	/**
	 * Handles replies on the thread that created the adapter; each message stops the progress
	 * dialog before its code is checked.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			
			case 22:
				// 删除
				try {
					// The reply must carry res: getString throws when it is missing, and the
					// JSONException is only printed, leaving the list unchanged.
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")) {
						Toast.makeText(context, "地址删除成功", 300).show();
						// After the removal, defaultPosition keeps pointing at the same entry:
						// with the default at 3 and row 1 deleted, it becomes 2. Deleting the
						// default itself sets it to -1, and a later row leaves it as is.
						datalist.remove(clickedPosition);
						if (clickedPosition == defaultPosition) {
							defaultPosition = -1;
						} else if (clickedPosition < defaultPosition) {
							defaultPosition--;
						}
						notifyDataSetChanged();
					}else {
						Toast.makeText(context, "地址删除失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")) {
						// The new default is marked and the old one cleared in the data, so the
						// redraw updates both checkmarks.
						datalist.get(clickedPosition).put("a_def", "1");
						if (defaultPosition != -1) {
							datalist.get(defaultPosition).put("a_def", "0");
						}
						defaultPosition = clickedPosition;
						notifyDataSetChanged();  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Code 0 covers an empty reply, a parse failure, or a state other than true.
			case 0:
				// 网络异常或请求失败
				Toast.makeText(context, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			default:
				break;
			}

		}
	};
	
	private void deleteaddress() {//删除功能
		// messageHandler stops this progress dialog; every branch below posts either 22 or 0.
		wating.startProgressDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://api.example/mall/address/delUserAddress",
						new String[] { 	"u_id",		"a_id"},
						new String[] {	u_id,a_id});
				// Only a non-empty res with state true posts 22, and the handler still requires
				// res to equal 2000. A null or empty reply, a missing field, or any other state
				// posts 0.
				if (res != null && !"".equals(res)) {
					// 解析返回的数据
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	private void setmoren() {
		// Same flow as deleteaddress against the default-setting endpoint, posting 11 on success.
		wating.startProgressDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://api.example/mall/address/setAddressDef",
						new String[] { 	"u_id",		"a_id"},
						new String[] {	u_id,a_id});
				if (res != null && !"".equals(res)) {
					// 解析返回的数据
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
