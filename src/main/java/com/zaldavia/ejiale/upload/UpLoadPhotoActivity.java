package com.zaldavia.ejiale.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.BitmapUtils;
import com.zaldavia.ejiale.utils.OSUtils;
import com.zaldavia.ejiale.utils.UploadUtil;
import com.zaldavia.ejiale.utils.Wating;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 * Picks a photo from the gallery or the camera, crops it, uploads it and closes. The int extra
 * "activity_uppic" says what the photo is for:
 * 1 = a comment picture (TieziMainActivity, FindPingLunActivity): the returned path goes to pic_url,
 * 2 = the avatar while registering (RegisterActivity): the returned path is saved as "u_pic" in
 * "userinfo" and isUpPic is set.
 * The callers read the static fields in their onResume.
 */
public class UpLoadPhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Path of the last uploaded comment picture. It must stay the literal "" while nothing was
	 * uploaded, because the callers compare it with != "" and reset it to "".
	 */
	public static String pic_url = "";
	/**
	 * Set once an avatar was uploaded; RegisterActivity then shows "u_pic" from "userinfo".
	 */
	public static boolean isUpPic = false;

	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final String HEAD_IMAGE_INVALID = "无效图片";

	private TextView tv_tuku, tv_paizhao, tv_cancle;
	/** 1 评论图片，2 注册头像 */
	private int activity_uppic = 1;
	private Wating wating = new Wating();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_paizhao);
		activity_uppic = getIntent().getIntExtra("activity_uppic", 1);
		tv_tuku = (TextView) findViewById(R.id.tv_tuku);
		tv_paizhao = (TextView) findViewById(R.id.tv_paizhao);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_tuku.setOnClickListener(this);
		tv_paizhao.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	// 权限相关方法
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 0x01;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tuku:// 图库
			verifyStoragePermissions(UpLoadPhotoActivity.this);
			// 激活系统图库，选择一张图片
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setType("image/*");
			startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.tv_paizhao:// 拍照
			if (ContextCompat.checkSelfPermission(UpLoadPhotoActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(UpLoadPhotoActivity.this,
						new String[] { Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
				verifyStoragePermissions(UpLoadPhotoActivity.this);
			} else {
				// 启动相机程序
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
							new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
			}
			break;
		case R.id.tv_cancle:// 取消
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop leaves the user on this screen to choose again.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				// 从相册返回的数据
				if (data != null && data.getData() != null) {
					crop(data.getData());
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// 从相机返回的数据
				if (hasSdcard()) {
					crop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				} else {
					Toast.makeText(UpLoadPhotoActivity.this, "未找到存储卡，无法存储照片！", 0).show();
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				// 从剪切图片返回的数据，保存后上传
				if (savePhoto(data, OSUtils.getSdCardDirectory() + "/head.png")) {
					wating.startProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String URL_ACTION_PICS = activity_uppic == 2
									? "http://server.example/app/users/upPic"
									: "http://shop.example/app/quanzi/upPic";
							String uploadResult = UploadUtil.uploadFile(
									new File(OSUtils.getSdCardDirectory() + "/head.png"), URL_ACTION_PICS);
							Message ms = Message.obtain();
							ms.obj = uploadResult;
							ha.sendMessage(ms);
						}
					}).start();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the upload reply {"res":"<path>"}; a null reply means the upload failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			if (msg.obj == null) {
				Toast.makeText(UpLoadPhotoActivity.this, "图片上传失败！", 300).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				String res = json.getString("res");
				if ("".equals(res)) {
					Toast.makeText(UpLoadPhotoActivity.this, "图片上传失败！", 300).show();
					return;
				}
				if (activity_uppic == 2) {
					// 注册头像
					SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
					editor.putString("u_pic", res);
					editor.commit();
					isUpPic = true;
				} else {
					// 评论图片
					pic_url = res;
				}
				setResult(RESULT_OK);
				finish();
			} catch (JSONException e) {
				Toast.makeText(UpLoadPhotoActivity.this, "图片上传失败！", 300).show();
			}
		}
	};

	/**
	 * 保存裁剪后的图片
	 */
	private boolean savePhoto(Intent picData, String filePath) {
		if (picData != null) {
			return BitmapUtils.saveFile(getBitmap(picData), filePath);
		} else {
			Toast.makeText(this, HEAD_IMAGE_INVALID, 0).show();
			return false;
		}
	}

	/**
	 * 从裁剪返回的数据中获取到bitmap
	 */
	private Bitmap getBitmap(Intent data) {
		return data == null ? null : (Bitmap) data.getParcelableExtra("data");
	}

	/**
	 * 裁切照片，1：1，250×250
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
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
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
