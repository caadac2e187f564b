/*
 * Shows community circles for six boards, one board at a time, in a pull-to-refresh list. A board
 * is picked by tapping one of six radio buttons, by pulling down (previous board) or by pulling up
 * (next board). Each of these paths sets type and q_qt_id and then calls getAllQuanzi. That method
 * posts the board id, page size, page and user id on a worker thread, parses the reply into row
 * maps and hands them to messageHandler, which installs a new adapter on the main thread. Tapping
 * a row opens the circle detail screen, passing that row's fields as string extras.
 */
package com.zaldavia.ejiale.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全部圈子
 */
public class CommunityAllActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Rebuilt around the new list on every successful fetch rather than refreshed in place.
     */
    CommunityAllAdapter adapter;
    private ImageView iv_community_left;//返回按钮
    private XListView lv_community_all_list;//列表
    /**
     * The six board buttons, in order for boards 1 to 6. The selected one is coloured real_black
     * and the other five deep_gray; onClick, onRefresh and onLoadMore each repeat this colouring.
     */
    private RadioButton rb_one, rb_two, rb_three, rb_four, rb_five, rb_six;

    /**
     * Created on the main thread in fillDate and used to defer the pull callbacks onto the main
     * loop.
     */
    private Handler mHandler;

    private boolean isdown;
    private int postion;
    private int pendingPage;
    private boolean isAddMore, isReash;
    /**
     * Opened when a fetch starts and closed by messageHandler whichever message arrives, so every
     * fetch must end in exactly one message.
     */
    private Wating wating = new Wating();

    /**
     * Sent as the page number and set back to 1 whenever a board button is tapped.
     */
    private int pageCurrent = 1;
    /**
     * Number of circles asked for in one request.
     */
    private int pageSize = 50;
    private int ismark = 1;

    /**
     * Rows currently shown. Item clicks index into this list, so it must be the same list the
     * adapter holds; messageHandler assigns both together.
     */
    ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

    /**
     * q_qt_id is the board id sent to the server, kept as the string form of type. u_id stays "0"
     * until a stored user id is read.
     */
    private String q_qt_id = "1", u_id = "0";
    /**
     * Current board number, 1 to 6; the pull callbacks step it and stop at both ends.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_community_all);

        // Views must be found before fillDate and setListener use them, and mHandler must exist
        // before any pull gesture can fire.
        findView();
        fillDate();
        setListener();
        // u_id is loaded before the first fetch because getAllQuanzi sends it; with no stored
        // value the request carries "0".
        SharedPreferences uinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        u_id = uinfo.getString("u_id", "0");
        getAllQuanzi();
    }

    @Override
    protected void onResume() {
        // Read again on every resume, so a user id saved by another screen is used by the next
        // fetch here.
        SharedPreferences uinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        u_id = uinfo.getString("u_id", "0");
        super.onResume();
    }

    /**
     * 查找页面控件
     */
    private void findView() {
        lv_community_all_list = (XListView) findViewById(R.id.lv_community_all_list);
        iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        rb_three = (RadioButton) findViewById(R.id.rb_three);
        rb_four = (RadioButton) findViewById(R.id.rb_four);
        rb_five = (RadioButton) findViewById(R.id.rb_five);
        rb_six = (RadioButton) findViewById(R.id.rb_six);
    }

    /**
     * 设置列表的刷新监听
     */
    private void fillDate() {
        mHandler = new Handler();
        // Routes pull-down and pull-up gestures to onRefresh and onLoadMore on this activity.
        lv_community_all_list.setXListViewListener(this);
        // Without this the pull-up gesture, and so the move to the next board, would not be
        // offered.
        lv_community_all_list.setPullLoadEnable(true);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        iv_community_left.setOnClickListener(this);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
        rb_five.setOnClickListener(this);
        rb_six.setOnClickListener(this);
        // Opens the detail screen for the tapped circle, using the row data from arrlist_collect.
        lv_community_all_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommunityAllActivity.this, CommunityQuanziDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Positions run one ahead of arrlist_collect because the list reports one leading
                // row before the data, so a tap on position 1 reads index 0.
                bundle.putString("q_id", arrlist_collect.get(position - 1).get("q_id") + "");
                bundle.putString("q_is_hot", arrlist_collect.get(position - 1).get("q_is_hot") + "");
                // Concatenating with "" turns a missing value into the text "null"; a row with no
                // q_pic sends "null" to the detail screen.
                bundle.putString("q_pic", "" + arrlist_collect.get(position - 1).get("q_pic"));
                bundle.putString("numsTieZi", "" + arrlist_collect.get(position - 1).get("numsTieZi"));
                bundle.putString("iscollect", "" + arrlist_collect.get(position - 1).get("iscollect"));
                bundle.putString("q_title", "" + arrlist_collect.get(position - 1).get("q_title"));
                bundle.putString("q_desc", "" + arrlist_collect.get(position - 1).get("q_desc"));
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. Each board button recolours all six buttons, stores
        // its board as both q_qt_id and type, resets the page, and fetches again.
        switch (v.getId()) {
            case R.id.iv_community_left:
                this.finish();
                break;
            case R.id.rb_one:
                rb_one.setTextColor(getResources().getColor(R.color.real_black));
                rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                // For example, tapping rb_one gives q_qt_id "1" and type 1; the later pull
                // callbacks continue from this type.
                q_qt_id = "1";
                pageCurrent = 1;
                type = 1;
                getAllQuanzi();
                break;
            case R.id.rb_two:
                rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_two.setTextColor(getResources().getColor(R.color.real_black));
                rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                q_qt_id = "2";
                pageCurrent = 1;
                type = 2;
                getAllQuanzi();
                break;
            case R.id.rb_three:
                rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_three.setTextColor(getResources().getColor(R.color.real_black));
                rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                q_qt_id = "3";
                pageCurrent = 1;
                type = 3;
                getAllQuanzi();
                break;
            case R.id.rb_four:
                rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_four.setTextColor(getResources().getColor(R.color.real_black));
                rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                q_qt_id = "4";
                pageCurrent = 1;
                type = 4;
                getAllQuanzi();
                break;
            case R.id.rb_five:
                rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_five.setTextColor(getResources().getColor(R.color.real_black));
                rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                q_qt_id = "5";
                pageCurrent = 1;
                type = 5;
                getAllQuanzi();
                break;
            case R.id.rb_six:
                rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                rb_six.setTextColor(getResources().getColor(R.color.real_black));
                q_qt_id = "6";
                pageCurrent = 1;
                type = 6;
                getAllQuanzi();
                break;

            default:
                break;
        }

    }


    /**
     * 按版块分页获取圈子列表
     */
    private void getAllQuanzi() {
        // Shown before the worker starts; messageHandler is what closes it.
        wating.startProgressDialog(CommunityAllActivity.this);
        // A fresh list is made for each fetch, so it begins empty and never appends to the
        // previous board. arrlist_collect and the adapter on screen keep the old list until
        // message 11 installs the new one.
        final ArrayList<HashMap<String, Object>> fetched = new ArrayList<HashMap<String, Object>>();
        // The network call and the parsing run off the main thread, and results come back only
        // through messageHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The fields are read when the thread runs. A board change made before that point
                // is therefore what gets requested.
                String res = ConnectWeb.sendPost("http://app.example/app/quanzi/getQuanZisByPage", new String[]{"q_qt_id", "pageSize", "pageCurrent", "u_id"}, new String[]{q_qt_id, pageSize + "", pageCurrent + "", u_id});
                // A null or empty reply counts as a failure and sends message 0, which shows the
                // delay toast instead of changing the list.
                if (res == null || "".equals(res)) {
                    isAddMore = false;
                    isReash = false;
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = res;
                    messageHandler.sendMessage(message);
                    return;
                }

                try {
                    // The reply nests the data twice: a "res" string holds an object whose
                    // "Listdates" string holds the list.
                    String hotclick = new JSONObject(res).getString("res");
                    String hotclicks = new JSONObject(hotclick).getString("Listdates");
                    // A JSON null list is shown as an empty board.
                    if (hotclicks == null || "null".equals(hotclicks)) {
                        isAddMore = false;
                        isReash = false;
                        Message message = Message.obtain();
                        message.what = 11;
                        message.obj = fetched;
                        messageHandler.sendMessage(message);
                        return;
                    }

                    // Each parsed row is a string map; a key absent from a row gives null when it
                    // is read below.
                    List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
                    for (int i = 0; i < hotclickmap.size(); i++) {
                        // Copies the thirteen known fields into a fresh row map. Fields the server
                        // adds beyond these are dropped.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("q_id", hotclickmap.get(i).get("q_id"));
                        map.put("q_title", hotclickmap.get(i).get("q_title"));
                        map.put("qt_sort", hotclickmap.get(i).get("qt_sort"));
                        map.put("qt_name", hotclickmap.get(i).get("qt_name"));
                        map.put("q_is_hot", hotclickmap.get(i).get("q_is_hot"));
                        map.put("q_pic", hotclickmap.get(i).get("q_pic"));
                        map.put("qt_id", hotclickmap.get(i).get("qt_id"));
                        map.put("q_qt_id", hotclickmap.get(i).get("q_qt_id"));
                        map.put("q_desc", hotclickmap.get(i).get("q_desc"));
                        map.put("q_is_tuijian", hotclickmap.get(i).get("q_is_tuijian"));
                        map.put("g_id", hotclickmap.get(i).get("g_id"));
                        map.put("numsTieZi", hotclickmap.get(i).get("numsTieZi"));
                        map.put("iscollect", hotclickmap.get(i).get("iscollect"));
                        fetched.add(map);
                    }

                    // The flags are cleared before the message goes out, on the worker thread.
                    isAddMore = false;
                    isReash = false;
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = fetched;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    // Any parse error, such as a reply without "res" or "Listdates", ends here and
                    // sends message 0, just like an empty reply. The list already on screen is
                    // left as it is.
                    isAddMore = false;
                    isReash = false;
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = res;
                    messageHandler.sendMessage(message);
                }


            }
        }).start();
    }

    private void onLoad() {
        // Stops both the pull-down and pull-up indicators, because either gesture may have led
        // here.
        lv_community_all_list.stopRefresh();
        lv_community_all_list.stopLoadMore();
        // Builds a time-of-day label such as 14:05:09, stamped on the list header as the last
        // refresh time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String time = dateFormat.format(System.currentTimeMillis());
        lv_community_all_list.setRefreshTime(time);
    }

    /**
     * This Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views. What 0 means the request or parse failed; 11 carries the
     * filled list for arrlist_collect.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first so that it goes away for failures as well as successes.
            super.handleMessage(msg);
            wating.stopProgressDialog();
            switch (msg.what) {
                case 0:
                    // Only the toast is shown here. arrlist_collect and the adapter keep the
                    // previous board's rows.
                    Toast.makeText(CommunityAllActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
                    break;
                case 11:
                    // The list is replaced before the adapter is built from it, so row clicks and
                    // the rows on screen always use the same list.
                    arrlist_collect = (ArrayList<HashMap<String, Object>>) msg.obj;
                    adapter = new CommunityAllAdapter(CommunityAllActivity.this, arrlist_collect);
                    lv_community_all_list.setAdapter(adapter);
                default:
                    break;
            }
        }

    };

    /**
     * 下拉切换到上一个版块
     */
    @Override
    public void onRefresh() {
        // A zero delay still queues the work to run after the current gesture callback returns, on
        // the main thread.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // At board 1 nothing is fetched and only the indicator stops, so pulling down
                // never goes below board 1.
                if (type > 1) {

                    // The pre-decrement changes type before it is turned into a string. For
                    // example, type 3 becomes 2 and q_qt_id becomes "2".
                    q_qt_id = String.valueOf(--type) + "";

                    // The fetch starts before the buttons are updated. Its worker thread reads
                    // q_qt_id, which is already set to the new board.
                    getAllQuanzi();
                    switch (type) {
                        case 1:
                            // Calling setChecked in code does not trigger the OnClickListener, so
                            // this only moves the checked button and does not start a second
                            // fetch.
                            rb_one.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.real_black));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 2:
                            rb_two.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.real_black));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 3:
                            rb_three.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.real_black));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 4:
                            rb_four.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.real_black));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 5:
                            rb_five.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.real_black));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 6:
                            rb_six.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.real_black));
                            break;

                        default:
                            break;
                    }
                }


                // Runs whether or not the board changed, so the pull indicator always stops, even
                // before the new data arrives; the progress dialog covers the wait.
                onLoad();
            }
        }, 0);
    }

    /**
     * 上拉切换到下一个版块
     */
    @Override
    public void onLoadMore() {
        // Mirror of onRefresh, stepping forward one board instead of back.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // At board 6 nothing is fetched, so pulling up never goes past the last board.
                if (type < 6) {
                    // The pre-increment moves, for example, type 5 to 6 and q_qt_id to "6" before
                    // the fetch reads it.
                    q_qt_id = String.valueOf(++type) + "";
                    getAllQuanzi();
                    switch (type) {
                        case 1:
                            rb_one.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.real_black));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 2:
                            rb_two.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.real_black));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 3:
                            rb_three.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.real_black));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 4:
                            rb_four.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.real_black));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 5:
                            rb_five.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.real_black));
                            rb_six.setTextColor(getResources().getColor(R.color.deep_gray));
                            break;
                        case 6:
                            rb_six.setChecked(true);
                            rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_four.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_five.setTextColor(getResources().getColor(R.color.deep_gray));
                            rb_six.setTextColor(getResources().getColor(R.color.real_black));
                            break;

                        default:
                            break;
                    }
                }

                // As in onRefresh, the load-more indicator stops right away, before the fetch
                // finishes.
                onLoad();
            }
        }, 0);
    }
}
