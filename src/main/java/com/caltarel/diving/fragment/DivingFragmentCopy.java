/*
 * Shows a home screen of three image carousels, for tourism trips, dive sites and resorts. Each
 * carousel is a Gallery with its own ImageAdapter, a row of five page-indicator images and a name
 * label. onCreate wires the views, attaches empty adapters and asks NetProxyManager for the home
 * page using the application's token. The reply comes back through mHandler, and parseHomePage
 * appends entries to the adapters' lists and selects item 0. While the activity is resumed, a
 * runnable on the same handler advances every non-empty gallery every four seconds. Tapping an
 * item opens its detail screen with its id, and tapping a section title opens the full list.
 */
package com.caltarel.diving.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.ImageAdapter;
import com.caltarel.diving.bean.HomePageBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingAddressDetail;
import com.caltarel.diving.ui.DivingAddressList;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.DivingTourismList;
import com.caltarel.diving.ui.ResortDescribeDetail;
import com.caltarel.diving.ui.ResortFragementActivity;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingFragmentCopy extends Activity implements View.OnClickListener {
	private final String TAG = DivingFragmentCopy.class.getSimpleName();
	private TextView mDivingTourism;
	private Gallery mDivingTourismGallery;
	private ImageView mDivingTourismGuideOne, mDivingTourismGuideTwo,
			mDivingTourismGuideThree, mDivingTourismGuideFour,
			mDivingTourismGuideFive;
	private TextView mDivingTourismName;

	private TextView mDivingAddress;
	private Gallery mDivingAddressGallery;
	private ImageView mDivingAddressGuideOne, mDivingAddressGuideTwo,
			mDivingAddressGuideThree, mDivingAddressGuideFour,
			mDivingAddressGuideFive;
	private TextView mDivingAddressName;

	private TextView mDivingResort;
	private Gallery mDivingResortGallery;
	private ImageView mDivingResortGuideOne, mDivingResortGuideTwo,
			mDivingResortGuideThree, mDivingResortGuideFour,
			mDivingResortGuideFive;
	private TextView mDivingResortName;

	private ImageAdapter mTourismAdapter;
	private ImageAdapter mAddressAdapter;
	private ImageAdapter mResortAdapter;

	private BaseApplication mBaseApplication;
	/**
	 * Drawable ids for the indicator dots: the dot that matches the current gallery position uses
	 * mIndicatorSelected, and the other four use mIndicatorUnSelected.
	 */
	private int mIndicatorSelected = R.drawable.page_indicator_focused;
	private int mIndicatorUnSelected = R.drawable.page_indicator_unfocused;

	/**
	 * Processes messages on the thread that created the activity, so parseHomePage touches views
	 * on the UI thread. The handler also carries mRunnable, so the single
	 * removeCallbacksAndMessages(null) in onPause stops the auto-scroll and also drops any
	 * home-page reply still waiting in the queue.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_HOME_PAGE:
				parseHomePage((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_diving);
		// initView must run first, because initData sets adapters on the galleries that initView
		// looks up.
		initView();
		initData();
	};

	private void initView() {
		mDivingTourism = (TextView) findViewById(R.id.diving_tourism_tv);
		mDivingTourism.setOnClickListener(this);
		mDivingTourismGallery = (Gallery) findViewById(R.id.diving_tourism_gallery);
		mDivingTourismGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps the label and the indicator dots in step with whichever item the
						// gallery shows, whether the user flings it or mRunnable advances it.
						setDivingTourismGuide(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mDivingTourismGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item at the tapped position is cast to HomePageBean, and its id is the only
				// value handed to the detail screen, under the extra "id".
				HomePageBean homePageBean = (HomePageBean) mTourismAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", homePageBean.getId());
				intent.setClass(DivingFragmentCopy.this,
						DivingTourismDetail.class);
				startActivity(intent);
			}
		});
		mDivingTourismGuideOne = (ImageView) findViewById(R.id.diving_tourism_guide_one);
		mDivingTourismGuideTwo = (ImageView) findViewById(R.id.diving_tourism_guide_two);
		mDivingTourismGuideThree = (ImageView) findViewById(R.id.diving_tourism_guide_three);
		mDivingTourismGuideFour = (ImageView) findViewById(R.id.diving_tourism_guide_four);
		mDivingTourismGuideFive = (ImageView) findViewById(R.id.diving_tourism_guide_five);
		mDivingTourismName = (TextView) findViewById(R.id.diving_tourism_item_name);

		mDivingAddress = (TextView) findViewById(R.id.diving_address_tv);
		mDivingAddress.setOnClickListener(this);
		mDivingAddressGallery = (Gallery) findViewById(R.id.diving_address_gallery);
		mDivingAddressGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						setDivingAddressGuide(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mDivingAddressGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as the tourism gallery, but the id goes to DivingAddressDetail.
				HomePageBean homePageBean = (HomePageBean) mAddressAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", homePageBean.getId());
				intent.setClass(DivingFragmentCopy.this,
						DivingAddressDetail.class);
				startActivity(intent);
			}
		});

		mDivingAddressGuideOne = (ImageView) findViewById(R.id.diving_address_guide_one);
		mDivingAddressGuideTwo = (ImageView) findViewById(R.id.diving_address_guide_two);
		mDivingAddressGuideThree = (ImageView) findViewById(R.id.diving_address_guide_three);
		mDivingAddressGuideFour = (ImageView) findViewById(R.id.diving_address_guide_four);
		mDivingAddressGuideFive = (ImageView) findViewById(R.id.diving_address_guide_five);
		mDivingAddressName = (TextView) findViewById(R.id.diving_address_item_name);
		mDivingResort = (TextView) findViewById(R.id.diving_resort_tv);
		mDivingResort.setOnClickListener(this);
		mDivingResortGallery = (Gallery) findViewById(R.id.diving_resort_gallery);
		mDivingResortGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						setDivingResortGuide(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mDivingResortGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern again, but the id goes to ResortDescribeDetail.
				HomePageBean homePageBean = (HomePageBean) mResortAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", homePageBean.getId());
				intent.setClass(DivingFragmentCopy.this,
						ResortDescribeDetail.class);
				startActivity(intent);
			}
		});
		mDivingResortGuideOne = (ImageView) findViewById(R.id.diving_resort_guide_one);
		mDivingResortGuideTwo = (ImageView) findViewById(R.id.diving_resort_guide_two);
		mDivingResortGuideThree = (ImageView) findViewById(R.id.diving_resort_guide_three);
		mDivingResortGuideFour = (ImageView) findViewById(R.id.diving_resort_guide_four);
		mDivingResortGuideFive = (ImageView) findViewById(R.id.diving_resort_guide_five);
		mDivingResortName = (TextView) findViewById(R.id.diving_resort_item_name);

	}

	private void initData() {
		// Adapters are attached before the request goes out, so the reply handled later in
		// parseHomePage always finds them in place.
		mTourismAdapter = new ImageAdapter(this);
		mDivingTourismGallery.setAdapter(mTourismAdapter);
		mAddressAdapter = new ImageAdapter(this);
		mDivingAddressGallery.setAdapter(mAddressAdapter);
		mResortAdapter = new ImageAdapter(this);
		mDivingResortGallery.setAdapter(mResortAdapter);

		mBaseApplication = (BaseApplication) getApplication();
		// The call returns before the data arrives: the result comes later as a MSG_HOME_PAGE
		// message on mHandler, with the response string in msg.obj.
		NetProxyManager.getInstance().toGetHomePage(mHandler,
				mBaseApplication.getmTokenId());
	}

	/**
	 * Sets the label to the name at position and lights one of five fixed dots, with position
	 * mapping directly to dot index. For example, position 2 lights the third dot, and positions 5
	 * and up light none because no comparison matches. position must be a valid index into the
	 * adapter's list, because get(position) is called before anything else.
	 */
	private void setDivingTourismGuide(int position) {
		mDivingTourismName.setText(mTourismAdapter
				.getmHomePageList().get(position).getName());
		mDivingTourismGallery.setSelection(position);
		mDivingTourismGuideOne
				.setImageResource(position == 0 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingTourismGuideTwo
				.setImageResource(position == 1 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingTourismGuideThree
				.setImageResource(position == 2 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingTourismGuideFour
				.setImageResource(position == 3 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingTourismGuideFive
				.setImageResource(position == 4 ? mIndicatorSelected
						: mIndicatorUnSelected);
	}

	private void setDivingAddressGuide(int position) {

		// Same scheme as setDivingTourismGuide, applied to the dive-site carousel and its own
		// label and dots.
		mDivingAddressName.setText(mAddressAdapter
				.getmHomePageList().get(position).getName());
		mDivingAddressGallery.setSelection(position);
		mDivingAddressGuideOne
				.setImageResource(position == 0 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingAddressGuideTwo
				.setImageResource(position == 1 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingAddressGuideThree
				.setImageResource(position == 2 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingAddressGuideFour
				.setImageResource(position == 3 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingAddressGuideFive
				.setImageResource(position == 4 ? mIndicatorSelected
						: mIndicatorUnSelected);
	}

	private void setDivingResortGuide(int position) {

		// Same scheme as setDivingTourismGuide, applied to the resort carousel and its own label
		// and dots.
		mDivingResortName.setText(mResortAdapter
				.getmHomePageList().get(position).getName());
		mDivingResortGallery.setSelection(position);
		mDivingResortGuideOne
				.setImageResource(position == 0 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingResortGuideTwo
				.setImageResource(position == 1 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingResortGuideThree
				.setImageResource(position == 2 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingResortGuideFour
				.setImageResource(position == 3 ? mIndicatorSelected
						: mIndicatorUnSelected);
		mDivingResortGuideFive
				.setImageResource(position == 4 ? mIndicatorSelected
						: mIndicatorUnSelected);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent intent = new Intent();
		switch (vId) {
		case R.id.diving_tourism_tv:
			intent.setClass(this, DivingTourismList.class);
			break;
		case R.id.diving_address_tv:
			intent.setClass(this, DivingAddressList.class);
			break;
		case R.id.diving_resort_tv:
			intent.setClass(this, ResortFragementActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	private static final int DELAY_TIME = 4000;
	// Advances each gallery to its next item and reschedules itself.
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (mDivingTourismGallery.getCount() > 0) {
				// The next index wraps around: with 3 items and item 2 selected, (2 + 1) % 3 = 0
				// goes back to the first. With nothing selected, getSelectedItemPosition returns
				// -1, and (-1 + 1) % 3 = 0 also starts at the first. The count check keeps the
				// modulo away from zero before data arrives.
				int selectId = (mDivingTourismGallery.getSelectedItemPosition() + 1)
						% mDivingTourismGallery.getCount();
				mDivingTourismGallery.setSelection(selectId);
				setDivingTourismGuide(selectId);
			}
			if (mDivingAddressGallery.getCount() > 0) {
				int selectId = (mDivingAddressGallery.getSelectedItemPosition() + 1)
						% mDivingAddressGallery.getCount();
				mDivingAddressGallery.setSelection(selectId);
				setDivingAddressGuide(selectId);
			}
			if (mDivingResortGallery.getCount() > 0) {
				int selectId = (mDivingResortGallery.getSelectedItemPosition() + 1)
						% mDivingResortGallery.getCount();
				mDivingResortGallery.setSelection(selectId);
				setDivingResortGuide(selectId);
			}
			// Reposting itself keeps the cycle going every DELAY_TIME ms (4 seconds) until onPause
			// removes it.
			mHandler.postDelayed(this, DELAY_TIME);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts exactly one cycle, and onPause clears it, so cycles do not pile up
		// across repeated pause and resume.
		mHandler.postDelayed(mRunnable, DELAY_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void parseHomePage(String value) {
		// These two exact strings are treated as a network failure and shown as a long toast; any
		// other value is parsed as JSON.
		if ("Error 2".equals(value)
				|| "Error 1".equals(value)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				// Expected shape: a success flag, a msg used when success is false, and an obj
				// holding up to three arrays, travel_list, address_list and store_list, whose
				// entries may carry id, name and icon.
				JSONObject json = new JSONObject(value);
				boolean success = json
						.getBoolean("success");
				if (!success) {
					String msg = json
							.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					JSONObject obj = json
							.getJSONObject("obj");
					// Each list is optional, and entries are appended to the adapter's existing
					// list rather than replacing it. A missing id, name or icon leaves that bean
					// field unset, and icon is stored as the bean's uri.
					if (obj.has("travel_list")) {
						JSONArray jsonArray = obj.getJSONArray("travel_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							HomePageBean homePageBean = new HomePageBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject
									.has("id")) {
								homePageBean.setId(jsonObject
										.getString("id"));
							}
							if (jsonObject
									.has("name")) {
								homePageBean
										.setName(jsonObject
												.getString("name"));
							}
							if (jsonObject
									.has("icon")) {
								homePageBean
										.setUri(jsonObject
												.getString("icon"));
							}
							mTourismAdapter.getmHomePageList()
									.add(homePageBean);
						}
						// An empty travel_list leaves the guide as it is, so address_list and store_list
						// are still read.
						if (!mTourismAdapter.getmHomePageList().isEmpty()) {
							setDivingTourismGuide(0);
						}
						// Makes the gallery re-read the list so the new images appear.
						mTourismAdapter.notifyDataSetChanged();
					}

					if (obj.has("address_list")) {
						JSONArray jsonArray = obj.getJSONArray("address_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							HomePageBean homePageBean = new HomePageBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject
									.has("id")) {
								homePageBean.setId(jsonObject
										.getString("id"));
							}
							if (jsonObject
									.has("name")) {
								homePageBean
										.setName(jsonObject
												.getString("name"));
							}
							if (jsonObject
									.has("icon")) {
								homePageBean
										.setUri(jsonObject
												.getString("icon"));
							}
							// Appended to the dive-site adapter's existing list, read with the
							// same optional id, name and icon keys as travel_list.
							mAddressAdapter.getmHomePageList().add(homePageBean);
						}
						if (!mAddressAdapter.getmHomePageList().isEmpty()) {
							setDivingAddressGuide(0);
						}
						mAddressAdapter.notifyDataSetChanged();
					}

					if (obj.has("store_list")) {
						JSONArray jsonArray = obj.getJSONArray("store_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							HomePageBean homePageBean = new HomePageBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject
									.has("id")) {
								homePageBean.setId(jsonObject
										.getString("id"));
							}
							if (jsonObject
									.has("name")) {
								homePageBean
										.setName(jsonObject
												.getString("name"));
							}
							if (jsonObject
									.has("icon")) {
								homePageBean
										.setUri(jsonObject
												.getString("icon"));
							}
							// Appended to the resort adapter's existing list, read with the same
							// optional keys as the other two lists.
							mResortAdapter.getmHomePageList().add(homePageBean);
						}
						setDivingResortGuide(0);
						mResortAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception ex) {
				// Any JSON error, from a malformed body to a value of the wrong type, ends parsing
				// here and is only logged. Lists filled before the error keep their entries.
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
}
