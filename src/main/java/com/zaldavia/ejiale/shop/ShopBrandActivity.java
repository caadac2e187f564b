/*
 * Shows the products of one brand in a pull-to-refresh list, with a grid of all brands above it
 * that changes which brand is loaded. onCreate reads the brand id and name from the intent, sets
 * up views and listeners, then starts two background fetches: one page of the brand's products and
 * the brand list. Each worker thread checks or parses the server reply and posts a message to
 * messageHandler, which on the main thread rebuilds the list adapter or fills the brand grid.
 * Paging state (pageCurrent, isAddMore, isReash, isdown, postion) and the row lists
 * arrlist_collect, arrlist_collect_all and arrlist_shown are shared between the worker threads,
 * the list callbacks and the handler. A header button switches between two adapters over the same
 * rows.
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyGirView;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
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
 * 商圈模块-品牌特卖
 *
 */
public class ShopBrandActivity extends BaseActivity implements Action,View.OnClickListener, XListView.IXListViewListener{
    private ImageView iv_community_left,iv_community_right;
    private XListView lv_community_list;
    private TextView tv_title;
    /**
     * Created on the main thread in initData; onRefresh and onLoadMore post their work to it with
     * zero delay.
     */
    private Handler mHandler;
    private View view;
    private int p;
    // 刷新和加载标志
    private boolean isdown;
    /**
     * True from a load-more request until its fetch ends; it makes getShangPingFormPingpai append
     * the page to arrlist_collect_all and blocks a second load-more or a refresh meanwhile.
     */
    private boolean isAddMore;
    /**
     * True while a pull-to-refresh fetch runs; it and isAddMore are both cleared on the worker
     * thread on every outcome of a product fetch.
     */
    private boolean isReash;
    /**
     * The brand grid above the list, drawn by MainCityAdapt from arrlist_pinpai.
     */
    private MyGirView gv_main_city;
    /**
     * adapter2 is used while biaoji is odd and adapter while it is even; each is rebuilt whenever
     * the rows or the view mode change.
     */
    ShopBrandAdapter2 adapter2;
    ShopBrandAdapter adapter;
    /**
     * Row count before the latest load-more; the handler scrolls relative to it.
     */
    private int postion;//刷新移动位置
    MainCityAdapt adapte;
    /**
     * Flips on every press of the right header button together with biaoji, so it is true exactly
     * when biaoji is odd; it picks postion/2 or postion-1 as the scroll target.
     */
    boolean dou=true;
    /**
     * Starts at 1, so the first list uses ShopBrandAdapter2.
     */
    private int biaoji=1;//列表和gridview切换标记
    /**
     * Cleared by MainCityAdapt.getView once the last brand's cell has been built.
     */
    private boolean isFirst=true;//品牌列表首次加载时不选中任何项
    //加载框
    private Wating wating=new Wating();
    /**
     * 1-based page number sent to the server; raised by onLoadMore, reset to 1 by a refresh or a
     * brand tap, and lowered again when a load-more fetch fails.
     */
    private int pageCurrent=1;
    /**
     * Rows asked for per page.
     */
    private int pageSize=20;
    private int ismark=1;
    //数据存放加载
    private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
    /**
     * Copy of the rows on screen when load-more began; a successful page is appended here and the
     * list then becomes arrlist_collect.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
    // The rows the list shows; arrlist_collect is refilled by a running fetch.
    private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
    /**
     * Brand rows holding b_id and b_name; MainCityAdapt reads this same list, and the handler only
     * appends to it.
     */
    private ArrayList<HashMap<String, Object>> arrlist_pinpai = new ArrayList<HashMap<String, Object>>();
    private String b_id="";//品牌id
    /**
     * Shown as the title; set once from the intent.
     */
    private String b_name="";
    //获取品牌下商品
    private static final int http_getshangpin=11;
    /**
     * Message codes for messageHandler: http_getshangpin carries a finished product page,
     * http_getpinpai the raw brand reply, SERVER_ERROR any failed or unreadable request.
     */
    private static final int http_getpinpai=22;
    //网络连接不成功
    private static final int SERVER_ERROR=0;
    /**
     * Runs on the main thread; every adapter change happens here, while the worker threads only
     * fill lists and post messages.
     */
    private Handler messageHandler=new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends some fetch, so the waiting dialog is closed first whatever the
            // outcome.
            wating.stopProgressDialog();
            switch(msg.what)
            {
                //品牌下商品列表
                case http_getshangpin:
                    // arrlist_shown now refers to the list the worker just finished; clicks and
                    // view switches read it, while a later fetch may replace arrlist_collect.
                    arrlist_shown=arrlist_collect;
                    // A new adapter is set for each result instead of notifying the old one,
                    // because arrlist_collect may now be a different list object.
                    if(biaoji%2!=0)
                    {
                        adapter2=new ShopBrandAdapter2(ShopBrandActivity.this, arrlist_collect);
                        lv_community_list.setAdapter(adapter2);
                        // After a load-more, scroll near where the old rows ended: with postion
                        // 20, ShopBrandAdapter2 selects 10 and ShopBrandAdapter selects 19. isdown
                        // is cleared so only this update scrolls.
                        if(isdown){
                            if(dou)
                            {
                                lv_community_list.setSelection(postion/2);
                            }else{
                                lv_community_list.setSelection(postion-1);
                            }
                            isdown=false;
                        }
                        adapter2.notifyDataSetChanged();
                    }else{
                        adapter=new ShopBrandAdapter(ShopBrandActivity.this, arrlist_collect);
                        lv_community_list.setAdapter(adapter);
                        if(isdown){
                            if(dou)
                            {
                                lv_community_list.setSelection(postion/2);
                            }else{
                                lv_community_list.setSelection(postion-1);
                            }
                            isdown=false;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    break;
                //品牌列表
                case http_getpinpai:
                    try {
                        // msg.obj is the whole reply that getPinPai already checked for a
                        // non-empty res and state true; res holds a further JSON text whose
                        // Listdates field is the brand array.
                        JSONObject jo = new JSONObject(msg.obj+"");
                        String result = jo.getString("res");
                        JSONObject root = new JSONObject(result);
                        String listProducts = root.getString("Listdates");
                        if(listProducts!=null&&!"null".equals(listProducts))
                        {
                            // Only b_id and b_name are kept from each parsed entry.
                            List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, http_getshangpin);
                            for (int i = 0; i < hotclickmap.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("b_id", hotclickmap.get(i).get("b_id"));
                                map.put("b_name", hotclickmap.get(i).get("b_name"));
                                // Rows go into the list adapte already wraps, so
                                // notifyDataSetChanged is enough to show them.
                                arrlist_pinpai.add(map);
                            }
                        }
                        adapte.notifyDataSetChanged();


                    } catch (Exception e) {
                        // A malformed reply leaves the grid as it was, with no toast.
                        e.printStackTrace();
                    }
                    break;
                // Sent by the fetch methods on no reply, unreadable JSON, or a failed state check.
                case SERVER_ERROR:
                    Toast.makeText(ShopBrandActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_super_value_gift);
        //获取传过来的品牌id
        b_id=getIntent().getExtras().getString("b_id");
        // Both extras come from getExtras(), so the starting intent must carry them; b_id picks
        // the first brand loaded and b_name becomes the title.
        b_name=getIntent().getExtras().getString("b_name");
        // findView must run first: initData and setListen use the views and adapte it creates.
        findView();
        initData();
        setListen();
        //获取商品
        getShangPingFormPingpai();
        //获取品牌列表
        getPinPai();
    }
    @Override
    public void findView() {
        iv_community_left=(ImageView)findViewById(R.id.iv_community_left);
        lv_community_list = (XListView)findViewById(R.id.lv_community_list);
        iv_community_right=(ImageView)findViewById(R.id.iv_community_right);
        tv_title=(TextView)findViewById(R.id.tv_title);
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gv_main_city=(MyGirView) findViewById(R.id.gv_main_city);
        // The grid adapter wraps arrlist_pinpai itself, so later appends appear after
        // notifyDataSetChanged.
        adapte=new MainCityAdapt(this, arrlist_pinpai);
        gv_main_city.setAdapter(adapte);
    }
    @Override
    public void initData() {
        tv_title.setText(b_name);
        mHandler = new Handler();
        lv_community_list.setXListViewListener(this);
        lv_community_list.setPullLoadEnable(true);//开启上拉加载
    }
    @Override
    public void setListen() {
        iv_community_left.setOnClickListener(this);
        iv_community_right.setOnClickListener(this);
        // biaoji is still 1 here, as setListen runs once from onCreate, so the row listener is
        // attached and stays on the list view across both adapters.
        if(biaoji%2==1)
        {
            lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
                    //点击跳转商品详情
                    Intent intent = new Intent(getApplicationContext(),GoodsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The list position is one ahead of the row index in arrlist_shown, so tapping
                    // position 1 opens row 0.
                    bundle.putString("p_id", arrlist_shown.get(position-1).get("p_id").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        //品牌列表监听Item
        gv_main_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Marks the tapped brand for MainCityAdapt, which draws that cell checked once
                // isFirst is false.
                adapte.setPostion(position);
                adapte.notifyDataSetChanged();
                // A brand tap loads that brand's products from its first page.
                b_id=arrlist_pinpai.get(position).get("b_id")+"";
                // isAddMore stays false, so the fetch replaces the rows instead of appending.
                pageCurrent = 1;
                getShangPingFormPingpai();
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //回退
            case R.id.iv_community_left:
                finish();
                break;
            //改变展示列表
            case R.id.iv_community_right:
                // biaoji and dou flip together, so dou stays true exactly when biaoji is odd.
                biaoji++;
                if(dou)
                {
                    dou=false;
                }else{
                    dou=true;
                }
                if(biaoji%2!=0)
                {
                    // The adapter is rebuilt over arrlist_shown, the last finished result, so
                    // switching views during a fetch shows the rows already on screen.
                    iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei2));
                    adapter2=new ShopBrandAdapter2(ShopBrandActivity.this, arrlist_shown);
                    lv_community_list.setAdapter(adapter2);
                    // isdown is normally false here because the handler and failed fetches clear
                    // it; it is still set only if the switch falls between a load-more and its
                    // result.
                    if(isdown){
                        if(dou)
                        {
                            lv_community_list.setSelection(postion/2);
                        }else{
                            lv_community_list.setSelection(postion-1);
                        }
                        isdown=false;
                    }
                    adapter2.notifyDataSetChanged();
                }else{
                    iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei));
                    adapter=new ShopBrandAdapter(ShopBrandActivity.this, arrlist_shown);
                    lv_community_list.setAdapter(adapter);
                    if(isdown){
                        if(dou)
                        {
                            lv_community_list.setSelection(postion/2);
                        }else{
                            lv_community_list.setSelection(postion-1);
                        }
                        isdown=false;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取所有商品
     */
    private void getShangPing()
    {
        // Fetches a page of products by t_id rather than by brand, sending the same page fields
        // and following the same parse and append steps as getShangPingFormPingpai.
        wating.startProgressDialog(this);
        arrlist_collect = new ArrayList<HashMap<String, Object>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String http = "http://api.example/shop/products/getProductsByTop";
                String[] Mapnames = new String[3];
                Mapnames[0] = "pageSize";
                Mapnames[1] = "pageCurrent";
                Mapnames[2] = "t_id";
                String[] values = new String[3];
                values[0] = pageSize+"";
                values[1] = pageCurrent+"";
                values[2] = "6";
                // Blocking POST on this worker thread; a null or empty reply is handled as a
                // network error.
                String rest=ConnectWeb.sendPost(http, Mapnames, values);
                if(rest!=null&&!"".equals(rest))
                {
                    try {
                        JSONObject jo = new JSONObject(rest);
                        String result = jo.getString("res");
                        JSONObject root = new JSONObject(result);
                        String listProducts = root.getString("Listdates");
                        if(listProducts!=null&&!"null".equals(listProducts))
                        {
                            List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, http_getshangpin);
                            for (int i = 0; i < hotclickmap.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("p_price1", hotclickmap.get(i).get("p_price1"));
                                map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
                                map.put("p_title", hotclickmap.get(i).get("p_title"));
                                map.put("p_sold", hotclickmap.get(i).get("p_sold"));
                                map.put("p_id", hotclickmap.get(i).get("p_id"));
                                map.put("p_price2", hotclickmap.get(i).get("p_price2"));
                                arrlist_collect.add(map);
                            }
                            if(isAddMore)
                            {
                                if(arrlist_collect.size()>0){
                                    // The index works out to arrlist_collect_all.size() in every
                                    // case (0 when empty), so the page is appended at the end.
                                    arrlist_collect_all.addAll(arrlist_collect_all.size()-1 < 0?0:arrlist_collect_all.size(), arrlist_collect);
                                    arrlist_collect = arrlist_collect_all;
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Toast.makeText(ShopBrandActivity.this, "加载成功", 300).show();
                                        }
                                    });
                                }else{
                                    arrlist_collect = arrlist_collect_all;
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Toast.makeText(ShopBrandActivity.this, "无更多加载内容", 300).show();
                                        }
                                    });
                                }
                            }
                            // Flags are cleared before the message is sent, so a new refresh or
                            // load-more can start while the handler message is still queued.
                            isAddMore = false;
                            isReash=false;

