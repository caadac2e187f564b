/*
 * Shows a list of topic entries fetched from the server, under a title taken from the t_name
 * intent extra. onCreate binds the views, sets the title and listeners, then getFuhao posts a
 * request with no parameters on a worker thread, parses the reply into arrlist_collect and sends
 * message 11 to messageHandler, which builds Myadapter on the main thread and attaches it to the
 * list. A failed fetch sends message 0 instead, which shows a toast. Tapping an entry whose
 * pronums is "1" opens GoodsDetailsActivity for its p_id; any other entry opens
 * Three_TopMoreActivity with its b_id and b_name. The back button closes the screen.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 顶部-第三级-topic的listview页面
 */
public class Three_TopActivity extends BaseActivity implements
        Action, View.OnClickListener {
    private ImageView back;
    private TextView tv_head_middle;
    ListView lv;
    Myadapter myadapter;
    private int lastVisibleItemPosition;
    private int end;
    private boolean scrollFlag = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled by the worker thread in getFuhao and read by the adapter and the item click listener
     * on the main thread; each fetch replaces it with a new empty list.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<>();// 类表
    /**
     * Started when a fetch begins and stopped by messageHandler when that fetch sends its message,
     * whether it succeeded or failed.
     */
    private Wating wating = new Wating();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_three_top);
        // findView must run first because initData and setListen use the views it looks up; the
        // fetch starts last, after the list already has its click listener.
        findView();
        initData();
        setListen();
        getFuhao();
    }

    @Override
    public void findView() {
        lv = (ListView) findViewById(R.id.lv);
        tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
        back = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void initData() {
        // Throws if the intent carries no extras; if the bundle lacks t_name, String.valueOf turns
        // the null into the text "null", which becomes the title.
        tv_head_middle.setText(new StringBuilder(String.valueOf(getIntent().getExtras().getString("t_name"))).toString());
    }

    @Override
    public void setListen() {
        back.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 indexes arrlist_collect directly, and an entry whose pronums is null throws
                // here because toString is called on the map value.
                if (arrlist_collect.get(arg2).get("pronums").toString().equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("p_id",
                            arrlist_collect.get(arg2).get("p_id").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Three_TopMoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("b_id",
                            arrlist_collect.get(arg2).get("b_id").toString());
                    bundle.putString("title",
                            arrlist_collect.get(arg2).get("b_name").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View arg0) {
        // Only the back button is registered with this listener, so every click it receives closes
        // the activity.
        finish();
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The dialog is stopped before the switch so it ends on success and on failure alike.
            wating.stopProgressDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(Three_TopActivity.this,
                            "网络有延时，请移步到网络好的地方", 200).show();
                    break;
                case 11:
                    // The adapter is created only after the data has arrived, so the list has none
                    // while loading; bindView is given the list before it is set as the list's
                    // adapter.
                    myadapter = new Myadapter();
                    myadapter.bindView(lv);
                    lv.setAdapter(myadapter);
                    myadapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取福号精选
     **/
    private void getFuhao() {
        wating.startProgressDialog(Three_TopActivity.this);
        // Replacing the list rather than clearing it means a repeated fetch starts empty and
        // cannot append duplicates to the old entries.
        arrlist_collect = new ArrayList<>();
        new Thread(new Runnable() {

            public void run() {
                String res = ConnectWeb.sendPost("http://api.example/shop/index/getAllChuSum",
                        new String[]{}, new String[]{});
                // A null or empty reply is treated as a network failure and leads to the toast.
                if (res == null || "".equals(res)) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = res;
                    messageHandler.sendMessage(message);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // The reply nests its data twice: the top-level res string is parsed again as
                    // JSON, and its Listdates string holds the entries; a Listdates that is null
                    // or the text "null" counts as failure.
                    String hotclick = jsonObject.getString("res");
                    JSONObject jsonObject2 = new JSONObject(hotclick);
                    String hotclicks = jsonObject2.getString("Listdates");
                    if (hotclicks == null
                            || "null".equals(hotclicks)) {
                        messageHandler.sendEmptyMessage(0);
                        return;
                    }

                    List<Map<String, String>> hotclickmap = JsonTool
                            .getListByJson(hotclicks, 11);
                    // Six fields are copied for each entry; a key missing from an entry is stored
                    // as null, which matters for the click listener's toString calls.
                    for (int i = 0; i < hotclickmap.size(); i++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("b_id", hotclickmap.get(i).get("b_id"));
                        map.put("b_name", hotclickmap.get(i).get("b_name"));
                        map.put("pronums", hotclickmap.get(i).get("pronums"));
                        map.put("b_info", hotclickmap.get(i).get("b_info"));
                        map.put("b_pic", hotclickmap.get(i).get("b_pic"));
                        map.put("p_id", hotclickmap.get(i).get("p_id"));
                        arrlist_collect.add(map);
                    }
                    Message message = Message.obtain();
                    message.what = 11;
                    // obj is filled in, but handleMessage reads only msg.what.
                    message.obj = res;
                    messageHandler.sendMessage(message);
                    return;
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = res;
                    messageHandler.sendMessage(message);
                    return;
                }
            }
        }).start();
    }

    class Myadapter extends BaseFlyAdapter {

        @Override
        public int getCount() {
            // One row per entry, in the order the server returned them.
            return arrlist_collect.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View buildView(int position, View convertView, ViewGroup parent) {
            // Freshly inflated rows get a holder stored in their tag, and recycled rows keep
            // theirs, so the lookup after this block works in both cases.
            if (convertView == null) {
                ViewHoder vHoder = new ViewHoder();
                convertView = View.inflate(parent.getContext(), R.layout.item_three_top, null);
                vHoder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                vHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(vHoder);
            }
            ViewHoder vHoder = (ViewHoder) convertView.getTag();
            imageLoader.displayImage("" + arrlist_collect.get(position).get("b_pic"), vHoder.iv_pic);
            vHoder.tv_title.setText("" + arrlist_collect.get(position).get("b_name"));
            // The animation is loaded and attached on every bind, so reused rows get it again, not
            // only newly inflated ones.
            Animation anim = AnimationUtils.loadAnimation(Three_TopActivity.this, R.anim.lv_scorll_anim);
            convertView.setAnimation(anim);
            return convertView;
        }

        class ViewHoder {
            ImageView iv_pic;
            TextView tv_title;
        }

    }
}
