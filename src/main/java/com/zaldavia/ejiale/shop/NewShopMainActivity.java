/*
 * Shows the brand list. getFuhao posts an empty request on a worker thread, fills arrlist_collect
 * with each brand's id, name, picture and other fields, and messages ha, which builds a fresh
 * Myadapter on the main thread. Myadapter reads arrlist_collect straight from the activity, so the
 * rows show whatever that field holds. Tapping a row opens ShopBrandActivity with that brand's
 * b_id and b_name, and the back button closes the screen.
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
 * 品牌馆
 */
public class NewShopMainActivity extends BaseActivity implements Action,View.OnClickListener{
	ListView lv;
	Myadapter myadapter;
	private TextView tv_head_middle;
	private ImageView back;
	private int end;
	private int lastVisibleItemPosition;
	private boolean scrollFlag = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private Wating wating=new Wating();
	/**
	 * Runs on the main thread; it always stops the progress dialog, then message 11 binds the list
	 * and message 0 shows a network toast.
	 */
	private Handler ha = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      super.handleMessage(msg);
	      wating.stopProgressDialog();
	      switch (msg.what){
		      case 11:
					myadapter = new Myadapter();
		            myadapter.bindView(lv);
					lv.setAdapter(myadapter);
					myadapter.notifyDataSetChanged();
					break;
					case 0:
								Toast.makeText(NewShopMainActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
					      break;
      	    }
      }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_three_top);
		findView();
		initData();
		setListen();
		getFuhao();
	}
	@Override
	public void findView() {
		lv=(ListView) findViewById(R.id.lv);
		tv_head_middle=(TextView) findViewById(R.id.tv_head_middle);
		back=(ImageView) findViewById(R.id.back);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("品牌");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(NewShopMainActivity.this, ShopBrandActivity.class);
				Bundle bundle=new Bundle();
				// The click position maps straight onto arrlist_collect, the list Myadapter draws
				// from.
				bundle.putString("b_id", arrlist_collect.get(position).get("b_id").toString());
				bundle.putString("b_name", arrlist_collect.get(position).get("b_name").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Only the back image uses this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
	private void getFuhao() {
		wating.startProgressDialog(NewShopMainActivity.this);
		// The worker fills this fresh list; nothing is bound to it until message 11 arrives.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] key = {};
				String[] value = {};
				String res = ConnectWeb.sendPost("http://shop.example/ejiale/products/getBrands", key, value);
				// A null or empty reply and any parse failure both end in message 0.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject js = new JSONObject(res);
						String hotclick = js.getString("res");
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// When Listdates is the text "null", the empty list is shown.
						if (hotclicks != null && !("null").equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("b_id", hotclickmap.get(i).get("b_id"));
								map.put("b_name", hotclickmap.get(i).get("b_name"));
								map.put("b_isshow", hotclickmap.get(i).get("b_isshow"));
								map.put("b_sort", hotclickmap.get(i).get("b_sort"));
								map.put("b_pic", hotclickmap.get(i).get("b_pic"));
								map.put("b_date", hotclickmap.get(i).get("b_date"));
								arrlist_collect.add(map);
							}
							Message msg = Message.obtain();
							msg.what = 11;// 监听
							msg.obj = res;
							ha.sendMessage(msg);
						} else {
							ha.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = res;
						ha.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = res;
					ha.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
/**
 * Counts and draws from the activity's arrlist_collect by position, so it needs no list of its
 * own.
 */
class Myadapter extends BaseFlyAdapter  {
	
	@Override
	public int getCount() {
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
		// A holder is made and tagged only for a newly inflated row; both paths then read it back
		// from the tag.
		if(convertView == null){
			ViewHoder vHoder = new ViewHoder();
			convertView = View.inflate(parent.getContext(),R.layout.item_three_top, null);
			vHoder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			vHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vHoder);
		 }
		 ViewHoder vHoder = (ViewHoder) convertView.getTag();
		 // Concatenating with "" turns a missing b_pic or b_name into the text "null" instead of
		 // throwing.
		 imageLoader.displayImage(arrlist_collect.get(position).get("b_pic")+"", vHoder.iv_pic);
		 vHoder.tv_title.setText(arrlist_collect.get(position).get("b_name")+"");
		 // The animation is loaded afresh and set on every bound row, recycled or new.
		 Animation anim = AnimationUtils.loadAnimation(NewShopMainActivity.this, R.anim.lv_scorll_anim);
		 convertView.setAnimation(anim);
		return convertView;
	}

	class ViewHoder {
		ImageView iv_pic;
		TextView tv_title;
	}
}

}
