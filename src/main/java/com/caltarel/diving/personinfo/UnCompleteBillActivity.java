/*
 * Shows a paged list of orders requested with status code "OS02". Requests go out through
 * NetProxyManager, and each reply comes back to mHandler as a JSON string that is parsed into
 * billBeans and shown by billAdapter. onCreate loads the first page, and a pull-up asks for the
 * page that follows the rows already held. Replies that arrive while the activity is paused are
 * held in mPausedReply and sent to the handler again on resume. Tapping a row opens the detail
 * screen with request code 0, and returning from it clears the list and loads from the first page
 * again.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.BillAdapter;
import com.caltarel.diving.bean.BillBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnCompleteBillActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private final String TAG=UnCompleteBillActivity.class.getSimpleName();
	private boolean mIsPause;
	/**
	 * Holds only the latest reply received while paused; a second one overwrites the first.
	 */
	private Message mPausedReply;
	private PullToRefreshListView mPullRefreshListView;
	private ListView bill_lv;
	private BillAdapter billAdapter;
	private ImageView mBackBtn;
	private List<BillBean> billBeans;
	private WaitDialog mWaitDialog;
	private TextView bill_tv_name;
	/**
	 * The first page number; later pages are counted from it using the list size.
	 */
	private int mPage=1;
	/**
	 * Rows per page, so a full load of 10 rows makes the next page 1 + 10/10 = 2.
	 */
	private int mRow=10;
	/**
	 * The total row count reported by the server; pull-up compares the list size against it.
	 */
	private int mTotal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);
		mBackBtn=(ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(onClickLister);
		bill_tv_name=(TextView) findViewById(R.id.bill_tv_name);
		bill_tv_name.setText(R.string.uncomplete_order_form);
		
		mPullRefreshListView =(PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mPullRefreshListView.setOnRefreshListener(this);
        
		bill_lv=mPullRefreshListView.getRefreshableView();
		// Pulling stays off until a reply reports more than 9 rows, at which point parseBillList
		// switches the mode to BOTH.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		bill_lv.setDividerHeight(new DisplayUtil(this).dipToPx(1f));
		bill_lv.setSelector(android.R.color.transparent);
		bill_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position counts the pull-to-refresh header row
				BillBean billBean=billBeans.get(arg2-1);
				Intent intent=new Intent();
				intent.putExtra("id", billBean.getId());
				intent.setClass(UnCompleteBillActivity.this, UnBillDeatilActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		billBeans=new ArrayList<BillBean>();
		billAdapter=new BillAdapter(this,billBeans);
		bill_lv.setAdapter(billAdapter);
		if(mWaitDialog==null){
			mWaitDialog=new WaitDialog(this,R.string.loading_data);
		}
		mWaitDialog.show();
		NetProxyManager.getInstance().toGetOrderList(mHandler, BaseApplication.getInstance().getmTokenId(), "OS02", mPage, mRow);
	}

	private void parseBillList(String result) {
		// A result equal to either of these strings shows a network-error toast and nothing is
		// parsed.
		if("Error 2".equals(result)||"Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}else{
			try {
				JSONObject json=new JSONObject(result);
				boolean success=json.getBoolean("success");
				if(success){
					JSONObject obj=json.getJSONObject("obj");
					mTotal=obj.getInt("total");
					JSONArray jsonArray= obj.getJSONArray("rows");
					for(int i=0;i<jsonArray.length();i++){
						BillBean billBean=new BillBean();
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						if(jsonObject.has("id")){
							billBean.setId(jsonObject.getString("id"));
						}
						// orderNo is read without a has() check, so if it is missing getString
						// throws and the catch below ends parsing of this reply; rows added before
						// that point remain in billBeans.
						billBean.setBillId(jsonObject.getString("orderNo"));
						if(jsonObject.has("addtime")){
							billBean.setDate(jsonObject.getString("addtime"));
						}
						if(jsonObject.has("detail_list")){
							JSONArray listJson=jsonObject.getJSONArray("detail_list");
							// Only the first detail entry that has businessIcon sets the icon, and
							// the break skips the rest.
							for(int j=0;j<listJson.length();j++){
								JSONObject detailJson=listJson.getJSONObject(j);
								if(detailJson.has("businessIcon")){
									String businessIcon=detailJson.getString("businessIcon");
									billBean.setIcon("http://www.orders.example/"+businessIcon);
									break;
								}
							}
						}
						billBeans.add(billBean);
					}
					billAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					if(mTotal<=0){
						ToastUtil.showShort(this, R.string.not_data);
					}else{
						// With mRow at 10, a total of 9 keeps the list unpullable, while a total
						// of 10 or more enables both pull directions; nothing shown switches it
						// back.
						if(mTotal>9){
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}else{
					String msg=json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
				
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	

	private Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ORDER_LIST:
				// Replies arriving while paused are kept and handled again on resume.
				if(mIsPause){
					// A copy is needed because the looper recycles the original message once
					// handleMessage returns.
					mPausedReply=Message.obtain(msg);
					return;
				}
				if(mWaitDialog!=null&&mWaitDialog.isShowing()){
					mWaitDialog.dismiss();
				}
				parseBillList((String) msg.obj);
				// A failed reply also ends a pull-up; this does nothing when not refreshing.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	
	private View.OnClickListener onClickLister=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsPause=false;
		// The held reply is re-dispatched through the handler, so it takes the normal
		// dismiss-and-parse path now that mIsPause is false.
		if(mPausedReply!=null){
			mHandler.sendMessage(mPausedReply);
			mPausedReply=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPause=true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload; it only hides the refresh indicator after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When every reported row is already loaded, no request is sent and the indicator is
		// cleared after a delay.
		if(mTotal==billBeans.size()){
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
			return;
		}
		if(mWaitDialog==null){
			mWaitDialog=new WaitDialog(this,R.string.searching);
		}
		mWaitDialog.show();
		// The page is derived from the rows held: with 20 loaded, 1 + 20/10 asks for page 3.
		NetProxyManager.getInstance().toGetOrderList(mHandler, BaseApplication.getInstance().getmTokenId(), "OS02", mPage+billBeans.size()/mRow, mRow);
	}
	
	private Runnable mRefresCompleteRunnable=new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0){
			if(mWaitDialog==null){
				mWaitDialog=new WaitDialog(this,R.string.loading_data);
			}
			mWaitDialog.show();
			billBeans.clear();
			billAdapter.notifyDataSetChanged();
			// Because billBeans was just cleared, the page expression evaluates to mPage, so the
			// list reloads from the first page.
			NetProxyManager.getInstance().toGetOrderList(mHandler, BaseApplication.getInstance().getmTokenId(), "OS02", mPage+billBeans.size()/mRow, mRow);
		}
	}
}
