/*
 * Shows a category's groups and their products as an always-expanded list, loaded by one POST for
 * the t_id taken from the starting intent. A worker thread accepts the reply only when "state" is
 * "true" and "res" is non-empty, then posts the raw text as message 22. Otherwise it posts message
 * 0, which only shows a toast. On the UI thread the handler parses the text with Gson into
 * liaomeibean, adds a header holding two banner images, attaches MyExpandableListAdapter and
 * expands every group. The adapter reads straight from liaomeibean on each call. Group rows show a
 * main picture and up to four round pictures, and child rows show one product. Tapping a child
 * opens GoodsDetailsActivity with that product's p_id.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.bean.LiaoMeiBean;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Three_leftActivity extends BaseActivity implements Action, android.view.View.OnClickListener {

	private ImageView iv_community_left;
	private ExpandableListView ep_lv;
	private LinearLayout ll_one;
	private LinearLayout ll_two;
	private LinearLayout ll_three;
	private LinearLayout ll_four;
	private TextView tv_title;

	/**
	 * Loads every remote picture on this screen into its image view.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	private Wating wating = new Wating();
	/**
	 * Sent as the only POST parameter; empty when the intent has no extras.
	 */
	private String t_id = "";
	/**
	 * Null until a message-22 reply is parsed; the adapter and child clicks read it directly, so
	 * the adapter is only attached after it is set.
	 */
	private LiaoMeiBean liaomeibean;
	MyExpandableListAdapter adapter;
	private ImageView iv_one;
	private ImageView iv_two;
	/**
	 * Header view inflated once here and added to the list when data arrives.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_three_left);
		findView();
		initData();
		setListen();
		getMyFuhao();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		ep_lv = (ExpandableListView) findViewById(R.id.ep_lv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can later be added to the list as a header.
		view = mInflater.inflate(R.layout.item_three_left_top, null);
		iv_one = (ImageView) view.findViewById(R.id.iv_one);
		// Both banner images start hidden.
		iv_one.setVisibility(View.GONE);
		iv_two = (ImageView) view.findViewById(R.id.iv_two);
		iv_two.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tv_title.setText(bundle.getString("t_name"));
		}

		// A missing extras bundle leaves t_id empty instead of throwing.
		if (getIntent().getExtras() != null) {
			t_id = getIntent().getExtras().getString("t_id");
		} else {
			t_id = "";
		}
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		ep_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// groupPosition indexes Listdates and childPosition indexes that group's pros,
				// matching how getChildView reads the same bean.
				bundle.putString("p_id", liaomeibean.getRes().getListdates().get(groupPosition).getPros().get(childPosition).getP_id());
				intent.putExtras(bundle);
				startActivity(intent);
				// Returning false leaves the click marked as unhandled.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;

		default:
			break;
		}

	}

	private void getMyFuhao() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/app/index/getAllLiaoMei", new String[] { "t_id" }, new String[] { t_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						// Both keys must exist, or getString throws and the catch posts a failure.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// An empty res or any state other than "true" counts as failure.
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						} else {
							// Only the raw text is passed on; Gson parsing happens in the handler
							// on the UI thread.
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// The failure message carries no object; the handler's toast does not need
						// one.
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();

	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(Three_leftActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 22:
				Gson gson = new Gson();
				// The empty-string concatenation turns the message object into the JSON text.
				liaomeibean = gson.fromJson("" + msg.obj, LiaoMeiBean.class);
				// Removes the default expand arrow, since every group is expanded anyway.
				ep_lv.setGroupIndicator(null);
				// The header is added before setAdapter, which older platform versions require.
				ep_lv.addHeaderView(view);
				adapter = new MyExpandableListAdapter();
				ep_lv.setAdapter(adapter);
				// Expands every group so all products show without a tap.
				for (int i = 0; i < liaomeibean.getRes().getListdates().size(); i++) {
					ep_lv.expandGroup(i);
				}
				imageLoader.displayImage(liaomeibean.getRes().getT_pic_in1(), iv_one);
				imageLoader.displayImage(liaomeibean.getRes().getT_pic_in2(), iv_two);
				break;
			}
		}

	};

	/**
	 * Reads all data from liaomeibean per call. getGroup and getChild return null and every id is
	 * 0. Observers are not kept, so the list only sees new data through a new setAdapter.
	 */
	public class MyExpandableListAdapter implements ExpandableListAdapter {

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getGroupCount() {
			// One group per Listdates entry.
			return liaomeibean.getRes().getListdates().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child count is the size of that group's pros list.
			return liaomeibean.getRes().getListdates().get(groupPosition).getPros().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			// False fits the constant zero ids below.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.item_three_left_fu_one, null);
			ImageView iv_fu_tou = (ImageView) view.findViewById(R.id.iv_fu_tou);
			// The activity fields are overwritten by each group row and are only used within this
			// call.
			ll_one = (LinearLayout) view.findViewById(R.id.ll_one);
			ll_two = (LinearLayout) view.findViewById(R.id.ll_two);
			ll_three = (LinearLayout) view.findViewById(R.id.ll_three);
			ll_four = (LinearLayout) view.findViewById(R.id.ll_four);
			LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
			CircleImageView civ_one = (CircleImageView) view.findViewById(R.id.civ_one);
			CircleImageView civ_two = (CircleImageView) view.findViewById(R.id.civ_two);
			CircleImageView civ_three = (CircleImageView) view.findViewById(R.id.civ_three);
			CircleImageView civ_four = (CircleImageView) view.findViewById(R.id.civ_four);

			imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getB_pic(), iv_fu_tou);
			// All four picture fields must be non-null strings, because equals is called on each;
			// an empty string means no picture.
			String pic_1 = liaomeibean.getRes().getListdates().get(groupPosition).getB_pic1();
			String pic_2 = liaomeibean.getRes().getListdates().get(groupPosition).getB_pic2();
			String pic_3 = liaomeibean.getRes().getListdates().get(groupPosition).getB_pic3();
			String pic_4 = liaomeibean.getRes().getListdates().get(groupPosition).getB_pic4();
			// With all four empty, the whole strip is hidden. Example: pic_1 empty and the others
			// set shows the strip with slot one INVISIBLE, so the other three keep their
			// positions.
			if (pic_1.equals("") && pic_2.equals("") && pic_3.equals("") & pic_4.equals("")) {
				ll_all.setVisibility(View.GONE);
			} else {
				ll_all.setVisibility(View.VISIBLE);
				if (pic_1.equals("")) {
					ll_one.setVisibility(View.INVISIBLE);
				} else {
					imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getB_pic1(), civ_one);

				}
				if (pic_2.equals("")) {
					ll_two.setVisibility(View.INVISIBLE);
				} else {
					imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getB_pic2(), civ_two);
				}
				if (pic_3.equals("")) {
					ll_three.setVisibility(View.INVISIBLE);
				} else {
					imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getB_pic3(), civ_three);
				}
				if (pic_4.equals("")) {
					ll_four.setVisibility(View.INVISIBLE);
				} else {
					imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getB_pic4(), civ_four);
				}
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Also inflates a new row per call, filled from the product at childPosition in that
			// group.
			View view = mInflater.inflate(R.layout.item_super_value_one, null);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			TextView tv_sale = (TextView) view.findViewById(R.id.tv_sale);
			imageLoader.displayImage(liaomeibean.getRes().getListdates().get(groupPosition).getPros().get(childPosition).getP_imgs(), iv_pic);
			tv_title.setText(liaomeibean.getRes().getListdates().get(groupPosition).getPros().get(childPosition).getP_title());
			// Price is prefixed with a currency sign and sales with a text label.
			tv_money.setText("￥" + liaomeibean.getRes().getListdates().get(groupPosition).getPros().get(childPosition).getP_price1());
			tv_sale.setText("销量：" + liaomeibean.getRes().getListdates().get(groupPosition).getPros().get(childPosition).getP_sold());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Children must be selectable for onChildClick to fire.
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEmpty() {

			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {

		}

		@Override
		public void onGroupCollapsed(int groupPosition) {

		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {

			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {

			return 0;
		}

	}
}
