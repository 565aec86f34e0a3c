/*
 * Shows the detail page of one travel item, named by the "id" extra, and lets the user collect it,
 * share it or apply for it. onCreate binds the views, shows a wait dialog and requests the detail.
 * Every network reply comes back as a Message on mHandler, which passes it by msg.what to a parse
 * method. Each parse method checks for the error strings, then the JSON "success" flag, and then
 * updates fields and views. The buy flow opens ApplyInfoActivity for the first purchase; a
 * successful audit sets mIsAudit and adds the item to the cart, and later buys go straight to the
 * cart.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.service.ShoppingCartService;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;
import com.caltarel.diving.wxapi.WaringRegisterDialog;

import org.json.JSONObject;

public class DivingTourismDetail extends Activity implements View.OnClickListener {

	private final String TAG = DivingTourismDetail.class.getSimpleName();
	
	/**
	 * Item id from the launching intent; it is sent with every request this screen makes.
	 */
	private String mId;
	private String mName;

	private ImageView mBackBtn;
	private TextView mCollectionTv;
	private RelativeLayout mCollection;
	private RelativeLayout mShare;
	private RelativeLayout mBuy;
	private TextView buy_tv;
	private WebView mDivingTourismWebView;
	private TextView mDivingName;
	private BaseApplication mApplication;
	private WaitDialog mWaitDialog;
	/**
	 * Decides both the collection icon and whether a tap sends an add or a cancel request; it
	 * changes only after the server confirms.
	 */
	private boolean mIsCollect;
	
	/**
	 * Stays false until an audit reply succeeds; it lives in this instance only, so a new instance
	 * starts unaudited.
	 */
	private boolean mIsAudit = false;
	private String description;

	WaringRegisterDialog dialog;
	/**
	 * Filled from the detail reply and null until then; it is passed with each add-to-cart
	 * request.
	 */
	private String price;
	private String icon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.diving_tourism_detail);
	    
	    // The caller must supply an "id" string extra, since getExtras() is dereferenced directly.
	    mId = this.getIntent().getExtras().getString("id");
	    
		// Views are bound before the request is sent because the reply handlers write to them.
		initView();
		initData();
		dialog = new WaringRegisterDialog(this);
	}

	private void initView(){
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mCollection = (RelativeLayout)findViewById(R.id.collection);
		mCollection.setOnClickListener(this);
		mCollectionTv = (TextView)findViewById(R.id.collection_tv);
		mShare = (RelativeLayout)findViewById(R.id.share);
		mShare.setOnClickListener(this);
		mBuy = (RelativeLayout)findViewById(R.id.buy);
		mBuy.setOnClickListener(this);
		buy_tv = (TextView)findViewById(R.id.buy_tv);

		mDivingTourismWebView = (WebView)findViewById(R.id.diving_tourism_detail_webView);
		mDivingName = (TextView)findViewById(R.id.diving_name);
		
	}
	
	private void initData(){
		mApplication = (BaseApplication) getApplication();
		if(mWaitDialog == null)
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		mWaitDialog.show();
		
		// 行程介绍
		NetProxyManager.getInstance().toGetTravelDetail(mHandler, 
				mApplication.getmTokenId(), mId);
	}
		
	/**
	 * A Handler built with no looper argument binds to the constructing thread's looper, so
	 * replies run on that thread and may touch views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			// 行程详情
			case MessageContants.MSG_TRAVEL_DETAIL:
				// Only the detail reply closes the wait dialog, since only the detail request
				// opened it.
				if(mWaitDialog != null && mWaitDialog.isShowing())
					mWaitDialog.dismiss();
				parseTourismDetail((String) msg.obj);
				break;
				
			// 新增收藏
			case MessageContants.MSG_ACTION_ADD_COLLECTION:
				parseAddCollect((String) msg.obj);
				break;

			// 取消收藏
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
				parseCancelCollect((String)msg.obj);
				break;
			// 报名审核
			case MessageContants.MSG_AUDIT:
				parseAudit((String) msg.obj);
				break;
				// 加入购物车
			case MessageContants.MSG_ORDER_ADD_CART:
				parseaddShopCart((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Counts successful audits in this instance and is shown in the buy label.
	 */
	private int buyCount;
	/**
	 * 解析获取行程详情
	 * @param result
	 */
	private void parseTourismDetail(String result){
		// Either of these two strings is treated as a network failure, so a toast is shown and
		// nothing is parsed.
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}
		else{
			try{
				JSONObject json = new JSONObject(result);
				// getBoolean throws if "success" is missing; the catch below only logs it.
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");					
					ToastUtil.showShort(this, msg);
				}
				else{
					JSONObject jsonObject = json.getJSONObject("obj");
					// Each field is optional, and an absent key leaves the old value; for example,
					// price stays null if "price" is missing.
					if(jsonObject.has("name")){
						mName = jsonObject.getString("name");
						mDivingName.setText(mName);
					}
					
					// The icon and description values are relative paths joined onto the site
					// base; the description page is loaded into the WebView.
					if(jsonObject.has("icon"))
						icon = "http://www.tour-site.example/" + jsonObject.getString("icon");
					
					if(jsonObject.has("description")){
						description = jsonObject.getString("description");
						mDivingTourismWebView.loadUrl("http://www.tour-site.example/" + description);
					}
					
					if(jsonObject.has("collect")){
						mIsCollect = jsonObject.getBoolean("collect");
						setCollectDrawable();
					}
					if(jsonObject.has("price")){
						price = jsonObject.getString("price");
					}
				}
			}
			catch(Exception ex){
				// Bad JSON is only logged, so the user sees the page without the missing fields
				// and gets no message.
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * 解析添加收藏
	 * @param result
	 */
	private void parseAddCollect(String result){
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}
		else{
			try{
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");					
					ToastUtil.showShort(this, msg);
				}
				else{
					// The state is set only on a confirmed success, so a failed request leaves the
					// icon as it was.
					mIsCollect = true;
					setCollectDrawable();
				}
			}
			catch(Exception ex){
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	private void parseCancelCollect(String result){
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}
		else{
			try{
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");					
					ToastUtil.showShort(this, msg);
				}
				else{
					mIsCollect = false;
					setCollectDrawable();
				}
			}
			catch(Exception ex){
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * A successful cart reply changes nothing on screen; only a failure shows the server's
	 * message.
	 */
	private void parseaddShopCart(String result){
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}
		else{
			try{
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			}
			catch(Exception ex){
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	private void parseAudit(String result){
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}
		else{
			try{
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
				else{
					// Example: on the first successful audit, buyCount goes from 0 to 1, the label
					// becomes the apply text plus "(1)", and a cart request follows whose reply
					// reaches parseaddShopCart.
					mIsAudit = true;
					ToastUtil.showLong(this.getApplicationContext(), R.string.please_ship_wait_ensure);
					buyCount ++;
					buy_tv.setText(this.getResources().getString(R.string.activity_apply) +"(" + buyCount +")");
					//审核成功 加入购物车
					NetProxyManager.getInstance().toGetAddCart(mHandler, mApplication.getmTokenId(), mId,
							"BT01", price, null, null, null);

				}
			}catch (Exception ex){
				Log.e(TAG,ex.getMessage());
			}
		}
	}
	
	private void setCollectDrawable(){
		Drawable leftDrawable = getResources().getDrawable(
				mIsCollect?R.drawable.collection_on : R.drawable.collection_normal);
		// setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
		// minimum size or it would not be drawn.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.collection:
			// The current state picks the request; the icon switches only when the reply arrives
			// in the handler.
			if(mIsCollect){
				NetProxyManager.getInstance().toActionCancelCollection(mHandler, 
						mApplication.getmTokenId(), mId, "BT01");
			}
			else{
				NetProxyManager.getInstance().toActionAddCollection(mHandler, 
						mApplication.getmTokenId(), mId, "BT01");
			}
			break;
		case R.id.share:
			new ShareUtil().showShare(this,ShareUtil.getShareUri(mId,"BT01"),mName,icon);
			break;
		case R.id.buy:
			
			// For third-party users, the dialog is shown and the click ends here, before any apply
			// or cart step.
			if(BaseApplication.getInstance().isThirdPart){
				dialog.show();
				break;
			}
			
			// The first purchase needs applicant details, gathered by ApplyInfoActivity under
			// request code 101 and handled in onActivityResult.
			if(mIsAudit == false){
				Intent i = new Intent();
				i.setClass(this, ApplyInfoActivity.class);
				i.putExtra("businesstype","BT01");
				startActivityForResult(i, 101);
			}else{
				NetProxyManager.getInstance().toGetAddCart(mHandler, mApplication.getmTokenId(), mId,
						"BT01", price, null, null, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label is reset to the plain text on every resume, which drops any "(n)" count shown
		// earlier.
		buy_tv.setText(this.getResources().getString(R.string.activity_apply));
		// ShoppingCartService runs only while this screen is in the foreground; it is started here
		// and stopped in onPause.
		Intent intentService = new Intent(this, ShoppingCartService.class);
		startService(intentService);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(this, ShoppingCartService.class);
		stopService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 101 sends the audit with the returned realname, mobile and
		// address. A cancel leaves mIsAudit false, so the next buy opens the form again.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				String realname = data.getExtras().getString("realname");
		     	String mobile = data.getExtras().getString("mobile");
				String address = data.getExtras().getString("address");
				NetProxyManager.getInstance().toAuditPersonInfo(mHandler, BaseApplication.getInstance().getmTokenId(), mId, "BT01",realname,mobile,address);
			}

		}

	}
}
