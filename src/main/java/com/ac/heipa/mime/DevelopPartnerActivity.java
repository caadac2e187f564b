/*
 * Shows a partner-recruitment page with a header image and HTML text from one request, a paged
 * list of news rows from another, and a share button. onCreate reads the stored u_id, binds the
 * views, then starts both requests on worker threads. Each request posts a Message to handler,
 * which closes the waiting dialog and then shows a toast (0), rebuilds the list adapter over
 * arrlist_collect (11) or fills the header (22). Paging uses arrlist_collect, arrlist_collect_all
 * and the isAddMore flag together, and isAddMore blocks a second "see more" until the current load
 * ends. Tapping a row opens RuleAndHelpActivityNews with that row's info and title.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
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

/**
 * 发展合伙人
 */
public class DevelopPartnerActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView iv_community_left;//返回
	private ImageView iv_community_right;//分享
	private MyListView lv_pinlun;
	private TextView tv_see_more;//查看更多
	private Handler mHandler;
	private ImageView iv_top;
	private int p;
	private WebView web_advert;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Raised before each "see more" request and lowered again when that request fails, so the next
	 * tap asks for the same page.
	 */
	private int pageCurrent = 1;// 加载第几页
	private int pageSize = 3;// 每页显示的数量
	/**
	 * True from a "see more" tap until getFuhao's worker thread finishes. While it is true,
	 * further taps are ignored and the fetched page is appended rather than shown alone.
	 */
	private boolean isAddMore;
	private boolean isReash;
	private int ismark = 1;
	private boolean isdown;
	private int postion;
	private View view;
	private String picurl;
	DevelopPartnerAdapter adapter;// 列表数据显示适配器
	/**
	 * Replaced by a fresh list at the start of every getFuhao call. After a "see more" load it
	 * points to the same list as arrlist_collect_all.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private Wating wating = new Wating();
	/**
	 * External storage root with a trailing separator. The share callbacks delete it only if it is
	 * a regular file.
	 */
	String shareimgurl = Environment.getExternalStorageDirectory().getPath() + File.separator;
	/**
	 * Replies from both worker threads are handled here on the activity's thread, so all view
	 * updates happen in this method.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog, because each request opens it and ends by sending a
			// message.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(DevelopPartnerActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;

			case 11:
				// A new adapter is built on every list reply, wrapping whatever list
				// arrlist_collect points to at that moment; after paging that is the combined
				// list.
				adapter = new DevelopPartnerAdapter(DevelopPartnerActivity.this,
						arrlist_collect);
				lv_pinlun.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
				case 22:
					try {
						// msg.obj is the whole reply text from getMyFuhao, and its "res" object
						// supplies the image URL and an HTML fragment.
						JSONObject jo =new JSONObject(msg.obj+"");
					    JSONObject jo1 = jo.getJSONObject("res");
					    String fazhanhehuorenpic = jo1.getString("fazhanhehuorenpic");
					    // showShare uses this as the share image, and it stays null until this
					    // reply arrives.
					    picurl = fazhanhehuorenpic;
						imageLoader.displayImage(fazhanhehuorenpic, iv_top);
						
						String p_desc = jo1.getString("fazhanhehuoren");
						if(p_desc!=null){
							// Scrolling, scroll bars and zoom are turned off, and wide viewport,
							// overview mode and SINGLE_COLUMN layout fit the content to the view
							// width.
							web_advert.setScrollContainer(false);
					      web_advert.setScrollbarFadingEnabled (false);
					      web_advert.setVerticalScrollBarEnabled(false);
					      web_advert.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					      WebSettings mWebSettings = web_advert.getSettings();
					      mWebSettings.setDefaultTextEncodingName("UTF-8");
					      mWebSettings.setUseWideViewPort(true);
					      mWebSettings.setLoadWithOverviewMode(true);
					      mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
					      mWebSettings.setBuiltInZoomControls(false);
					      mWebSettings.setSupportZoom(false);
					                String DEFAULT_ENCODING = "UTF-8";
					                StringBuffer str = new StringBuffer();  
					                // The fragment is wrapped in a minimal html/body with a UTF-8
					                // meta tag and loaded with an empty base URL, so it is
					                // rendered from this string instead of being fetched.
					                str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>").append(p_desc).append("</body></html>");  
					                web_advert.loadDataWithBaseURL("", str.toString(), "text/html", DEFAULT_ENCODING,  "");
						}else{
						web_advert.loadUrl("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
	String u_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_develop_partner);
		SharedPreferences preferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		// Defaults to "0" when nothing is stored, and is only used in the share links built in
		// showShare.
		u_id = preferences.getString("u_id", "0");
		// findView must run before setListen, which attaches listeners to the views it looks up.
		// The two requests started after it run on separate threads, and their replies may arrive
		// in either order.
		findView();
		initData();
		setListen();
		//发展合伙人内容
		getFuhao();
		//获取我的合伙人信息
		getMyFuhao();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_pinlun = (MyListView) findViewById(R.id.lv_pinlun);
		tv_see_more = (TextView) findViewById(R.id.tv_see_more);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		web_advert = (WebView) findViewById(R.id.web_advert);
		// adapter is only set once the first list reply has been handled, so rows exist to tap
		// only after that.
		lv_pinlun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent inten = new Intent(DevelopPartnerActivity.this, RuleAndHelpActivityNews.class);
				// The position indexes the list the current adapter shows.
				inten.putExtra("desc", ""+adapter.datalist.get(position).get("c_info"));
				inten.putExtra("title", ""+adapter.datalist.get(position).get("c_title"));
				startActivity(inten);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		tv_see_more.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			showShare();
			break;
		case R.id.tv_see_more:
			// Ignores taps while a previous page load is still running.
			if(isAddMore != true){
				pageCurrent++;
				isdown = true;
				// arrlist_collect_all now holds a copy of the shown rows. getFuhao then assigns a new list to
				// arrlist_collect, so arrlist_collect_all keeps the rows already shown and the new
				// page is added to it later.
				arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
				// Records how many rows were shown before this page was requested.
				postion = arrlist_collect_all.size();
				isAddMore = true;
				getFuhao();
			}
			break;
		default:

			break;
		}
	}
	
	/**
	 * 发展合伙人内容
	 */
	private void getFuhao() {
		// handler closes this dialog when the reply message arrives.
		wating.startProgressDialog(this);
		// Starts empty for this request, and the worker fills it with the fetched page only.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Blocking POST that sends the page number and page size (3 rows per page), so it
				// runs on this worker thread.
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/app/company/getCompanyNews",
								new String[] { "pageCurrent",
										"pageSize"},
								new String[] {
										pageCurrent + "", pageSize+""});
				
				if (res != null && !"".equals(res)) {
					try {
						String hotclick = new JSONObject(res).getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// A "Listdates" value of the text "null" means no rows. That path keeps
						// the shown rows after a page load but, unlike the failure paths, does not
						// lower pageCurrent.
						if(hotclicks != null && !"null".equals(hotclicks)){
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								// Each row keeps only these five keys from the parsed entry.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("c_title", hotclickmap.get(i).get("c_title"));
								map.put("c_id", hotclickmap.get(i).get("c_id"));
								map.put("c_s", hotclickmap.get(i).get("c_s"));
								map.put("c_info", hotclickmap.get(i).get("c_info"));
								map.put("c_date", hotclickmap.get(i).get("c_date"));
								arrlist_collect.add(map);
							}
							 if (isAddMore) {
					                if (arrlist_collect.size() > 0) {
					                	// The insert index works out to the current size either
					                	// way, so the new page lands after the shown rows. For
					                	// example, 3 shown rows give index 3 and 0 rows give 0.
					                	// arrlist_collect then points at the combined list.
					                	arrlist_collect_all.addAll((arrlist_collect_all.size() - 1) < 0 ? 0 : arrlist_collect_all.size(), arrlist_collect);
					                	arrlist_collect = arrlist_collect_all;
					                	runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(DevelopPartnerActivity.this, "加载成功", 300).show();
											}
										});
					                } else {
					                	// An empty page leaves the shown rows unchanged and tells
					                	// the user there is nothing more.
					                	arrlist_collect = arrlist_collect_all;
					                	runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(DevelopPartnerActivity.this, "无更多加载内容", 300).show();
											}
										});
					                }
					            }
					            // Cleared before the message is sent so the next tap can load
					            // again.
					            isAddMore = false;
					            Message message = Message.obtain();
					            message.what = 11;
					            message.obj = res;
					            handler.sendMessage(message);
							return;
						} else {
							if (isAddMore) arrlist_collect = arrlist_collect_all;
							isAddMore = false;
							Message message = Message.obtain();
							message.what = 11;
							handler.sendMessage(message);
							return;
						}
					} catch (Exception e) {
						 // A failed page load restores the shown rows and steps pageCurrent back.
						 // For example, if page 2 fails, pageCurrent returns to 1 and the next tap
						 // asks for page 2 again.
						 if (isAddMore) { arrlist_collect = arrlist_collect_all; pageCurrent--; }
						 isAddMore = false;
						 Message message = Message.obtain();
						 message.what = 0;
				         message.obj = res;
				         handler.sendMessage(message);		
					}
		          } else {
			            // An empty or missing reply is handled like a parse failure: the rows are
			            // kept, the page number is stepped back and the delay toast is shown.
			            if (isAddMore) { arrlist_collect = arrlist_collect_all; pageCurrent--; }
			            isAddMore = false;
			            Message message = Message.obtain();
			            message.what = 0;
			            message.obj = res;
			            handler.sendMessage(message);
		          }
				
			}
		}).start();
	}
	/**
	 * 获取我的合伙人信息
	 */
	private void getMyFuhao() {
		// This request sends no parameters, and its reply fills the header image and text through
		// message 22.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/app/partnership/getPartnerShipInfo",
						new String[] {},
						new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Only a non-empty "res" together with state "true" leads to message 22.
						// Any other reply, a parse error or no reply at all gives the delay toast.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						} else {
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
				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	private void showShare() {
		// ShareSDK is initialized on every share before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("发展合伙人");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://shop.example/app/shared/shared.jsp?u_id="+u_id);
		// text是分享文本
		oks.setText("发展合伙人");
		// picurl is the header image URL stored by message 22.
		oks.setImageUrl(picurl);//分享图片路径设置 
		// url是分享内容的链接
		oks.setUrl("http://shop.example/app/shared/shared.jsp?u_id="+u_id);
		// comment是我对这条分享的评论
		oks.setComment("我是示例超市合伙人");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://shop.example/app/shared/shared.jsp?u_id="+u_id);
		// For the two weibo platforms, the share text is replaced by the share link itself.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText("http://shop.example/app/shared/shared.jsp?u_id="+u_id);
				}
				if ("TencentWeibo".equals(platform.getName())) {
					paramsToShare.setText("http://shop.example/app/shared/shared.jsp?u_id="+u_id);
				}

			}
		});
		// Each outcome deletes the file at shareimgurl if it is a regular file, then shows a
		// matching toast.
		oks.setCallback(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(DevelopPartnerActivity.this, "分享失败", 100).show();
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(DevelopPartnerActivity.this, "分享成功", 100).show();
			}

			public void onCancel(Platform arg0, int arg1) {
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(DevelopPartnerActivity.this, "取消分享", 100).show();
			}
		});

		// 启动分享GUI
		oks.show(DevelopPartnerActivity.this);
	}
	/**
	 * Shows one row per map in datalist: the title, the date in two views, and the "c_s" text.
	 */
	class DevelopPartnerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> datalist;
		/**
		 * Reassigned on every getView call and only used within that call.
		 */
		ViewHolder holder = null;
		int width;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private int[] screeninfo;
		private Context context;

		public DevelopPartnerAdapter(Context context,ArrayList<HashMap<String, Object>> datalist1) {
			// Keeps a reference to the given list, so it shows the list arrlist_collect pointed to
			// when the handler built this adapter.
			this.datalist = datalist1;
			mInflater = LayoutInflater.from(context);
			this.context = context;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated and tagged only when no recycled view is given. Recycled rows
			// reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_develop_partner, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);//标题
				holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);//时间日期
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//时间日期
				holder.tv_context_two = (TextView) convertView.findViewById(R.id.tv_context_two);//内容
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Concatenating with "" makes a missing key show as the text "null".
			holder.tv_name.setText(""+datalist.get(position).get("c_title"));//标题
			holder.tv_context.setText(""+datalist.get(position).get("c_date"));//时间日期
			holder.tv_date.setText(""+datalist.get(position).get("c_date"));//时间日期
			holder.tv_context_two.setText(""+datalist.get(position).get("c_s"));//内容
			return convertView;
		}
		public final class ViewHolder {
			TextView tv_name,tv_context,tv_date,tv_context_two;
		}
	}
}
