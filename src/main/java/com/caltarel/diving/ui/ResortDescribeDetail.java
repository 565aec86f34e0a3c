/*
 * Shows one resort's detail page. It reads the resort id from the launching intent, shows a wait
 * dialog and asks NetProxyManager for the detail, and the reply comes back through mHandler. The
 * handler routes each message by its what code to one of three parsers. Each parser treats the
 * strings "Error 1" and "Error 2" as a network failure, then reads a JSON envelope whose success
 * flag chooses between a toast of msg and applying obj. The praise button sends a cancel or add
 * request depending on mIsPraise, and a successful reply adjusts the local flag and count instead
 * of reloading the detail.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class ResortDescribeDetail extends Activity implements View.OnClickListener {

	private final String TAG = ResortDescribeDetail.class.getSimpleName();

	/**
	 * 返回按钮
	 */
	private ImageView mBackBtn;
	private BaseApplication mApplication;
	private TextView mResortName;
	private RelativeLayout mShare;
	private RelativeLayout mPraise;
	private WaitDialog mWaitDialog;
	/**
	 * Resort id from the intent extra "id"; it is sent with the detail, praise and share requests.
	 */
	private String mId;
	private TextView mPraiseTv;
	private WebView mResortDetailWebView;
	/**
	 * 服务器返回详情
	 */
	private String mResortDes;
	/**
	 * Whether the current user has praised this resort, first set from the detail reply's praise
	 * field and then flipped by each successful add or cancel; it chooses which request a praise
	 * click sends.
	 */
	private boolean mIsPraise;
	/**
	 * Count shown in brackets on the praise label; the label is only redrawn through
	 * setPraiseDrawable, so a detail reply with praiseNum but no praise field updates this value
	 * but not the label.
	 */
	private int mPraiseNum = 0;
	private String mName;
	/**
	 * Full icon URL built from the detail reply and handed to the share dialog; it stays null
	 * until a reply with an icon arrives.
	 */
	private String icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resort_describe_detail);
		// getExtras() is read without a check, so the activity must be started with extras holding
		// "id".
		mId = getIntent().getExtras().getString("id");
		initView();
		// initView runs first because the reply parsers write into the views it looks up.
		initData();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mResortName = (TextView) findViewById(R.id.resort_name);
		mShare = (RelativeLayout) findViewById(R.id.share);
		mShare.setOnClickListener(this);
		mPraise = (RelativeLayout) findViewById(R.id.praise);
		mPraise.setOnClickListener(this);
		mResortDetailWebView = (WebView) findViewById(R.id.resort_detail_webView);
		mPraiseTv= (TextView) findViewById(R.id.praise_tv);
	}

	/** 顶部按钮动态赋值 */
	private void setPraiseDrawable() {
		Drawable praiseDrawable = null;
		if (mIsPraise) {
			praiseDrawable = getResources().getDrawable(R.drawable.praise_on);
		} else {
			praiseDrawable = getResources().getDrawable(R.drawable.praise_normal);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without this the icon would not appear.
		praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(praiseDrawable, null, null, null);
		// Example: with mPraiseNum 12 the label reads the praise string followed by " (12)".
		mPraiseTv.setText(getResources().getString(R.string.praise) + " (" + mPraiseNum + ")");
	}

	private void initData() {
		mApplication = (BaseApplication) getApplication();
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(ResortDescribeDetail.this, R.string.loading_data);
		}

		mWaitDialog.show();

		// The reply arrives later on mHandler as MSG_STORE_DETAILS, and that branch dismisses the
		// wait dialog shown just above.
		NetProxyManager.getInstance().toGetStoreDetail(mHandler, mApplication.getmTokenId(), mId);

	}

	/**
	 * Built with the default constructor while the activity is created on the main thread, so
	 * messages are handled there and the parsers can touch views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MessageContants.MSG_STORE_DETAILS:

				if (mWaitDialog != null && mWaitDialog.isShowing()) {

					mWaitDialog.dismiss();
				}
				String resortDetail = (String) msg.obj;

				parseResortDetail(resortDetail);

				break;

			// Praise replies leave the wait dialog alone, since the praise click does not show it.
			case MessageContants.MSG_ACTION_ADD_PRAISE:
				String addPraise = (String) msg.obj;

				parseAddPraise(addPraise);

				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE:

				String cancelPraise = (String) msg.obj;

				parseCancelPraise(cancelPraise);

				break;
			}
		}

	};

	private void parseResortDetail(String str) {

		// The network layer reports failures as these literal strings instead of JSON, so they are
		// checked before parsing.
		if ("Error 2".equals(str) || "Error 1".equals(str)) {

			ToastUtil.showLong(ResortDescribeDetail.this, R.string.network_error);
		} else {

			try {
				JSONObject json = new JSONObject(str);

				boolean isSuccess = json.getBoolean("success");

				if (!isSuccess) {

					String msg = json.getString("msg");

					ToastUtil.showShort(ResortDescribeDetail.this, msg);
				} else {
					// 请求数据成功
					JSONObject jsonObject = json.getJSONObject("obj");
					if (jsonObject.has("name")) {
						mName = jsonObject.getString("name");
						mResortName.setText(mName);
					}
					if (jsonObject.has("icon")) {
						// The server returns paths: both the icon and the description are joined
						// to the same host prefix, and the description is loaded as a page in the
						// web view.
						icon = "http://www.app-server.example/" + jsonObject.getString("icon");
					}
					if (jsonObject.has("description")) {
						mResortDes = jsonObject.getString("description");
						mResortDetailWebView.loadUrl("http://www.app-server.example/" + mResortDes);
					}
					if (jsonObject.has("praiseNum")) {

						mPraiseNum = jsonObject.getInt("praiseNum");

					}
					// The label is refreshed only here, once both the count and the flag have been
					// read.
					if (jsonObject.has("praise")) {

						mIsPraise = jsonObject.getBoolean("praise");
						setPraiseDrawable();
					}
				}
			} catch (Exception e) {
				// Any parse failure, including a missing success or obj key, is only logged, and
				// the screen keeps its previous values.
				LogUtil.e(TAG, e.getMessage());
			}

		}
	}

	private void parseAddPraise(String value) {

		if ("Error 2".equals(value) || "Error 1".equals(value)) {

			ToastUtil.showLong(ResortDescribeDetail.this, R.string.network_error);
		} else {

			try {

				JSONObject json = new JSONObject(value);

				boolean isSuccess = json.getBoolean("success");

				if (!isSuccess) {

					String msg = json.getString("msg");

					ToastUtil.showShort(ResortDescribeDetail.this, msg);
				} else {

					// On success the count moves by one locally, for example 12 becomes 13,
					// instead of the detail being fetched again.
					mIsPraise = true;

					mPraiseNum++;
					setPraiseDrawable();
				}

			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}

	}

	private void parseCancelPraise(String value) {
		if ("Error 2".equals(value) || "Error 1".equals(value)) {

			ToastUtil.showLong(ResortDescribeDetail.this, R.string.network_error);

		} else {

			try {
				JSONObject json = new JSONObject(value);

				boolean isSuccess = json.getBoolean("success");

				if (!isSuccess) {

					String msg = json.getString("msg");

					ToastUtil.showShort(ResortDescribeDetail.this, msg);
				} else {

					// Mirror of the add case: 13 drops back to 12 and the icon returns to the
					// normal drawable.
					mIsPraise = false;

					mPraiseNum--;
					setPraiseDrawable();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回按钮
		case R.id.back_btn:
			finish();
			break;
		// 分享按钮
		case R.id.share:
			ShareUtil shareUtil = new ShareUtil();
			// The share link is built from the resort id and the fixed type code "BT05", the same
			// code the praise requests send.
			shareUtil.showShare(ResortDescribeDetail.this, ShareUtil.getShareUri(mId, "BT05"),
					mName, icon);
			break;

		// 点赞按钮
		case R.id.praise:
			// The flag is flipped only in the reply parsers, so the next action of the button
			// follows the last successful reply.
			if (mIsPraise) {
				NetProxyManager.getInstance().toActionCancelPraise(mHandler, mApplication.getmTokenId(), mId,
						"BT05");
			} else {

				NetProxyManager.getInstance().toActionAddPraise(mHandler, mApplication.getmTokenId(), mId,
						"BT05");
			}
			break;

		}

	}
}
