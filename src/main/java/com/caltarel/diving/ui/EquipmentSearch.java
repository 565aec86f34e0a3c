/*
 * Lets the user search equipment by name and shows the matches in a pull-to-refresh list, opening
 * EquipmentDetail when a row is tapped. A search-button tap clears the list and asks
 * NetProxyManager for the first page. The reply comes back to mHandler as a JSON string.
 * parseEquip appends its rows to mEquipmentList, which the adapter shares, and turns on pull-up
 * paging once the total passes nine. Later pull-ups request the next page for the same mSearchName
 * until the list size equals the reported total.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.EquipmentTypeAdapter;
import com.caltarel.diving.bean.EquipmentBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentSearch extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private final String TAG = EquipmentSearch.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * mPage is the first page number, mTotal is the count the server last reported, and mRow is
	 * the page size sent with every request.
	 */
	private int mPage = 1, mTotal, mRow = 10;

	private ImageView mBackBtn; // 返回按钮
	private ImageView mSearchBtn;

	/**
	 * The same list instance is handed to the adapter, so rows are only added or cleared in place
	 * and followed by notifyDataSetChanged.
	 */
	private List<EquipmentBean> mEquipmentList;
	private EquipmentTypeAdapter mAdapter;
	private WaitDialog mWaitDialog;
	private EditText mEquipmentSearchEt;
	private BaseApplication mApplication;
	/**
	 * Holds the text of the last search sent; it is reset to null when a reply leaves the list
	 * empty.
	 */
	private String mSearchName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_search);
		initView();
	}

	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mEquipmentSearchEt = (EditText) findViewById(R.id.equipment_search_et);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();

		// Paging stays off until a reply reports more than nine results.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setDividerHeight(10);
		mListView.setSelector(android.R.color.transparent);
		mEquipmentList = new ArrayList<EquipmentBean>();

		mAdapter = new EquipmentTypeAdapter(this, mEquipmentList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The refreshable list's item positions run one ahead of mEquipmentList, so one is
				// subtracted to get the bean's index.
				intent.putExtra("id", mEquipmentList.get(position - 1).getId());
				intent.setClass(EquipmentSearch.this, EquipmentDetail.class);
				startActivity(intent);
			}
		});

		mApplication = (BaseApplication) getApplication();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Editable text = mEquipmentSearchEt.getText();
			// Searches only for non-blank text that differs from the last search, so tapping again
			// with the same text sends no request unless that search left no rows.
			if(text != null && text.toString().trim().length() > 0 && !text.toString().equals(mSearchName)) {
				// Paging is switched off and the list emptied first, so the page computed below
				// starts again at mPage.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				mEquipmentList.clear();
				mAdapter.notifyDataSetChanged();
				mSearchName = text.toString();
				if(mWaitDialog == null) {
					mWaitDialog = new WaitDialog(this, R.string.searching);
				}
				mWaitDialog.show();
				// The page is mPage plus the pages already loaded; the list was just cleared, so 1
				// + 0 / 10 gives page 1.
				NetProxyManager.getInstance().toSearchEquipList(mHandler, mApplication.getmTokenId(), mSearchName, mPage+mEquipmentList.size()/mRow, mRow);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A Handler created with no arguments is bound to the looper of the creating thread, here the
	 * activity's main thread, so replies update views there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_EQUIP_SEARCH:// 搜索装备
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parseEquip((String) msg.obj);
				// Any reply ends a pull-up, and a search that left no rows may be sent again.
				mPullRefreshListView.onRefreshComplete();
				if (mEquipmentList.isEmpty()) {
					mSearchName = null;
				}
				break;
			default:
				break;
			}
		};
	};

	private void parseEquip(String result) {
		// These two literal results are treated as network failures rather than parsed as JSON.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					// The total counts all matches on the server, not just this page; pull-up
					// compares it with the list size.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					JSONObject jsonObject;
					EquipmentBean equipmentBean;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						equipmentBean = new EquipmentBean();
						// Each field is copied only if present, so a missing key leaves that bean
						// property unset instead of throwing.
						if (jsonObject.has("id")) {
							equipmentBean.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("equipName")) {
							equipmentBean.setName(jsonObject
									.getString("equipName"));
						}
						if (jsonObject.has("equipIcon")) {
							equipmentBean.setUri(jsonObject
									.getString("equipIcon"));
						}
						if (jsonObject.has("equipSumary")) {
							equipmentBean.setSumary(jsonObject
									.getString("equipSumary"));
						}
						if (jsonObject.has("price")) {
							equipmentBean.setPrice(jsonObject
									.getString("price"));
						}
						mEquipmentList.add(equipmentBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					if(mTotal <= 0) {
						ToastUtil.showShort(this, R.string.search_not_data);
					} else {
						// With mRow at 10, a total of 25 enables pull in both directions, while a
						// total of 7 leaves paging disabled.
						if(mTotal > 9) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads nothing; it only closes the refresh indicator after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once every reported result is loaded, the indicator is closed after a delay instead of
		// sending another request.
		if (mTotal == mEquipmentList.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.searching);
			}
			mWaitDialog.show();
			// For example, with 20 rows loaded, 1 + 20 / 10 requests page 3 of the current search.
			NetProxyManager.getInstance().toSearchEquipList(mHandler, mApplication.getmTokenId(), mSearchName, mPage+mEquipmentList.size()/mRow, mRow);
		}
	}

	/**
	 * Shared by both pull handlers to end the refresh state when they post it with a delay.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
}
