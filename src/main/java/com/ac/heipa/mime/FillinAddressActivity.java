/*
 * Collects a delivery address for a points exchange and returns it to the starting screen as
 * result extras. onCreate reads the goods title and points price from the intent, then calls
 * findView, initData and setListen in that order, because the later two use the views that
 * findView looks up. The city picker's listener copies the chosen region into tv_city. A tap on
 * save reads the four inputs and refuses to continue while any of them is empty. Otherwise it sets
 * RESULT_OK with the extras and finishes.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.city.CityPickerTwo;
import com.example.city.CityPickerTwo.OnSelectingListener;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

/**
 * @describe 积分兑换填写收货地址
 * Started for a result by HeibiShopGoodsDetailsActivity with the goods title "p_title" and its
 * points price "p_duihuan_heibi". Returns "name", "tel", "strAddress" (province-city-district) and
 * "address" (the street address); nothing is sent to the server here.
 */
public class FillinAddressActivity extends BaseActivity implements Action, OnClickListener {

	private ImageView back;
	private TextView tv_head_middle;
	private TextView tv_goods_title, tv_goods_heibi;
	private EditText et_name, et_tel, et_xiangxi_address;
	private CityPickerTwo cityPicker;
	private TextView tv_city, tv_address_save;
	/**
	 * The two goods values are null when the caller leaves out the extra. The four user values are
	 * filled only when save is tapped.
	 */
	private String p_title, p_duihuan_heibi, username, usertel, citys, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillin_address);
		Intent intent = getIntent();
		p_title = intent.getStringExtra("p_title");
		p_duihuan_heibi = intent.getStringExtra("p_duihuan_heibi");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_goods_heibi = (TextView) findViewById(R.id.tv_goods_heibi);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		tv_city = (TextView) findViewById(R.id.tv_city);
		cityPicker = (CityPickerTwo) findViewById(R.id.citypicker);
		et_xiangxi_address = (EditText) findViewById(R.id.et_xiangxi_address);
		tv_address_save = (TextView) findViewById(R.id.tv_address_save);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("填写收货地址");
		// 兑换的商品及所需积分
		tv_goods_title.setText(p_title == null ? "" : p_title);
		// A missing price shows "0积分" and a price of "120" shows "120积分"; neither value is checked
		// or parsed.
		tv_goods_heibi.setText((p_duihuan_heibi == null ? "0" : p_duihuan_heibi) + "积分");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_address_save.setOnClickListener(this);
		cityPicker.setOnSelectingListener(new OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				// Each selection replaces the label with the picker's full city string. The save
				// branch reads the region back from tv_city, not from the picker.
				tv_city.setText(cityPicker.getCity_string());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_address_save:
			// Every input is trimmed first, so an input made only of spaces counts as empty in the
			// check below.
			username = et_name.getText().toString().trim();
			usertel = et_tel.getText().toString().trim();
			citys = tv_city.getText().toString().trim();
			address = et_xiangxi_address.getText().toString().trim();
			if (username.equals("") || usertel.equals("") || citys.equals("") || address.equals("")) {
				Toast.makeText(getApplicationContext(), "请完善信息", 300).show();
			} else {
				Intent data = new Intent();
				data.putExtra("name", username);
				data.putExtra("tel", usertel);
				// 省-市-区，调用方按"-"拆分
				data.putExtra("strAddress", citys.replaceAll("\\s+", "-"));
				data.putExtra("address", address);
				// The result has to be set before finish so the caller receives it. The back
				// branch finishes without setting one, so the caller sees the default cancelled
				// result.
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
