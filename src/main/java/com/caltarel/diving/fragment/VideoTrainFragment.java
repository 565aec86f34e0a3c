/*
 * Lists training courses of the fixed type "VT01" in a paged grid inside a support Fragment.
 * onCreateView inflates the layout and calls initView, which builds the adapter over mVideoBeans
 * and sends the first request. Replies come back through mHandler, which parses the JSON, appends
 * the rows to the list, refreshes the adapter and toggles the no_data view. Pull-up paging turns
 * on once the reported total exceeds nine, and the loaded count decides both the next page number
 * and when paging stops.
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
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.VideoDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训课程
 */
public class VideoTrainFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private final String TAG = VideoTrainFragment.class.getSimpleName();
    //刷新GridView
    private PullToRefreshGridView mPullRefreshGridView;
    //GridView
    private GridView mGridView;
    //课程列表数据
    private List<VideoBean> mVideoBeans;
    //课程列表适配器
    private VideoAdapter mAdapter;
    //当前页
    private int mPage = 1;
    //每页条数
    private int mRow = 10;
    //总条数
    private int mTotal;
    private View view;
    //Handler
    private Handler mHandler = new Handler() {
        // The Handler has no Looper argument, so it runs on the main thread, where the parse step
        // may update views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //课程列表返回
                case MessageContants.MSG_COURSE_LIST:
                    // No wait dialog exists here, so a reply only parses and closes the indicator.
                    parseCourseData((String) msg.obj);
                    // A failed reply closes the pull-up indicator as well.
                    mPullRefreshGridView.onRefreshComplete();
                    break;
            }
        }
    };

    //刷新
    private Runnable mRefresCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            mPullRefreshGridView.onRefreshComplete();
        }
    };
    //Application
    private BaseApplication mApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept because parseCourseData looks up no_data in it later.
        view = inflater.inflate(R.layout.video_fragment, container, false);
        initView();
        return view;
    }

    private void initView() {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshGridView.setOnRefreshListener(this);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes mVideoBeans directly since the adapter is built on that
                // list; the course id and file id are passed as the "id" and "fid" extras.
                VideoBean studyBean = mVideoBeans.get(position);
                intent.putExtra("id", studyBean.getId());
                intent.putExtra("fid", studyBean.getFileId());
                intent.setClass(getActivity(), VideoDetail.class);
                startActivity(intent);
            }
        });
        mVideoBeans = new ArrayList<VideoBean>();
        mAdapter = new VideoAdapter(getActivity(), mVideoBeans);
        mGridView.setAdapter(mAdapter);
        // initView runs from onCreateView, so the host Activity is attached when its Application
        // is read for the token.
        mApplication = (BaseApplication) getActivity().getApplication();
        getCourseData();
    }

    /**
     * 获取课程列表
     */
    private void getCourseData() {
        // Page is 1 + loaded / 10 using integer division: 0 loaded gives page 1, 10 gives 2, 25
        // gives 3. The type code is always "VT01".
        NetProxyManager.getInstance().toGetCourseList(mHandler, mApplication.getmTokenId(), "VT01", mPage + mVideoBeans.size() / mRow, mRow);
    }

    /**
     * 解析课程列表
     */
    private void parseCourseData(String pResult) {
        // Either of these exact strings is treated as a network failure; every other reply is
        // parsed as JSON.
        if ("Error 2".equals(pResult) || "Error 1".equals(pResult)) {
            ToastUtil.showLong(getActivity(), R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(pResult);
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONObject obj = json.getJSONObject("obj");
                    // Each reply overwrites the total that onPullUpToRefresh compares against.
                    mTotal = obj.getInt("total");
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoBean studyBean = new VideoBean();
                        // Fields are set only when present in the row; rows are appended, so pages
                        // accumulate across requests.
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
                    // Zero or a negative total shows no_data. A positive total hides it, and above
                    // 9 pulling is enabled in both directions; nothing here disables it again.
                    if (mTotal <= 0) {
                        view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    } else {
                        if (mTotal > 9) {
                            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        view.findViewById(R.id.no_data).setVisibility(View.GONE);
                    }
                } else {
                    // When success is false, the server's msg is toasted.
                    String msg = json.getString("msg");
                    ToastUtil.showShort(getActivity(), msg);
                }
            } catch (Exception ex) {
                // Parse failures are logged only, and the loaded rows remain.
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down triggers no reload; the indicator simply closes after one second.
        mHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Paging stops only when the loaded count exactly equals the total. Otherwise the next
        // page is fetched, and its reply closes the pull.
        if (mTotal == mVideoBeans.size()) {
            ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
            mHandler.postDelayed(mRefresCompleteRunnable, 1000);
        } else {
            getCourseData();
        }
    }
}
