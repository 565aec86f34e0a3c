/*
 * Shows one diving address, fetched by the id passed in the launching intent, and lets the user
 * collect, praise or share it. onCreate reads the id and binds views, then initData shows a wait
 * dialog and asks NetProxyManager for the detail, handing it mHandler. Every reply comes back
 * through that handler as a string chosen by msg.what, including the collection and praise toggles
 * sent from onClick. The parse methods write the shared fields mIsCollect, mIsPraise and
 * mPraiseNum, and the two drawable helpers redraw the buttons from them. onClick picks add or
 * cancel from those flags, so they must match the last successful reply.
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

public class DivingAddressDetail extends Activity implements View.OnClickListener {

	private final String TAG = DivingAddressDetail.class.getSimpleName();
	private ImageView mBackBtn;
	private RelativeLayout mCollection, mShare, mPraise;

	private WebView mDivingAddressWebView;
	private WaitDialog mWaitDialog;
	/**
	 * Read from the intent extra "id"; sent with every request and used to build the share link.
	 */
	private String mId;
	private TextView mDivingName, mCollectionTv, mPraiseTv;
	private BaseApplication mApplication;
	private String mName;
	private boolean mIsCollect, mIsPraise;
	private String mAddressDes;
	/**
	 * Set from the detail's praiseNum, then moved by one locally on each successful add or cancel
	 * rather than fetched again.
	 */
	private int mPraiseNum = 0;
	/**
	 * Stays null until a detail reply carries an icon; share passes it on as it is.
	 */
	private String iconUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diving_address_detail);

		// The id must be read before initData, which sends it, and views must be bound first
		// because the reply handler writes into them.
		Bundle bundle = getIntent().getExtras();
		mId = bundle.getString("id");
		initView();
		initData();
	}

	private void initView() {

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mCollection = (RelativeLayout) findViewById(R.id.collection);
		mCollection.setOnClickListener(this);

		mShare = (RelativeLayout) findViewById(R.id.share);
		mShare.setOnClickListener(this);

		mPraise = (RelativeLayout) findViewById(R.id.praise);
		mPraise.setOnClickListener(this);

		mDivingAddressWebView = (WebView) findViewById(R.id.diving_address_detail_webView);
		mDivingName = (TextView) findViewById(R.id.diving_name);

		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
	}

	private void initData() {

		mApplication = (BaseApplication) getApplication();
		// The dialog is created only once, so a repeated call reuses it.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		NetProxyManager.getInstance().toGetAddressDetail(mHandler,
				mApplication.getmTokenId(), mId);
	}

	/**
	 * setCompoundDrawables needs bounds already set on the drawable, so they are set to its
	 * minimum size first.
	 */
	private void setCollectDrawable() {

		Drawable drawable = getResources().getDrawable(
				mIsCollect ? R.drawable.collection_on
						: R.drawable.collection_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(drawable, null, null, null);
	}

	private void setPraiseDrawable() {

		Drawable drawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(drawable, null, null, null);
		// For example, with mPraiseNum 12 the label text gets " (12)" appended.
		mPraiseTv.setText(getResources().getString(R.string.praise) + " ("
				+ mPraiseNum + ")");
	}

	/**
	 * Created during construction on the main thread, so it runs on that looper and the parse
	 * methods may touch views. msg.obj is cast to the response string in every case.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// address detail
			case MessageContants.MSG_ADDRESS_DETAIL:

				// Only the detail request shows the dialog, so only this case dismisses it.
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseAddressDetail((String) msg.obj);
				break;

			// add collection
			case MessageContants.MSG_ACTION_ADD_COLLECTION:
				parseAddCollect((String) msg.obj);
				break;

			// cancel collection
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
				parseCancelCollect((String) msg.obj);
				break;

			// add praise
			case MessageContants.MSG_ACTION_ADD_PRAISE:
				parseAddPraise((String) msg.obj);
				break;

			// cancel praise
			case MessageContants.MSG_ACTION_CANCEL_PARISE:
				parseCancelPraise((String) msg.obj);
				break;

			default:
				break;
			}

		}

	};

	private void parseAddressDetail(String result) {

		// The literal replies "Error 1" and "Error 2" are caught before any JSON parsing and shown
		// as a network error.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			// On a false success the server's msg is shown and no state changes.
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			// Each field under "obj" is optional; a missing key keeps the value already held.
			jsonObject = jsonObject.getJSONObject("obj");
			if (jsonObject.has("name")) {
				mName = jsonObject.getString("name");
				mDivingName.setText(mName);
			}
			if (jsonObject.has("description")) {
				mAddressDes = jsonObject.getString("description");
				mDivingAddressWebView.loadUrl("http://www.diving-app.example/"
						+ mAddressDes);
			}
			if (jsonObject.has("collect")) {
				mIsCollect = jsonObject.getBoolean("collect");
				setCollectDrawable();
			}
			// praiseNum is read before praise so that setPraiseDrawable shows the new count; if
			// "praise" is absent the count is stored but not drawn.
			if (jsonObject.has("praiseNum")) {
				mPraiseNum = jsonObject.getInt("praiseNum");
			}

			if (jsonObject.has("praise")) {
				mIsPraise = jsonObject.getBoolean("praise");
				setPraiseDrawable();
			}
			if (jsonObject.has("icon")) {
				iconUri = "http://www.diving-app.example/"
						+ jsonObject.getString("icon");
			}

		} catch (Exception e) {
			// Any JSON error, such as a missing success key, is only logged, and views keep
			// whatever was already set.
			LogUtil.e(TAG, e.getMessage());
		}
	}

	private void parseAddCollect(String result) {

		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			// Only the success flag is read; the collected state is set locally, not taken from
			// the reply.
			mIsCollect = true;
			setCollectDrawable();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}

	}

	private void parseCancelCollect(String result) {

		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			mIsCollect = false;
			setCollectDrawable();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}

	}

	private void parseAddPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			mIsPraise = true;
			// For example, 12 becomes 13, and a later successful cancel brings it back to 12.
			mPraiseNum++;
			setPraiseDrawable();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}

	}

	private void parseCancelPraise(String result) {

		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String msg = jsonObject.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			mIsPraise = false;
			mPraiseNum--;
			setPraiseDrawable();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;

		case R.id.collection:

			// The flags change only in the reply handlers, so a second tap before a reply sends
			// the same request again.
			if (mIsCollect) {
				NetProxyManager.getInstance().toActionCancelCollection(
						mHandler, mApplication.getmTokenId(), mId,
						"BT02");
			} else {
				NetProxyManager.getInstance().toActionAddCollection(mHandler,
						mApplication.getmTokenId(), mId,
						"BT02");
			}

			break;

		case R.id.share:
			// mName and iconUri are still null if the detail reply has not arrived.
			ShareUtil shareUtil = new ShareUtil();
			shareUtil.showShare(this,
					ShareUtil.getShareUri(mId, "BT02"),
					mName, iconUri);
			break;

		case R.id.praise:

			if (mIsPraise) {
				NetProxyManager.getInstance().toActionCancelPraise(mHandler,
						mApplication.getmTokenId(), mId,
						"BT02");
			} else {
				NetProxyManager.getInstance().toActionAddPraise(mHandler,
						mApplication.getmTokenId(), mId,
						"BT02");
			}

			break;

		default:
			break;
		}
	}

}