                            Message message=Message.obtain();
                            message.what=http_getshangpin;
                            message.obj=rest;
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        isAddMore = false;
                        isReash=false;

                        Message message=Message.obtain();
                        message.what=SERVER_ERROR;
                        message.obj=rest;
                        messageHandler.sendMessage(message);
                    }
                }else{
                    isAddMore = false;
                    isReash=false;

                    Message message=Message.obtain();
                    message.what=SERVER_ERROR;
                    message.obj=rest;
                    messageHandler.sendMessage(message);
                }

            }
        }).start();
    }
    /**
     * 获取品牌下商品
     */
    private void getShangPingFormPingpai()
    {
        // Runs on the main thread before the worker starts.
        wating.startProgressDialog(this);
        // Keeps the list now backing the screen so a failed fetch can put it back.
        final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
        // The worker fills a fresh list, so the list the adapter shows is not changed from another
        // thread.
        arrlist_collect = new ArrayList<HashMap<String, Object>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String http = "http://api.example/shop/products/getProductsByBrand";
                String[] Mapnames = new String[3];
                Mapnames[0] = "pageSize";
                Mapnames[1] = "pageCurrent";
                Mapnames[2] = "b_id";
                String[] values = new String[3];
                values[0] = pageSize+"";
                // pageCurrent and b_id are read when the worker runs, after this method has
                // returned.
                values[1] = pageCurrent+"";
                values[2] = b_id;
                String rest=ConnectWeb.sendPost(http, Mapnames, values);
                if(rest!=null&&!"".equals(rest))
                {
                    try {
                        JSONObject jo = new JSONObject(rest);
                        String result = jo.getString("res");
                        JSONObject root = new JSONObject(result);
                        String listProducts = root.getString("Listdates");
                        // When Listdates is null or the text "null", the page is shown as empty,
                        // or the old rows stay after a load-more.
                        if(listProducts!=null&&!"null".equals(listProducts))
                        {
                            List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, http_getshangpin);
                            for (int i = 0; i < hotclickmap.size(); i++) {
                                // Six fields are copied per product; the row click reads p_id from
                                // these maps.
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("p_price1", hotclickmap.get(i).get("p_price1"));
                                map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
                                map.put("p_title", hotclickmap.get(i).get("p_title"));
                                map.put("p_sold", hotclickmap.get(i).get("p_sold"));
                                map.put("p_id", hotclickmap.get(i).get("p_id"));
                                map.put("p_price2", hotclickmap.get(i).get("p_price2"));
                                arrlist_collect.add(map);
                            }
                            // Load-more case: the page is appended to the copy taken in
                            // onLoadMore. Example: 20 rows shown, page 2 returns 20,
                            // arrlist_collect_all grows to 40 and becomes arrlist_collect.
                            if(isAddMore)
                            {
                                if(arrlist_collect.size()>0){
                                    arrlist_collect_all.addAll(arrlist_collect_all.size()-1 < 0?0:arrlist_collect_all.size(), arrlist_collect);
                                    arrlist_collect = arrlist_collect_all;
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Toast.makeText(ShopBrandActivity.this, "加载成功", 300).show();
                                        }
                                    });
                                }else{
                                    // An empty page after load-more keeps the old rows, and
                                    // pageCurrent stays raised.
                                    arrlist_collect = arrlist_collect_all;
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Toast.makeText(ShopBrandActivity.this, "无更多加载内容", 300).show();
                                        }
                                    });
                                }
                            }
                            isAddMore = false;
                            isReash=false;

                            Message message=Message.obtain();
                            message.what=http_getshangpin;
                            message.obj=rest;
                            messageHandler.sendMessage(message);
                        }else{
                            if(isAddMore)
                            {
                                arrlist_collect = arrlist_collect_all;
                            }
                            isAddMore = false;
                            isReash=false;

                            Message message=Message.obtain();
                            message.what=http_getshangpin;
                            message.obj=rest;
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // On a parse failure the rows from before the fetch come back, and a
                        // failed load-more lowers pageCurrent so the same page is asked for next
                        // time.
                        arrlist_collect = shown;
                        if(isAddMore)
                        {
                            pageCurrent--;
                            isdown=false;
                        }
                        isAddMore = false;
                        isReash=false;

                        Message message=Message.obtain();
                        message.what=SERVER_ERROR;
                        message.obj=rest;
                        messageHandler.sendMessage(message);
                    }
                }else{
                    // A null or empty reply is handled the same way as the parse failure above.
                    arrlist_collect = shown;
                    if(isAddMore)
                    {
                        pageCurrent--;
                        isdown=false;
                    }
                    isAddMore = false;
                    isReash=false;

                    Message message=Message.obtain();
                    message.what=SERVER_ERROR;
                    message.obj=rest;
                    messageHandler.sendMessage(message);
                }

            }
        }).start();
    }
    /**
     * 获取品牌信息
     */
    private void getPinPai()
    {
        // Called once from onCreate; the reply is checked here and parsed on the main thread by
        // the handler.
        wating.startProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String http = "http://api.example/shop/products/getBrands";
                // The brand request takes no parameters, so empty name and value arrays are sent.
                String[] Mapnames = new String[0];
                String[] values = new String[0];
                String rest=ConnectWeb.sendPost(http, Mapnames, values);
                if(rest!=null&&!"".equals(rest))
                {
                    try {
                        JSONObject jo = new JSONObject(rest);
                        String join_state=jo.getString("res");
                        String state = jo.getString("state");
                        // An empty res or any state other than the text true counts as a failure.
                        if("".equals(join_state)||!"true".equals(state))
                        {
                            Message message=Message.obtain();
                            message.what=SERVER_ERROR;
                            messageHandler.sendMessage(message);

                        }else{
                            Message message=Message.obtain();
                            message.obj=rest;
                            message.what=http_getpinpai;
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Message message=Message.obtain();
                        message.what=SERVER_ERROR;
                        messageHandler.sendMessage(message);
                    }
                }else{
                    Message message=Message.obtain();
                    message.what=SERVER_ERROR;
                    messageHandler.sendMessage(message);
                }

            }
        }).start();
    }
    private void onLoad() {
        // Called right after a fetch is started, not when it returns, so the pull indicators close
        // at once.
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        // The header shows the local time of this call as hours, minutes and seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String time = dateFormat.format(System.currentTimeMillis());
        lv_community_list.setRefreshTime(time);
    }
    // 下拉刷新
    @Override
    public void onRefresh() {
        // Zero delay runs the work on a later turn of the main loop rather than inside the list
        // callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped while a refresh or load-more fetch is running; the indicator is still
                // closed below.
                if(!isReash && !isAddMore)
                {
                    isReash=true;
                    // Page 1 with isAddMore false makes the fetch replace the rows.
                    pageCurrent = 1;
                    getShangPingFormPingpai();
                }
                onLoad();
            }
        }, 0);
    }
    // 上拉加载
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one load-more runs at a time; a running refresh does not block it.
                if(!isAddMore){
                    // Raised before the fetch; getShangPingFormPingpai lowers it again if the
                    // request fails.
                    pageCurrent = pageCurrent + 1;
                    isdown=true;
                    isAddMore = true;
                    // Keeps a copy of the rows shown so far. The fetch replaces arrlist_collect
                    // with a new list, and the new page is appended to this copy, not to the
                    // list the adapter shows.
                    arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
                    // Row count before the new page, used by the handler to scroll: 20 rows give a
                    // selection of 10 or 19 depending on the view.
                    postion = arrlist_collect_all.size();
                    getShangPingFormPingpai();
                }
                onLoad();
            }
        }, 0);
    }
    /**
     * Draws the brand grid from the shared arrlist_pinpai list as CheckedTextView cells; until
     * isFirst clears none is checked, afterwards only the cell at current is checked and drawn
     * white, the rest deep gray.
     */
    public class MainCityAdapt extends BaseAdapter{
        private Context context;
        private ArrayList<HashMap<String, Object>> datalist;
        private LayoutInflater inflater;
        public MainCityAdapt(Context c,ArrayList<HashMap<String, Object>> array)
        {
            context=c;
            this.datalist=array;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        /**
         * Index of the checked brand; it starts at 0, so once isFirst clears the first brand draws
         * checked until setPostion changes it.
         */
        private int current ;
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, which is why the
            // ViewHolder lint warning is suppressed.
            convertView=inflater.inflate(R.layout.item_main_city, null);
            CheckedTextView btn_city_name = (CheckedTextView) convertView.findViewById(R.id.btn_city_name);
            if(isFirst)
            {
                btn_city_name.setChecked(false);
                btn_city_name.setText(datalist.get(position).get("b_name").toString());
                btn_city_name.setTextColor(context.getResources().getColor(R.color.deep_deep_gray));
                // isFirst clears when the last brand's cell is built; with an empty list it never
                // clears.
                if(datalist.size()==(position+1))
                {
                    isFirst=false;
                }
            }else{
                if(current == position){
                    btn_city_name.setChecked(true);
                    btn_city_name.setText(datalist.get(position).get("b_name").toString());
                    btn_city_name.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    btn_city_name.setChecked(false);
                    btn_city_name.setText(datalist.get(position).get("b_name").toString());
                    btn_city_name.setTextColor(context.getResources().getColor(R.color.deep_deep_gray));
                }
            }
            return convertView;
        }
        /**
         * Only stores the index; the caller must call notifyDataSetChanged to redraw.
         */
        public void setPostion(int position){
            current = position;
        }

    }
}
