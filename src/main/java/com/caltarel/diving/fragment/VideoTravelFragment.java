/*
 * Shows a grid of courses of type VT03 that are fetched from the server page by page. initView
 * builds the grid and an adapter over mVideoBeans, then sends the first request. The reply arrives
 * on mHandler as MSG_COURSE_LIST, and parseCourseData appends the parsed rows to that same list
 * and refreshes the adapter. Pulling stays off until a reply reports more than nine items; after
 * that, pull-up loads the next page while rows remain. Tapping a cell opens VideoDetail with that
 * row's id and file id.
 */
package com.caltarel.diving.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.VideoAdapter;
import com.caltarel.diving.bean.VideoBean;
import com.caltarel.diving.net.Errors;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.VideoDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频旅游
 *
 */
public class VideoTravelFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private final String TAG = VideoTravelFragment.class.getSimpleName();
    private View view;
    private GridView mGridView;
    private BaseApplication mApplication;
    /**
     * First page number; the page sent is this plus the number of full pages already loaded.
     */
    private int mPage = 1;
    /**
     * Page size sent with each request, and the divisor used to count how many pages are loaded.
     */
    private int mRow = 10;
    /**
     * Rows behind the grid; this class only appends to the list, so positions of cells already
     * shown stay valid.
     */
    private List<VideoBean> mVideoBeans;
    private PullToRefreshGridView mPullRefreshGridView;
    private VideoAdapter mAdapter;
    /**
     * Total item count from the latest successful reply; it stays 0 until one arrives.
     */
    private int mTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_fragment, container, false);
        initView();
        return view;
    }

    private void initView() {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        // Both pulls start off so that no load-more can fire before the first reply sets mTotal.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshGridView.setOnRefreshListener(VideoTravelFragment.this);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is used directly as an index into mVideoBeans, so the adapter must show
                // rows in this list's order.
                VideoBean studyBean = mVideoBeans.get(position);
                intent.putExtra("id", studyBean.getId());
                intent.putExtra("fid", studyBean.getFileId());
                intent.setClass(getActivity(), VideoDetail.class);
                startActivity(intent);
            }
        });
        // The list must exist before the adapter is built and before the first request, because
        // parseCourseData adds to this same object and then notifies the adapter.
        mVideoBeans = new ArrayList<VideoBean>();
        mAdapter = new VideoAdapter(getActivity(), mVideoBeans);
        mGridView.setAdapter(mAdapter);
        // getCourseData reads the token from the application, so this line must run before the
        // request below.
        mApplication = (BaseApplication) getActivity().getApplication();
        getCourseData();
    }


    /**
     * 获取课程列表(下一页)
     */
    private void getCourseData() {
        // The page number comes from the count of loaded rows by integer division: 0 rows gives 1
        // + 0 = 1, 10 rows gives 2, 20 rows gives 3.
        NetProxyManager.getInstance().toGetCourseList(mHandler, mApplication.getmTokenId(), "VT03", mPage + (mVideoBeans.size() / mRow), mRow);
    }

    /**
     * 解析服务器返回的数据
     *
     * @param result
     */
    private void parseCourseData(String result) {
        // Failure replies are checked before JSON parsing. After this early return the handler
        // still closes the refresh indicator.
        if (Errors.ERROR_NET.equals(result) || Errors.ERROR_SERVER.equals(result)) {
            ToastUtil.showLong(getActivity(), R.string.network_error);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // getBoolean, getJSONObject, getInt and getJSONArray throw when a key is missing or
            // has the wrong type, which goes to the catch below without notifying the adapter.
            boolean success = json.getBoolean("success");
            if (success) {
                JSONObject obj = json.getJSONObject("obj");
                // Overwritten on each successful reply; onPullUpToRefresh compares it with the
                // list size.
                mTotal = obj.getInt("total");
                JSONArray jsonArray = obj.getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    VideoBean studyBean = new VideoBean();
                    // Every field is optional; if a row lacks a key, that setter is simply not
                    // called.
                    if (jsonObject.has("id")) {
                        studyBean.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("title")) {
                        studyBean.setTitle(jsonObject.getString("title"));
                    }
                    if (jsonObject.has("icon")) {
                        studyBean.setIcon(jsonObject.getString("icon"));
                    }
                    if (jsonObject.has("courseType")) {
                        studyBean.setCourseType(jsonObject.getString("courseType"));
                    }
                    if (jsonObject.has("price")) {
                        studyBean.setPrice(jsonObject.getString("price"));
                    }
                    if (jsonObject.has("content")) {
                        studyBean.setContent(jsonObject.getString("content"));
                    }
                    if (jsonObject.has("fileId")) {
                        studyBean.setFileId(jsonObject.getString("fileId"));
                    }
                    mVideoBeans.add(studyBean);
                }
                mAdapter.notifyDataSetChanged();
                mPullRefreshGridView.onRefreshComplete();
                if (mTotal > 0) {
                    // Both pulls turn on only when the total is more than nine, so 10 or more
                    // enables them. A total of 7 leaves them off, since all 7 fit in the first
                    // page of 10.
                    if (mTotal > 9) {
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // The empty-state view is shown only when the server reports a total of 0.
                    view.findViewById(R.id.no_data).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                }
            } else {
                // Unsuccessful replies show the server's msg text and leave the grid unchanged.
                String msg = json.getString("msg");
                ToastUtil.showShort(getActivity(), msg);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * A Handler built without a Looper argument binds to the thread that creates the fragment, so
     * replies are parsed and views changed on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageContants.MSG_COURSE_LIST:
                    String result = (String) msg.obj;
                    parseCourseData(result);
                    // A failed reply closes the pull-up indicator as well.
                    mPullRefreshGridView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by both pull callbacks to close the indicator in cases where no request will close
     * it.
     */
    private Runnable mRefresCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            mPullRefreshGridView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down does not reload anything; it only hides the indicator after 1000 ms.
        mHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Loads more only while the row count differs from the total. For example, a total of 25
        // with 20 rows held requests page 1 + 20/10 = 3.
        if (mTotal != mVideoBeans.size()) {
            getCourseData();
        } else {
            ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
            // No request is sent here, so the delayed runnable closes the indicator.
            mHandler.postDelayed(mRefresCompleteRunnable, 1000);
        }
    }
}
