/*
 * Composes and submits a post to the circle whose q_id and q_title arrive in the launching
 * intent's extras: a title, a body, an optional city label, an anonymous toggle and a grid of
 * images. Each image picked from the gallery or taken with the camera is uploaded on a background
 * thread, and handler ha appends the returned server path to mImageUrls and rebuilds the grid.
 * Submitting joins those paths with ";" and posts the form fields on another background thread.
 * Handler handler then turns the outcome codes 11, 12 and 0 into a success dialog or a toast on
 * the main thread.
 */
package com.zaldavia.ejiale.tiezi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.baidu.location.BDLocation;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.BitmapUtils;
import com.zaldavia.ejiale.utils.BitmapWaterMark;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.ToolLocation;
import com.zaldavia.ejiale.utils.UploadUtil;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TieziPostActivity extends BaseActivity implements Action,View.OnClickListener{
	AlertDialog alertDialog;
	public final static String HEAD_IMAGE_INVALID = "无效图片";
	/**
	 * Camera captures and crops go to this file at the external storage root, and it is uploaded
	 * from there.
	 */
	private final static String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;
	private ImageView iv_community_left, iv_isgongkai, iv_tuku, iv_paizhao;
	private TextView tv_quanzi_title, tv_community_right, tv_release_place;
	private EditText et_tiezi_name, et_pinglun;
	/**
	 * Server-relative paths of the uploaded images, in upload order. The adapter, the submit join
	 * and the item-click removal all use this same list.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private GridView release_activity;
	private Bitmap bitmap;
	private SharedPreferences sp;
	private File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
	/**
	 * Form fields sent by FaTie. u_id "0" or "" means no logged-in user, and "-1" marks an
	 * anonymous post.
	 */
	private String u_id="",t_title = "",t_images = "",t_desc="",q_id="",t_address="";
	private String q_title = "";
	private String pic_url = "";
	/**
	 * Parity counters that start odd (1), meaning the location label is hidden and the post is
	 * public. The first tap makes each one 2, which is even, so the setting switches on.
	 */
	private int biaoji_city = 1;
	private int biaoji_gongkai = 1;
	 /**
	  * Progress dialog started before each background task and stopped by whichever handler
	  * receives that task's message.
	  */
	 private Wating wating = new Wating();
	 // Storage Permissions
	    private static final int REQUEST_EXTERNAL_STORAGE = 1;
	    private static String[] PERMISSIONS_STORAGE = {
	            Manifest.permission.READ_EXTERNAL_STORAGE,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE
	    };	    
	/**
	 * Created on the activity's thread, so FaTie's results run here on the UI thread. The progress
	 * dialog is stopped before the switch so that every outcome clears it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					// This requires "res" to be exactly "true", which is stricter than FaTie's
					// non-empty check. Any other non-empty "res" still falls through to the
					// failure toast.
					if (jo.getString("res").equals("true")) {
						alertDialog = new AlertDialog.Builder(TieziPostActivity.this).create();
						alertDialog.show();
						alertDialog.setCanceledOnTouchOutside(false);
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.dialog_fatiechenggong);
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(lp);
						TextView tv = (TextView) window.findViewById(R.id.tv_context);
						// Closes the activity two seconds after the success dialog appears.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(TieziPostActivity.this, "发帖失败", 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sent by FaTie when the server rejected the post.
			case 12:
				Toast.makeText(TieziPostActivity.this, "发帖失败", 200).show();
				break;
			// Sent by FaTie when the response is null, empty or cannot be parsed.
			case 0:
				Toast.makeText(TieziPostActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiezi_post);
		
		// The launching intent must carry extras, because a null Bundle would throw on the next
		// line.
		Bundle bundle=this.getIntent().getExtras();
		q_id=bundle.getString("q_id");
		q_title=bundle.getString("q_title");
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The default of "0" makes FaTie send the user to the login screen.
		u_id = sp.getString("u_id", "0");
		// findView must run first, because initData and setListen use the views it looks up.
		findView();  
		initData();
		setListen();
		
		// The city arrives asynchronously. Until it does, t_address stays "" and is posted as
		// such.
		ToolLocation.requestLocation(this,new ToolLocation.InterfaceBDLocation(){
			@Override
			public void onLocationSuccess(BDLocation data) {
				t_address = data.getCity();
			}
        }, true);
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_quanzi_title = (TextView) findViewById(R.id.tv_quanzi_title);
		et_tiezi_name = (EditText) findViewById(R.id.et_tiezi_name);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		tv_release_place = (TextView) findViewById(R.id.tv_release_place);
		iv_isgongkai = (ImageView) findViewById(R.id.iv_isgongkai);
		tv_community_right = (TextView) findViewById(R.id.tv_community_right);
		iv_tuku = (ImageView) findViewById(R.id.iv_tuku);
		iv_paizhao = (ImageView) findViewById(R.id.iv_paizhao);
		release_activity = (GridView) findViewById(R.id.release_activity);
		// The adapter gets the same list reference. Because getCount adds one cell, an empty list
		// shows only the add tile.
		GridItemsAdapt adapter = new GridItemsAdapt(TieziPostActivity.this,mImageUrls);
		release_activity.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initData() {
		tv_quanzi_title.setText(q_title);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_release_place.setOnClickListener(this);
		iv_isgongkai.setOnClickListener(this);
		iv_tuku.setOnClickListener(this);
		iv_paizhao.setOnClickListener(this);
		tv_community_right.setOnClickListener(this);
		release_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Position size() is the trailing add tile, not an image, so nothing is removed.
				if (arg2 >= mImageUrls.size()) {
					return;
				}
				// Tapping an image removes its path, and a fresh adapter redraws the shorter list.
				mImageUrls.remove(arg2);
				GridItemsAdapt adapter = new GridItemsAdapt(TieziPostActivity.this,mImageUrls);
				release_activity.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Set when the activity is constructed, so submit taps in the first 1500 ms are ignored as
	 * well.
	 */
	public long beg =  System.currentTimeMillis();
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_community_right:
			// 防止短时间内重复提交
		    if ((System.currentTimeMillis()-beg)>1500) { 
				// beg resets on every accepted tap, even one that later fails validation. For
				// example, taps 1000 ms apart are ignored, while a tap 1600 ms after beg is
				// accepted.
				beg=System.currentTimeMillis();
				t_desc=et_pinglun.getText()+"";
				t_title=et_tiezi_name.getText()+"";	
				// For example, ["a.jpg","b.jpg"] builds "a.jpg;b.jpg;" and the trailing ";" is
				// then trimmed off. An empty list leaves "".
				t_images="";
				for(int i=0;i<mImageUrls.size();i++){
					t_images+=mImageUrls.get(i).toString()+";";
				}
				if(t_images.length()>0){
					t_images=t_images.substring(0,t_images.length()-1);
				}
				// The title is checked before the body. Only empty text is rejected, so whitespace
				// passes.
				if(t_title.equals("")){
					Toast.makeText(TieziPostActivity.this, "给帖子起个名字吧", 300).show();
				}else{
					if(t_desc==null||"".equals(t_desc) || t_desc.length()<=0){
						Toast.makeText(TieziPostActivity.this, "帖子内容放点什么好呢", 300).show();
					}else{
						FaTie();
					}
				}
			}		
			break;
			
		case R.id.tv_release_place:
			// Even counts show the city and odd counts restore the placeholder. For example, 1
			// becomes 2 and shows t_address, then 2 becomes 3 and hides it.
			biaoji_city++;
			if (biaoji_city % 2 == 0) {
				tv_release_place.setText(t_address);
			} else {
				tv_release_place.setText("显示位置");
			}
			break;
		case R.id.iv_isgongkai:
			biaoji_gongkai++;
			if (biaoji_gongkai % 2 == 0) {
				iv_isgongkai
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.niming));
				// 匿名发帖
				u_id="-1";
			} else {
				iv_isgongkai.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gongkai));
				// The saved id is read back with a "" default, so a user who is not logged in is
				// sent to login by FaTie.
				u_id=sp.getString("u_id", "");
			}
			break;		
		case R.id.iv_tuku:
				// The permission request is asynchronous, and the picker is launched at once
				// whatever its outcome.
				verifyStoragePermissions(this);
				Intent intentUpgra = new Intent(Intent.ACTION_PICK);
				intentUpgra.setType("image/*");
				startActivityForResult(intentUpgra, PHOTO_REQUEST_GALLERY);
		        
			break;
		case R.id.iv_paizhao:
			// Without camera permission, this only requests camera and storage access and launches
			// nothing. The user must tap again once access is granted.
			if (ContextCompat.checkSelfPermission(this,
					  Manifest.permission.CAMERA)
			 != PackageManager.PERMISSION_GRANTED) {        
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CALL_CAMERA);
				verifyStoragePermissions(this);
			} else {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The output file is set only when storage is mounted. The camera result branch
				// likewise uploads tempFile only in that case.
				if (hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				}
				startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
			}
			
			break;
		}
	}
	/**
	 * Requests read and write storage access together whenever write access is not yet granted.
	 */
	public static void verifyStoragePermissions(Activity activity) {

	    // Check if we have write permission
	    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    if (permission != PackageManager.PERMISSION_GRANTED) {
	        // We don't have permission so prompt the user
	        ActivityCompat.requestPermissions(
	                activity,
	                PERMISSIONS_STORAGE,
	                REQUEST_EXTERNAL_STORAGE
	        );
	    }
	}
	private void FaTie() {
		// A missing, empty or "0" user id opens login instead of posting. An anonymous "-1"
		// passes.
		if (u_id == null || "".equals(u_id) || "0".equals(u_id)) {
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			return;
		} else {
			// Each path through the thread below sends one message, so handler always dismisses
			// this dialog.
			wating.startProgressDialog(TieziPostActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String res;
					// The names and values are parallel arrays, so their order must stay aligned.
					res = ConnectWeb.sendPost("http://shop.example/app/quanzi/addTieZi",
								new String[] { "u_id", "t_title", "t_images","t_desc", "q_id", "t_address" }, 
								new String[] { u_id, t_title,t_images, t_desc, q_id,t_address });
					if (res != null&& !("".equals(res))) {
						try {
							JSONObject jo = new JSONObject(res);
							String join_state = jo.getString("res");
							String state = jo.getString("state");
							// A post counts as successful only when "state" is "true" and "res" is
							// non-empty; otherwise message 12 reports the rejection.
							if ((!"".equals(join_state)) && "true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = 11;
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = 12;
								handler.sendMessage(message);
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
		}
	}
	
	/**
	 * 处理选图、拍照和裁剪的返回结果
	 */
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers, camera and crop results are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		if(requestCode == PHOTO_REQUEST_GALLERY){
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					return;
				}
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked content URI to a file path through the DATA column. A
				// provider without that column throws, the exception is caught, img_path stays
				// null and the pick is silently dropped.
				Cursor actualimagecursor = this.managedQuery(uri, proj, null, null, null);
				String img_path = null;
				if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
					try {
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						img_path = actualimagecursor.getString(actual_image_column_index);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				if (img_path == null) {
					return;
				}
				// The picked file is uploaded directly; tempFile stays temp_photo.jpg for camera
				// captures and crops.
				final File pickedFile = new File(img_path);
				wating.startProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String URL_ACTION_PICS="http://shop.example/app/quanzi/upPic";
						// The raw response, or null, goes to ha, which adds the path or shows a
						// failure toast.
						String str = UploadUtil.uploadFile(pickedFile,URL_ACTION_PICS);
						Message ms = new Message();
						ms.obj = str;
						ha.sendMessage(ms);
					}
				}).start();
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// Depends on the camera app having written the photo to tempFile through EXTRA_OUTPUT.
			if (hasSdcard()) {
				wating.startProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String URL_ACTION_PICS="http://shop.example/app/quanzi/upPic";
						String str = UploadUtil.uploadFile(tempFile,URL_ACTION_PICS);
						Message ms = new Message();
						ms.obj = str;
						ha.sendMessage(ms);
					}
				}).start();
			} else {
				Toast.makeText(TieziPostActivity.this, "未找到存储卡，无法存储照片！",0).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				if (data != null) {
					bitmap = decodeUriAsBitmap(Uri.fromFile(tempFile));
				}
				bitmap = BitmapWaterMark.watermarkBitmap(bitmap,null,"示例超市");
				savePhoto(bitmap, tempFile.getAbsolutePath());
				wating.startProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String URL_ACTION_PICS="http://shop.example/app/quanzi/upPic";
						String str = UploadUtil.uploadFile(tempFile,URL_ACTION_PICS);
						Message ms = new Message();
						ms.obj = str;
						ha.sendMessage(ms);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles upload responses on the UI thread. The "res" field is treated as the server path of
	 * the stored image. A null response or bad JSON shows a failure toast and leaves the list
	 * unchanged.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			wating.stopProgressDialog();
			try {
				if(msg.obj!=null){
					JSONObject jo = new JSONObject(msg.obj.toString());
					pic_url = jo.getString("res");
					mImageUrls.add(pic_url);
					pic_url = "";
					// Makes sure the grid is shown once it holds at least one uploaded image.
					release_activity.setVisibility(View.VISIBLE);
					GridItemsAdapt adapter = new GridItemsAdapt(TieziPostActivity.this,mImageUrls);
					release_activity.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(TieziPostActivity.this, "图片上传失败！", 300).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(TieziPostActivity.this, "图片上传失败！", 300).show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 将图片转化为bitmap
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// openInputStream throws for a missing file, which is caught and yields null.
			// decodeStream itself returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}
	
	/**
	 * Saves the small "data" bitmap carried in a result intent. A null intent shows the
	 * invalid-image toast and returns false.
	 */
	public boolean savePhoto(Intent picdata, String photoSavePath) {
		boolean isSaved = false;
		if (picdata != null) {
			Bitmap photo = getBitmap(picdata);
			isSaved = BitmapUtils.saveFile(photo, photoSavePath);
		} else {
			showToast(HEAD_IMAGE_INVALID);
		}
		return isSaved;
	}

	/**
	 * Writes the bitmap to the given path and reports whether BitmapUtils saved it. A null bitmap
	 * shows the invalid-image toast and returns false.
	 */
	public boolean savePhoto(Bitmap photo, String photoSavePath) {
		boolean isSaved = false;
		if (photo != null) {
			isSaved = BitmapUtils.saveFile(photo, photoSavePath);
		} else {
			showToast(HEAD_IMAGE_INVALID);
		}
		return isSaved;
	}


	/**
	 * 获取拍照后照片
	 * 
	 * @param intent
	 * @return
	 */
	public Bitmap getBitmap(Intent intent) {

		// Returns null when there is no intent, no extras or no "data" extra.
		if (intent == null) {
			return null;
		}
		Bundle extras = intent.getExtras();
		Bitmap photo = null;
		if (extras != null) {
			photo = extras.getParcelable("data");
		}
		return photo;
	}
	private Activity mActivity = null;
	public void showToast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Grid adapter that shows one cell per uploaded path plus a trailing add tile.
	 */
	public class GridItemsAdapt  extends BaseAdapter{
		private ArrayList<String> datalist = null;
		private LayoutInflater mInflater;
		private Context context;
		private int[] screenWidth;
		
		public GridItemsAdapt(Context context,ArrayList<String> datalist) {
			this.datalist = datalist;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@SuppressWarnings("unused")
		public class ViewHolder {
			ImageView iv_list_release,iv_cancle;
			
		}

		int width;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Shared across getView calls and reassigned at the start of each one before use.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			// The extra cell is the add tile. For example, three images give four cells.
			return datalist.size()+1;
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
			// Recycled views reuse the holder stored in their tag instead of inflating and looking
			// up views again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_list_item_two, null);
				holder = new ViewHolder();
				holder.iv_list_release = (ImageView) convertView.findViewById(R.id.iv_list_release);
				holder.iv_cancle = (ImageView) convertView.findViewById(R.id.iv_cancle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			
			// The trailing tile opens the gallery while fewer than nine images are held. At nine
			// or more it is hidden.
			if(position == datalist.size()){
				if(datalist.size() <9){
					holder.iv_cancle.setVisibility(View.INVISIBLE);
					holder.iv_list_release.setImageResource(R.drawable.add);
					holder.iv_list_release.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							verifyStoragePermissions(TieziPostActivity.this);
							Intent intentUpgra = new Intent(Intent.ACTION_PICK);
							intentUpgra.setType("image/*");
							startActivityForResult(intentUpgra, PHOTO_REQUEST_GALLERY);
						}
					});
				}else{
					convertView.setVisibility(View.GONE);
					holder.iv_cancle.setVisibility(View.GONE);
					holder.iv_list_release.setVisibility(View.GONE);
				}
				
			}else {
				// Stored paths are relative, so the base URL is added in front before the image is
				// loaded.
				String imageUrl = "http://shop.example/app/"+datalist.get(position).toString();
				imageLoader.displayImage(imageUrl, holder.iv_list_release);
			}
			return convertView;
		}
	}
	

	/**
	 * Requests a 16:9 crop scaled to 800x450 and written into tempFile. Because return-data is
	 * false, the PHOTO_REQUEST_CUT branch reads the result from that file.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 16); // 裁剪框比例
		intent.putExtra("aspectY", 9);
		intent.putExtra("outputX", 800); // 输出图片大小
		intent.putExtra("outputY", 450);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only a read-write mount (MEDIA_MOUNTED) counts, so a read-only card returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
