/*
 * Lets the user search diving addresses by name and page through the results in a pull-to-refresh
 * list. The search button clears the list, stores the query in mSearchName and asks
 * NetProxyManager for the first page. Replies come back on mHandler as MSG_ADDRESS_SEARCH, and
 * parseAddress appends their rows to mDivingAddressBeans, the same list the adapter shows. Pull-up
 * requests further pages with the stored query until the list size equals the server's total.
 * Tapping a row opens DivingAddressDetail with that row's id.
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
import com.caltarel.diving.adapter.DivingAddressTypeAdapter;
import com.caltarel.diving.bean.DivingAddressBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 地址搜索列表
public class DivingAddressSearch extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{
	private final String TAG = DivingAddressSearch.class.getSimpleName();
	private BaseApplication mApplication;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingAddressTypeAdapter mAdapter;
	private ImageView mBackBtn;
	private ImageView mSearchBtn;
	private EditText mDivingSearchEt;
	private WaitDialog mWaitDialog;
	/**
	 * Row count the server reports for the whole query; pull-up stops requesting once the list
	 * holds exactly this many rows.
	 */
	private int mTotal;
	/**
	 * Base page number: the page to request is mPage + loaded rows / mRow, so 0 rows asks for page
	 * 1 and 20 rows asks for page 3.
	 */
	private int mPage = 1;
	private int mRow = 10;
	private List<DivingAddressBean> mDivingAddressBeans;
	/**
	 * Last query sent; pull-up reuses it, and the handler sets it back to null when a search
	 * leaves the list empty.
	 */
	private String mSearchName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_search);
		initView();
	}
	
	private void initView(){
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mDivingSearchEt = (EditText) findViewById(R.id.diving_search_et);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);
		// Pulling stays off until parseAddress sees a total above 9.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView.setSelector(android.R.color.transparent);
		
		mApplication = (BaseApplication) this.getApplication();
		mDivingAddressBeans = new ArrayList<DivingAddressBean>();
		mAdapter = new DivingAddressTypeAdapter(this, mDivingAddressBeans);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent();
				// The clicked position is shifted down by one because the pull-to-refresh list
				// puts a header row at position 0, so position 1 opens the bean at index 0.
				intent.putExtra("id", mDivingAddressBeans.get(arg2 - 1)
						.getId());
				intent.setClass(DivingAddressSearch.this,
						DivingAddressDetail.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Editable text = mDivingSearchEt.getText();
			// Searches only for non-blank text that differs from the last query. Tapping again
			// with the same text does nothing unless that search left no rows. The comparison uses
			// the untrimmed text.
			if(text != null && text.toString().trim().length() > 0 && !text.toString().equals(mSearchName)){
				// A new query starts with pulling off again; parseAddress turns it back on only if
				// the new total is above 9.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				// Emptying the list first makes the page formula below give page 1 for the new
				// query.
				mDivingAddressBeans.clear();
				mAdapter.notifyDataSetChanged();
				mSearchName = text.toString();
				// The dialog is built once and reused by later searches and by pull-up loads.
				if(mWaitDialog == null){
					mWaitDialog = new WaitDialog(this, R.string.searching);
				}
				mWaitDialog.show();
				// With the list just cleared this is page 1 + 0 / 10 = 1, asking for 10 rows.
				NetProxyManager.getInstance().toSearchAddressList(mHandler, mApplication.getmTokenId(), mSearchName, mPage + mDivingAddressBeans.size() / mRow, mRow);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built without a looper argument, so it handles replies on the thread that created the
	 * activity, where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ADDRESS_SEARCH:
				if (mWaitDialog != null)
					mWaitDialog.dismiss();
				// The reply body arrives as a String in msg.obj.
				parseAddress((String) msg.obj);
				// Any reply ends a pull-up, and a search that left no rows may be sent again.
				mPullRefreshListView.onRefreshComplete();
				if (mDivingAddressBeans.isEmpty())
					mSearchName = null;
				break;
			}
		};
	};
	
	
	private void parseAddress(String result) {
		// The literal replies "Error 1" and "Error 2" are reported as a network error; any other
		// text is parsed as JSON.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// A missing "success", "obj", "total" or "rows" key throws and ends up in the
				// catch below.
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					mTotal = obj.getInt("total");
					// Rows are appended, not replaced, so each page adds to the rows already
					// shown.
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DivingAddressBean divingAddressBean = new DivingAddressBean();
						// Each field is set only if the row has it; absent keys leave the bean's
						// field unset.
						if (jsonObject.has("id"))
							divingAddressBean.setId(jsonObject.getString("id"));
						if (jsonObject.has("name"))
							divingAddressBean.setName(jsonObject.getString("name"));
						if (jsonObject.has("icon"))
							divingAddressBean.setUri(jsonObject.getString("icon"));
						if (jsonObject.has("sumary"))
							divingAddressBean.setSumary(jsonObject.getString("sumary"));
						mDivingAddressBeans.add(divingAddressBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					if (mTotal <= 0) {
						ToastUtil.showShort(this, R.string.search_not_data);
					} else {
						// A total above 9 (10 or more, at least one full page of mRow) turns on
						// pulling in both directions; a total of 7 leaves it disabled.
						if (mTotal > 9) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					// On success false, the server's own "msg" text is shown.
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception ex) {
				// Any JSON error is only logged; rows added before it stay in the list.
				Log.e(TAG, ex.getMessage());
			}
		}
	}
	
	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-down fetches nothing; it only closes the indicator one second later.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, total 23 with 23 rows loaded shows the no-more-data toast instead of
		// sending a request.
		if (mTotal == mDivingAddressBeans.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.searching);
			}
			mWaitDialog.show();
			// Same page formula as the search button: 10 rows loaded asks for page 2 with the
			// stored query.
			NetProxyManager.getInstance().toSearchAddressList(mHandler, mApplication.getmTokenId(), mSearchName, mPage + mDivingAddressBeans.size() / mRow, mRow);
		}
	}

}
