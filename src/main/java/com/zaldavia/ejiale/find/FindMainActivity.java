/*
 * Shows a progress dialog, fetches the list of find categories from the server on a worker thread,
 * and passes the outcome to a main-thread Handler. On success the handler builds one fragment for
 * each category whose t_id is 1 to 6. It puts them in a ViewPager with a CategoryTabStrip showing
 * the category names, and wires the left icon's click. On failure it shows a toast instead.
 * arrlist_collect is the shared state: the worker fills it, then findView and MyPagerAdapter read
 * it. On destroy, six cached result strings in the "Intent" preferences are blanked.
 */
package com.zaldavia.ejiale.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shopmessage.Shop_MessageMainActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CategoryTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FindMainActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	protected DisplayImageOptions options;
	private ImageView iv_community_left;
	private CategoryTabStrip tabs;
	private int currIndex;
	private ViewPager viewpager;
	private ArrayList<Fragment> fragmentList;
	private MyPagerAdapter adapter;
	private int[] screenWidth;
	/** 停止条 **/
	private Wating wating = new Wating();
	/**
	 * Category rows, each holding t_id and t_name from the server; the worker thread writes them
	 * before it posts message 11, and the main thread reads them afterwards.
	 */
	ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created during field initialisation on the main thread, so it runs on the main looper. Every
	 * message dismisses the dialog; what 0 means failure and 11 means the categories are ready.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 停止条
			wating.stopProgressDialog();

			switch (msg.what) {
			case 0:
				// 网络无效
				Toast.makeText(FindMainActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;

			case 11:
				// Order matters: findView assigns iv_community_left, which setListener then uses.
				findView();
				fillDate();
				setListener();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_find_main);

		// Views are not built here; they wait for message 11 from the worker thread.
		getFindTypes();
	}

	private void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);

		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<Fragment>();
		// Each t_id must be a numeric string or parseInt throws. Rows with a t_id outside 1 to 6
		// get no fragment; for example, t_ids 3, 9, 1 give ThirdFragment then FirstFragment.
		for (int i = 0; i < arrlist_collect.size(); i++) {
			switch (Integer.parseInt(arrlist_collect.get(i).get("t_id")
					.toString())) {
			case 1: {
				Fragment firstFragment = new FirstFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				firstFragment.setArguments(bundle);
				fragmentList.add(firstFragment);
				break;
			}
			case 2: {
				Fragment secondFragment = new SecondFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				secondFragment.setArguments(bundle);
				fragmentList.add(secondFragment);
				break;
			}
			case 3: {
				Fragment thirdFragment = new ThirdFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				thirdFragment.setArguments(bundle);
				fragmentList.add(thirdFragment);
				break;
			}
			case 4: {
				Fragment forthFragment = new ForthFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				forthFragment.setArguments(bundle);
				fragmentList.add(forthFragment);
				break;
			}
			case 5: {
				Fragment fifthFragment = new FifthFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				fifthFragment.setArguments(bundle);
				fragmentList.add(fifthFragment);
				break;
			}
			case 6: {
				Fragment sixthFragment = new SixthFragment();
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_collect.get(i).get("t_id")
						.toString());
				sixthFragment.setArguments(bundle);
				fragmentList.add(sixthFragment);
				break;
			}
			default:
				break;
			}
		}
		// The adapter filters the same rows by the same 1 to 6 range, so titles and fragments line
		// up by position: in the example above, two pages titled with the names of rows 3 and 1.
		adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		tabs.setViewPager(viewpager);
	}

	private void fillDate() {
	}

	private void setListener() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The left icon opens Shop_MessageMainActivity; this activity is not finished, so Back
		// returns to it.
		case R.id.iv_community_left:
			intent = new Intent(FindMainActivity.this,
					Shop_MessageMainActivity.class);
			startActivity(intent);
			break;
		}
	}

	/*
	 * 获取网络参数服务
	 */
	private void getFindTypes() {
		// 显示服务显示条
		wating.startProgressDialog(FindMainActivity.this);
		// A fresh list is assigned before the thread starts, so the worker appends only this
		// request's rows.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String web = "http://shop.example/app/finds/getFindTypes";
				String res = "";
				// Empty key and value arrays mean the request posts no parameters.
				String[] keys = {};
				String[] values = {};
				res = ConnectWeb.sendPost(web, keys, values);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject strJson = new JSONObject(res);

						// getString throws if the "res" key is absent, which lands in the catch
						// and reports failure as message 0.
						String hotclick = strJson.getString("res");

						// A JSON null in "res" reads back as the text "null"; then no rows are
						// added, but message 11 is still sent, giving an empty pager.
						if (hotclick != null && !"null".equals(hotclick)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclick, 11);
							for (int j = 0; j < hotclickmap.size(); j++) {
								HashMap<String, Object> hot = new HashMap<String, Object>();
								hot.put("t_id", hotclickmap.get(j).get("t_id"));
								hot.put("t_name",
										hotclickmap.get(j).get("t_name"));
								arrlist_collect.add(hot);
							}
						}
						// Sent only after every row is added, so the main thread sees the complete
						// list.
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = res;
						ha.sendMessage(msg);
						return;
					} catch (Exception e) {

						// 连接服务器成功，集合元素传递失败
						Message msg = Message.obtain();
						// If parsing fails partway, rows already added stay in the list, but no
						// views are built.
						msg.what = 0;
						msg.obj = res;
						ha.sendMessage(msg);
					}
				} else {
					// 网络链接失败，参数返回为空
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = res;
					ha.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		/* 清空本地缓存 */
		SharedPreferences sp = getSharedPreferences("Intent", MODE_PRIVATE);
		// Blanks the per-tab cached responses stored under these keys; commit writes synchronously
		// before the activity is torn down.
		SharedPreferences.Editor edit = sp.edit();

		edit.putString("Find_first_res", "");
		edit.putString("Find_second_res", "");
		edit.putString("Find_third_res", "");
		edit.putString("Find_forth_res", "");
		edit.putString("Find_fifth_res", "");
		edit.putString("Find_sixth_res", "");
		edit.commit();

		super.onDestroy();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page titles, one per accepted row in row order; its size is the page count reported by
		 * getCount.
		 */
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fragmentManager,
				ArrayList<Fragment> list) {
			super(fragmentManager);
			for (int i = 0; i < arrlist_collect.size(); i++) {
				int tId = Integer.parseInt(arrlist_collect.get(i).get("t_id")
						.toString());
				// Must match findView's filter, or positions here would not correspond to entries
				// in the fragment list returned by getItem.
				if (tId >= 1 && tId <= 6) {
					catalogs.add(arrlist_collect.get(i).get("t_name").toString());
				}
			}
			this.list = list;
		}

		ArrayList<Fragment> list;

		@Override
		public CharSequence getPageTitle(int position) {

			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Tracks the page the user last settled on.
			currIndex = position;
		}

	}

	/********* tab点击监听类 *********/
	public class txListener implements android.view.View.OnClickListener {
		/**
		 * Page index this listener moves the pager to when clicked.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}
}
