/*
 * An Activity that shows a paged list of diving events fetched from the server and opens a detail
 * screen when a row is tapped. initView binds the pull-to-refresh list to an adapter over mlist
 * and starts the first fetch. refreshActivityList sends the request through NetProxyManager; the
 * reply arrives on mainHandler as MSG_ACTIVITY_LIST, and parseLListInfo appends it to mlist.
 * Pull-up loading stays off until a reply reports at least mRows events, and it stops fetching
 * once mlist holds mTotal items. Returning from the detail screen clears mlist and refetches the
 * same number of rows in one request.
 */
package com.caltarel.diving.fragment;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingEventAdapter;
import com.caltarel.diving.bean.DivingEventObj;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingActivityDetailsActivity;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潜水活动列表页面
 *
 */
public class EventFragment extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private final String TAG = EventFragment.class.getSimpleName();
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private DivingEventAdapter madapter;
    /**
     * Shared with the adapter. Only parseLListInfo adds to it, and only onActivityResult clears
     * it, so the adapter must be notified after each change.
     */
    private ArrayList<DivingEventObj> mlist = new ArrayList<DivingEventObj>();
    /**
     * Never changed. The page sent is derived from this plus the number of rows already loaded.
     */
    private int mCurrPage = 1;
    private final int mRows = 10;
    /**
     * Total reported by the last successful reply. It stays 0 until a reply arrives.
     */
    private int mTotal;
    /**
     * Created on first use and reused for every later request.
     */
    private WaitDialog mWaitDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_event);
        
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mPullRefreshListView.setOnRefreshListener(this);
        mListView =  mPullRefreshListView.getRefreshableView();
        mListView.setSelector(android.R.color.transparent);
        // Both pull directions start off. parseLListInfo turns them on once the total reaches a
        // full page.
        mPullRefreshListView.setMode(Mode.DISABLED);
        madapter =new DivingEventAdapter(EventFragment.this,mlist);
        mListView.setDividerHeight(new DisplayUtil(this).dipToPx(1));
        mListView.setAdapter(madapter);
        mListView.setOnItemClickListener(itemClickListener);
        // This first fetch happens only when a login token is present; otherwise the list stays
        // empty.
        refreshActivityList();
        
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventFragment.this.finish();
				
			}
		});
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Created while the activity is being constructed, so replies are handled on the main thread,
	 * where views can be changed.
	 */
	private Handler mainHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    			case MessageContants.MSG_ACTIVITY_LIST:
    				if(mWaitDialog!=null&&mWaitDialog.isShowing()){
    	            	mWaitDialog.dismiss();
    	            }
    				// The reply is expected to be a String, either a JSON body or one of the error
    				// markers checked by parseLListInfo.
    				parseLListInfo((String) msg.obj);
    				// A failed reply closes the pull-up indicator as well.
    				mPullRefreshListView.onRefreshComplete();
    				break;
    		}
    	}
    };
    
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads nothing. It only closes the indicator after 1000 ms.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }
	
    @Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    	// Everything is loaded when the row count equals the total, e.g. 23 rows of 23; a toast
    	// replaces the request.
    	if(mTotal==mlist.size()){
    		 ToastUtil.showShort(this,
                     R.string.no_more_data_loading);
             mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
    	}else{
    		refreshActivityList();
    	}
    }
    
    /**
     * Posted with a delay so the indicator stays visible briefly before it closes.
     */
    private Runnable mRefresCompleteRunnable = new Runnable() {
        @Override
        public void run() {
        	mPullRefreshListView.onRefreshComplete();
        }
    };
    
    /**
     * 获取活动列表
     */
    public void refreshActivityList() {
    	// Without a non-empty token nothing is sent, the dialog is not shown and a pull-up
    	// indicator is left open.
    	String tokenid = BaseApplication.getInstance().getmTokenId();
		if(tokenid!=null && !"".equals(tokenid)) {
			if(mWaitDialog==null) {
				mWaitDialog = new WaitDialog(this, R.string.loading_data);
			}
			mWaitDialog.show();
    	// Page is 1 + loaded/10 with integer division: 0 rows asks for page 1, 10 for page 2, 20
    	// for page 3.
    	NetProxyManager.getInstance().toGetActivityList(mainHandler, tokenid, mCurrPage +
    			 mlist.size() / mRows, mRows);
		}
	}
     
    private void parseLListInfo(String result){
    	// The strings "Error 1" and "Error 2" are treated as network failure; any other reply is
    	// parsed as JSON.
    	if(!"Error 2".equals(result)&&!"Error 1".equals(result)){
			Log.i(TAG, "parseLListInfo = "+result);
			try{
				// Expects success, obj.total and obj.rows. Every key read below is required except
				// icon, so one missing key throws and ends the loop.
				JSONObject json = new JSONObject(result);
				boolean resp = json.getBoolean("success");
				if(resp){
					JSONObject objson = json.getJSONObject("obj");
					mTotal = objson.getInt("total");
					JSONArray listjson = objson.getJSONArray("rows");
					for(int i = 0;i<listjson.length();i++){
						JSONObject eobjjson = (JSONObject)listjson.get(i);
						String id = eobjjson.getString("id");
						String addr_id = eobjjson.getString("addUserId");
						String name = eobjjson.getString("name");
						String addtime = eobjjson.getString("addtime");
						String applyNum = eobjjson.getString("applyNum");
						boolean isCollect = eobjjson.getBoolean("collect");
						String collectNum = eobjjson.getString("collectNum");
						String commentNum = eobjjson.getString("commentNum");
						String praiseNum = eobjjson.getString("praiseNum");
						String description = eobjjson.getString("description");
						String startAddr = eobjjson.getString("startAddr");
						String endAddr = eobjjson.getString("endAddr");
						String startDate = eobjjson.getString("startDate");
						String endDate = eobjjson.getString("endDate");
						String status = eobjjson.getString("status");
						DivingEventObj eventobj = new DivingEventObj();
						eventobj.setAddr_id(addr_id);
						eventobj.setId(id);
						eventobj.setName(name);
						eventobj.setApplyNum(applyNum);
						eventobj.setCommentNum(commentNum);
						eventobj.setPraiseNum(praiseNum);
						eventobj.setDescription(description);
						eventobj.setStart_addr(startAddr);
						eventobj.setEnd_addr(endAddr);
						eventobj.setStart_date(startDate);
						eventobj.setEnd_date(endDate);
						eventobj.setStatus(status);
						if(eobjjson.has("icon")){
							eventobj.setIcon(eobjjson.getString("icon"));
						}
						// Rows are appended in reply order. If an exception stops the loop, the
						// rows added before it stay in the list.
						mlist.add(eventobj);
					}
					madapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					// A total of 10 or more turns on both pull directions; e.g. a total of 9
					// leaves them off, and a total of 0 shows the no-data toast.
					if(mTotal>0){
						if(mTotal>mRows-1){
							mPullRefreshListView.setMode(Mode.BOTH);
							}
					}else {
						ToastUtil.showShort(this, R.string.not_data);
					}
				}else{
					// When success is false, the server's msg text is shown as given.
					String msg = json.getString("msg");
		    		ToastUtil.showShort(this, msg);
				}
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}			
			
		}else{
			ToastUtil.showLong(this, R.string.network_error);
		}
    }
    
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        	// The list puts one extra row ahead of the data, so position 1 maps to mlist index 0.
        	String activityId = mlist.get(position-1).getId();
        	Intent intent = new Intent(EventFragment.this,DivingActivityDetailsActivity.class);
        	intent.putExtra("id", activityId);
        	startActivityForResult(intent,0);
        }
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code or result, so every return from the detail screen reloads the
		// list.
		String tokenid = BaseApplication.getInstance().getmTokenId();
     	if(tokenid!=null && !"".equals(tokenid)) {
     	if(mWaitDialog==null) {
				mWaitDialog = new WaitDialog(this, R.string.loading_data);
             }
             mWaitDialog.show();
             // The old count is requested as one page of that size, so a single reply restores
             // every row shown before; e.g. 30 rows become page 1 of 30. A later pull-up then asks
             // for page 1+30/10 = 4.
             int num= mlist.size();
             mlist.clear();
             madapter.notifyDataSetChanged();
         	 NetProxyManager.getInstance().toGetActivityList(mainHandler, tokenid, 1,num);
     	}
		
	}
}
