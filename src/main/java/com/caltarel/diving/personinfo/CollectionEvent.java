/*
 * Shows collected diving events in a pull-to-refresh list filled by toGetActivityCollectlist in
 * pages of 10. refreshActivityList sends the request only when a token is set. mainHandler passes
 * the reply to parseLListInfo, which builds DivingEventObj rows and notifies madapter. Pulling
 * stays disabled until a reply reports at least 10 events. After that, pull-up requests further
 * pages until mlist holds the server total. Unlike the other collection screens, a return from the
 * detail screen asks for page 1 sized to the number of rows already shown, so the list keeps its
 * length.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingEventAdapter;
import com.caltarel.diving.bean.DivingEventObj;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingActivityDetailsActivity;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists collected diving events. The first page loads in onCreate, later pages append to mlist,
 * and a return from a detail reloads the rows held.
 */
public class CollectionEvent extends Activity implements OnRefreshListener2<ListView>{
	private final String TAG = CollectionEvent.class.getSimpleName();

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingEventAdapter madapter;
	private ArrayList<DivingEventObj> mlist = new ArrayList<DivingEventObj>();

	/**
	 * Server total from the last successful reply; it stays zero until then and is compared with
	 * mlist.size() on pull-up.
	 */
	private int mTotal;
	/**
	 * Base page; refreshActivityList adds mlist.size() / mRows to it.
	 */
	private int mCurrPage = 1;
	private final int mRows = 10;
	
	private WaitDialog mWaitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_event_list);
		// initView must run before the request, because the reply handler uses
		// mPullRefreshListView and madapter.
		initView();
		refreshActivityList();
	}

	private void initView() {
		this.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionEvent.this.finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		madapter = new DivingEventAdapter(CollectionEvent.this, mlist);
		mListView.setDividerHeight(10);
		mListView.setSelector(android.R.color.transparent);
		// Pulling starts disabled until parseLListInfo sees a total of mRows or more.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean all events are held, so no request is sent and the indicator closes
		// after one second.
		if(mTotal==mlist.size()){
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}else{
			refreshActivityList();
		}
	}
	public void refreshActivityList(){
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// With no token the method returns before showing the dialog, so no request is made and
		// the list keeps its rows.
		if (tokenid == null || "".equals(tokenid)) {
			return;
		}
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// The page comes from the rows held, for example 10 rows gives 1 + 10/10 = page 2. The
		// literal 10 is the page size and matches mRows.
		NetProxyManager.getInstance().toGetActivityCollectlist(mainHandler, tokenid, (mCurrPage + mlist.size() / mRows), 10);
	}

	private void parseLListInfo(String result) {
		// These two reply strings are shown as a network error, and the list and mTotal stay
		// unchanged.
		if( "Error 2".equals(result)||"Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseLListInfo = "+result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				mTotal = obj.getInt("total");
				
				JSONArray rows = obj.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject  eobjjson = (JSONObject) rows.get(i);
					// These keys are required: getString and getBoolean throw for an absent key,
					// which ends the loop for that row and every later one.
					String id = eobjjson.getString("id");
					String addrId = eobjjson.getString("addUserId");
					String name = eobjjson.getString("name");
					// read but unused; a missing field still aborts parsing
					eobjjson.getString("addtime");
					String applyNum = eobjjson.getString("applyNum");
					eobjjson.getBoolean("collect");
					eobjjson.getString("collectNum");
					String commentNum = eobjjson.getString("commentNum");
					String praiseNum = eobjjson.getString("praiseNum");
					String description = eobjjson.getString("description");
					String start_addr = eobjjson.getString("startAddr");
					String end_addr = eobjjson.getString("endAddr");
					String start_date = eobjjson.getString("startDate");
					String end_date = eobjjson.getString("endDate");
					String status = eobjjson.getString("status");
					
					DivingEventObj eventobj = new DivingEventObj();
					eventobj.setAddr_id(addrId);
					eventobj.setId(id);
					eventobj.setName(name);
					eventobj.setApplyNum(applyNum);
					eventobj.setCommentNum(commentNum);
					eventobj.setPraiseNum(praiseNum);
					eventobj.setDescription(description);
					eventobj.setStart_addr(start_addr);
					eventobj.setEnd_addr(end_addr);
					eventobj.setStart_date(start_date);
					eventobj.setEnd_date(end_date);
					eventobj.setStatus(status);
					// icon is the only optional field; without it the event has no icon set.
					if(eobjjson.has("icon")){
						eventobj.setIcon(eobjjson.getString("icon"));
					}
					// Rows are appended after those already held.
					mlist.add(eventobj);
				}
				madapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (mTotal <= 0) {
					ToastUtil.showShort(this, R.string.not_data);
					return;
				}
				// mRows - 1 is 9, so a total of 10 or more turns on both pull directions, and
				// fewer keeps pulling disabled.
				if (mTotal > (mRows-1)) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception ex) {
			// Errors are only logged; rows appended before the failure stay in mlist but the
			// adapter is not notified of them.
			Log.e(TAG, ex.getMessage());
		}
	}

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the collected-activity reply is handled, and the dialog closes before parsing
			// so a failure still removes it.
			case MessageContants.MSG_COLLECT_ACTIVITY_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseLListInfo((String) msg.obj);
				// A failed reply also ends a pull-up; this does nothing when not refreshing.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int pos, long rowId) {
			// Subtracts one because the clicked position counts one row ahead of mlist.
			String id = mlist.get(pos-1).getId();
			Intent i = new Intent(CollectionEvent.this, DivingActivityDetailsActivity.class);
			i.putExtra("id", id);
			// Every return from the detail screen reaches onActivityResult, which reloads the
			// events held.
			startActivityForResult(i, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// The reload happens only with a token; otherwise the old rows stay on screen.
		if (tokenid != null && !"".equals(tokenid)) {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.loading_data);
			}
			mWaitDialog.show();
			// The count is saved before clearing, so a single request for page 1 returns as many
			// rows as were shown: with 23 held, it asks for 23 rows.
			int num = mlist.size();
			mlist.clear();	
			madapter.notifyDataSetChanged();
			// After this reply, the page formula applies again: 23 rows gives 1 + 23/10 = page 3
			// on the next pull-up.
			NetProxyManager.getInstance().toGetActivityCollectlist(mainHandler, tokenid, 1, num);
		}
	}
	
	
}
