/*
 * Shows the user's collected diving addresses in a pull-to-refresh list, loaded page by page.
 * getDivingAddressData shows a wait dialog and requests the next page. The reply reaches mHandler,
 * which closes the dialog and refresh indicator and passes it to parseAddress; that method appends
 * rows and records the server's total. Pulling up loads another page until the list size equals
 * that total, while pulling down only stops the indicator after a second. Returning from an
 * address detail screen clears the list and reloads from the first page.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingAddressTypeAdapter;
import com.caltarel.diving.bean.DivingAddressBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingAddressDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDivingAddress extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private final String TAG = CollectionDivingAddress.class.getSimpleName();

	private ImageView mBackBtn;

	private TextView mDivingAddressType;

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private DivingAddressTypeAdapter mAdapter;

	private WaitDialog mWaitDialog;

	private BaseApplication mApplication;

	private List<DivingAddressBean> mDivingAddressBeans;

	/**
	 * mPage is the first page number and mRow the page size; together with the list size they
	 * decide which page getDivingAddressData asks for.
	 */
	private int mPage = 1;

	private int mRow = 10;

	/**
	 * Total reported by the last parsed reply; 0 until one is parsed.
	 */
	private int mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_type_list);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);

		mDivingAddressType = (TextView) findViewById(R.id.diving_type);
		mDivingAddressType.setText(R.string.diving_address);

		mApplication = (BaseApplication) getApplication();

		mDivingAddressBeans = new ArrayList<DivingAddressBean>();
		mAdapter = new DivingAddressTypeAdapter(CollectionDivingAddress.this,
				mDivingAddressBeans);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position is taken as one past the list index, so position 1 opens
				// the first bean; its id goes to the detail screen.
				intent.putExtra("id", mDivingAddressBeans.get(position - 1)
						.getId());
				intent.setClass(CollectionDivingAddress.this,
						DivingAddressDetail.class);
				CollectionDivingAddress.this
						.startActivityForResult(intent, 0);
			}
		});

		getDivingAddressData();
	}

	private void getDivingAddressData() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(CollectionDivingAddress.this,
					R.string.loading_data);
		}
		mWaitDialog.show();
		// The page is derived from what is already loaded: with mPage 1 and mRow 10, 0 rows ask
		// for page 1, 10 rows for page 2, and 15 rows also for page 2 because of integer division.
		NetProxyManager.getInstance().toGetAddressCollectlist(mHandler,
				mApplication.getmTokenId(),
				mPage + mDivingAddressBeans.size() / mRow, mRow);
	}

	private void parseAddress(String result) {
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			JSONObject obj = json.getJSONObject("obj");
			// total and rows are required; without them the exception is only logged and no rows
			// are added. Rows are appended, never replaced, so earlier pages stay.
			mTotal = obj.getInt("total");
			JSONArray jsonArray = obj.getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DivingAddressBean divingAddressBean = new DivingAddressBean();
				if (jsonObject.has("id")) {
					String id = jsonObject.getString("id");
					divingAddressBean.setId(id);
				}
				if (jsonObject.has("name")) {
					String name = jsonObject.getString("name");
					divingAddressBean.setName(name);
				}
				if (jsonObject.has("icon")) {
					String icon = jsonObject.getString("icon");
					divingAddressBean.setUri(icon);
				}
				if (jsonObject.has("sumary")) {
					String sumary = jsonObject.getString("sumary");
					divingAddressBean.setSumary(sumary);
				}
				mDivingAddressBeans.add(divingAddressBean);
			}
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();

			// A total of zero or less shows a no-data toast; a total above 9 puts the list in both
			// pull directions.
			if (mTotal <= 0) {
				ToastUtil.showShort(this, R.string.not_data);
			} else if (mTotal > 9) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_COLLECT_ADDRESS_LIST:
				// The dialog and the refresh indicator are closed before parsing, so both also close
				// on failure replies.
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				mPullRefreshListView.onRefreshComplete();
				parseAddress((String) msg.obj);
				break;
			}
		};
	};

	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload; it only ends the refresh animation one second later.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When every reported row is loaded, a toast says there is no more and the indicator is
		// stopped after a second; otherwise the next page is requested.
		if (mTotal == mDivingAddressBeans.size()) {
			ToastUtil.showShort(CollectionDivingAddress.this,
					R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getDivingAddressData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the detail screen, whatever the result code, drops all loaded rows, so
		// the size-based page rule restarts the reload at page 1.
		mDivingAddressBeans.clear();
		mAdapter.notifyDataSetChanged();
		getDivingAddressData();
	}

}
