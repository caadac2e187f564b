/*
 * Shows the guide images full screen in a ViewPager and reveals the enter button only while the
 * last page is selected. Tapping the button reads two saved preferences to decide whether to open
 * password validation or the main navigation screen, then finishes this activity so Back does not
 * return to the guide.
 */
package com.zaldavia.ejiale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ac.heipa.mime.PasswordValidationActivity;

/**
 * 引导页：左右滑动浏览，最后一页点击进入
 */
public class GuideActivity extends Activity {

	/**
	 * The page count comes from this array's length, so adding a drawable adds a page and moves
	 * the enter button to the new last page.
	 */
	private int[] pics = { R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three };
	private ViewPager vp_guide;
	private Button btn_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		// Hidden at start because onPageSelected is not called for the first page shown. With a
		// single image, the button would therefore never appear.
		btn_enter.setVisibility(View.GONE);
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key returned by instantiateItem is the ImageView itself, so identity is
				// the right test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view is built for each page that ViewPager requests, and destroyItem
				// removes the pages it drops.
				ImageView iv = new ImageView(GuideActivity.this);
				// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pics[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_guide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images, position 2 shows the button, and swiping back to position 1
				// hides it again.
				btn_enter.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	/**
	 * 与闪屏界面相同：开启隐私密码时先验证，否则进入主界面
	 */
	private void enter() {
		SharedPreferences sp = getSharedPreferences("myys", MODE_PRIVATE);
		Intent intent = new Intent();
		// Both conditions are needed: u_secrecy must be exactly "1" and a password must be stored.
		// If u_secrecy is "1" but the password is empty, the user goes straight to the main
		// screen.
		if ("1".equals(sp.getString("u_secrecy", "")) && !TextUtils.isEmpty(sp.getString("u_psw_secrecy", ""))) {
			intent.setClass(getApplicationContext(), PasswordValidationActivity.class);
			// Passed as the string "1", and read by PasswordValidationActivity.
			intent.putExtra("where", "1");
		} else {
			intent.setClass(getApplicationContext(), Navigation_MainActivity.class);
			intent.putExtra("which", "0");
		}
		startActivity(intent);
		// Removes the guide from the back stack once the next screen starts.
		finish();
	}
}
