/*
 * Shows one "find" post loaded by its id and lets the user tip it with points, open its comments
 * or share it. Each server call runs on a new thread, posts form fields and hands the reply to the
 * handler ha with a code: 11 for details, 22 for the point balance, 33 for the tip result, 0 for
 * no or unreadable reply, -1 for a refused one. ha runs on the main thread, hides the progress
 * dialog and fills views or opens dialogs. Tipping takes two calls in order: the tip button
 * fetches the balance into nums, the dialog stores the typed amount in d_nums and Dashang sends
 * it, and a successful tip reloads the post. f_id, u_id and u_pic are set in onCreate and read by
 * every request.
 */
package com.zaldavia.ejiale.find;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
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
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * As the Action, its findView, initData and setListen are called in that order from onCreate; as
 * the click listener, onClick routes the four tappable views.
 */
public class FindDetailsActivity extends BaseActivity implements Action,View.OnClickListener{
    /**
     * Post id from the intent extra "f_id"; sent as f_id when loading, as t_id when tipping and
     * opening comments, and placed in every share link.
     */
    private String f_id;
    private ImageView iv_community_left;
    private ImageView iv_pic;
    private TextView tv_context,tv_name_one,tv_nums_one,tv_find_pinlun,tv_find_shang;
    private CircleImageView clv_one;
    /**
     * u_id and u_pic come from the "userinfo" preferences and default to "0"; nums is the balance
     * text from the last balance reply and d_nums the typed tip amount, and both are read again
     * when the tip result arrives.
     */
    private String u_id,nums,u_pic,d_nums;
    /**
     * Kept as a field so the confirm button's listener can dismiss the tip-input dialog after
     * sending.
     */
    AlertDialog alertDialog;
    private EditText et_num;
    private TextView tv_dashang_change;
    private String desc;
    /**
     * Set in onCreate from element 0 of AppUtil.getScreenDisplay and used to size dialogs to three
     * quarters of it.
     */
    public static int screenWidth;
    private int[] screenDisplay;
    /**
     * Image URL of the loaded post, used as the share image; null until a details reply arrives.
     */
    private String picurl;
    private Wating wating = new Wating();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * External storage root path plus a separator; the share callbacks delete it only when it is a
     * regular file.
     */
    String shareimgurl=Environment.getExternalStorageDirectory().getPath()+File.separator;
    /**
     * Post title from the last details reply, used as the share title.
     */
    public String ftitle;
    /**
     * Created at field initialisation without a Looper, on the main thread, so it binds to the
     * main looper and every worker reply is handled on the UI thread.
     */
    private Handler ha=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so every code, including 0 and the unmatched -1, closes the
            // spinner the request opened.
            wating.stopProgressDialog();
            switch(msg.what){
                case 0:
                    // Code 0 covers a null or empty reply and a reply that could not be parsed.
                    Toast.makeText(FindDetailsActivity.this,"网络有延时，请移步到网络好的地方",200).show();;
                    break;
                case 11:
                    try {
                        // The "res" value is read as text and parsed again, which works whether
                        // the server nests it as an object or as a JSON string.
                        JSONObject jo=new JSONObject(""+msg.obj);
                        String hotclick =jo.getString("res");
                        JSONObject jo1 = new JSONObject(hotclick);
                        String imgurl=jo1.getString("f_pic");
                        picurl = imgurl;
                        imageLoader.displayImage(imgurl, iv_pic);
                        tv_context.setText(jo1.getString("f_title")+"");
                        ftitle=jo1.getString("f_title")+"";
                        imageLoader.displayImage(jo1.getString("m_pic")+"", clv_one);
                        tv_name_one.setText(jo1.getString("m_hp_name")+"");
                        tv_nums_one.setText(jo1.getString("f_date")+"");
                        tv_find_pinlun.setText(jo1.getString("f_num_pinglun") + "");
                        desc=jo1.getString("f_info");
                        // init runs only after desc has been set from this reply, so the web view
                        // shows this post's f_info.
                        init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    try {
                        JSONObject jo=new JSONObject(""+msg.obj);
                        // Balance text, kept so the success branch of code 33 can show the
                        // remainder.
                        nums=jo.getString("res");
                        alertDialog = new AlertDialog.Builder(FindDetailsActivity.this).create();
                        alertDialog.show();
                        // Clearing this flag after show lets the EditText inside the custom layout
                        // raise the soft keyboard.
                        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        alertDialog.setCanceledOnTouchOutside(false);
                        Window window = alertDialog.getWindow();
                        // Replacing the window content after show swaps in the tip layout; its
                        // views are then looked up on the window.
                        window.setContentView(R.layout.dialog_dashang);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Divides before multiplying in integers: a width of 1080 gives 270 * 3 =
                        // 810 pixels, and 1001 gives 250 * 3 = 750.
                        lp.width = screenWidth / 4 * 3;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        CircleImageView civ_pic = (CircleImageView) window.findViewById(R.id.civ_pic);
                        imageLoader.displayImage(u_pic, civ_pic);
                        et_num = (EditText) window.findViewById(R.id.et_num);
                        TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
                        tv_dashang_change = (TextView) window.findViewById(R.id.tv_dashang_change);
                        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                        tv_title.setText("您拥有" + nums + "积分");
                        tv_sure.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Stored on the field because the Dashang thread and the later
                                // code 33 branch both read it.
                                d_nums = et_num.getText().toString();
                                if (d_nums.equals("")) {
                                    Toast.makeText(FindDetailsActivity.this, "请输入打赏数量", 200).show();
                                } else {
                                    int amount;
                                    try {
                                        // Rejects only empty text, text that is not an int, and
                                        // exactly zero: "abc" becomes 0 and shows the error toast,
                                        // while "15" passes and is sent as the typed text "15".
                                        amount = Integer.parseInt(d_nums);
                                    } catch (NumberFormatException e) {
                                        amount = 0;
                                    }
                                    if (amount == 0) {
                                        Toast.makeText(FindDetailsActivity.this, "请输入正确的打赏数量", 200).show();
                                    } else {
                                        // Starts the tip request and closes the dialog at once;
                                        // the result comes back as code 33.
                                        Dashang();
                                        alertDialog.dismiss();
                                    }
                                }

                            }
                        });
                        // The watcher switches the line in tv_dashang_change between its
                        // empty-input and typed-input messages.
                        et_num.addTextChangedListener(watcher);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 33:
                    try {
                        JSONObject jo = new JSONObject("" + msg.obj);
                        String res = jo.getString("res");
                        // 1000 opens the dialog_nocan_dashang dialog, 2000 the success dialog plus
                        // a reload, 3000 a "tip failed" toast, 4000 a "balance too low" toast; any
                        // other value only stops the spinner.
                        if (res.equals("1000")) {
                            final AlertDialog alertDialog3 = new AlertDialog.Builder(FindDetailsActivity.this).create();
                            alertDialog3.show();
                            alertDialog3.setCanceledOnTouchOutside(false);
                            Window window = alertDialog3.getWindow();
                            window.setContentView(R.layout.dialog_nocan_dashang);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // Attributes are written back unchanged, so this dialog keeps its
                            // default size.
                            window.setAttributes(lp);
                            TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
                            tv_sure.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    alertDialog3.dismiss();
                                }
                            });
                            // 成功
                        } else if (res.equals("2000")) {
                            final AlertDialog alertDialog2 = new AlertDialog.Builder(FindDetailsActivity.this).create();
                            alertDialog2.show();
                            alertDialog2.setCanceledOnTouchOutside(false);
                            Window window = alertDialog2.getWindow();
                            window.setContentView(R.layout.dialog_dashang_success);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = screenWidth / 4 * 3;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                            TextView dialog_tv_close = (TextView) window.findViewById(R.id.dialog_tv_close);
                            TextView dialog_tv_listheibi = (TextView) window.findViewById(R.id.dialog_tv_listheibi);
                            // The remainder is computed locally as doubles: nums "120" and d_nums
                            // "20" show "您还剩100.0积分", always with a decimal part.
                            dialog_tv_listheibi.setText("您还剩" + (Double.parseDouble(nums) - Double.parseDouble(d_nums)) + "积分");

                            dialog_tv_close.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    alertDialog2.dismiss();

                                }
                            });
                            // Reloads the post so its shown fields follow the server state after
                            // the tip.
                            getFindByFid();
                        } else if (res.equals("3000")) {

                            Toast.makeText(FindDetailsActivity.this, "打赏失败", 300).show();
                        } else if (res.equals("4000")) {

                            Toast.makeText(FindDetailsActivity.this, "您的余额不足", 300).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };
    private WebView web_advert;
    private ImageView tv_fenxiang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_find_detail);
        // The launching intent must carry extras with "f_id"; getExtras returns null when it has
        // none.
        f_id = getIntent().getExtras().getString("f_id");
        SharedPreferences sp = getSharedPreferences("userinfo",MODE_PRIVATE);
        u_id = sp.getString("u_id","0");
        u_pic = sp.getString("u_pic","0");
        screenDisplay = AppUtil.getScreenDisplay(this);
        screenWidth = screenDisplay[0];
        // Starting the request before findView works because ha handles the reply on the main
        // thread only after onCreate returns, when the views are already bound.
        getFindByFid();

        findView();
        initData();
        setListen();
    }

    @Override
    public void findView() {
        iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_context = (TextView) findViewById(R.id.tv_context);
        clv_one = (CircleImageView) findViewById(R.id.clv_one);
        tv_name_one = (TextView) findViewById(R.id.tv_name_one);
        tv_nums_one = (TextView) findViewById(R.id.tv_nums_one);
        tv_find_pinlun = (TextView) findViewById(R.id.tv_find_pinlun);
        web_advert = (WebView) findViewById(R.id.web_advert);
        tv_find_shang = (TextView) findViewById(R.id.tv_find_shang);
        tv_fenxiang = (ImageView) findViewById(R.id.tv_fenxiang);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListen() {
        iv_community_left.setOnClickListener(this);
        tv_find_shang.setOnClickListener(this);
        tv_find_pinlun.setOnClickListener(this);
        tv_fenxiang.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_find_shang:
                getHeibi();
                break;
            case R.id.iv_community_left:
                finish();
                break;
            case R.id.tv_find_pinlun:
                Intent intent = new Intent(FindDetailsActivity.this, FindPingLunActivity.class);
                Bundle bundle = new Bundle();
                // The comments screen takes the post id under the key "t_id".
                bundle.putString("t_id", f_id);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_fenxiang:
                showShare();
                break;
            default:
                break;
        }
    }


    private void showShare() {
        // Initialises the share SDK each time, before the share panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        String title = tv_context.getText() + "";
        if (title.length() > 30) {
            title = title.substring(0, 29) + "...";
        }
        // ftitle is null if no details reply has arrived yet.
        oks.setTitle(ftitle);
        oks.setTitleUrl("http://api.example/shop/shared/sharedfinds.jsp?f_id=" + f_id + "&u_id=" + u_id);
        String info = tv_context.getText() + "";
        // Text over 40 characters is cut to its first 35 plus "...": a 50-character text becomes
        // 38 characters, while 36 to 40 characters stay whole.
        if (info.length() > 40) {
            info = info.substring(0, 35) + "...";
        }
        oks.setText(info);
        oks.setImageUrl(picurl);
        oks.setUrl("http://api.example/shop/shared/sharedfinds.jsp?f_id=" + f_id + "&u_id=" + u_id);
        oks.setComment("我的发现");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://api.example/shop/shared/sharedfinds.jsp?f_id=" + f_id + "&u_id=" + u_id);
        // For the two named weibo platforms the text becomes a fixed prefix followed by the share
        // link.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 改写二次分享动态
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("E家乐超市分享 " + "http://api.example/shop/shared/sharedfinds.jsp?f_id=" + f_id + "&u_id=" + u_id);
                }
                if ("TencentWeibo".equals(platform.getName())) {
                    paramsToShare.setText("E家乐超市分享 " + "http://api.example/shop/shared/sharedfinds.jsp?f_id=" + f_id + "&u_id=" + u_id);
                }

            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // Each outcome callback deletes shareimgurl only if it is a regular file, then
                // shows its own toast.
                File file=new File(shareimgurl);
                if(file.isFile()){
                    file.delete();
                }
                Toast.makeText(FindDetailsActivity.this, "分享失败", 100).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                File file=new File(shareimgurl);
                if(file.isFile()){
                    file.delete();
                }
                Toast.makeText(FindDetailsActivity.this, "分享成功", 100).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                //取消分享后也删除图片
                File file=new File(shareimgurl);
                if(file.isFile()){
                    file.delete();
                }
                Toast.makeText(FindDetailsActivity.this, "取消分享", 100).show();
            }
        });

        oks.show(this);
    }

    /**
     * Posts f_id; a reply with non-empty "res" and state "true" goes to code 11 with the whole
     * body as obj, a parsed reply that fails that test goes to -1, and an absent or unparseable
     * reply goes to 0.
     */
    private void getFindByFid() {
        wating.startProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = ConnectWeb.sendPost("http://api.example/shop/finds/getFindByFid",
                        new String[]{"f_id"}, new String[]{f_id});
                // A null or empty body, and any parse error below, both map to code 0.
                if (res != null && !"".equals(res)) {
                    try {
                        JSONObject jo = new JSONObject(res);
                        String join_state = jo.getString("res");
                        String state = jo.getString("state");
                        if (!"".equals(join_state) && "true".equals(state)) {
                            Message message = Message.obtain();
                            message.obj = res;
                            message.what = 11;
                            ha.sendMessage(message);
                        } else {
                            // No case handles -1, so the handler only stops the spinner.
                            ha.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        Message message = Message.obtain();
                        message.what = 0;
                        ha.sendMessage(message);
                    }

                } else {
                    Message message = Message.obtain();
                    message.what = 0;
                    ha.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Same reply handling as getFindByFid, asking for the balance of u_id; code 22 opens the tip
     * dialog.
     */
    private void getHeibi() {
        wating.startProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = ConnectWeb.sendPost("http://api.example/shop/users/getMyHeiBi",
                        new String[]{"u_id"}, new String[]{u_id});
                if (res != null && !"".equals(res)) {
                    try {
                        JSONObject jo = new JSONObject(res);
                        String join_state = jo.getString("res");
                        String state = jo.getString("state");
                        if (!"".equals(join_state) && "true".equals(state)) {
                            Message message = Message.obtain();
                            message.obj = res;
                            message.what = 22;
                            ha.sendMessage(message);
                        } else {
                            ha.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        Message message = Message.obtain();
                        message.what = 0;
                        ha.sendMessage(message);
                    }

                } else {
                    Message message = Message.obtain();
                    message.what = 0;
                    ha.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Same reply handling, sending u_id, f_id as t_id and d_nums; it must run only after the
     * dialog has set d_nums, and code 33 shows the result.
     */
    private void Dashang() {
        wating.startProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = ConnectWeb.sendPost("http://api.example/shop/finds/findDaShang",
                        new String[]{"u_id", "t_id", "d_nums"}, new String[]{u_id, f_id, d_nums});
                if (res != null && !"".equals(res)) {
                    try {
                        JSONObject jo = new JSONObject(res);
                        String join_state = jo.getString("res");
                        String state = jo.getString("state");
                        if (!"".equals(join_state) && "true".equals(state)) {
                            Message message = Message.obtain();
                            message.obj = res;
                            message.what = 33;
                            ha.sendMessage(message);
                        } else {
                            ha.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        Message message = Message.obtain();
                        message.what = 0;
                        ha.sendMessage(message);
                    }

                } else {
                    Message message = Message.obtain();
                    message.what = 0;
                    ha.sendMessage(message);
                }
            }
        }).start();
    }

    private void init() {
        if (desc != null) {
            // Scrolling and zoom are switched off so the description reads as static text within
            // the page.
            web_advert.setScrollContainer(false);
            web_advert.setScrollbarFadingEnabled(false);
            web_advert.setVerticalScrollBarEnabled(false);
            web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings settings = web_advert.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            StringBuffer str = new StringBuffer();
            // desc goes into a minimal HTML page with a UTF-8 meta tag and break-all wrapping so
            // long unbroken strings wrap; markup inside f_info is rendered as HTML.
            str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; padding:12px;\">").append(desc).append("</p></body></html>");
            // An empty base URL and explicit UTF-8 make the page load from the string rather than
            // from a remote address.
            web_advert.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8", "");
        } else {
            web_advert = (WebView) findViewById(R.id.web_advert);
            web_advert.loadUrl("加载数据失败");
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available; false when
     * there is none.
     */
    boolean internetable() {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();

    }

    /**
     * Updates the dialog's message line as the tip amount is typed.
     */
    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

        }

        public void afterTextChanged(Editable s) {
            // Reads et_num rather than s; both hold the same text because the watcher is attached
            // only to et_num.
            if (et_num.getText().toString().equals("")) {
                tv_dashang_change.setText("客官赏点积分吧");
            } else {
                tv_dashang_change.setText("谢赏赐，我会继续努力的");
            }
        }
    };

}
