/*
 * Shows a paged list of dive log entries fetched from the server, and opens a detail screen for a
 * tapped entry. Loading starts in initView: refreshActivityList shows a wait dialog and asks
 * NetProxyManager for a page. The reply comes back as a MSG_LOG_LIST message on mainHandler, which
 * hands the JSON text to parselogInfo. Parsed rows are appended to mlist, the list the adapter
 * displays, and mTotal keeps the server's total so pull-up can tell when every entry is loaded.
 * Returning from the detail screen clears mlist and refetches as many entries as were shown, in
 * one page.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingTourismLogAdapter;
import com.caltarel.diving.bean.DiveLogBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingTourismLogActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final String TAG = DivingTourismLogActivity.class.getSimpleName();
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private DivingTourismLogAdapter madapter;
    private WaitDialog mWaitDialog;
    /**
     * Backing list shared with the adapter; every parsed page is appended here, and its size
     * decides which page is requested next.
     */
    private ArrayList<DiveLogBean> mlist = new ArrayList<DiveLogBean>();
    private int mCurrPage = 1;
    private final int mRows = 10;
    /**
     * Total entry count reported by the server; stays 0 until a reply carries "total".
     */
    private int mTotal;
    private String mAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diving_tourism_log);
        initView();
    }

    private void initView() {

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mPullRefreshListView.setOnRefreshListener(this);// 为列表设置刷新事件监听器,当刷新的时候会自动回调OnRefreshListener接口里的回调方法
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);// 设置刷新模式,先禁用刷新
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setSelector(android.R.color.transparent);
        madapter = new DivingTourismLogAdapter(this, mlist);
        mListView.setDividerHeight(new DisplayUtil(this).dipToPx(1));
        mListView.setAdapter(madapter);
        mListView.setOnItemClickListener(itemClickListener);

        refreshActivityList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshActivityList() {
        String token = BaseApplication.getInstance().getmTokenId();
        // Without a login token nothing is requested and no wait dialog appears.
        if (token != null && !"".equals(token)) {
            if (mWaitDialog == null) {
                mWaitDialog = new WaitDialog(this, R.string.loading_data);
            }
            mWaitDialog.show();
            // The page number comes from how many rows are already held: with mCurrPage 1 and 10
            // rows per page, an empty list asks for page 1, 10 loaded rows ask for page 2, and 20
            // ask for page 3.
            NetProxyManager.getInstance().toGetLogCollectlist(mainHandler, token, mCurrPage + mlist.size() / mRows, mRows, "LT01",
                        mAccountId);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down does not reload anything; it only ends the refresh animation after one second.
        mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When every server entry is already held (for example, total 23 and 23 rows loaded), no
        // request is sent and the animation is closed after a second. An empty list with mTotal
        // still 0 also takes this branch.
        if (mTotal == mlist.size()) {
            ToastUtil.showShort(this, R.string.no_more_data_loading);
            mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
        } else {
            refreshActivityList();
        }
    }

    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MessageContants.MSG_LOG_LIST:
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }
                parselogInfo((String) msg.obj);
                // A failed page also ends the pull-up.
                mPullRefreshListView.onRefreshComplete();
                break;
            }
        }
    };

    private void parselogInfo(String obj) {
        // These two strings are failure results from the network layer, not JSON. Any other text
        // is parsed as a reply shaped like success, msg and obj holding total and rows.
        if ("Error 2".equals(obj) || "Error 1".equals(obj)) {
            ToastUtil.showLong(this, R.string.network_error);
        } else {
            Log.i(TAG, "parselogInfo = " + obj);
            JSONObject json;
            try {
                json = new JSONObject(obj);
                boolean isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    JSONObject logFileList = json.getJSONObject("obj");
                    if (logFileList.has("total")) {
                        mTotal = logFileList.getInt("total");
                    }
                    JSONArray rows = logFileList.getJSONArray("rows");
                    for (int n = 0; n < rows.length(); n++) {
                        JSONObject o = (JSONObject) rows.get(n);
                        // accountId and id are required: if either is missing, getString throws
                        // and the catch below logs it, skipping the rest of the page.
                        String accountId = o.getString("accountId");
                        String id = o.getString("id");
                        // Optional fields default to an empty string. The summary is read from the
                        // key "sumary" as the reply spells it.
                        String diveDate = "";
                        if (o.has("diveDate")) {
                            diveDate = o.getString("diveDate");
                        }
                        String diveaddress = "";
                        if (o.has("diveAddress")) {
                            diveaddress = o.getString("diveAddress");
                        }
                        String diveType = "";
                        if (o.has("diveTypeZh")) {
                            diveType = o.getString("diveTypeZh");
                        }
                        String diveHeight = "";
                        if (o.has("diveHeight")) {
                            diveHeight = o.getString("diveHeight");
                        }
                        String inTime = "";
                        if (o.has("inTime")) {
                            inTime = o.getString("inTime");
                        }
                        String outTime = "";
                        if (o.has("outTime")) {
                            outTime = o.getString("outTime");
                        }
                        String summary = "";
                        if (o.has("sumary")) {
                            summary = o.getString("sumary");
                        }
                        // The read count is at least 1: a missing logRead, or a value of 0 or 1,
                        // gives 1, while 5 gives 5.
                        int mReadNum = 1;
                        if (o.has("logRead")) {
                            if (o.getInt("logRead") > 1) {
                                mReadNum = o.getInt("logRead");
                            }
                        }
                        String icon = null;
                        if (o.has("fileSrc")) {
                            String fileSrc = o.getString("fileSrc");
                            // Several files come joined by "||", and only the first is used as the
                            // icon, so "a.jpg||b.jpg" gives "a.jpg". A blank fileSrc leaves icon
                            // null.
                            if (fileSrc.contains("||")) {
                                String[] array = fileSrc.split("\\|\\|");
                                icon = array[0];
                            } else if (fileSrc != null && fileSrc.trim().length() > 0) {
                                icon = fileSrc;
                            }
                        }
                        DiveLogBean bean = new DiveLogBean();
                        bean.setAccountId(accountId);
                        bean.setId(id);
                        bean.setDiveDate(diveDate);
                        bean.setDiveaddress(diveaddress);
                        bean.setDiveType(diveType);
                        bean.setDiveHeight(diveHeight);
                        bean.setInTime(inTime);
                        bean.setOutTime(outTime);
                        bean.setFileSrc(icon);
                        bean.setSummary(summary);
                        bean.setReadNum(String.valueOf(mReadNum));
                        mlist.add(bean);
                    }
                    madapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    // Paging is switched on only once the server reports at least a full page: a
                    // total of 10 or more enables both pull directions, while a total of 9 leaves
                    // the list in DISABLED mode.
                    if (mTotal > 0) {
                        if (mTotal > mRows - 1) {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式,为上拉刷新和下拉刷新两种模式都有
                        }
                    }
                } else {
                    // On an unsuccessful reply, the server's own message is shown as a toast and
                    // mlist is left unchanged.
                    String msg = json.getString("msg");
                    ToastUtil.showShort(this, msg);
                }
            } catch (Exception e) {
                // Malformed replies end up here and are only logged; the user sees no message.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the screen pauses; the next call to refreshActivityList
        // shows it again.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    // The list view has a pull-to-refresh header, so item positions are offset by one
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // The tapped entry's fields go to the detail screen as extras under the keys it reads,
            // such as "city" for the address and "time" for the dive date.
            String id =mlist.get(pos - 1).getId();
            Intent intent = new Intent(DivingTourismLogActivity.this, DivingTourismDetailListLogActivity.class);
            intent.putExtra("accountId", mlist.get(pos - 1).getAccountId());
            intent.putExtra("icon", mlist.get(pos - 1).getFileSrc());
            intent.putExtra("sumary", mlist.get(pos - 1).getSummary());
            intent.putExtra("city", mlist.get(pos - 1).getDiveaddress());
            intent.putExtra("time", mlist.get(pos - 1).getDiveDate());
            intent.putExtra("id", id);
            intent.putExtra("readNum", mlist.get(pos - 1).getReadNum());
            // Request code 19 is the one onActivityResult matches to reload the list when the
            // detail screen closes.
            DivingTourismLogActivity.this.startActivityForResult(intent, 19);
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 0 restarts from an empty list, so the page formula asks
        // for page 1 again.
        if(resultCode == Activity.RESULT_OK && requestCode == 0) {
            mlist.clear();
            madapter.notifyDataSetChanged();
            refreshActivityList();
        }
        // Returning from the detail screen reloads whatever the result code is, so changes made
        // there show up in the list.
        if(requestCode == 19) {
            String token = BaseApplication.getInstance().getmTokenId();
            if (token != null && !"".equals(token)) {
                int size = mlist.size();
                mlist.clear();
                madapter.notifyDataSetChanged();
                // The reload fetches everything that was shown in a single page: with 30 rows
                // loaded, it asks for page 1 with 30 rows. Afterwards the page formula continues
                // at page 4. No wait dialog is shown for this request.
                NetProxyManager.getInstance().toGetLogCollectlist(mainHandler, token, 1, size, "LT01",
                            mAccountId);
            }
        }
        
    }

    /**
     * Shared by pull-down and by the no-more-data case to close the refresh animation after their
     * delay.
     */
    private Runnable mRefresCompleteRunnable = new Runnable() {

        @Override
        public void run() {
            mPullRefreshListView.onRefreshComplete();
        }
    };
}
