/*
 * Hosts six category tabs above a ViewPager and keeps the highlighted tab and the visible page in
 * step in both directions. The tab TextViews are stored in the same order as their fragments, so a
 * list index equals a page index. A tap maps the view ID to that index and moves the pager, and
 * each page change walks the list to set the selected state and underline. The pager adapter
 * returns the fragments built once in initView.
 */
package com.caltarel.diving.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltarel.diving.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An activity, not a fragment. It sets its own content view and gives its support FragmentManager
 * to the pager adapter.
 */
public class VideoFragment extends FragmentActivity implements OnClickListener {
	private final String TAG = VideoFragment.class.getSimpleName();

	private ViewPager mViewPager;
	private VideoAllFragment mVideoAllFragment;
	private VideoTrainFragment mVideoTrainFragment;
	private VideoEquipmentFragment mVideoEquipmentFragment;
	private VideoTravelFragment mVideoTravelFragment;
	private VideoEntertainmentFragment mVideoEntertainmentFragment;
	private VideoOtherFragment mVideoOtherFragment;
	/**
	 * Pages in the order initView adds them; the adapter indexes straight into this list.
	 */
	private List<Fragment> fragmentList;
	private FragmentPagerAdapter mAdapter;

	/**
	 * Tab views in the same order as fragmentList. onPageSelected relies on entry i matching page
	 * i.
	 */
	private LinkedList<TextView> list;
	private TextView study_type_all;
	private TextView study_type_train;
	private TextView study_type_equipment;
	private TextView study_type_travel;
	private TextView study_type_entertainment;
	private TextView study_type_other;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_video);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		list = new LinkedList<TextView>();
		study_type_all = (TextView) findViewById(R.id.study_type_all);
		study_type_all.setOnClickListener(this);
		list.add(study_type_all);
		study_type_train = (TextView) findViewById(R.id.study_type_train);
		study_type_train.setOnClickListener(this);
		list.add(study_type_train);
		study_type_equipment = (TextView) findViewById(R.id.study_type_equipment);
		study_type_equipment.setOnClickListener(this);
		list.add(study_type_equipment);
		study_type_travel = (TextView) findViewById(R.id.study_type_travel);
		study_type_travel.setOnClickListener(this);
		list.add(study_type_travel);
		study_type_entertainment = (TextView) findViewById(R.id.study_type_entertainment);
		study_type_entertainment.setOnClickListener(this);
		list.add(study_type_entertainment);
		study_type_other = (TextView) findViewById(R.id.study_type_other);
		study_type_other.setOnClickListener(this);
		list.add(study_type_other);

		// Each page fragment is created once here, and getItem hands back these same instances.
		mVideoAllFragment = new VideoAllFragment();
		mVideoTrainFragment = new VideoTrainFragment();
		mVideoEquipmentFragment = new VideoEquipmentFragment();
		mVideoTravelFragment = new VideoTravelFragment();
		mVideoEntertainmentFragment = new VideoEntertainmentFragment();
		mVideoOtherFragment = new VideoOtherFragment();
		fragmentList.add(mVideoAllFragment);
		fragmentList.add(mVideoTrainFragment);
		fragmentList.add(mVideoEquipmentFragment);
		fragmentList.add(mVideoTravelFragment);
		fragmentList.add(mVideoEntertainmentFragment);
		fragmentList.add(mVideoOtherFragment);
		// The state adapter removes pages that move away from the current one and calls getItem
		// again when they return, which yields the stored instance.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Exactly one tab ends up selected: the one whose index equals the new
						// page.
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								list.get(i).setSelected(true);
								setSelectedDrawable(list.get(i), true);
							} else {
								list.get(i).setSelected(false);
								setSelectedDrawable(list.get(i), false);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		// The pager already starts on page 0, so this call reports no page change and the first
		// tab is highlighted by hand below.
		mViewPager.setCurrentItem(0, true);
		study_type_all.setSelected(true);
		setSelectedDrawable(study_type_all, true);
	}

	@Override
	public void onClick(View v) {
		// Each tab ID maps to its position in list; the pager's page-change callback then moves
		// the highlight. Unknown IDs do nothing.
		switch (v.getId()) {
		case R.id.study_type_all:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.study_type_train:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.study_type_equipment:
			mViewPager.setCurrentItem(2, true);
			break;
		case R.id.study_type_travel:
			mViewPager.setCurrentItem(3, true);
			break;
		case R.id.study_type_entertainment:
			mViewPager.setCurrentItem(4, true);
			break;
		case R.id.study_type_other:
			mViewPager.setCurrentItem(5, true);
			break;

		default:
			break;
		}

	}

	/**
	 * Page count follows fragmentList, so a new page also needs a matching tab in list and a case
	 * in onClick.
	 */
	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			mViewPager.getCurrentItem();
		}
	}

	/**
	 * Selected tabs get the underline drawable at the bottom and the others a transparent color.
	 * Bounds must be set because setCompoundDrawables uses the drawable's existing bounds, and for
	 * the color its minimum size is zero, so nothing shows.
	 */
	private void setSelectedDrawable(TextView tv, boolean isSelected) {
		Drawable bottomDrawable = getResources().getDrawable(
				isSelected ? R.drawable.video_tab_selected
						: android.R.color.transparent);
		bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(),
				bottomDrawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, null, bottomDrawable);
	}
}
