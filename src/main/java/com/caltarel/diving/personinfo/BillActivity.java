/*
 * Shows an order summary screen with links to the completed, uncompleted and cart lists, and fills
 * in the completed and uncompleted counts from the server. Each onResume sends a count request
 * whose reply comes back on mHandler as MSG_ORDER_ALL_NUMBER. A reply that arrives while paused is
 * discarded and not requested again until the next resume. parseBillNumInfo turns a reply into
 * toasts or text updates.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class BillActivity extends Activity {

	private final String TAG = BillActivity.class.getSimpleName();

	private ImageView mBackBtn;

	/**
	 * One listener serves the back button and the three entry rows; it dispatches on the clicked
	 * view's id, and any other id does nothing.
	 */
	private View.OnClickListener onClickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.complete_item:
				startActivity(new Intent().setClass(BillActivity.this, CompleteBillActivity.class));
				break;
			case R.id.uncomplete_item:
				startActivity(new Intent().setClass(BillActivity.this, UnCompleteBillActivity.class));
				break;
			case R.id.shopping_item:
				startActivity(new Intent().setClass(BillActivity.this, ShoppingCartActivity.class));
				break;
			default:
				
				break;
			}
		}
	};
	
	private TextView complete_num, uncomplete_num;

	/**
	 * True between onPause and the next onResume; mHandler checks it so the count views are only
	 * updated while the screen is in the foreground.
	 */
	private boolean mIsPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bills);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(onClickLister);
		
		findViewById(R.id.complete_item).setOnClickListener(onClickLister);
		findViewById(R.id.uncomplete_item).setOnClickListener(onClickLister);
		findViewById(R.id.shopping_item).setOnClickListener(onClickLister);
		
		complete_num = (TextView) findViewById(R.id.complete_num);
		uncomplete_num = (TextView) findViewById(R.id.uncomplete_num);
		
	}
	
	// 解析账单数量
	private void parseBillNumInfo(String result) {
		// The two literal error strings are treated as network failures rather than JSON; anything
		// else must parse as an object with a boolean success, or the catch below only logs it.
		if ("Error 2".equals(result)
				|| "Error 1"
						.equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
				return;
			}
			JSONObject obj = json.getJSONObject("obj");

			// Counts are shown as the server's strings; a missing key leaves the previous text in
			// place.
			if (obj.has("complete_number")) {
				complete_num.setText(obj.getString("complete_number"));
			}
			if (obj.has("uncomplete_number")) {
				uncomplete_num.setText(obj.getString("uncomplete_number"));
			}
			if (obj.has("cancel_number")) {
				
			}
			if (obj.has("cart_number")) {
				
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ORDER_ALL_NUMBER:
				if (!mIsPause) {
					parseBillNumInfo((String) msg.obj);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		NetProxyManager.getInstance().toGetHomeOrderNumber(mHandler, BaseApplication.getInstance().getmTokenId());
		mIsPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
	}
}
