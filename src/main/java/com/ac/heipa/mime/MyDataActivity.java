/*
 * Shows and edits the signed-in user's profile. On each resume it posts the stored u_id on a
 * worker thread, and the main-thread handler fills the labels and a completeness percentage from
 * the returned JSON. Tapping a row opens an editor activity, passing the current value and its
 * secrecy flag as extras. The avatar row offers the gallery or the camera. Either way the picture
 * goes through a system crop, is saved as head.png and uploaded, and the returned path is then
 * saved with a second post. Worker threads touch no views; they only send Messages to handler (0
 * failure, 11 profile, 22 avatar save) or to ha (upload result).
 */
package com.ac.heipa.mime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.BitmapUtils;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.OSUtils;
import com.zaldavia.ejiale.utils.UploadUtil;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity implements Action,OnClickListener{

	/**
	 * Set from the crop result's "data" extra; the upload reads head.png from disk rather than
	 * this field.
	 */
	private Bitmap bitmap;
	/**
	 * Toasted by savePhoto when the crop result intent is null.
	 */
	public static final String HEAD_IMAGE_INVALID = "无效图片";
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/**
	 * The camera writes here through EXTRA_OUTPUT, and the camera result branch reads the same
	 * path back.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Kept as a field so the dialog's inner click listeners can dismiss it.
	 */
	AlertDialog alertDialog;

	/**
	 * Points at the picked gallery file or the camera file, depending on which result arrived
	 * last.
	 */
	private File tempFile;

	private TextView tv_head_middle;
	private Activity mActivity = null;
	private ImageView back;
	private RelativeLayout rl_touxiang;
	private RelativeLayout rl_nickname;
	private CircleImageView civ_pic;
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_xingquxiang;
	private TextView tv_marry;
	private TextView tv_location;
	private RelativeLayout rl_marry;
	private RelativeLayout rl_data_zhangan;
	private RelativeLayout rl_age;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_location;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read from the "userinfo" preferences in onCreate, defaulting to "0", and sent with every
	 * request.
	 */
	private String u_id = "";
	/**
	 * Filled by ha from the upload response, then posted by saveUpic, so saveUpic must run only
	 * after ha sets it.
	 */
	private String pic_url = "";
	/**
	 * age and xingzuo are cached from the last profile load so the age row can hand them to
	 * MyAgeActivity.
	 */
	private String age = "";
	private String xingzuo = "";
	/**
	 * Null until the first profile load succeeds; each is passed to the matching editor activity.
	 */
	private String u_secrecy,u_sexual_secrecy,u_age_secrecy,u_location_secrecy,u_marriage_secrecy;
	/**
	 * Started before every request and stopped when its handler receives the reply.
	 */
	private Wating wating = new Wating();
	/**
	 * Number of filled profile fields, out of seven, counted in handler case 11; onResume resets
	 * it before each reload.
	 */
	private int datanum = 0;
	private TextView tv_mydata_count;
	
	/**
	 * Runs on the main thread, so it is the only place where server replies reach the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is stopped first, whatever the message code.
			wating.stopProgressDialog();
			switch(msg.what){
			case 0:
				Toast.makeText(MyDataActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					// msg.obj is the raw response text, and "res" holds a nested JSON object
					// serialized as a string.
					JSONObject jo = new JSONObject(""+msg.obj);
					JSONObject jo1 = new JSONObject(jo.getString("res"));
					u_secrecy = jo1.getString("u_secrecy");
					u_sexual_secrecy = jo1.getString("u_sexual_secrecy");
					u_age_secrecy = jo1.getString("u_age_secrecy");
					u_location_secrecy = jo1.getString("u_location_secrecy");
					u_marriage_secrecy = jo1.getString("u_marriage_secrecy");
					String imgurl = jo1.getString("u_pic");
					imageLoader.displayImage(imgurl, civ_pic);
					tv_nickname.setText(jo1.getString("u_name"));
					// A u_sex value other than "1" or "2" leaves the label as it was.
					if(jo1.getString("u_sex").equals("2")){
						tv_sex.setText("女");
					}else if(jo1.getString("u_sex").equals("1")){
						tv_sex.setText("男");
					}
					age = jo1.getString("u_age");
					xingzuo = jo1.getString("u_constellation");
					// An age of "0" means the field is not filled, so the placeholder is shown
					// instead of age and constellation.
					if(jo1.getString("u_age").equals("0")){
						tv_age.setText("待完善");
					}else{
						tv_age.setText(jo1.getString("u_age")+ "岁 " + jo1.getString("u_constellation"));
					}
					// parseInt throws on non-numeric text, which jumps to the catch and leaves the
					// later fields unset; codes outside 0 to 4 leave the label unchanged.
					switch(Integer.parseInt(jo1.getString("u_sexual"))){
					case 0:
						tv_xingquxiang.setText("待完善");
						break;
					case 1:
						tv_xingquxiang.setText("爱好男");
						break;
					case 2:
						tv_xingquxiang.setText("爱好女");
						break;
					case 3:
						tv_xingquxiang.setText("双性恋");
						break;
					case 4:
						tv_xingquxiang.setText("无性恋");
						break;
					
					}
					switch(Integer.parseInt(jo1.getString("u_marriage"))){
					case 0:
						tv_marry.setText("待完善");
						break;
					case 1:
						tv_marry.setText("单身");
						break;
					case 2:
						tv_marry.setText("热恋中");
						break;
					case 3:
						tv_marry.setText("已婚");
						break;
					case 4:
						tv_marry.setText("离异/丧偶");
						break;
					
					}
					if(jo1.getString("u_location").equals("")){
						tv_location.setText("待完善");
					}else{
						tv_location.setText(jo1.getString("u_location"));
					}
					// Each of the seven filled fields adds one. The photo, age, orientation,
					// marriage and location are judged from the JSON, and the nickname and sex
					// from the labels just set.
					if(!"".equals(imgurl)){
						datanum++;
					}
					if(!"".equals(tv_nickname.getText()+"")){
						datanum++;
					}
					// Sex counts only when the label holds one of the two sex values.
					if("男".equals(tv_sex.getText()+"")||"女".equals(tv_sex.getText()+"")){
						datanum++;
					}
					if(!"0".equals(jo1.getString("u_age"))){
						datanum++;
					}
					if(!"0".equals(jo1.getString("u_sexual"))){
						datanum++;
					}
					if(!"0".equals(jo1.getString("u_marriage"))){
						datanum++;
					}
					if(!"".equals(jo1.getString("u_location"))){
						datanum++;
					}
					// Dividing by 7f keeps the result fractional; for example, 5 filled fields
					// give 5/7*100 = 71.43, shown as "71.43%".
					float num = (datanum/7f)*100;
					tv_mydata_count.setText("完善程度"+String.format("%.2f",num)+"%，完善个人资料后即可获取积分奖励");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 22:
				try {
					JSONObject jo = new JSONObject(""+msg.obj);
					// A "res" of "2000" or "3000" selects the toast; any other value shows
					// nothing.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(),
								"头像保存成功", 300).show();
					}else if(jo.getString("res").equals("3000")){
						Toast.makeText(getApplicationContext(),
								"头像保存失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		// Must come before getData, which runs from onResume and posts this id.
		u_id = getSharedPreferences("userinfo", Activity.MODE_PRIVATE).getString("u_id","0");
		findView();
		initData();
		setListen();
	}

	@Override
	protected void onResume() {
		// The reset is needed because onResume runs again after every editor activity returns;
		// without it the count would keep adding up past seven.
		datanum = 0;
		getData();
		
		super.onResume();
	}
	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		civ_pic = (CircleImageView) findViewById(R.id.civ_pic);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_xingquxiang = (TextView) findViewById(R.id.tv_xingquxiang);
		tv_marry = (TextView) findViewById(R.id.tv_marry);
		tv_location = (TextView) findViewById(R.id.tv_location);
		rl_touxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_marry = (RelativeLayout) findViewById(R.id.rl_marry);
		rl_data_zhangan = (RelativeLayout) findViewById(R.id.rl_data_zhangan);
		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		tv_mydata_count = (TextView) findViewById(R.id.tv_mydata_count);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("个人资料");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		rl_touxiang.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_marry.setOnClickListener(this);
		rl_data_zhangan.setOnClickListener(this);
		rl_age.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_location.setOnClickListener(this);
	}
	// 权限相关方法
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Request code for the camera permission; the storage request uses its own code.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 0x01;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Asks for both storage permissions when write access is missing. The request is asynchronous,
	 * so the method returns before the user answers.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.rl_touxiang:
			// The dialog is shown before its window is configured, so setContentView replaces the
			// default dialog content.
			alertDialog = new AlertDialog.Builder(MyDataActivity.this).create();
			alertDialog.show();
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_paizhao);
			// 此处可以设置dialog显示的位置 (Gravity.BOTTOM docks the sheet at the bottom; the width is set to
			// MATCH_PARENT below).
			window.setGravity(Gravity.BOTTOM);	// 此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.AnimBottom); // 添加动画
			android.view.WindowManager.LayoutParams lp = window.getAttributes(); 
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
			TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
			TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
			tv_tuku.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
					// The permission prompt does not block, so the gallery picker starts right
					// away whatever the user answers.
					verifyStoragePermissions(MyDataActivity.this);
					// 激活系统图库，选择一张图片
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
				}
			});
			tv_paizhao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
					int permissionCheck = ContextCompat.checkSelfPermission(MyDataActivity.this,Manifest.permission.CAMERA);
					// Without camera permission it only asks for permissions and starts nothing,
					// so the user has to tap again after granting.
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MyDataActivity.this,new String[]{Manifest.permission.CAMERA} ,MY_PERMISSIONS_REQUEST_CALL_CAMERA); 
						verifyStoragePermissions(MyDataActivity.this);
					} else {
						// 启动相机程序
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Without mounted storage no EXTRA_OUTPUT is given, and the camera result
						// branch then shows a storage toast instead of cropping.
						if (hasSdcard()) {
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
						}
						startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					}
				}
			});
			tv_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.rl_nickname:
			Intent intent1 = new Intent(this,NickNameActivity.class);
			Bundle bundle = new Bundle();
			// The editors receive the text shown in the labels, not the raw codes from the server.
			bundle.putString("nick", tv_nickname.getText().toString());
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case R.id.rl_data_zhangan:
			Intent intent5 = new Intent(this,AccountSecurityActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("u_secrecy", u_secrecy);
			intent5.putExtras(bundle1);
			startActivity(intent5);
			break;
		case R.id.rl_age:
			Intent intent2 = new Intent(this,MyAgeActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("age", age);
			bundle2.putString("xingzuo", xingzuo);
			bundle2.putString("u_age_secrecy", u_age_secrecy);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.rl_sex:
			Intent intent3 = new Intent(this,SexOrientationActivity.class);
			Bundle bundle3 = new Bundle();
			// Passes the displayed orientation label, not the numeric u_sexual code.
			bundle3.putString("sex", tv_xingquxiang.getText().toString());
			bundle3.putString("u_sexual_secrecy", u_sexual_secrecy);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.rl_marry:
			Intent intent4 = new Intent(this,MarryLoveActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("marry", tv_marry.getText().toString());
			bundle4.putString("u_marriage_secrecy", u_marriage_secrecy);
			intent4.putExtras(bundle4);
			startActivity(intent4);
			break;
		case R.id.rl_location:
			Intent intent6 = new Intent(this,MyLocationActivity.class);
			Bundle bundle5 = new Bundle();
			bundle5.putString("location", tv_location.getText().toString());
			bundle5.putString("u_location_secrecy", u_location_secrecy);
			intent6.putExtras(bundle5);
			startActivity(intent6);
			break;
		}
	}
	/**
	 * Sends code 0 when the response is null or empty, unparseable, has an empty "res", or a
	 * "state" other than "true"; otherwise it sends code 11 with the whole response.
	 */
	private void getData(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://server.example/app/users/getMyInfo",new String[]{"u_id"},new String[]{u_id});
				if(null == res || "".equals(res)){
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}else{
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if(!"".equals(join_state)&&"true".equals(state)){
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						}else {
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

	/**
	 * 保存头像地址
	 */
	private void saveUpic(){
		// Same flow as getData against the save endpoint, replying with code 22 on success.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts pic_url, the relative path the upload returned.
				String res = ConnectWeb.sendPost("http://server.example/app/users/saveUserPic",new String[]{"u_id","u_pic"},new String[]{u_id,pic_url});
				if(null == res || "".equals(res)){
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}else{
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if(!"".equals(join_state)&&"true".equals(state)){
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						}else {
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
	
	/**
	 * Handles only RESULT_OK; a cancelled result returns without action and without calling super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为成功时
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					String[] proj = {MediaStore.Images.Media.DATA};
					// Looks up the file path of the picked image; tempFile is set only when the
					// DATA column gives a non-null path.
					Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
					if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
						try {
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String img_path = actualimagecursor.getString(actual_image_column_index);
							if (img_path != null) {
								tempFile = new File(img_path);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					// The crop gets the original content uri whether or not the path lookup
					// succeeded.
					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// 从相机返回的数据
				if (hasSdcard()) {
					// Same file the camera was told to write through EXTRA_OUTPUT.
					tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(MyDataActivity.this, "未找到存储卡，无法存储照片！", 0).show();
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				// 从剪切图片返回的数据
				try {
					if (data != null) {
						// Because crop sets "return-data" to true, the cropped bitmap comes back
						// in the "data" extra.
						bitmap = data.getParcelableExtra("data");
					}
					// The upload starts on a worker thread only if head.png was written; otherwise
					// nothing more happens here.
					if (savePhoto(data, OSUtils.getSdCardDirectory() +"/head.png")) {
						wating.startProgressDialog(this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								String URL_ACTION_PICS = "http://server.example/app/users/upPic";
								String uploadResult = UploadUtil.uploadFile(new File(OSUtils.getSdCardDirectory() +"/head.png"), URL_ACTION_PICS);
								// uploadResult may be null, which ha treats as a failed upload.
								Message ms = new Message();
								ms.obj = uploadResult;
								ha.sendMessage(ms);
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
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			try {
				if (msg.obj != null) {
					JSONObject json = new JSONObject(msg.obj.toString());
					pic_url = json.getString("res");
					imageLoader.displayImage("http://server.example/app/"+pic_url, civ_pic);
					saveUpic();
				} else {
					Toast.makeText(MyDataActivity.this, "图片上传失败！", 300)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyDataActivity.this, "图片上传失败！", 300)
						.show();
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * 保存头像
	 */
	public boolean savePhoto(Intent picData, String filePath) {
		// Returns BitmapUtils.saveFile's result for the crop bitmap; a null intent shows
		// HEAD_IMAGE_INVALID and returns false.
		if (picData != null) {
			return BitmapUtils.saveFile(getBitmap(picData), filePath);
		} else {
			showToast(HEAD_IMAGE_INVALID);
			return false;
		}
	}

	/**
	 * 从裁剪返回的数据中获取到bitmap
	 */
	public Bitmap getBitmap(Intent data) {
		// Null-safe read of the crop's "data" extra.
		return data == null ? null : (Bitmap) data.getParcelableExtra("data");
	}

	/**
	 * Toast
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, 0).show();
	}
	


	/**
	 * 裁切照片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the crop activity for a 1:1 frame at 250 by 250 pixels, returned as data rather
		// than a file, with its answer going to the PHOTO_REQUEST_CUT branch.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后图片的大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG"); 
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// 启动裁剪程序
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// True only when external storage is mounted; both camera paths check this before touching
		// PHOTO_FILE_NAME.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
