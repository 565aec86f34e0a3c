/*
 * Shows one diving video's details. On creation it reads the ids from the launching intent and
 * asks the server for the detail. When the reply arrives on mHandler, it fills in the title,
 * cover, description, like and favourite state, and a threaded comment list. Every network reply
 * comes back as a Message on mHandler, which picks a parse method by its what value; each parse
 * method treats the strings "Error 1" and "Error 2" as a network failure and otherwise reads a
 * JSON object with a success flag. Favourite and like taps send an add or cancel request chosen by
 * the current flag, and the flag flips only when the server reports success. Posting a comment
 * goes through DivingInputTextActivity and, once the server accepts it, reloads the whole detail,
 * while a receiver registered between onResume and onPause shows download progress for this page's
 * url.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingCommentAdapter;
import com.caltarel.diving.bean.DivingCommentBean;
import com.caltarel.diving.customer.DivingListView;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;
import com.caltarel.diving.videos.VideoUtil;
import com.caltarel.diving.wxapi.WaringRegisterDialog;
import com.multithreaddownload.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情
 * 
 */
public class VideoDetail extends Activity implements View.OnClickListener {
    private final String TAG = VideoDetail.class.getSimpleName();

    /** 本地视频路径 */
    private static final String VIDEO_PATH = android.os.Environment.getExternalStorageDirectory() + "/qiancheng/video/";

    /**
     * Request code for DivingInputTextActivity, used both for a new top-level comment and for a
     * reply; onActivityResult tells the two apart only by the id extra that comes back.
     */
    private final int REQ_INPUT_TEXT = 100;

    private ImageView mBackBtn;
    private TextView mVideoName;
    private ImageView video_iv;
    private TextView video_summary;
    private TextView frient_comment_tv;
    /**
     * Percentage label for a running download of url; it is hidden on each resume and shown again
     * only by UpdateReceiver.
     */
    private TextView mDownloadProgress;

    // 下载服务需要的
    private Dialog mDownloadDialog;

    /**
     * Video id from the launching intent; it is sent with the detail, favourite, like, share and
     * comment requests.
     */
    private String mId;
    private String mName;
    private String icon;
    private String mIntroduce;
    private boolean mIsDownload = false;
    /**
     * Full download address, null until a detail reply with filePath arrives; the download confirm
     * button and UpdateReceiver both check it before use.
     */
    private String url;
    /**
     * Intent extra used only when the cover is tapped, to look up the playable stream through
     * VideoUtil.
     */
    private String fid;
    private String mVideoPath;

    /** 下载广播 */
    private UpdateReceiver receiver;

    /**
     * The adapter is given this same mCommentList instance, so the list is cleared and refilled in
     * place and then notifyDataSetChanged is called; assigning a new list to the field would leave
     * the adapter showing the old one.
     */
    private DivingCommentAdapter commentAdapter;

    /** 存放评论的数组 */
    private ArrayList<DivingCommentBean> mCommentList = new ArrayList<DivingCommentBean>();
    private DivingListView list_comments;
    private ScrollView scrollview;
    private BaseApplication mApplication;

    private WaitDialog mWaitDialog;
    private boolean mIsPraise;
    private boolean mIsCollect;
    /**
     * Like count as last parsed from the server, then moved by one locally after each accepted
     * like or unlike.
     */
    private int mPraiseNum = 0;

