/*
 * Shows a grid of diving addresses that switches between two lists, destinations and features,
 * each requested from NetProxyManager with the app token. Both requests reply through mHandler,
 * whose parse methods refill the shared mListItems in place and notify mAdapter, which was built
 * over that same list. A popup under the type label picks which list to load and resets the
 * label's text and icons. Tapping a grid item opens DivingAddressType with that item's name, id
 * and type code. Pull to refresh is wired up but switched off, so its callbacks are empty.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingAddressGridViewAdapter;
import com.caltarel.diving.bean.DivingAddressBeanType;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingAddressList extends Activity implements
		PullToRefreshBase.OnRefreshListener2<GridView>, View.OnClickListener {

	private final String TAG = DivingAddressList.class.getSimpleName();

	private ImageView mBackBtn;
	private TextView mDivingAddressType, mDivingAddressSearch;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private DivingAddressGridViewAdapter mAdapter;
	/**
	 * Shared with mAdapter, so it must be changed in place with clear and add, never reassigned,
	 * or the grid keeps showing the old list.
	 */
	private List<DivingAddressBeanType> mListItems;
	static final int MENU_SET_MODE = 0;
	/**
	 * Built on the first tap of the type label and reused afterwards.
	 */
	private CustomPopupWindow mPopWin;
	private BaseApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diving_address);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mDivingAddressType = (TextView) findViewById(R.id.diving_address_type);
		mDivingAddressType.setOnClickListener(this);
		// This starting label matches the destinations request sent at the end of onCreate.
		mDivingAddressType.setText(R.string.destination);
		setDivingAddressTypeDrawable(R.drawable.diving_location,
				R.drawable.more_down_normal);

		mDivingAddressSearch = (TextView) findViewById(R.id.diving_address_search);
		mDivingAddressSearch.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// The adapter and the click listener attach to the inner GridView, not to the
		// pull-to-refresh wrapper.
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mListItems = new ArrayList<DivingAddressBeanType>();
		mAdapter = new DivingAddressGridViewAdapter(this, mListItems);
		mGridView.setAdapter(mAdapter);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes mListItems directly because the adapter was built over
						// that same list.
						DivingAddressBeanType mDivingAddressBeanType = mListItems
								.get(position);
						Intent intent = new Intent();
						intent.putExtra("name", mDivingAddressBeanType.getName());
						intent.putExtra("id", mDivingAddressBeanType.getId());
						// The type is the code the parser gave the item, "AR" or "FT", passed on
						// as it is.
						intent.putExtra("type", mDivingAddressBeanType.getType());
						intent.setClass(DivingAddressList.this,
								DivingAddressType.class);
						startActivity(intent);

					}
				});

		mPullRefreshGridView.setOnRefreshListener(this);
		// With the mode DISABLED, pull gestures never reach the empty refresh callbacks.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		// mApplication must be set before getDestinationData reads the token; mHandler already
		// exists because field initializers run before onCreate.
		mApplication = (BaseApplication) getApplication();
		getDestinationData();

	}

	/**
	 * setCompoundDrawables needs bounds already set on each drawable, so both are sized to their
	 * minimum dimensions first.
	 */
	private void setDivingAddressTypeDrawable(int leftResId, int rightResId) {

		Drawable leftDrawable = getResources().getDrawable(leftResId);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		Drawable rightDrawable = getResources().getDrawable(rightResId);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		mDivingAddressType.setCompoundDrawables(leftDrawable, null,
				rightDrawable, null);

	}

	/**
	 * The reply comes back to mHandler as MSG_AR.
	 */
	private void getDestinationData() {

		NetProxyManager.getInstance().toGetDestination(mHandler,
				mApplication.getmTokenId());
	}

	/**
	 * The reply comes back to mHandler as MSG_ADDRESS_FEATURE.
	 */
	private void getFeatureData() {

		NetProxyManager.getInstance().toGetAddressType(mHandler,
				mApplication.getmTokenId());
	}

	/**
	 * Created during construction on the main thread, so the parse methods run there and may touch
	 * the adapter and views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// destinations
			case MessageContants.MSG_AR:

				parseDestination((String) msg.obj);
				break;

			// features
			case MessageContants.MSG_ADDRESS_FEATURE:

				parseFeature((String) msg.obj);
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;

		case R.id.diving_address_type:
			// The popup opens only when it is not already showing; a tap while it is shown does
			// nothing here.
			if (mPopWin == null || !mPopWin.isShowing()) {

				// Inflated and given its listeners only once; the listeners read the mPopWin
				// field, which is assigned by the time they can fire.
				if (mPopWin == null) {

					View view = getLayoutInflater().inflate(
							R.layout.diving_type_popupwindow, null);
					mPopWin = new CustomPopupWindow(view,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, this);

					View destination = view.findViewById(R.id.destination);
					destination
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The label changes now, but the grid changes only when the
									// reply is parsed, so the old list shows under the new label
									// until then.
									getDestinationData();
									mDivingAddressType
											.setText(R.string.destination);
									setDivingAddressTypeDrawable(
											R.drawable.diving_location,
											R.drawable.more_down_normal);
									mPopWin.dismiss();

								}
							});

					View characteristic = view
							.findViewById(R.id.characteristic);
					characteristic
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									getFeatureData();
									mDivingAddressType
											.setText(R.string.characteristic);
									setDivingAddressTypeDrawable(
											R.drawable.diving_feature,
											R.drawable.more_down_normal);
									mPopWin.dismiss();

								}
							});

				}

				// Shown under the label on every opening, whether the popup was just built or
				// reused.
				mPopWin.showCustomAsDropDown(mDivingAddressType);
			}

			break;

		case R.id.diving_address_search:
			startActivity(new Intent().setClass(DivingAddressList.this,
					DivingAddressSearch.class));
			break;
		default:
			break;
		}

	}

	private void parseDestination(String result) {

		// The literal replies "Error 1" and "Error 2" are caught before any JSON parsing and shown
		// as a network error.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("obj");
			// The list is cleared only after success and the "obj" array are both read, so a
			// failed reply leaves the previous grid in place.
			mListItems.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				DivingAddressBeanType mDivingAddressBean = new DivingAddressBeanType();
				if (jsonObject.has("id")) {
					mDivingAddressBean.setId(jsonObject.getString("id"));
				}
				if (jsonObject.has("icon")) {
					mDivingAddressBean.setIcon(jsonObject.getString("icon"));
				}
				if (jsonObject.has("name")) {
					mDivingAddressBean.setName(jsonObject.getString("name"));
				}
				// The type code is the only difference from parseFeature; for example, a
				// three-item array yields three items, each tagged "AR".
				mDivingAddressBean.setType("AR");
				mListItems.add(mDivingAddressBean);

			}
			// The adapter is notified once, after the whole list is rebuilt.
			mAdapter.notifyDataSetChanged();
			// Ends any refresh indicator left running on the grid.
			mPullRefreshGridView.onRefreshComplete();

		} catch (Exception e) {
			// Parse errors are only logged; no message is shown to the user.
			Log.e(TAG, e.getMessage());
		}

	}

	private void parseFeature(String result) {

		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("obj");
			// Same in-place refill as parseDestination, so mAdapter keeps seeing the same list
			// object.
			mListItems.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				DivingAddressBeanType mDivingAddressBean = new DivingAddressBeanType();
				if (jsonObject.has("id")) {
					mDivingAddressBean.setId(jsonObject.getString("id"));
				}
				if (jsonObject.has("icon")) {
					mDivingAddressBean.setIcon(jsonObject.getString("icon"));
				}
				if (jsonObject.has("name")) {
					mDivingAddressBean.setName(jsonObject.getString("name"));
				}
				// Items from this list carry "FT", which the item click passes on to
				// DivingAddressType.
				mDivingAddressBean.setType("FT");
				mListItems.add(mDivingAddressBean);

			}
			mAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}
}
