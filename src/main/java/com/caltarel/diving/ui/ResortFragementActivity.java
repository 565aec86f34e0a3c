/*
 * Shows two fragment pages in a ViewPager, with a matching pair of tab labels above it, and keeps
 * the tabs and pages in step both ways. Tapping a tab moves the pager. Every page change, whether
 * from a swipe or a tab tap, reaches selectTab, which redraws the tab highlight. The back button
 * closes the screen and the search button opens ResortSearch. The fragment list is filled before
 * the adapter is set, because the adapter reads that list for both its count and its pages.
 */
package com.caltarel.diving.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.caltarel.diving.R;
import com.caltarel.diving.fragment.ResortAreaFragment;
import com.caltarel.diving.fragment.ResortHotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 度假村：热门和按大洲两个页签，右上角进入搜索
 */
public class ResortFragementActivity extends FragmentActivity implements OnClickListener {

	private ViewPager mViewPager;
	/**
	 * List order fixes the page indexes: 0 is ResortHotFragment and 1 is ResortAreaFragment, and
	 * both mTabs and the tab cases in onClick rely on that same order.
	 */
	private List<Fragment> fragmentList;
	private TextView[] mTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resort_fragement);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new ResortHotFragment());
		fragmentList.add(new ResortAreaFragment());

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		mTabs = new TextView[] { (TextView) findViewById(R.id.resort_hot_tab),
				(TextView) findViewById(R.id.resort_area_tab) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Called directly because the page listener only reacts to later page changes, so without
		// this call no tab would start highlighted.
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			startActivity(new Intent(this, ResortSearch.class));
			break;
		case R.id.resort_hot_tab:
			// No selectTab call here, because the smooth scroll ends in onPageSelected, which
			// updates the tabs.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.resort_area_tab:
			mViewPager.setCurrentItem(1, true);
			break;
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			// Every tab gets a bottom drawable, either the selected underline or a transparent
			// one, so that a deselected tab loses its underline.
			Drawable bottomDrawable = getResources().getDrawable(
					i == position ? R.drawable.video_tab_selected : android.R.color.transparent);
			// Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
			// variant, draws nothing with empty bounds.
			bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
			mTabs[i].setCompoundDrawables(null, null, null, bottomDrawable);
		}
	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance built in onCreate instead of a new one, and position stays
			// within 0..1 because getCount reports the same list's size.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
