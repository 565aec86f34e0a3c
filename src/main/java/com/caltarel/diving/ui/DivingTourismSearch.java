/*
 * Lets the user search dive-tourism entries by name, page through the matches in a pull-to-refresh
 * list, and open DivingTourismDetail for a tapped row. The search button and a pull-up both call
 * toSearchTourismList with mHandler as the reply target. The handler closes the wait dialog and
 * hands the reply string to parseTourism, which appends rows to mDivingTourismBeans, the list the
 * adapter shows. The requested page is worked out from how many rows are already held, so clearing
 * the list before a new query makes it start at page 1. mSearchName and mTotal carry the current
 * query and its server-reported total between calls.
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
import com.caltarel.diving.adapter.DivingTourismTypeAdapter;
import com.caltarel.diving.bean.DivingTourismBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingTourismSearch extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>,
View.OnClickListener{

    private final String TAG = DivingTourismSearch.class.getSimpleName();
    private BaseApplication mApplication;
    private WaitDialog mWaitDialog;

    private EditText mDivingSearchEt;
    private ImageView mSearchBtn;
    private ImageView mBackBtn;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private DivingTourismTypeAdapter mAdapter;

    /**
     * Backing list shared with mAdapter. The search button clears it and parseTourism appends to
     * it, and each change is followed by notifyDataSetChanged.
     */
    private List<DivingTourismBean> mDivingTourismBeans;

    /**
     * Last query sent. It is compared with the box text to skip repeats, and the handler resets it
     * to null when a reply leaves no rows.
     */
    private String mSearchName;
    /**
     * Row count the server reports for the whole query, set by parseTourism. Pull-up compares it
     * with the rows held to decide whether another page exists.
     */
    private int mTotal;
    /**
     * mPage is the first page number and mRow the page size. The page requested is mPage + rows
     * held / mRow.
     */
    private int mPage = 1;
    private int mRow = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diving_search);
        initView();
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);

        mDivingSearchEt = (EditText) findViewById(R.id.diving_search_et);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDividerHeight(new DisplayUtil(this).dipToPx(1));
        mListView.setSelector(android.R.color.transparent);
        // Pulling stays off until a search result reports at least one full page of rows.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(this);
        mDivingTourismBeans = new ArrayList<DivingTourismBean>();
        mAdapter = new DivingTourismTypeAdapter(this, mDivingTourismBeans);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position is one ahead of the bean index, so position 1 opens the first
                // result. Its id travels as the "id" extra.
                intent.putExtra("id", mDivingTourismBeans.get(position - 1).getId());
                intent.setClass(DivingTourismSearch.this, DivingTourismDetail.class);
                startActivity(intent);
            }
        });

        mApplication = (BaseApplication) getApplication();
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.search_btn:

            Editable editable = mDivingSearchEt.getText();
            // A query runs only when the text is not blank and differs from the last query;
            // pressing search again with the same text does nothing unless that query left no
            // rows. The blank check trims, but the stored query keeps its spaces.
            if (editable != null && editable.toString().trim().length() > 0
                    && !editable.toString().equals(mSearchName)) {
                // Pulling is switched off and the list emptied first, so the new query starts from
                // page 1 and can't be paged until its reply turns pulling back on.
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mDivingTourismBeans.clear();
                mAdapter.notifyDataSetChanged();
                mSearchName = editable.toString();
                if (mWaitDialog == null) {
                    mWaitDialog = new WaitDialog(this, R.string.searching);
                }
                mWaitDialog.show();

                // With the list just cleared, the page is 1 + 0 / 10 = 1.
                NetProxyManager.getInstance().toSearchTourismList(mHandler, mApplication.getmTokenId(), 
                        mSearchName, mPage + mDivingTourismBeans.size() / mRow, mRow);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 解析潜游地信息列表
     * 
     * @param result 服务器返回的潜游地
     */
    private void parseTourism(String result) {
        // These two strings are treated as a network failure instead of being parsed as JSON.
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(DivingTourismSearch.this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONObject obj = json.getJSONObject("obj");
                    // total counts all matches of the query, not just the rows in this reply.
                    mTotal = obj.getInt("total");
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    JSONObject jsonObject = null;
                    // Rows are appended after earlier pages. A field missing from a row stays
                    // unset on its bean.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        DivingTourismBean divingTourismBean = new DivingTourismBean();
                        if (jsonObject.has("id")) {
                            divingTourismBean.setId(jsonObject.getString("id"));
                        }
                        if (jsonObject.has("name")) {
                            divingTourismBean.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("icon")) {
                            divingTourismBean.setUri(jsonObject.getString("icon"));
                        }
                        if (jsonObject.has("sumary")) {
                            divingTourismBean.setSumary(jsonObject.getString("sumary"));
                        }
                        if (jsonObject.has("price")) {
                            divingTourismBean.setPrice(jsonObject.getString("price"));
                        }
                        mDivingTourismBeans.add(divingTourismBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Ends a pull-up spinner. The handler calls it again after this method
                    // returns, which covers the failure paths too.
                    mPullRefreshListView.onRefreshComplete();

                    // A zero total returns before pulling could be enabled and leaves the list
                    // empty, so the handler then clears mSearchName.
                    if (mTotal <= 0) {
                        ToastUtil.showShort(DivingTourismSearch.this, R.string.search_not_data);
                        return;
                    }

                    // 初始化第一页数据后，判断是否还有更多
                    if (mTotal > 9) {
                        // BOTH also enables pull-down, which reloads nothing and only ends its
                        // spinner after a second.
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(DivingTourismSearch.this, msg);
                }
            } catch (Exception ex) {
                // A malformed reply, a missing key or a wrong value type ends up here and is only
                // logged.
                Log.e(TAG, ex.getMessage());
            }
        }
	}

	/**
     * 下拉刷新监听事件
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
         // Pull-down does not query again. It only clears the refreshing state after 1000 ms
         // through mRefresCompleteRunnable.
         mHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }

    /**
     * 上拉加载更多监听事件
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Equality means every row the server reported is already held, so nothing is sent.
        // Otherwise, with 10 rows held, the next page is 1 + 10 / 10 = 2.
        if (mTotal == mDivingTourismBeans.size()) {
            ToastUtil.showShort(DivingTourismSearch.this, R.string.no_more_data_loading);
            mHandler.postDelayed(mRefresCompleteRunnable, 1000);
        }else {
            if (mWaitDialog == null) {
                mWaitDialog = new WaitDialog(this, R.string.searching);
            }
            mWaitDialog.show();
            NetProxyManager.getInstance().toSearchTourismList(mHandler, mApplication.getmTokenId(), 
                    mSearchName, mPage + mDivingTourismBeans.size() / mRow, mRow);
        }
    }

    /**
     * handler消息更新UI线程
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MessageContants.MSG_TOURISM_SEARCH:
                // The dialog is null only if neither search path has created it yet.
                if (null != mWaitDialog) {
                    mWaitDialog.dismiss();
                }
                parseTourism((String) msg.obj);
                // Any reply ends a pull-up, and a query that left no rows may be sent again.
                mPullRefreshListView.onRefreshComplete();
                if (mDivingTourismBeans.isEmpty()) {
                    mSearchName = null;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 延迟结束刷新状态 runnable
     */
    private Runnable mRefresCompleteRunnable = new Runnable() {

        @Override
        public void run() {
            // Shared by both pull directions to end the refreshing state once the delay has
            // passed.
            mPullRefreshListView.onRefreshComplete();
        }
    };

}
