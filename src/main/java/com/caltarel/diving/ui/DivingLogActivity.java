/*
 * Shows one account's dive logs in two pages, electronic and paper, with the tabs kept in step
 * with the pager as in the saved-logs screen. The "accountId" extra is handed to both fragments.
 * Only when it equals the signed-in account is the add button active; it then opens the add screen
 * for the current page and passes that screen's result to the matching fragment.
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

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.fragment.LogElectronicFragment;
import com.caltarel.diving.fragment.LogPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 潜水日志：电子日志和纸质日志两个页签，"accountId"为日志的主人
 */
public class DivingLogActivity extends FragmentActivity implements OnClickListener {

	private ViewPager mViewPager;
	private List<Fragment> fragmentList;
	private TextView[] mTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_log_activity);
		String accountId = getIntent().getStringExtra("accountId");

		// 两个日志页都要求有参数
		Bundle args = new Bundle();
		args.putString("accountId", accountId);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new LogElectronicFragment());
		fragmentList.add(new LogPagerFragment());
		// The same Bundle instance goes to both fragments, so any later change to it is seen by
		// both.
		for (Fragment f : fragmentList) {
			f.setArguments(args);
		}

		findViewById(R.id.back_btn).setOnClickListener(this);
		View addBtn = findViewById(R.id.add_log);
		// 只有自己的日志可以添加
		if (accountId != null && accountId.equals(BaseApplication.getInstance().getAccountId())) {
			addBtn.setOnClickListener(this);
		} else {
			// A null accountId also ends up here and hides the button.
			addBtn.setVisibility(View.GONE);
		}
		mTabs = new TextView[] { (TextView) findViewById(R.id.log_electronic_tab),
				(TextView) findViewById(R.id.log_pager_tab) };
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
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.log_electronic_tab:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.log_pager_tab:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.add_log:
			// 请求码0：新电子日志，请求码1：新纸质日志
			int page = mViewPager.getCurrentItem();
			Intent intent = new Intent(this, page == 0 ? DivingLogElectronicAddActivity.class
					: DivingLogPagerAddActivity.class);
			// The request code is the page index, 0 for electronic and 1 for paper, and
			// onActivityResult relies on it to pick the fragment.
			startActivityForResult(intent, page);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 本页发起的添加结果交给对应的日志页刷新
		if (requestCode == 0 || requestCode == 1) {
			// The activity, not the fragment, started the add screen, so the fragment would not
			// get this result unless it were forwarded; codes 0 and 1 index fragmentList directly.
			fragmentList.get(requestCode).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			// Same underline scheme as the saved-logs screen: the selected tab gets
			// video_tab_selected, and the others get a zero-size transparent drawable.
			mTabs[i].setSelected(i == position);
			Drawable bottomDrawable = getResources().getDrawable(
					i == position ? R.drawable.video_tab_selected : android.R.color.transparent);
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
			// Returns the prebuilt fragments, whose arguments were set before the pager could
			// attach them.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
