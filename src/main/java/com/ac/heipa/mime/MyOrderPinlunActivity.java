/*
 * Lets the user review every product of one order and submit the reviews in one request. onCreate
 * reads the order number from the intent and getData fetches that order's products on a worker
 * thread. The main-thread handler then builds a list in which each row has three satisfaction
 * labels, a star rating, a text field and a grid of attached pictures. Each row's review is kept
 * in arrlist_submit at the row's position; label clicks and finished photo uploads (dialog,
 * gallery or camera, crop, save, upload, then handler ha) write into it. Submitting copies text
 * and stars from the row views, turns the list into JSON with Gson and posts it with two overall
 * ratings.
 */
package com.ac.heipa.mime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyGirView;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.BitmapUtils;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.OSUtils;
import com.zaldavia.ejiale.utils.UploadUtil;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyOrderPinlunActivity extends BaseActivity implements Action,OnClickListener {
	private ImageView iv_community_left;
	private MyListView lv_goods;
	// Stays null until the product list arrives in message 22; label clicks and handler ha both
	// call notifyDataSetChanged on it.
	DetailsAdapter adapter;
	private TextView tv_pinjia;
	// While true, getView adds a default review entry for each position not yet covered; it
	// becomes false once the last position has been bound.
	private boolean isfirst = true;
	private String orderno, u_id;
	private CheckBox cb_niming;
	private RatingBar ratb_two,ratb_three;
	private String c_star_servs,c_star_dilivery;
	// Row whose picture grid was tapped; ha appends the uploaded path to that row's c_img and then
	// sets this back to 0.
	private int click_position = 0;
	private String pic_url = "";
	// Product rows for the adapter, each holding only indexpic and productid.
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	// One review map per row with keys p_id, c_desc, c_star, c_img and c_satisfy; it is sent as
	// the "info" field.
	private ArrayList<HashMap<String, Object>> arrlist_submit = new ArrayList<HashMap<String, Object>>();
	private Wating wating = new Wating();
	// Written by the submit click on the UI thread just before SubmitData starts the worker that
	// reads it.
	private String json;
	// Receives worker results on the main thread and always closes the progress dialog first; what
	// 0 means failure, 11 means a submit reply and 22 means the product list.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyOrderPinlunActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					JSONObject m_jsonObject = new JSONObject(msg.obj + "");
					String join_state = m_jsonObject.getString("res");
					// Only a res of "2000" closes the screen. Any other value, or a parse error,
					// leaves it open without a message.
					if (join_state.equals("2000")) {
						Toast.makeText(getApplicationContext(), "评论提交成功", 300).show();
						finish();
					}
				} catch (Exception e) {
				}
				break;
			case 22:
				try {
					JSONObject m_jsonObject2 = new JSONObject(msg.obj + "");
					String collect = m_jsonObject2.getString("res");
					// A res of "null" means no products, so no adapter is created and the list
					// stays empty.
					if (collect == null || "null".equals(collect)) {
						break;
					} else {
						// Only indexpic and productid are copied from each parsed entry.
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(collect, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("indexpic", hotclickmap.get(i).get("indexpic"));
							map.put("productid", hotclickmap.get(i).get("productid"));
							arrlist_collect.add(map);
						}
						// The three label listeners must be set before setAdapter, because getView
						// attaches them only when it inflates a new row.
						adapter = new DetailsAdapter(getApplicationContext(), arrlist_collect);
						adapter.setOnRBone(MyOrderPinlunActivity.this);
						adapter.setOnRBtwo(MyOrderPinlunActivity.this);
						adapter.setOnRBthree(MyOrderPinlunActivity.this);
						lv_goods.setAdapter(adapter);
						lv_goods.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	public static final String HEAD_IMAGE_INVALID = "无效图片";
	private Bitmap bitmap;
	private File tempFile;
	AlertDialog alertDialog;
	// Shares request code 1 with the camera permission request.
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	// Request code for the crop activity; its result triggers saving and uploading.
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	// File in the external storage root that the camera writes to and the camera result reads
	// back.
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/** 请求码 相册 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 请求码 相机 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_goods = (MyListView) findViewById(R.id.lv_goods);
		tv_pinjia = (TextView) findViewById(R.id.tv_pinjia);
		cb_niming = (CheckBox) findViewById(R.id.cb_niming);
		ratb_two = (RatingBar) findViewById(R.id.ratb_two);
		ratb_three = (RatingBar) findViewById(R.id.ratb_three);
	}

	// The _c drawables mark the chosen satisfaction option and the _n drawables the others;
	// getView picks them from c_satisfy.
	Drawable one_c, one_n, two_c, two_n, three_c, three_n;

	@Override
	public void initData() {
		one_c = getResources().getDrawable(R.drawable.order_pl_one_c);
		one_n = getResources().getDrawable(R.drawable.order_pl_one_n);
		two_c = getResources().getDrawable(R.drawable.order_pl_two_c);
		two_n = getResources().getDrawable(R.drawable.order_pl_two_n);
		three_c = getResources().getDrawable(R.drawable.order_pl_three_c);
		three_n = getResources().getDrawable(R.drawable.order_pl_three_n);
		// setCompoundDrawables draws each drawable at its own bounds, so without these calls the
		// icons would have zero size.
		one_c.setBounds(0, 0, one_c.getMinimumWidth(), one_c.getMinimumHeight());
		one_n.setBounds(0, 0, one_n.getMinimumWidth(), one_n.getMinimumHeight());
		two_c.setBounds(0, 0, two_c.getMinimumWidth(), two_c.getMinimumHeight());
		two_n.setBounds(0, 0, two_n.getMinimumWidth(), two_n.getMinimumHeight());
		three_c.setBounds(0, 0, three_c.getMinimumWidth(), three_c.getMinimumHeight());
		three_n.setBounds(0, 0, three_n.getMinimumWidth(), three_n.getMinimumHeight());
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_pinjia.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// getView stores the row position as an Integer tag on each satisfaction label; other
		// clicked views have no such tag.
		Object position = v.getTag();
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.rb_one:
			if (position != null && position instanceof Integer) {
				int i = (Integer) position;
				// For example, tapping rb_two in row 1 stores "2" in arrlist_submit[1], and the
				// refresh moves the orange highlight to that label.
				arrlist_submit.get(i).put("c_satisfy", "1");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.rb_two:
			if (position != null && position instanceof Integer) {
				int i = (Integer) position;
				arrlist_submit.get(i).put("c_satisfy", "2");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.rb_three:
			if (position != null && position instanceof Integer) {
				int i = (Integer) position;
				arrlist_submit.get(i).put("c_satisfy", "3");
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_pinjia:
			// Text and product stars are not tracked while the user edits; here they are copied
			// from child view i into entry i before serializing.
			for (int i = 0; i < lv_goods.getChildCount(); i++) {
				View view = lv_goods.getChildAt(i);
				EditText et = (EditText) view.findViewById(R.id.et_context);
				arrlist_submit.get(i).put("c_desc", et.getText().toString());
				RatingBar rtb = (RatingBar) view.findViewById(R.id.ratb_one);
				// The float rating becomes text, so 4 stars is sent as "4.0".
				arrlist_submit.get(i).put("c_star", rtb.getRating() + "");
			}
			Gson gson = new Gson();
			json = gson.toJson(arrlist_submit);
			c_star_servs = ratb_three.getRating()+"";
			c_star_dilivery = ratb_two.getRating() + "";
			// A checked anonymous box sends u_id "0". Otherwise the stored id is read again, with
			// "0" as the default.
			if (cb_niming.isChecked()) {
				u_id = "0";
			} else {
				u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
			}
			SubmitData();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_order_pinlun);
		// The launching intent must carry an "orderno" extra.
		orderno = this.getIntent().getExtras().getString("orderno");
		SharedPreferences user = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = user.getString("u_id", "0");
		// Views are found before initData and setListen use them, and getData runs last so
		// lv_goods exists when message 22 arrives.
		findView();
		initData();
		setListen();
		getData();
	}

	/**
	 * 提交订单评论
	 */
	private void SubmitData() {
		wating.startProgressDialog(MyOrderPinlunActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] keys = { "orderno", "u_id","c_star_servs","c_star_dilivery", "info" };
				String[] values = { orderno, u_id, c_star_servs,c_star_dilivery,json };
				String res = ConnectWeb.sendPost("http://shop.example/mall/orders/addOrderComm", keys, values);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject sss = new JSONObject(res);
						String join_state = sss.getString("res");
						String state = sss.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 11;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// Posts only orderno and sends the raw reply as message 22 under the same success test as
	// SubmitData; any other outcome sends message 0.
	private void getData() {
		wating.startProgressDialog(MyOrderPinlunActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] keys = { "orderno" };
				String[] values = { orderno };
				String res = ConnectWeb.sendPost("http://shop.example/mall/orders/getOrderProduct", keys, values);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject sss = new JSONObject(res);
						String join_state = sss.getString("res");
						String state = sss.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 22;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// Binds one product per row. Every bind also redraws the satisfaction highlight and rebuilds
	// the picture grid from that row's arrlist_submit entry.
	class DetailsAdapter extends BaseAdapter {
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater mInflater;
		int width;
		private View.OnClickListener onRBone;
		private View.OnClickListener onRBthree;

		public void setOnRBthree(View.OnClickListener onRBthree) {
			this.onRBthree = onRBthree;
		}

		private View.OnClickListener onRBtwo;

		public void setOnRBone(View.OnClickListener onRBone) {
			this.onRBone = onRBone;
		}

		public void setOnRBtwo(View.OnClickListener onRBtwo) {
			this.onRBtwo = onRBtwo;
		}

		private Context context;
		private int[] screenWidth;

		public DetailsAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
			this.datalist = datalist;
			this.mInflater = LayoutInflater.from(context);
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

		@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners are attached only when a row is first inflated; recycled rows keep them
			// and get a fresh position tag below.
			if (convertView == null) {
				// 使用自定义的控件
				convertView = mInflater.inflate(R.layout.item_my_order_pinlun, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.et_context = (EditText) convertView.findViewById(R.id.et_context);
				holder.rb_one = (TextView) convertView.findViewById(R.id.rb_one);
				holder.rb_two = (TextView) convertView.findViewById(R.id.rb_two);
				holder.rb_three = (TextView) convertView.findViewById(R.id.rb_three);
				holder.ratb_one = (RatingBar) convertView.findViewById(R.id.ratb_one);
				holder.release_activity = (MyGirView) convertView.findViewById(R.id.release_activity);
				convertView.setTag(holder);
				holder.rb_one.setOnClickListener(onRBone);
				holder.rb_two.setOnClickListener(onRBtwo);
				holder.rb_three.setOnClickListener(onRBthree);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(datalist.get(position).get("indexpic") + "", holder.iv_pic);
			// An entry is added only when the list is shorter than the position. With 2 entries,
			// binding position 2 adds the third. Each new entry starts with satisfaction "1",
			// empty text and pictures, and the bar's current rating.
			if (isfirst && arrlist_submit.size() <= position) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("p_id", datalist.get(position).get("productid") + "");
				map.put("c_desc", "");
				map.put("c_star", holder.ratb_one.getRating() + "");
				map.put("c_img", "");
				map.put("c_satisfy", "1");
				arrlist_submit.add(map);
			}
			// A new grid adapter is built on each bind from the row's c_img, so an uploaded
			// picture appears after notifyDataSetChanged.
			GridItemsAdapt adapter = new GridItemsAdapt(MyOrderPinlunActivity.this,
					arrlist_submit.get(position).get("c_img") + "");
			holder.release_activity.setAdapter(adapter);
			// c_satisfy is set only to "1", "2" or "3", by the default entry or by onClick, so one
			// case always matches.
			switch (Integer.parseInt(arrlist_submit.get(position).get("c_satisfy") + "")) {
			case 1:
				holder.rb_one.setCompoundDrawables(one_c, null, null, null);
				holder.rb_two.setCompoundDrawables(two_n, null, null, null);
				holder.rb_three.setCompoundDrawables(three_n, null, null, null);
				holder.rb_one.setTextColor(getResources().getColor(R.color.orange));
				holder.rb_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				holder.rb_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 2:
				holder.rb_one.setCompoundDrawables(one_n, null, null, null);
				holder.rb_two.setCompoundDrawables(two_c, null, null, null);
				holder.rb_three.setCompoundDrawables(three_n, null, null, null);
				holder.rb_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				holder.rb_two.setTextColor(getResources().getColor(R.color.orange));
				holder.rb_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 3:
				holder.rb_one.setCompoundDrawables(one_n, null, null, null);
				holder.rb_two.setCompoundDrawables(two_n, null, null, null);
				holder.rb_three.setCompoundDrawables(three_c, null, null, null);
				holder.rb_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				holder.rb_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				holder.rb_three.setTextColor(getResources().getColor(R.color.orange));
				break;
			}
			// Only cell 0, the camera icon, opens the picture dialog; it first records which row
			// the picture belongs to.
			holder.release_activity.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
					if (index == 0) {
						click_position = position;
						showdialog();
					}
				}
			});
			// Tags are reset on every bind because a recycled label would otherwise carry the
			// position of its old row.
			holder.rb_one.setTag(position);
			holder.rb_two.setTag(position);
			holder.rb_three.setTag(position);
			convertView.setTag(holder);
			// Once the last position is bound, no further review entries are added.
			if (position == datalist.size() - 1) {
				isfirst = false;
			}
			return convertView;
		}

		public final class ViewHolder {
			ImageView iv_pic;
			EditText et_context;
			TextView rb_one, rb_two, rb_three;
			RatingBar ratb_one;
			MyGirView release_activity;

		}
	}

	/**
	 * 添加图片
	 */
	public class GridItemsAdapt extends BaseAdapter {
		/**
		 * Shows an add-picture cell followed by one cell per path in c_img, which is separated by
		 * ";". For example, "a.jpg;b.jpg" gives 3 cells: the add button, a.jpg and b.jpg.
		 */
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater;
		int width;
		private Context context;
		private int[] screenWidth;
		private String c_img;
		String[] imagePaths;

		public GridItemsAdapt(Context context, String c_img) {
			this.c_img = c_img;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			// imagePaths stays null for an empty c_img; getCount then returns 1, so only position
			// 0 is ever requested.
			if(!c_img.equals("")){
				imagePaths = c_img.split(";");
			}

		}

		@Override
		public int getCount() {
			if (c_img.equals("")) {
				return 1;
			} else {
				return imagePaths.length + 1;
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_alpineclub_pic, null);
				holder = new ViewHolder();
				holder.iv_alpineclub_small_pic = (ImageView) convertView.findViewById(R.id.iv_alpineclub_small_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cell 0 is always the add button, so cell p shows path p-1.
			if (position == 0) {
				holder.iv_alpineclub_small_pic.setBackgroundDrawable(MyOrderPinlunActivity.this.getResources().getDrawable(R.drawable.gouwu_paizhao));
			} else {
				String s = imagePaths[position - 1];
				// Stored paths are relative and are joined to the server base before loading.
				String imageUrl = "http://shop.example/mall/"+s;
				imageLoader.displayImage(imageUrl, holder.iv_alpineclub_small_pic);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_alpineclub_small_pic;
		}
	}

	private Activity mActivity = null;

	// Requests both storage permissions when write access is missing. The request is asynchronous,
	// so callers continue at once without waiting for the answer.
	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	// Builds a bottom dialog offering gallery, camera or cancel.
	private void showdialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView and the attribute changes so that the dialog window
		// exists when they are applied.
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_paizhao);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
		tv_tuku.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				MyOrderPinlunActivity.verifyStoragePermissions(MyOrderPinlunActivity.this);
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, PHOTO_REQUEST_GALLERY);
			}
		});
		tv_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Without camera permission it only requests permissions and starts no camera, so
				// the user must tap again after granting.
				if (ContextCompat.checkSelfPermission(MyOrderPinlunActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MyOrderPinlunActivity.this, new String[] { android.Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
					MyOrderPinlunActivity.verifyStoragePermissions(MyOrderPinlunActivity.this);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (hasSdcard()) {
						// With storage mounted, the camera writes its full image to
						// PHOTO_FILE_NAME, where the PHOTO_REQUEST_CAMERA result reads it back.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
					}
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				}
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored entirely, including the super call.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the picked content URI to a file path in tempFile; crop is started
					// with the URI either way.
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
					if (actualimagecursor != null) {
						int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
							String img_path = actualimagecursor.getString(actual_image_column_index);
							if (img_path != null) {
								tempFile = new File(img_path);
							}
						}
					}

					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				if (hasSdcard()) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", 0).show();
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {

				try {
					if (data != null) {
						// Because crop sets return-data, the cropped 250x250 bitmap comes back in
						// the "data" extra.
						bitmap = data.getParcelableExtra("data");
					}
					// The crop is saved over the same head.png on each use, and the upload starts
					// only if that save succeeded.
					if (this.savePhoto(data, OSUtils.getSdCardDirectory() + "/head.png")) {
					wating.startProgressDialog(MyOrderPinlunActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String URL_ACTION_PICS = "http://shop.example/mall/quanzi/upPic";
							String uploadResult = UploadUtil.uploadFile(new File(OSUtils.getSdCardDirectory()
									+ "/head.png"), URL_ACTION_PICS);
													
							Message message = new Message();
							message.obj = uploadResult;
							// A null upload result reaches ha, which shows a failure toast.
							ha.sendMessage(message);

						}
					}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler ha = new Handler() {
		@Override
		public void handleMessage(Message message) {
			wating.stopProgressDialog();
			try {
				if (message.obj != null) {
					JSONObject jsonObject;
					jsonObject = new JSONObject(message.obj.toString());
					pic_url = jsonObject.getString("res");
					String img_url = arrlist_submit.get(click_position).get("c_img") + "";
					if (img_url.equals("")) {
						img_url += pic_url;
					} else {
						img_url += ";" + pic_url;
					}
					arrlist_submit.get(click_position).put("c_img", img_url);
					click_position = 0;
					pic_url = "";
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyOrderPinlunActivity.this, "图片上传失败！", 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(message);
		}

	};

	// Returns false and shows a toast when the crop returned no intent; otherwise it returns
	// whether BitmapUtils wrote the file.
	public boolean savePhoto(Intent data, String filePath) {
		boolean isSaved = false;
		if (data != null) {
			Bitmap b = getBitmap(data);
			isSaved = BitmapUtils.saveFile(b, filePath);
		} else {
			showToast(HEAD_IMAGE_INVALID);
		}

		return isSaved;
	}

	// Returns the bitmap from the "data" extra, or null when there is no intent.
	public Bitmap getBitmap(Intent data) {
		if (data == null) {
			return null;
		}
		return data.getParcelableExtra("data");
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// Asks for a square 250x250 JPEG crop of the image, returned as a bitmap in the result intent.
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置是正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// Only MEDIA_MOUNTED counts as available storage; any other state returns false.
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
}
