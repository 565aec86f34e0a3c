/*
 * Activity that shows how many items the user has saved in six categories and opens a category's
 * own screen when its row is tapped. onCreate binds the views and registers the activity as the
 * click listener for the back button and all six rows. Each onResume clears the pause flag and
 * asks NetProxyManager for the counts, passing the session token and mHandler. The reply comes
 * back on mHandler as MSG_COLLECT_HOME_INFO, and parseCollectHome writes the counts into the row
 * TextViews only while the activity is not paused.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */

public class PersonCollection extends Activity implements View.OnClickListener {
	private final String TAG = PersonCollection.class.getSimpleName();
	private ImageView mBackBtn;
	private RelativeLayout mDivingTourismItem, mDivingAddressItem, mEquipmentItem,
			mEventItem;
	private TextView mDivingTourismTV, mDivingAddressTV, mEquipmentTV, mEventTV,
			mLogTV, mVideoTV;
	private BaseApplication mApplication;
	/**
	 * Set false in onResume and true in onPause; mHandler checks it to drop results that arrive
	 * while the screen is not in the foreground.
	 */
	private boolean mIsPause;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_collection);
		initView();
	}
	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mDivingTourismItem = (RelativeLayout) findViewById(R.id.diving_tourism_item);
		mDivingTourismItem.setOnClickListener(this);
		mDivingTourismTV = (TextView) findViewById(R.id.diving_tourism_num);
		mDivingAddressItem = (RelativeLayout) findViewById(R.id.diving_address_item);
		mDivingAddressItem.setOnClickListener(this);
		mDivingAddressTV = (TextView) findViewById(R.id.diving_address_num);
		mEquipmentItem = (RelativeLayout) findViewById(R.id.equipment_item);
		mEquipmentItem.setOnClickListener(this);
		mEquipmentTV = (TextView) findViewById(R.id.equipment_num);
		mEventItem = (RelativeLayout) findViewById(R.id.event_item);
		mEventItem.setOnClickListener(this);
		mEventTV = (TextView) findViewById(R.id.event_num);
		// The log and video rows are not kept in fields because only their click listeners are
		// needed.
		findViewById(R.id.log_item).setOnClickListener(this);
		findViewById(R.id.video_item).setOnClickListener(this);
		mLogTV = (TextView) findViewById(R.id.log_num);
		mVideoTV = (TextView) findViewById(R.id.video_num);
	}
	private void initData() {
		mApplication = (BaseApplication)getApplication();
		// The reply is delivered asynchronously to mHandler, with msg.obj carrying the response
		// string.
		NetProxyManager.getInstance().toGetCollectHome(mHandler, mApplication.getmTokenId());
	}

	/**
	 * Created without a Looper argument, so it uses the Looper of the thread that builds the
	 * activity, which is the main thread; parseCollectHome can therefore update views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_COLLECT_HOME_INFO: // collect home result
				// A dropped result is not lost for good, since the next onResume sends a fresh
				// request.
				if(!mIsPause){
					String result = (String) msg.obj;
					parseCollectHome(result);
				}
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		mIsPause = false;
		// Requesting here rather than in onCreate fetches the counts again each time the screen
		// returns to the foreground, for example after a category screen is closed.
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
	}
	private void parseCollectHome(String result) {
		// These two exact strings are handled as network failures; any other result is parsed as
		// JSON.
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}else{
			try {
				JSONObject json = new JSONObject(result);
				// Missing "success", "msg" or "obj" keys throw a JSONException, which the catch
				// below handles.
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}else{
					JSONObject obj = json.getJSONObject("obj");
					// Each count is set only if its key is present, so absent keys keep the
					// previous text; for example obj {"travel_number":"3"} updates only the
					// tourism row to "3".
					if(obj.has("travel_number")){
						mDivingTourismTV.setText(obj.getString("travel_number"));
					}
					if(obj.has("address_number")){
						mDivingAddressTV.setText(obj.getString("address_number"));
					}
					if(obj.has("equip_number")){
						mEquipmentTV.setText(obj.getString("equip_number"));
					}
					if(obj.has("activity_number")){
						mEventTV.setText(obj.getString("activity_number"));
					}
					if(obj.has("log_number")){
						mLogTV.setText(obj.getString("log_number"));
					}
					if(obj.has("course_number")){
						mVideoTV.setText(obj.getString("course_number"));
					}
				}
			} catch (Exception e) {
				// On any parse failure the error is only logged, with no toast, and the counts
				// stay unchanged.
				Log.e(TAG, e.getMessage());
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Each case maps a row's view id to the screen it opens; any other id is ignored.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.diving_tourism_item:
			startActivity(new Intent().setClass(this, CollectionDivingTourism.class));
			break;
		case R.id.diving_address_item:
			startActivity(new Intent().setClass(this, CollectionDivingAddress.class));
			break;
		case R.id.equipment_item:
			startActivity(new Intent().setClass(this, CollectionEquipment.class));
			break;
		case R.id.event_item:
			startActivity(new Intent().setClass(this, CollectionEvent.class));
			break;
		case R.id.log_item:
			startActivity(new Intent().setClass(this, CollectionLogActivity.class));
			break;
		case R.id.video_item:
			startActivity(new Intent().setClass(this, CollectionVideo.class));
			break;
		}
	}

}
