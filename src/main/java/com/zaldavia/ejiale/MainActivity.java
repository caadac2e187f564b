/*
 * Loads the home page floors from the server on a worker thread and then shows them in a ListView
 * through MainAdapter. onCreate calls findView, initData and setListen in that order, so lv_main
 * exists before the load starts. The worker fills arrlist_foot and then sends one message to the
 * handler. The handler runs on the main thread, closes the progress dialog and builds the adapter
 * from that list.
 */
package com.zaldavia.ejiale;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页（商城）：五个固定栏目之后是各楼层，由 MainAdapter 显示
 */
public class MainActivity extends BaseActivity implements Action {

	private ListView lv_main;
	private MainAdapter adapter;
	/**
	 * Opened in getFoot before the thread starts and closed by the handler.
	 */
	private Wating wating = new Wating();
	/**
	 * 楼层集合：b_name, b_c_id, topdates, botdates（后两个为 JSON 数组文本）
	 */
	private ArrayList<HashMap<String, Object>> arrlist_foot = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		lv_main = (ListView) findViewById(R.id.lv_main);
	}

	@Override
	public void initData() {
		getFoot();
	}

	@Override
	public void setListen() {
	}

	/**
	 * 获取首页楼层；MainAdapter 按楼层数定长，所以取完之后才创建
	 */
	private void getFoot() {
		// The dialog stays up until the handler receives the worker's message.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request has no parameters, so both arrays are empty.
				String res = ConnectWeb.sendPost("http://shop.example/api/index/getIndexModelFoot", new String[] {}, new String[] {});
				Message message = Message.obtain();
				// what starts at 0 and becomes 1 only after every floor is copied. Any exception
				// from the request or the parsing leaves it at 0.
				message.what = 0;
				try {
					// The floors are two levels down: the top-level "res" field is itself JSON
					// text, and its "Listdates" field holds the floor array.
					String list = new JSONObject(new JSONObject(res).getString("res")).getString("Listdates");
					List<Map<String, String>> foot = JsonTool.getListByJson(list, 11);
					// Each floor keeps only these four keys, copied from the parsed string map
					// into the list the adapter reads.
					for (int i = 0; i < foot.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("b_name", foot.get(i).get("b_name"));
						map.put("b_c_id", foot.get(i).get("b_c_id"));
						map.put("topdates", foot.get(i).get("topdates"));
						map.put("botdates", foot.get(i).get("botdates"));
						arrlist_foot.add(map);
					}
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent in both outcomes, so the dialog is closed whether the load succeeded or
				// not.
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			if (msg.what == 0) {
				Toast.makeText(MainActivity.this, "网络有延时，请移步到网络好的地方", 300).show();
			}
			// This also runs after a failure, so the list then shows the floors added before the
			// exception, possibly none.
			adapter = new MainAdapter(MainActivity.this, arrlist_foot);
			lv_main.setAdapter(adapter);
		}
	};
}