    private TextView mPraiseTv;
    private TextView mCollectionTv;
    /**
     * True only until the first successful detail parse, so later reloads after posting a comment
     * keep the current scroll position.
     */
    private boolean mIsSmooth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail);
        // getExtras must return a bundle here or the next line throws; fid may be absent and then
        // stays null.
        Bundle bundle = getIntent().getExtras();
        mId = bundle.getString("id");
        fid = bundle.getString("fid");

        // Views must exist before initData, because the detail reply writes into them.
        initView();
        initData();

        dialog = new WaringRegisterDialog(this);
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mVideoName = (TextView) findViewById(R.id.video_name);
        video_iv = (ImageView) findViewById(R.id.video_iv);
        video_iv.setOnClickListener(this);

        video_summary = (TextView) findViewById(R.id.video_summary);

        video_summary.setOnClickListener(this);
        frient_comment_tv = (TextView) findViewById(R.id.frient_comment_tv);
        mDownloadProgress = (TextView) findViewById(R.id.download_progress);

        commentAdapter = new DivingCommentAdapter(mCommentList, this);
        list_comments = (DivingListView) findViewById(R.id.list_comments);
        list_comments.setAdapter(commentAdapter);
        // Tapping a comment written by someone else opens the input screen as a reply, passing the
        // commenter's nickname and the comment's id; taps on one's own comment, or on one whose
        // user id is empty, do nothing.
        list_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DivingCommentBean commentBean = mCommentList.get(position);
                DivingCommentBean.CommentUser commentUser = commentBean.getCommentUser();

                String userId = commentUser.getId();
                if (userId != null && userId.length() > 0 && !userId.equals(BaseApplication.getInstance().getAccountId())) {
                    Intent intent = new Intent(VideoDetail.this, DivingInputTextActivity.class);
                    intent.putExtra("name", commentUser.getNickname());
                    intent.putExtra("id", commentBean.getCommentId());
                    startActivityForResult(intent, REQ_INPUT_TEXT);
                }
            }
        });

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        // 首次加载详情后滚动到顶部
        mIsSmooth = true;

        mCollectionTv = (TextView) findViewById(R.id.collection_tv);
        mPraiseTv = (TextView) findViewById(R.id.praise_tv);

        findViewById(R.id.collection).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.praise).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
    }

    private void initData() {
        mApplication = (BaseApplication) getApplication();

        // The wait dialog is built once and reused; it stays up until mHandler gets the detail
        // reply.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, R.string.loading_data);
        }

        mWaitDialog.show();
        // The reply arrives later as MSG_COURSE_DETAIL on mHandler; initData is also called again
        // after a comment is accepted, to reload everything.
        NetProxyManager.getInstance().toGetCourseDetail(mHandler, mApplication.getmTokenId(), mId);
    }

    private void parseStudyDetail(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }

        Log.i("hygtest", "parseStudyDetail=" + result);
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
                return;
            }

            JSONObject jsonObject = json.getJSONObject("obj");
            // Each top-level field is optional and read only when present, so a reply without, for
            // example, collect leaves mIsCollect and its icon as they were.
            if (jsonObject.has("title")) {
                mName = jsonObject.getString("title");
                mVideoName.setText(mName);
            }

            if (jsonObject.has("icon")) {
                icon = "http://www.sample-host.example/" + jsonObject.getString("icon");
                ImageManager.loadImage(icon, video_iv, R.drawable.pictures_no);
            }

            if (jsonObject.has("content")) {
                video_summary.setText(getResources().getString(R.string.activity_descriptions) + jsonObject.getString("content"));
            }

            if (jsonObject.has("introduce")) {
                mIntroduce = jsonObject.getString("introduce");
            }

            if (jsonObject.has("filePath")) {
                mVideoPath = jsonObject.getString("filePath");
                url = "http://www.sample-host.example/" + mVideoPath;
            }

            if (jsonObject.has("collect")) {
                mIsCollect = jsonObject.getBoolean("collect");
                setCollectDrawable();
            }

            // praiseNum is stored before praise so that setPraiseDrawable shows the new count;
            // when praise is absent the label keeps its old text.
            if (jsonObject.has("praiseNum")) {
                mPraiseNum = jsonObject.getInt("praiseNum");
            }

            if (jsonObject.has("praise")) {
                mIsPraise = jsonObject.getBoolean("praise");
                setPraiseDrawable();
            }

            // 解析评论
            JSONArray commentlist = jsonObject.getJSONArray("commentList");
            // commentList is required: getJSONArray throws when it is missing, as does any comment
            // lacking courseId, addtime, comment, id or commentUser.id. The catch then only logs,
            // leaving mCommentList, the count label and the scroll untouched, because the list is
            // cleared only after the whole loop succeeds.
            ArrayList<DivingCommentBean> mCommentListTmp = new ArrayList<DivingCommentBean>();
            // Replies are grouped by pid, the id of the comment they answer, so each parent can
            // pull in its replies in server order afterwards.
            HashMap<String, ArrayList<DivingCommentBean>> replyUserList = new HashMap<String, ArrayList<DivingCommentBean>>();
            for (int i = 0; i < commentlist.length(); i++) {
                JSONObject divecoment = (JSONObject) commentlist.get(i);
                String diveCourseId = divecoment.getString("courseId");
                String diveaddtime = divecoment.getString("addtime");
                String divecomment = divecoment.getString("comment");
                String id = divecoment.getString("id");
                String pid = null;
                if (divecoment.has("pid")) {
                    pid = divecoment.getString("pid");
                }

                DivingCommentBean commentBean = new DivingCommentBean();

                JSONObject commentUser = divecoment.getJSONObject("commentUser");
                String diveuserid = commentUser.getString("id");
                // Display name prefers nickname, then userName, and falls back to an empty string.
                String divenickname = "";
                if (commentUser.has("nickname")) {
                    divenickname = commentUser.getString("nickname");
                } else if (commentUser.has("userName")) {
                    divenickname = commentUser.getString("userName");
                }

                commentBean.setId(diveCourseId);
                commentBean.setAddtime(diveaddtime);
                commentBean.setComment(divecomment);
                commentBean.setCommentId(id);
                commentBean.setPid(pid);
                commentBean.getCommentUser().setAddtime(diveaddtime);
                commentBean.getCommentUser().setId(diveuserid);
                commentBean.getCommentUser().setNickname(divenickname);
                if (commentUser.has("icon")) {
                    commentBean.getCommentUser().setHeaderIcon("http://www.sample-host.example/" + commentUser.getString("icon"));
                }

                // A missing or blank pid marks a top-level comment.
                if (pid == null || pid.trim().length() <= 0) {
                    mCommentListTmp.add(commentBean);
                } else {
                    ArrayList<DivingCommentBean> list = replyUserList.get(pid);
                    if (list == null) {
                        list = new ArrayList<DivingCommentBean>();
                        replyUserList.put(pid, list);
                    }
                    list.add(commentBean);
                }
            }

            // Flattening puts each top-level comment first, followed by its whole reply tree,
            // depth first. Example: A(id 1), B(id 2, pid 1), C(pid 2) and D(no pid) come out as A,
            // B, C, D. A reply whose pid cannot be reached from any top-level comment is not
            // shown.
            mCommentList.clear();
            for (int i = 0; i < mCommentListTmp.size(); i++) {
                DivingCommentBean activityCommentBean = mCommentListTmp.get(i);
                mCommentList.add(activityCommentBean);

                // 嵌套回复列表
                replyComment(replyUserList, activityCommentBean);
            }

            // The count includes the flattened replies, so the example above shows 4.
            frient_comment_tv.setText(getResources().getString(R.string.comment) + "(" + mCommentList.size() + "):");
            commentAdapter.notifyDataSetChanged();

            if (mIsSmooth) {
                scrollview.smoothScrollTo(0, 0);
                mIsSmooth = false;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }

    /**
     * Appends the replies to one comment, each followed at once by its own replies. It copies the
     * parent's nickname into each reply's parent user so the row can show whom it answers, and
     * recurses one level per reply depth.
     */
    private void replyComment(HashMap<String, ArrayList<DivingCommentBean>> replyUserList, DivingCommentBean activityCommentBean) {
        if (!replyUserList.containsKey(activityCommentBean.getCommentId())) {
            return;
        }

        ArrayList<DivingCommentBean> arrayList = replyUserList.get(activityCommentBean.getCommentId());
        for (DivingCommentBean activityComment : arrayList) {
            activityComment.getParentCommentUser().setNickname(activityCommentBean.getCommentUser().getNickname());

            mCommentList.add(activityComment);

            replyComment(replyUserList, activityComment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.download:
            // The confirm dialog is built once; its OK and Cancel buttons route back into this
            // same onClick as btn_ok and btn_cancel.
            if (mDownloadDialog == null) {
                mDownloadDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                mDownloadDialog.setContentView(R.layout.alert_delete_dialog);
                ((TextView) mDownloadDialog.findViewById(R.id.alert_message)).setText(R.string.download_alert);
                mDownloadDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
                mDownloadDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
            }
            mDownloadDialog.show();
            break;
        case R.id.btn_ok:
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
            // A detail that never loaded, or has no filePath, has no file to fetch.
            if (url == null) {
                ToastUtil.showShort(this, R.string.not_data);
                break;
            }

            Intent downloadIntent = new Intent();
            downloadIntent.setClass(this, DownloadService.class);
            downloadIntent.putExtra("downloadUrl", url);
            // The saved name is the title plus the url's extension, for example "Reef" and
            // ".../a.mp4" give "Reef.mp4". url must contain a dot, or substring throws.
            downloadIntent.putExtra("name", mName + url.substring(url.lastIndexOf(".")));
            downloadIntent.putExtra("flag", "startDownload");

            Log.d(TAG, "url: " + url);
            startService(downloadIntent);

            ToastUtil.showShort(this, getString(R.string.add_download_str));
            break;
        case R.id.back_btn:
            finish();
            break;
        case R.id.btn_cancel:
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
            break;

        case R.id.collection:
            // The request is chosen from the current flag; mIsCollect itself changes only in
            // parseAddCollect or parseCancelCollect after the server confirms.
            if (mIsCollect) {
                NetProxyManager.getInstance().toActionCancelCollection(mHandler, BaseApplication.getInstance().getmTokenId(), mId,
                        "BT06");
            } else {
                NetProxyManager.getInstance().toActionAddCollection(mHandler, BaseApplication.getInstance().getmTokenId(), mId,
                        "BT06");
            }

            break;
        case R.id.share:
            new ShareUtil().showShare(this, ShareUtil.getShareUri(mId, "BT06"), mName, icon);
            break;
        case R.id.praise:
            // As with favourites, mIsPraise and the count change only when the add or cancel reply
            // reports success.
            if (mIsPraise) {
                NetProxyManager.getInstance().toActionCancelPraise(mHandler, BaseApplication.getInstance().getmTokenId(), mId,
                        "BT06");
            } else {
                NetProxyManager.getInstance().toActionAddPraise(mHandler, BaseApplication.getInstance().getmTokenId(), mId,
                        "BT06");
            }
            break;
        case R.id.comment:
            // Empty name and id mark a new top-level comment rather than a reply.
            Intent intent = new Intent(this, DivingInputTextActivity.class);
            intent.putExtra("name", "");
            intent.putExtra("id", "");
            startActivityForResult(intent, REQ_INPUT_TEXT);
            break;
        case R.id.video_iv:
            // The lookup answers on mHandler with MSG_IQYI_VIDEO carrying the address that is then
            // played.
            VideoUtil.getInstance().getVideoInfo(fid, mHandler);
            break;

        default:
            break;
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread; every parse method below therefore runs there and can update
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MessageContants.MSG_COMMENT:
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                parseCommentInfo((String) msg.obj);
                break;
            case MessageContants.MSG_COURSE_DETAIL:
                // The detail reply closes the wait dialog. A successful comment post reaches here
                // too, because parseCommentInfo reloads the detail with the dialog shown again.
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }

                parseStudyDetail((String) msg.obj);
                break;
            case MessageContants.MSG_ACTION_ADD_COLLECTION:
                parseAddCollect((String) msg.obj);
                break;
            case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
                parseCancelCollect((String) msg.obj);
                break;
            case MessageContants.MSG_ACTION_ADD_PRAISE:
                parseAddPraise((String) msg.obj);
                break;
            case MessageContants.MSG_ACTION_CANCEL_PARISE:
                parseCancelPraise((String) msg.obj);
                break;
            case MessageContants.MSG_IQYI_VIDEO:
                String realurl = (String) msg.obj;
                VideoUtil.getInstance().playurl(VideoDetail.this, realurl);
                break;

            default:
                break;
            }
        }
    };
    
    private void parseCommentInfo(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) 
        {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        Log.i(TAG, "parseCommentInfo = " + result);
        try
        {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) 
            {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } 
            else 
            {
                // On success the page reloads through initData, which shows the wait dialog again
                // and re-requests the detail, so the new comment appears in the rebuilt list.
                initData();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }
    
    private void parseAddCollect(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        Log.i(TAG, "parseCollectInfo = " + result);
        try
        {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success)
            {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            }
            else
            {
                // 修改收藏状态
                mIsCollect = true;
                // Only the icon changes for favourites; there is no favourite count to update.
                setCollectDrawable();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }
    
    private void parseCancelCollect(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } else {
                // 修改收藏状态
                mIsCollect = false;
                setCollectDrawable();
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }
    
    private void parseAddPraise(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } else {
                // 修改点赞状态
                mIsPraise = true;
                // The count moves by one locally instead of being fetched again, for example 12
                // becomes 13, and setPraiseDrawable rewrites the label.
                mPraiseNum++;
                setPraiseDrawable();
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }
    
    private void parseCancelPraise(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } else {
                // 修改点赞状态
                mIsPraise = false;
                // Mirrors parseAddPraise, so 13 goes back to 12.
                mPraiseNum--;
                setPraiseDrawable();
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }
    
    private void setCollectDrawable()
    {
        Drawable leftDrawable = getResources()
                .getDrawable(mIsCollect ? R.drawable.collection_on : R.drawable.collection_normal);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon has empty bounds and does not show.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
    }
    
    private void setPraiseDrawable()
    {
        Drawable leftDrawable = getResources().getDrawable(mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
        
        // Label is the praise string, a space and the count in parentheses, for example " (13)"
        // after the text.
        mPraiseTv.setText(getResources().getString(R.string.praise) + " (" + mPraiseNum + ")");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Hidden on each resume; the next matching broadcast shows it again if the download is
        // still running.
        mDownloadProgress.setVisibility(View.GONE);
        
        // A fresh receiver is registered on every resume and unregistered in onPause, so progress
        // is tracked only while the page is in front.
        receiver = new UpdateReceiver();
        receiver.registerAction("com.caltarel.multithreaddownload.DownloadManageActivity");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        if(receiver != null){
            receiver.unregisterAction();
        }
    }
    
    /**
     * Listens for progress broadcasts from the download service and updates the percentage label
     * only for downloads of this page's url.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        
        public void registerAction(String action) {
            
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            registerReceiver(this, intentFilter);
        }
        
        public void unregisterAction() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps onPause from failing in that case.
            try {
                unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.caltarel.multithreaddownload.DownloadManageActivity")) {
                String receiveUrl = intent.getStringExtra("url");
                
                // Broadcasts for other downloads, and any that arrive before the detail has
                // supplied a url, are ignored.
                if (url == null || !url.equals(receiveUrl)) {
                    return;
                }
                
                int completeSize = intent.getIntExtra("completeSize", 0);
                int fileSize = intent.getIntExtra("FileSize", 0);
                
                // Equal sizes mean finished, so the label hides; this includes both extras missing
                // and defaulting to 0.
                if (completeSize == fileSize) {
                    mDownloadProgress.setVisibility(View.GONE);
                } else {
                    mDownloadProgress.setVisibility(View.VISIBLE);
                    
                    // The long multiplication keeps completeSize * 100 from overflowing int on
                    // large files; for example 2500 of 10000 bytes gives 25%. A fileSize of 0
                    // shows 0% instead of dividing by zero.
                    int progress = fileSize > 0 ? (int) (completeSize * 100L / fileSize) : 0;
                    mDownloadProgress.setText(progress + "%");
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled input screen sends no request, and data is read only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_INPUT_TEXT) {
                String comment = data.getStringExtra("text");
                String id = data.getStringExtra("id");
                
                if (mWaitDialog == null) {
                    mWaitDialog = new WaitDialog(this);
                }
                
                mWaitDialog.show();
                
                // A non-empty returned id is sent as the comment being answered; otherwise null is
                // sent, which posts a top-level comment. The server reply arrives as MSG_COMMENT.
                if (id != null && id.length() > 0) {
                    NetProxyManager.getInstance().toGetDivingVideoComments(mHandler,
                            BaseApplication.getInstance().getmTokenId(), mId, id, comment);
                    
                } else {
                    NetProxyManager.getInstance().toGetDivingVideoComments(mHandler,
                            BaseApplication.getInstance().getmTokenId(), mId, null, comment);
                }
            }
        }
    }

    WaringRegisterDialog dialog;

}
