/*
 * Shows one diving event's details in a WebView and lets the user collect, praise, comment on,
 * share and apply for it. onCreate reads the event id from the intent, shows a wait dialog and
 * requests the details. Every NetProxyManager request passes mainHandler, which hands each reply
 * string to its parse method on the main thread. The parsers update shared state (activityId,
 * status, mIsCollect, mIsPraise, mIsApply, mPraiseNum) and the icons that show it, and the click
 * listener reads the same flags to choose between add and cancel requests. Comments and
 * applications first open a child screen; onActivityResult sends the request, and a successful
 * comment or application triggers a fresh details load.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;
import com.caltarel.diving.wxapi.WaringRegisterDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingActivityDetailsActivity extends Activity{
	private final String TAG = DivingActivityDetailsActivity.class.getSimpleName();

	/**
	 * Set from the id field of the detail reply, not from the intent. It is the id sent with every
	 * action, share and comment request, so it stays null until the first detail reply parses.
	 */
	private String activityId;

	/**
	 * Absolute image URL, built by prefixing the server's relative icon path. It is used only as
	 * the share image and stays null if no reply has carried an icon.
	 */
	private String icon;
    
    /**
     * addrId is handed to the address screen on tap. introduce is the relative page path loaded
     * into the WebView.
     */
    private String addrId,introduce;
    
    private StringBuffer sb =new StringBuffer();

	private WebView mWebView;
	private ImageView back_btn;
	private View collection, share_app, apply;
	private TextView mCollectionTv;
    private TextView mApplyTv;
	
    /**
     * Shown in the praise label. It is replaced by the server's praiseNum on each detail load and
     * moved by one locally when a praise or cancel reply succeeds.
     */
    private int mPraiseNum =0 ;
    
	private WaitDialog mWaitDialog;
	
	/**
	 * Shown instead of the apply flow when the application is in third-party mode.
	 */
	WaringRegisterDialog dialog;

	/**
	 * These request codes let onActivityResult tell the comment screen's result from the apply
	 * form's result.
	 */
	private final int REQ_INPUT_TEXT = 100;
	private final int REQ_APPLY_TEXT = 101;

	/**
	 * Holds this default until a detail reply arrives. The apply click compares it against "AT03".
	 */
	private String status = "AT01";
	/**
	 * These three flags mirror the server state. Each is set from the detail reply or from a
	 * successful action reply, never on a click alone.
	 */
	private boolean mIsCollect;
	private boolean mIsPraise;
	private boolean mIsApply;

	
	/**
	 * Used as the share title.
	 */
	private String activityName ;
	
	/**
	 * Event id taken from the launching intent, and used only to request the details. Action
	 * requests use activityId instead.
	 */
	private String activityID;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_acitivity_detail);
		activityID = getIntent().getStringExtra("id");
		// A missing or empty id finishes at once, before any views are wired or requests sent.
		if (activityID != null && !"".equals(activityID)) {
			findviews();
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(DivingActivityDetailsActivity.this);
			}
			// Shown before the fetch. Either the detail reply's handler case or fetchDetailsInfo
			// itself (when there is no token) dismisses it.
			mWaitDialog.show();
			fetchDetailsInfo();
			dialog = new WaringRegisterDialog(DivingActivityDetailsActivity.this);
		} else {
			finish();
		}
	}

	/**
	 * Wires every clickable view to the one shared listener, which dispatches on view id. It must
	 * run before any reply is parsed, because the drawable setters and parseLListInfo use the
	 * fields cached here.
	 */
	public void findviews() {
		collection = findViewById(R.id.collection);
		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mApplyTv = (TextView) findViewById(R.id.apply_tv);
		share_app = findViewById(R.id.share);
		apply = findViewById(R.id.apply);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(clickListener);
		collection.setOnClickListener(clickListener);
		share_app.setOnClickListener(clickListener);
		apply.setOnClickListener(clickListener);
		findViewById(R.id.praise).setOnClickListener(clickListener);
		findViewById(R.id.comment).setOnClickListener(clickListener);
		findViewById(R.id.diving_address).setOnClickListener(clickListener);
		
		mWebView = (WebView)findViewById(R.id.webView);
	}
	
	/**
	 * Sends nothing when there is no token. No reply then reaches case 50, so the wait dialog is
	 * dismissed here.
	 */
	public void fetchDetailsInfo() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		if (tokenid != null && !"".equals(tokenid)) {
			NetProxyManager.getInstance().toGetActivityDetail(mainHandler, tokenid, activityID);
			return;
		}
		mWaitDialog.dismiss();
	}

	/**
	 * Built during field initialisation, so it is bound to the main looper. The parse methods can
	 * therefore touch views directly. The what codes pair each request with its parser; case 50
	 * dismisses the wait dialog, and parseCommentInfo does on a failed post.
	 */
	private Handler mainHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ACTIVITY_DETAIL:
				String result = (String) msg.obj;
				// The dialog is dismissed before parsing, so it closes even when the reply is an
				// error or fails to parse.
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseLListInfo(result);
				break;
			case MessageContants.MSG_AUDIT:
				String applyresult = (String) msg.obj;
				parseAudit(applyresult);
				break;
			case MessageContants.MSG_ADDRESS_DETAIL:
				parseAddressDetail((String)msg.obj);
				break;
			// After a successful comment post, parseCommentInfo leaves the dialog up and refetches
			// the details. The detail reply then closes it here.
			case MessageContants.MSG_COMMENT:
				String comment = (String) msg.obj;
				parseCommentInfo(comment);
				break;
			case MessageContants.MSG_ACTIVITY_APPLY:
				parseApplyInfo((String)msg.obj);
				break;
			case MessageContants.MSG_ACTIVITY_CANCEL_APPLY:
				parseCancelApplyInfo((String) msg.obj);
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
			}
		}
	};

	
	/**
	 * The results "Error 1" and "Error 2" are treated as network failures in every parser here.
	 * id, name, status, addrId and introduce are required: if one is missing, the JSONException is only
	 * logged, and fields assigned before it keep their new values. Optional keys change state only
	 * when present, so values from an earlier load carry over.
	 */
	private void parseLListInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseLListInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			// A false success shows the server's msg and leaves all state and views as they were.
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}
			JSONObject obj = json.getJSONObject("obj");
			activityId = obj.getString("id");
			activityName = obj.getString("name");
			status = obj.getString("status");
			addrId = obj.getString("addrId");
			if (obj.has("icon")) {
				// The server gives a relative path, so the host prefix is added here.
				icon = "http://www.app-host.example/" + obj.getString("icon");
			}
			if (obj.has("collect")) {
				mIsCollect = obj.getBoolean("collect");
				setCollectDrawable();
			}
			
			// The count is read before the praise flag so that setPraiseDrawable shows the new
			// count. For example, praiseNum 5 with praise false gives the label "(5)". If the
			// reply has no praise key, the label is not redrawn even when the count changed.
			if (obj.has("praiseNum")) {
				mPraiseNum = obj.getInt("praiseNum");
			}
			
			if (obj.has("praise")) {
				mIsPraise = obj.getBoolean("praise");
				setPraiseDrawable();
			}
			if (obj.has("apply")) {
				mIsApply = obj.getBoolean("apply");
				setApplyDrawable();
			}

            // Any entry without userName throws, which also skips the introduce load below.
            if(obj.has("applies")){
            	JSONArray applies = obj.getJSONArray("applies");
            	StringBuffer applypeople = new StringBuffer();
            	applypeople.append(getString(R.string.activity_apply)+"("+applies.length()+")"+":");
            	for(int i = 0;i < applies.length();i++){
            		JSONObject item = (JSONObject)applies.get(i);
            		String username = item.getString("userName"); 
            		applypeople.append(username + ", ");
            	}
            }
			
			// Read last, so the WebView reloads only when every earlier read succeeded.
			introduce = obj.getString("introduce");
			mWebView.loadUrl("http://www.app-host.example/"+introduce);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Applying takes two steps: the personal info from the apply form is audited first, and only a
	 * successful audit submits the application, with an empty remark.
	 */
	private void parseAudit(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				applyActivity("");
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		
	}
	
	private void parseAddressDetail(String result){
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		
		JSONObject obj;
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				obj = json.getJSONObject("obj");
				obj.has("icon");
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Unlike the other parsers, this one dismisses the wait dialog on every failure path, because
	 * onActivityResult showed it for the comment post. On success it refetches so the page
	 * reflects the new comment.
	 */
	private void parseCommentInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			mWaitDialog.dismiss();
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseCommentInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				mWaitDialog.dismiss();
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				fetchDetailsInfo();
			}
		} catch (Exception ex) {
			mWaitDialog.dismiss();
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * The flag and icon change only after the server confirms, so the icon matches the last
	 * accepted state.
	 */
	private void parseAddCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseCollectInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
			     mIsCollect = true;
				setCollectDrawable();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				mIsCollect = false;
				setCollectDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * The count is adjusted locally rather than refetched. The next detail load overwrites it with
	 * the server's praiseNum.
	 */
	private void parseAddPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				mIsPraise = true;
				++ mPraiseNum;
				setPraiseDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
				mIsPraise = false;
				-- mPraiseNum;
				setPraiseDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so each setter sets bounds
	 * to the drawable's minimum size first.
	 */
	private void setCollectDrawable() {
		Drawable leftDrawable = getResources()
				.getDrawable(mIsCollect ? R.drawable.collection_on : R.drawable.collection_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		TextView praise = (TextView) findViewById(R.id.praise);
		praise.setCompoundDrawables(leftDrawable, null, null, null);
		// For example, a count of 3 gives the praise string followed by " (3)".
		praise.setText(getString(R.string.praise) + " (" + mPraiseNum + ")");
	}

	private void setApplyDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsApply ? R.drawable.apply_on : R.drawable.apply_off);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mApplyTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	
	/**
	 * The flag is set before the refetch, so the icon changes at once. The refetched apply key may
	 * then overwrite it.
	 */
	private void parseApplyInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseApplyInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
			     mIsApply = true;
			     ToastUtil.showLong(getApplicationContext(), R.string.please_event_wait_ensure);
				setApplyDrawable();
				fetchDetailsInfo();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	
	/**
	 * Clears the flag and refetches, so the icon and other fields follow the server's state.
	 */
	private void parseCancelApplyInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivity.this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseApplyInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(DivingActivityDetailsActivity.this, msg);
				return;
			}else{
			     mIsApply = false;
			     setApplyDrawable();
				fetchDetailsInfo();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Sends activityId from the last detail reply, so this is meaningful only after a successful
	 * details load. The reply comes back through mainHandler.
	 */
	public void applyActivity(String remark) {
		NetProxyManager.getInstance().toGetActivityApply(mainHandler,
				BaseApplication.getInstance().getmTokenId(), activityId, remark);
	}

	/**
	 * The token is read from the application on each click, and every action request carries
	 * activityId and the "BT04" literal.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.collection:
				// The current flag decides the request: cancel when set, add otherwise. The flag
				// itself flips only in the reply parser.
				if (mIsCollect) {
					NetProxyManager.getInstance().toActionCancelCollection(mainHandler,
							BaseApplication.getInstance().getmTokenId(), activityId, "BT04");
				} else {
					NetProxyManager.getInstance().toActionAddCollection(mainHandler, BaseApplication.getInstance().getmTokenId(),
							activityId, "BT04");
				}
				break;
			case R.id.share:
				ShareUtil shareUtil = new ShareUtil();
				// Shares with the id, name and icon from the last detail reply. These are null
				// before it arrives.
				shareUtil.showShare(DivingActivityDetailsActivity.this, ShareUtil.getShareUri(activityId, "BT04"), activityName, icon);
				break;
			case R.id.praise:
				if(mIsPraise){
					NetProxyManager.getInstance().toActionCancelPraise(mainHandler, BaseApplication.getInstance().getmTokenId(), activityId, "BT04");
				}else{
					NetProxyManager.getInstance().toActionAddPraise(mainHandler,
							BaseApplication.getInstance().getmTokenId(), activityId, "BT04");
				}
				break;
			case R.id.comment:
				// Opens the input screen with empty name and id. The id it returns decides what
				// onActivityResult sends.
				Intent intent = new Intent(DivingActivityDetailsActivity.this, DivingInputTextActivity.class);
				intent.putExtra("name", "");
				intent.putExtra("id", "");
				startActivityForResult(intent, REQ_INPUT_TEXT);
				break;
			case R.id.apply:
				// In third-party mode only the dialog is shown, and none of the checks below run.
				if (BaseApplication.getInstance().isThirdPart) {
					dialog.show();
					return;
				}
				// Compares the status from the last detail reply, or the "AT01" default if none
				// has parsed yet.
				if (status.equals("AT03")) {
					ToastUtil.showShort(DivingActivityDetailsActivity.this, R.string.event_apply_end);
				} else {
					// When already applied, this only shows a wait-for-confirmation toast. No
					// request is sent from here.
					if (mIsApply) {
						ToastUtil.showLong(getApplicationContext(), R.string.please_event_wait_ensure);
						return;
					}
					Intent i = new Intent();
					i.setClass(DivingActivityDetailsActivity.this, ApplyInfoActivity.class);
					i.putExtra("businesstype", "BT04");
					startActivityForResult(i, REQ_APPLY_TEXT);
				}
				
				break;
			case R.id.diving_address:
				Intent i = new Intent();
				// addrId is null until a detail reply has parsed.
				i.putExtra("id", addrId);
				i.setClass(DivingActivityDetailsActivity.this, DivingAddressDetail.class);
				startActivity(i);
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled child screen, send nothing.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQ_INPUT_TEXT) {
				String comment = data.getStringExtra("text");
				String id = data.getStringExtra("id");
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(DivingActivityDetailsActivity.this);
				}
				// Shown for the comment post. parseCommentInfo dismisses it on failure, and the
				// follow-up detail reply dismisses it on success.
				mWaitDialog.show();
				// A non-empty id from the input screen is forwarded. Otherwise null is sent in its
				// place, so an empty id never reaches the request.
				if (id != null && id.length() > 0) {
					NetProxyManager.getInstance().toGetActivityComments(mainHandler, BaseApplication.getInstance().getmTokenId(),
							activityId, id, comment);
				} else {
					NetProxyManager.getInstance().toGetActivityComments(mainHandler, BaseApplication.getInstance().getmTokenId(),
							activityId, null, comment);
				}
			} else if (requestCode == REQ_APPLY_TEXT) {
				// The apply form's three fields go to the audit request first. parseAudit then
				// submits the application if the audit succeeds. No wait dialog is shown on this
				// path.
				String realname = data.getExtras().getString("realname");
				String mobile = data.getExtras().getString("mobile");
				String address = data.getExtras().getString("address");
				NetProxyManager.getInstance().toAuditPersonInfo(mainHandler, BaseApplication.getInstance().getmTokenId(),
						activityId, "BT04", realname, mobile, address);
			}
		}
	}

}
