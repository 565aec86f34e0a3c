/*
 * Shows a paged grid of video courses inside an Activity, optionally filtered by a course type
 * picked from a popup list. Requests go through NetProxyManager, which answers by posting messages
 * to mHandler. The handler parses each JSON reply and appends the rows to mVideoBeans, the same
 * list the grid's VideoAdapter reads. The next page number is derived from how many rows are
 * already loaded, so a type change must clear that list before fetching again. Pull-up paging is
 * switched on only after a reply reports more than nine courses in total.
 */
package com.caltarel.diving.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.VideoAdapter;
import com.caltarel.diving.bean.VideoBean;
import com.caltarel.diving.bean.VideoVTBean;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.VideoDetail;
import com.caltarel.diving.ui.VideoSearch;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频课程
 */
public class VideoFragmentCopy extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>,
        View.OnClickListener {
    private final String TAG = VideoFragmentCopy.class.getSimpleName();
    private TextView mVideoType;
    private TextView mVideoSearch;
    //popupwindow
    private CustomPopupWindow mPopWin;
    //刷新GridView
    private PullToRefreshGridView mPullRefreshGridView;
    //GridView
    private GridView mGridView;
    //课程列表数据
    private List<VideoBean> mVideoBeans;
    //课程类型数据
    private List<VideoVTBean> mVideoCTBeans;
    //课程列表适配器
    private VideoAdapter mAdapter;
    //当前页
    private int mPage = 1;
    //每页条数
    private int mRow = 10;
    //总条数
    private int mTotal;
    //课程类型ID
    private String mCourseType;
    //Handler
    private Handler mHandler = new Handler() {
        // The Handler is built with no Looper argument, so it runs on the thread that created the
        // Activity, the main thread. That is why the parse methods it calls may update views and
        // the adapter directly.
        @Override
        public void handleMessage(Message msg) {
            // Replies are told apart by msg.what and carry the raw reply string in msg.obj; any
            // other code is ignored.
            switch (msg.what) {
                //课程列表返回
                case MessageContants.MSG_COURSE_LIST:
                    // getCourseData shows this dialog, and this is the only place it is dismissed,
                    // so every course-list request relies on a reply of this kind to close it.
                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                        mWaitDialog.dismiss();
                    }
                    parseCourseData((String) msg.obj);
                    // A failed reply closes the pull-up indicator as well.
                    mPullRefreshGridView.onRefreshComplete();
                    break;
                //视频类型返回
                case MessageContants.MSG_VIDEO_TYPE:
                    // Type replies neither dismiss the dialog nor touch the grid; they only extend
                    // the list the popup draws from.
                    parseCTData((String) msg.obj);
                    break;
            }
        }
    };
    //刷新
    private Runnable mRefresCompleteRunnable = new Runnable() {
        // Posted with a one-second delay by both pull callbacks, to close the indicator without
        // loading anything.
        @Override
        public void run() {
            mPullRefreshGridView.onRefreshComplete();
        }
    };
    //Application
    private BaseApplication mApplication;
    private WaitDialog mWaitDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_copy);
        initView();
    }

    /**
     * Order matters here: mVideoBeans, mAdapter and mApplication must all be set before
     * getCourseData, which reads the token and the loaded count.
     */
    private void initView() {
        mVideoType = (TextView) findViewById(R.id.study_type);
        mVideoType.setOnClickListener(this);
        mVideoSearch = (TextView) findViewById(R.id.study_search);
        mVideoSearch.setOnClickListener(this);
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshGridView.setOnRefreshListener(this);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes mVideoBeans directly because the grid's adapter was built
                // on that same list; the course id and file id travel as the "id" and "fid"
                // extras.
                VideoBean studyBean = mVideoBeans.get(position);
                intent.putExtra("id", studyBean.getId());
                intent.putExtra("fid", studyBean.getFileId());
                intent.setClass(VideoFragmentCopy.this, VideoDetail.class);
                startActivity(intent);
            }
        });
        // This list object is never replaced; clearing it and appending to it keeps the adapter in
        // step.
        mVideoBeans = new ArrayList<VideoBean>();
        mAdapter = new VideoAdapter(this, mVideoBeans);
        mGridView.setAdapter(mAdapter);
        mApplication = (BaseApplication) getApplication();
        // The type list is created after the first course request is sent; it is read only later,
        // when a type reply or a popup tap arrives on the main thread.
        getCourseData();
        mVideoCTBeans = new ArrayList<VideoVTBean>();
        // The first entry is built locally with only a name and no id, and server types are
        // appended after it, so popup position 0 is always this entry; choosing it sets
        // mCourseType from its unset id.
        VideoVTBean studyCTBean = new VideoVTBean();
        studyCTBean.setName(getResources().getString(R.string.all));
        mVideoCTBeans.add(studyCTBean);
        NetProxyManager.getInstance().toGetVideoType(mHandler, mApplication.getmTokenId());
    }

    /**
     * 获取课程列表
     */
    private void getCourseData() {
        // The wait dialog is created on the first request and reused for every later one.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, R.string.loading_data);
        }
        mWaitDialog.show();
        // Page is mPage + loaded / mRow with integer division: 0 loaded gives 1, 10 gives 2, 20
        // gives 3, and 15 gives 1 + 1 = 2. mCourseType is null until a type is chosen.
        NetProxyManager.getInstance().toGetCourseList(mHandler, mApplication.getmTokenId(), mCourseType, mPage + mVideoBeans.size() / mRow, mRow);
    }

    /**
     * 解析课程列表
     */
    private void parseCourseData(String pResult) {
        // These two exact reply strings are treated as a network failure; anything else is parsed
        // as JSON.
        if ("Error 2".equals(pResult) || "Error 1".equals(pResult)) {
            ToastUtil.showLong(this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(pResult);
                // The expected shape is a success flag plus obj holding total and a rows array; a
                // missing key throws and falls into the catch below.
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONObject obj = json.getJSONObject("obj");
                    // Each reply overwrites mTotal, and onPullUpToRefresh compares the loaded
                    // count against it.
                    mTotal = obj.getInt("total");
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoBean studyBean = new VideoBean();
                        // Each field is copied only when the row carries it, so an absent key
                        // leaves that bean property unset.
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
                        // Rows are appended, so successive pages accumulate; only choosing a type
                        // clears the list.
                        mVideoBeans.add(studyBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshGridView.onRefreshComplete();
                    // A total of zero or less shows a no-data toast, 1 to 9 leaves pulling
                    // disabled, and above 9 enables both directions. Nothing here sets the mode
                    // back, so once enabled it stays enabled after a type change.
                    if (mTotal <= 0) {
                        ToastUtil.showShort(this, R.string.not_data);
                    } else if (mTotal > 9) {
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // When success is false, the server's msg text is shown as the toast.
                    String msg = json.getString("msg");
                    ToastUtil.showShort(this, msg);
                }
            } catch (Exception ex) {
                // Parse errors are only logged, and the grid keeps whatever it already held.
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Uses the same failure and success checks as parseCourseData, but here obj is itself the
     * array of types, each appended after the local "all" entry.
     */
    private void parseCTData(String pResult) {
        if ("Error 2".equals(pResult) || "Error 1".equals(pResult)) {
            ToastUtil.showLong(this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(pResult);
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONArray jsonArray = json.getJSONArray("obj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoVTBean studyCTBean = new VideoVTBean();
                        if (jsonObject.has("id")) {
                            studyCTBean.setId(jsonObject.getString("id"));
                        }
                        if (jsonObject.has("name")) {
                            studyCTBean.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("icon")) {
                            studyCTBean.setIcon(jsonObject.getString("icon"));
                        }
                        mVideoCTBeans.add(studyCTBean);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.study_type:
                // A tap while the popup is already open does nothing.
                if (mPopWin != null && mPopWin.isShowing()) {
                    return;
                }
                // The popup and its list are built on the first tap only and reused afterwards.
                if (mPopWin == null) {
                    View inflate = getLayoutInflater().inflate(R.layout.video_popupwindow, null);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int h = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The height is fixed from the type count at build time. With more than 5
                    // entries it is two thirds of the screen width, so a 1080 px wide screen gives
                    // a 720 by 720 popup; otherwise it wraps its content.
                    if (mVideoCTBeans.size() > 5) {
                        h = dm.widthPixels * 2 / 3;
                    }
                    mPopWin = new CustomPopupWindow(inflate, dm.widthPixels * 2 / 3, h, this);
                    ListView listview = (ListView) inflate.findViewById(R.id.courseTypeList);
                    listview.setAdapter(new CTAdapter());
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position maps straight into mVideoCTBeans because CTAdapter
                            // reads that list.
                            VideoVTBean studyCTBean = mVideoCTBeans.get(position);
                            mCourseType = studyCTBean.getId();
                            mVideoType.setText(studyCTBean.getName());
                            // Clearing before getCourseData makes the loaded count 0, so the
                            // request asks for page 1 of the new type. Notifying first empties the
                            // grid at once.
                            mVideoBeans.clear();
                            mAdapter.notifyDataSetChanged();
                            getCourseData();
                            mPopWin.dismiss();
                        }
                    });
                }
                // Gravity.CENTER with zero offsets centres the popup in the window that holds
                // mVideoType.
                mPopWin.showAtLocation(mVideoType, Gravity.CENTER, 0, 0);
                break;
            case R.id.study_search:
                startActivity(new Intent().setClass(this, VideoSearch.class));
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down does not reload anything; it only closes the indicator after one second.
        mHandler.postDelayed(mRefresCompleteRunnable, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Paging stops only when the loaded count exactly equals the server total. Otherwise the
        // next page is fetched and its reply, failed or not, ends the refresh.
        if (mTotal == mVideoBeans.size()) {
            ToastUtil.showShort(this, R.string.no_more_data_loading);
            // No request is made here, so only this delayed runnable ends the pull.
            mHandler.postDelayed(mRefresCompleteRunnable, 1000);
        } else {
            getCourseData();
        }
    }

    /**
     * Supplies the popup rows from mVideoCTBeans, with each item's id equal to its position.
     */
    private class CTAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVideoCTBeans == null ? 0 : mVideoCTBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoCTBeans == null ? null : mVideoCTBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoVTBean studyCTBean = mVideoCTBeans.get(position);
            // A fresh row is inflated on every call and convertView is ignored. Each row is two
            // thirds of the screen width, matching the popup, and 50 dp tall, converted to pixels
            // by DisplayUtil.
            TextView view = (TextView) LayoutInflater.from(VideoFragmentCopy.this).inflate(R.layout.textview, null);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            DisplayUtil du = new DisplayUtil(VideoFragmentCopy.this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dm.widthPixels * 2 / 3, du.dipToPx(50));
            view.setLayoutParams(lp);
            view.setText(studyCTBean.getName());
            return view;
        }
    }
}
