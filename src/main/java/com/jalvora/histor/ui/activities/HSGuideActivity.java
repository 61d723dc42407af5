/*
 * Shows a swipeable set of full-screen guide images, chosen by locale, and then moves on to
 * HSNoDeviceActivity. onCreate builds one ImageView per image and hands the list to the pager
 * adapter. The page listener shows the start button on the last page and the skip button on every
 * other page. One shared click listener serves skip, start and a tap on the last image: it
 * launches the next screen and closes the guide.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.adapters.HSViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HSGuideActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private HSViewPagerAdapter vpAdapter;
	private List<View> views;
	/**
	 * Static, so the array chosen by the latest onCreate is shared by every instance of the
	 * activity.
	 */
	private static int[] pics;
	private Button start;
	private Button skip;
	private int currentIndex;
	private Locale mLocale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// 初始化页面
		initView();

		mLocale = getResources().getConfiguration().locale;
		// Simplified Chinese (language zh with country CN) gets four images. Any other Chinese
		// region, such as zh-TW, and every other language get the three e_guide images.
		if (mLocale.getLanguage().equals("zh")) {
			if (mLocale.getCountry().equals("CN")) {
				pics = new int[] { R.mipmap.guide_1, R.mipmap.guide_2,
						R.mipmap.guide_3, R.mipmap.guide_4 };
			} else {
				pics = new int[] { R.mipmap.e_guide_1, R.mipmap.e_guide_2,
						R.mipmap.e_guide_3 };
			}
		} else {
			pics = new int[] { R.mipmap.e_guide_1, R.mipmap.e_guide_2,
					R.mipmap.e_guide_3 };
		}

		// 初始化数据
		views = new ArrayList<>();

		// 初始化引导页视图列表
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}
		// vp is filled by initView, which is why initView must run before this point.
		vpAdapter = new HSViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);

		// Only the last image is clickable, so tapping it leaves the guide the same way the
		// buttons do.
		views.get(views.size() - 1).setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call needs the matching onPause call for the
		// session to be recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化组件
	private void initView() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		start = (Button) findViewById(R.id.start);
		skip = (Button) findViewById(R.id.skip);
		// 绑定监听器
		skip.setOnClickListener(onClickListener);
		start.setOnClickListener(onClickListener);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// 检测是否需要显示按钮
		start.setVisibility(position == views.size() - 1 ? View.VISIBLE
				: View.GONE);
		// With four pages, position 3 shows start and hides skip, and positions 0 to 2 do the
		// reverse.
		skip.setVisibility(position == views.size() - 1 ? View.GONE
				: View.VISIBLE);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(HSGuideActivity.this, HSNoDeviceActivity.class);
			startActivity(intent);
			// finish removes the guide from the back stack, so pressing Back on the next screen
			// does not return here.
			finish();
		}
	};

}
