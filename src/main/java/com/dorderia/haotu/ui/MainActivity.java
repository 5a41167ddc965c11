/*
 * Hosts three swipeable pages in a view pager, with a row of three tab labels and an image cursor
 * that slides under the selected label. onCreate must run its setup in this order: the tab views,
 * then the cursor geometry (mOffset, mImageWidth), then the pager, whose page-change listener
 * captures those numbers when it is built, and finally the first page display. Tab taps and swipes
 * both end in onPageSelected, which animates the cursor and recolors the labels. The settings
 * button opens SettingActivity, and back must be pressed twice within two seconds to leave.
 */
package com.dorderia.haotu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderia.haotu.R;
import com.dorderia.haotu.stat.StatUtils;
import com.dorderia.haotu.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "MainActivity";
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint instead of finishing.
	 */
	private long mLastBackClickTime;
	/**
	 * Number of pages. It sizes mTvTabs, divides the screen width for the cursor, and is the
	 * adapter's count.
	 */
	private final int PAGE_COUNT = 3;
	private ViewPager mPager;
	private TabAdapter mTabAdapter;
	private TextView mTvTab1, mTvTab2, mTvTab3;
	private ImageButton mBtnSetting;

	/**
	 * 动画图片
	 */
	private ImageView mPageImageCursor;
	/**
	 * Tab labels indexed by page position, so updatePageTitleColor can match a label to a page
	 * index.
	 */
	private TextView[] mTvTabs = new TextView[PAGE_COUNT];
	/**
	 * Page the cursor currently sits under. onPageSelected animates from this page to the new one
	 * and then updates it.
	 */
	private int mCurrentPage = 0;
	/**
	 * Left margin that centres the cursor image within one tab's width, set by initPageCusorView.
	 */
	private int mOffset = 0;
	private int mImageWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initControl();
		initPageCusorView();
		initViewPager();
		setInitPageDisplay();

		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * 初始化标签栏
	 */
	private void initControl() {
		mPageImageCursor = (ImageView) findViewById(R.id.cursor);
		mTvTab1 = (TextView) findViewById(R.id.tv_tab1);
		mTvTab2 = (TextView) findViewById(R.id.tv_tab2);
		mTvTab3 = (TextView) findViewById(R.id.tv_tab3);
		mBtnSetting = (ImageButton) findViewById(R.id.btn_setting);

		mBtnSetting.setOnClickListener(this);
		mTvTab1.setOnClickListener(this);
		mTvTab2.setOnClickListener(this);
		mTvTab3.setOnClickListener(this);

		mBtnSetting.setVisibility(View.VISIBLE);

		mTvTabs[0] = mTvTab1;
		mTvTabs[1] = mTvTab2;
		mTvTabs[2] = mTvTab3;
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabAdapter = new TabAdapter(getSupportFragmentManager());
		mPager.setAdapter(mTabAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Captured when the listener is created, so initPageCusorView must already have set
			// mOffset and mImageWidth. The step equals one tab width: a 120 margin and a 120 image
			// give 360 pixels.
			int one = mOffset * 2 + mImageWidth;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量
			
			@Override
			public void onPageSelected(int position) {
				// Slides from the old page's x position to the new one; going from page 0 to page
				// 2 with a 360 pixel step moves from 0 to 720.
				TranslateAnimation animation = new TranslateAnimation(one
						* mCurrentPage, one * position, 0, 0);
				mCurrentPage = position;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				mPageImageCursor.startAnimation(animation);
				updatePageTitleColor(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		// Returning false leaves every touch to the pager, so swiping keeps working.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * 将游标放到第一个标签下方
	 */
	private void initPageCusorView() {
		mPageImageCursor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.nav_tab_indicator);
		mImageWidth = bmp.getWidth();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer arithmetic: on a 1080 pixel wide screen with a 120 pixel cursor, 1080 / 3 = 360
		// and (360 - 120) / 2 = 120, which centres the cursor under the first tab. A cursor wider
		// than a tab gives a negative margin.
		mOffset = (screenW / PAGE_COUNT - mImageWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mPageImageCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void setInitPageDisplay() {
		int initIndex = 0;
		// Same step as in the page-change listener. With mCurrentPage and initIndex both 0, the
		// animation runs from 0 to 0 and only pins the cursor at the first tab.
		int one = mOffset * 2 + mImageWidth;// 页卡1 -> 页卡2 偏移量
		TranslateAnimation animation = new TranslateAnimation(one * mCurrentPage,
				one * initIndex, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		mPageImageCursor.startAnimation(animation);
		mPager.setCurrentItem(initIndex);
		// Colors are set directly here instead of relying on the listener for the first page.
		updatePageTitleColor(initIndex);
	}

	/**
	 * 更新标签的颜色
	 * 
	 * @param curindex
	 */
	private void updatePageTitleColor(int curindex) {
		// Only the label at curindex ends up green and bold, and all others black and plain. An
		// index outside 0..2 leaves every label black.
		for (int i = 0; i < mTvTabs.length; i++) {
			TextView pageTitle = mTvTabs[i];
			TextPaint tp = pageTitle.getPaint();
			if (i == curindex) {
				pageTitle.setTextColor(getResources().getColor(R.color.green));
				tp.setFakeBoldText(true);// 加粗
			} else {
				pageTitle.setTextColor(getResources().getColor(R.color.black));
				tp.setFakeBoldText(false);// 不加粗
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Tab taps only move the pager. The cursor and colors are then updated by the page-change
		// listener.
		switch (v.getId()) {
		case R.id.tv_tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.tv_tab2:
			mPager.setCurrentItem(1);
			break;
		case R.id.tv_tab3:
			mPager.setCurrentItem(2);
			break;
		case R.id.btn_setting:
			goSettingActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到设置界面
	 */
	private void goSettingActivity() {
		StatUtils.onSettingBtnClick(this);
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;// 是否消费掉
		// Only the down action of back is handled here, and it is consumed either way, so the
		// system never handles back itself.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// A second press within 2000 ms of the hint finishes the activity. A later press shows
			// the hint again and restarts the window.
			if (System.currentTimeMillis() - mLastBackClickTime >= 2000) {
				UiUtils.showToast(this, "再按一次退出好图看看");
				mLastBackClickTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			// Every other key goes to the default handling, and its result is returned.
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * FragmentPagerAdapter calls getItem only for a page whose fragment the manager does not hold
	 * yet.
	 */
	private class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Position 0 maps to the preview page and 1 to the category page. Any other position,
			// which with three pages is 2, gets the favorites page.
			return pos == 0 ? PreviewFragment.newInstance()
					: pos == 1 ? CategoryFragment.newInstance()
							: FavoriteFragment.newInstance();
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}
}
