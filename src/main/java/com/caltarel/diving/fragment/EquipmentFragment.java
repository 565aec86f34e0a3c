/*
 * Shows equipment categories in a grid with two tabs, one listing types and one listing brands.
 * The selected state held in mTextViews is the only record of the active tab. onClick sends the
 * matching request and flips the flags, and mHandler parses a reply only while its tab is still
 * selected. Both parsers clear and refill the shared mListItems, tagging each bean "ET" or "EB",
 * so the grid shows one tab's entries at a time. Tapping a cell opens EquipmentType with the
 * bean's id, type tag and name.
 */
package com.caltarel.diving.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.EquipmentGridViewAdapter;
import com.caltarel.diving.bean.EquipmentTypeBean;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.EquipmentType;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentFragment extends Activity implements
		PullToRefreshBase.OnRefreshListener2<GridView>, View.OnClickListener {
	private final String TAG = EquipmentFragment.class.getSimpleName();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private EquipmentGridViewAdapter mAdapter;
	private List<EquipmentTypeBean> mListItems;
	private TextView mEquipmentType, mEquipmentBrand, mEquipmentSearch;
	private CustomPopupWindow mPopWin;
	/**
	 * Index 0 is the type tab and index 1 the brand tab. Their selected flags drive both how the
	 * tabs look and which reply the handler accepts.
	 */
	private TextView[] mTextViews;

	private BaseApplication mApplication;
	static final int MENU_SET_MODE = 0;

	/**
	 * Message 33 carries the type reply and 35 the brand reply. Both rewrite mListItems, each only
	 * while its own tab is selected, so a late reply for the other tab is dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_EQUIP_TYPE:
				if (mTextViews[0].isSelected()) {
					parseEquipType((String) msg.obj);
				}
				break;
			case MessageContants.MSG_EQUIP_BRAND:
				if (mTextViews[1].isSelected()) {
					parseEquipBrand((String) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_equipment);
		initView();
	}

	private void initView() {
		mTextViews = new TextView[2];
		mEquipmentType = (TextView) findViewById(R.id.equipment_type);
		mEquipmentType.setOnClickListener(this);
		mTextViews[0] = mEquipmentType;
		mEquipmentBrand = (TextView) findViewById(R.id.equipment_brand);
		mEquipmentBrand.setOnClickListener(this);
		mTextViews[1] = mEquipmentBrand;
		// Type is the starting tab, which matches getTypeData being called at the end of initView.
		mTextViews[0].setSelected(true);
		mTextViews[1].setSelected(false);
		registerForContextMenu(mTextViews[1]);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mListItems = new ArrayList<EquipmentTypeBean>();
		// The parsers change mListItems in place and then call notifyDataSetChanged on this
		// adapter, which was built from that list.
		mAdapter = new EquipmentGridViewAdapter(this, mListItems);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position, used directly as an index into mListItems.
				EquipmentTypeBean equipmentTypeBean = mListItems.get(arg2);
				Intent intent = new Intent();
				intent.putExtra("id", equipmentTypeBean.getId());
				// type is "ET" or "EB", the tag set by whichever parser built the list, so the
				// next screen receives which tab the entry came from.
				intent.putExtra("type", equipmentTypeBean.getType());
				intent.putExtra("name", equipmentTypeBean.getName());
				intent.setClass(EquipmentFragment.this, EquipmentType.class);
				startActivity(intent);
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(this);
		// With the mode set to DISABLED, no pull gesture starts a refresh, so the two refresh
		// callbacks below are not reached through the grid.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		mApplication = (BaseApplication) getApplication();
		getTypeData();
	}

	private void getTypeData() {
		NetProxyManager.getInstance().toGetEquipType(mHandler,
				mApplication.getmTokenId());
	}

	private void getBrandData() {
		NetProxyManager.getInstance().toGetEquipBrand(mHandler,
				mApplication.getmTokenId());
	}

	private void parseEquipType(String value) {
		// These two exact strings are shown as a network error; any other value is parsed as JSON.
		if ("Error 2".equals(value)
				|| "Error 1".equals(value)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(value);
				boolean success = json
						.getBoolean("success");
				if (success) {
					JSONArray jsonArray = json
							.getJSONArray("obj");
					// The list is cleared before the loop, so the grid shows only this reply's
					// types and none of the brands.
					mListItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// icon is optional and stays null when absent. id and name are read with
						// getString, which throws JSONException when the key is missing.
						String icon = null;
						if (jsonObject
								.has("icon")) {
							icon = jsonObject
									.getString("icon");
						}
						EquipmentTypeBean equipmentTypeBean = new EquipmentTypeBean(
								jsonObject
										.getString("id"),
								jsonObject
										.getString("name"),
								icon, "ET");
						mListItems.add(equipmentTypeBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
				} else {
					String msg = json
							.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception e) {
				// Any error is only logged, and no toast is shown.
				Log.e(TAG, e.getMessage());
			}
		}
	}

	private void parseEquipBrand(String value) {
		if ("Error 2".equals(value)
				|| "Error 1".equals(value)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(value);
				boolean success = json
						.getBoolean("success");
				if (success) {
					JSONArray jsonArray = json
							.getJSONArray("obj");
					mListItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String icon = null;
						if (jsonObject
								.has("icon")) {
							icon = jsonObject
									.getString("icon");
						}
						// Built the same way as in parseEquipType, except that each bean is tagged
						// "EB".
						EquipmentTypeBean equipmentTypeBean = new EquipmentTypeBean(
								jsonObject
										.getString("id"),
								jsonObject
										.getString("name"),
								icon, "EB");
						mListItems.add(equipmentTypeBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
				} else {
					String msg = json
							.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Nothing is reloaded; the refresh ends at once.
		mPullRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		mPullRefreshGridView.onRefreshComplete();
	}

	/**
	 * Each tab issues its own request, and both replies fill the same list. When the two overlap,
	 * only the reply for the tab marked selected fills the grid.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.equipment_type:
			// The request goes out before the flags flip, but its reply cannot be handled first:
			// mHandler runs on this same main thread, so the message waits until onClick returns.
			getTypeData();
			mTextViews[0].setSelected(true);
			mTextViews[1].setSelected(false);
			break;
		case R.id.equipment_brand:
			getBrandData();
			mTextViews[0].setSelected(false);
			mTextViews[1].setSelected(true);
			break;
		}
	}
}
