/*
 * Edits one day's diary entry: its text and a list of attached images, shown in a grid. onCreate
 * reads the date, text and semicolon-joined image list from the intent extras, then runs findView,
 * initData and setListen in that order. An image is added by picking or taking a photo, cropping
 * it, saving it to head.png and uploading it on a background thread; handler `ha` then adds the
 * server path to mImageUrls and rebuilds the grid. Saving joins mImageUrls back into d_imgs and
 * posts it with the text, and deleting posts the date. Both report through `handler` with message
 * codes 0, 11 or 44. Both dialogs share the alertDialog field.
 */
package com.cydelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDiaryActivity extends BaseActivity implements Action, View.OnClickListener{

	/**
	 * Both permission requests in this class use code 1 (this one and REQUEST_EXTERNAL_STORAGE),
	 * so a permission result cannot tell them apart by code alone.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;
	private ImageView iv_community_left;
	private TextView tv_date;
	private ImageView iv_tupian;
	private EditText et_text;
	private GridView release_activity;
	private TextView tv_right;
	/**
	 * Expected in a yyyy-MM-dd layout: initData reads characters 5–6 as the month and 8–9 as the
	 * day.
	 */
	private String d_date;//返回的时间
	private String d_diary;//返回的日记内容
	/**
	 * Image paths joined by ";". onClick rebuilds it from mImageUrls before each save.
	 */
	private String d_imgs;//返回的图片
	private ImageView iv_delete;
	private String u_id;
	/**
	 * Holds an upload result only for the duration of one ha.handleMessage call, which resets it
	 * to empty.
	 */
	private String pic_url="";//图片的网址
	
	/**
	 * Shared by reference with every GridItemsAdapt built here, so adding to it changes what the
	 * grid shows once the adapter is refreshed or replaced.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	GridItemsAdapt adapter;
	/**
	 * Each background request starts this progress dialog, and whichever handler receives the
	 * result stops it.
	 */
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mood_diary);
		// Falls back to "0" when no user id has been stored.
		u_id=getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
		// All three extras must be present and non-null, because initData calls equals() on
		// d_diary and d_imgs and substring() on d_date.
		Bundle bundle=getIntent().getExtras();
		d_date=bundle.getString("d_date");
		d_imgs=bundle.getString("d_imgs");
		System.out.println("  图片样式  "+d_imgs);
		d_diary=bundle.getString("d_diary");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_date=(TextView)findViewById(R.id.tv_date);
		iv_tupian=(ImageView)findViewById(R.id.iv_tupian);
		iv_delete=(ImageView)findViewById(R.id.iv_delete);
		et_text=(EditText)findViewById(R.id.et_text);
		release_activity = (GridView) findViewById(R.id.release_activity);
		tv_right=(TextView)findViewById(R.id.tv_right);
	}

	@Override
	public void initData() {
		// For a date ending in "-03-07" this shows "03月07日". A d_date shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		tv_date.setText(d_date.substring(5, 7)+"月"+d_date.substring(8, 10)+"日");
		if (!d_diary.equals("")) {
			et_text.setText(d_diary);
		}
		if (!d_imgs.equals("")) {
			// "a;b" gives two entries. String.split drops trailing empty strings, so "a;b;" also
			// gives two.
			String[] imgs=d_imgs.split(";");
			for (int i=0;i<imgs.length ;i++) {
				// 去掉服务器地址前缀，保留开头的 "/"
				if (imgs[i].toString().startsWith("http://app.example/diary-api/")) {
					// Starting at the prefix length minus one keeps the prefix's final "/": the
					// prefix followed by "up/x.jpg" becomes "/up/x.jpg".
					mImageUrls.add(imgs[i].toString().substring("http://app.example/diary-api/".length()-1,imgs[i].toString().length()));
				}else{
					mImageUrls.add(imgs[i].toString());
				}
			}
			System.out.println("...."+mImageUrls);
			// The grid only gets an adapter here when the entry already has images. Otherwise it
			// has none until the first upload finishes in ha.
			adapter = new GridItemsAdapt(MoodDiaryActivity.this, mImageUrls);
			release_activity.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_tupian.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_tupian:
			showtupiandialog();
			break;
		case R.id.tv_right:
			// Save path: the current text and image list are written into the fields that addyima
			// sends from its worker thread.
			d_diary=et_text.getText().toString();
			d_imgs="";
			for (int i=0;i<mImageUrls.size();i++) {
				// An entry starting with this prefix is stored without it; any other entry is
				// appended unchanged.
				if(mImageUrls.get(i).toString().startsWith("http://203.0.113.10:80/files/")){
					String videoFileName = mImageUrls.get(i).toString().substring("http://203.0.113.10:80/files/".length(),mImageUrls.get(i).toString().length());
					d_imgs=d_imgs+mImageUrls.get(i).toString().substring("http://203.0.113.10:80/files/".length(),mImageUrls.get(i).toString().length())+";";
				}else{
					d_imgs=d_imgs+mImageUrls.get(i).toString()+";";
				}
			}
			// Drops the trailing separator, so "a;b;" becomes "a;b".
			if (!d_imgs.equals("")) {
				d_imgs=d_imgs.substring(0, d_imgs.length()-1);
			}
			// A save needs at least some text or one image; otherwise it only shows a toast.
			if(d_imgs.equals("")&&d_diary.equals("")){
				Toast.makeText(getApplicationContext(), "请完善信息", 300).show();
			}else {
				addyima();
			}
			break;
		case R.id.iv_delete:
			showdelete();
			break;
		default:
			break;
		}
	}


	/**
	 * Posts u_id, d_date and type "3" off the UI thread. An empty reply, unparsable JSON, a
	 * missing or empty "res", or a "state" other than "true" all become message 0. Otherwise the
	 * raw reply goes to handler as message 44.
	 */
	private void deleteRili() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/diary-api/diary/delDiary", new String[] { "u_id", "d_date", "type" },
						new String[] { u_id, d_date, "3" });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						// getString throws when a key is missing; the catch below turns that into
						// message 0.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 44;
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
	 * Same request and reply handling as deleteRili, but it also sends d_imgs and d_diary, which
	 * onClick must set first, and reports success as message 11.
	 */
	private void addyima() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/diary-api/diary/addDiary",
						new String[] { "u_id", "d_date", "type", "d_imgs", "d_diary" },
						new String[] { u_id, d_date, "3", d_imgs, d_diary });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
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
	
	//获取内存卡权限
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
	"android.permission.READ_EXTERNAL_STORAGE",
	"android.permission.WRITE_EXTERNAL_STORAGE" };
	/**
	 * Checks only the write permission but requests both. It does not wait for the answer, so the
	 * caller carries on at once.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity,
		"android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
		}
	}
	AlertDialog alertDialog;
	/**
	 * Opens a bottom sheet with three choices: gallery, camera or cancel.
	 */
	private void showtupiandialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		// The content view is set after show(), replacing the dialog's own layout with the custom
		// one.
		window.setContentView(R.layout.dialog_paizhao);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
		TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
		tv_tuku.setOnClickListener(new  android.view.View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
	            	verifyStoragePermissions(MoodDiaryActivity.this);
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				alertDialog.dismiss();
			}
		});
		
		tv_paizhao.setOnClickListener(new  android.view.View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Without camera permission this only asks for permissions and closes the dialog.
				// The user must tap again once permission is granted.
				if (ContextCompat.checkSelfPermission(MoodDiaryActivity.this, Manifest.permission.CAMERA)
		                     != PackageManager.PERMISSION_GRANTED){
		                 ActivityCompat.requestPermissions(MoodDiaryActivity.this,
		                         new String[]{Manifest.permission.CAMERA},
		                         MY_PERMISSIONS_REQUEST_CALL_CAMERA);
		                 verifyStoragePermissions(MoodDiaryActivity.this);
		            }else{
		            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						 //判断是否有SD卡，如果有，则把拍照后的照片保存到SD卡的根目录
		    	        if (hasSdcard()){
		    	            // The camera writes its full image to temp_photo.jpg in the storage
		    	            // root, and onActivityResult later reads that same path.
		    	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
		    	        }
		    	        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		            }
				alertDialog.dismiss();
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Reuses the photo dialog's layout: the first row becomes the question and gets no listener,
	 * and the second row confirms.
	 */
	private void showdelete() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_paizhao);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
		TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
		tv_tuku.setText("确定要删除今天的记录吗？");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
		tv_paizhao.setText("确定");
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
		
		tv_paizhao.setOnClickListener(new  android.view.View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				deleteRili();
				alertDialog.dismiss();
			}
		});
		
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	
	
	/**请求相册*/
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**请求拍照*/
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/**请求裁剪*/
	private static final int PHOTO_REQUEST_CUT = 3;
	/**临时文件*/
	private File tempFile;
	/**照片文件名*/
	private static final String PHOTO_FILE_NAME ="temp_photo.jpg";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, and super is then not called either.
		if (resultCode != RESULT_OK) return ;
	    switch (requestCode)
	    {
	        case PHOTO_REQUEST_GALLERY://相册
	            if (data != null)
	            {
	                //得到图片的全路径
	                Uri uri = data.getData();
	                if (uri == null)
	                {
	                    return;
	                }
	                String[] proj = {MediaStore.Images.Media.DATA};
	                //查询多媒体数据库
	                Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
	                //获得用户选择的图片的索引值
	                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                //将光标移至开头
	                actualimagecursor.moveToFirst();
	                //最后根据索引值获取图片路径
	                String img_path = actualimagecursor.getString(actual_image_column_index);
	                // tempFile is recorded, but the crop works on the content URI itself.
	                tempFile = new File(img_path);
	                crop(uri);
	            }
	        break;
	        case PHOTO_REQUEST_CAMERA://拍照
	            // The camera result carries no image when EXTRA_OUTPUT was given, so the photo is
	            // read back from the fixed file.
	            if (hasSdcard())
	            {
	                tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
	                crop(Uri.fromFile(tempFile));
	            }
	            else
	            {
	                Toast.makeText(MoodDiaryActivity.this,"未找到存储卡，无法存储照片！",0).show();
	            }
	        break;
	        case PHOTO_REQUEST_CUT:
	        	try {
					if (data != null) {
						bitmap = data.getParcelableExtra("data");
					}
					// Both the save and the upload below use the fixed head.png path, so each crop
					// overwrites the previous image before it is uploaded.
					savePhoto(data, OSUtils.getSdCardDirectory() + "/head.png");
					wating.startProgressDialog(this);
					new Thread(new Runnable() {
						public void run() {
							String URL_ACTION_PICS="http://app.example/diary-api/diary/upPic";
							String result = UploadUtil.uploadFile(new File(OSUtils.getSdCardDirectory() + "/head.png"), URL_ACTION_PICS);
							// A null upload result reaches ha as a null obj, which shows the
							// failure toast.
							Message msg = new Message();
							msg.obj=result;
							ha.sendMessage(msg);
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        break;
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	private Bitmap bitmap;
	private Activity mActivity = null;
	public static final String HEAD_IMAGE_INVALID = "无效图片";
	
	/**
	 * Returns false and shows a toast when there is no result intent. Otherwise it returns what
	 * BitmapUtils.saveFile reports.
	 */
	public boolean savePhoto(Intent data, String filePath)
   {
		boolean isSave = false;
		if (data != null) {
			Bitmap bmp = getBitmap(data);
			isSave = BitmapUtils.saveFile(bmp, filePath);
		} else {
			showToast(HEAD_IMAGE_INVALID);
		}
		return isSave;
   }
	
	/**
	 * Reads the bitmap that the crop activity returns in the "data" extra because crop() sets
	 * return-data.
	 */
	public Bitmap getBitmap(Intent data) {
		if (data == null) {
			return null;
		} else {
			return (Bitmap) data.getParcelableExtra("data");
		}
	}
	
	public void showToast(String msg) {
		Toast.makeText(MoodDiaryActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks a crop activity for a 250×250 JPEG and for the bitmap itself in the result, which
	 * arrives as PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        intent.putExtra("crop","true");
        intent.putExtra("outputX", 250);//输出图片大小
        intent.putExtra("outputY",250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 关闭人脸检测
        intent.putExtra("return-data", true);
        startActivityForResult(intent,PHOTO_REQUEST_CUT);
    }

private boolean hasSdcard()
{
   return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
}
/**
 * Created during field setup on the UI thread, so the upload result is handled there. The reply's
 * "res" value is appended to the server base address and added to the list. A reply that is not
 * JSON or has no "res" shows the failure toast.
 */
private Handler ha = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		wating.stopProgressDialog();
		try {
			
			if(msg.obj!=null){
				pic_url=new JSONObject(msg.obj.toString()).getString("res");
				mImageUrls.add("http://app.example/diary-api/"+pic_url);
				pic_url="";
				// The list has just grown by one, so this check holds whenever an image was added.
				if (mImageUrls.size() > 0) {
					release_activity.setVisibility(View.VISIBLE);
					// A new adapter wraps the same list each time, which makes the grid redraw
					// every image.
					GridItemsAdapt adapter = new GridItemsAdapt(MoodDiaryActivity.this, mImageUrls);
					release_activity.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}else {
				Toast.makeText(MoodDiaryActivity.this, "图片上传失败！", 300).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(MoodDiaryActivity.this, "图片上传失败！", 300).show();
		}
		super.handleMessage(msg);
	}
};

	/**
	 * Shows each string in the list as an image loaded by ImageLoader. It keeps a reference to the
	 * caller's list, not a copy.
	 */
	public class GridItemsAdapt extends BaseAdapter {
		private LayoutInflater mInflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<String> datalist;
		private Context context;
		int width;
		private int[] screenWidth;

		public GridItemsAdapt(Context context, ArrayList<String> datalist) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are reused: a new row is inflated only when there is no view to recycle,
			// and the ImageView is kept in the tag so it is not looked up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_list_item_rili,null);
				holder = new ViewHolder();
				holder.iv_list_release = (ImageView) convertView.findViewById(R.id.iv_list_release);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imageUrl=datalist.get(position).toString();
			System.out.println("mmmmm "+imageUrl);
			// Loads the image in the background and puts it into the row's view, so callers pass
			// full URLs or paths the loader can resolve.
			imageLoader.displayImage(imageUrl, holder.iv_list_release);
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_list_release;
		}
	}

	/**
	 * Handles replies from addyima and deleteRili on the UI thread. Code 0 means the request
	 * failed. For codes 11 and 44 a "res" of "2000" shows success and closes the screen, and any
	 * other value shows failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MoodDiaryActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					// msg.obj + "" turns the raw reply into a string. A reply without "res"
					// throws, which is only logged.
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(), "设置成功", 300).show();
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "设置失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A delete reply is judged by the same "2000" rule as a save.
			case 44:
				try {
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(), "设置成功", 300).show();
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "设置失败", 300).show();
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
