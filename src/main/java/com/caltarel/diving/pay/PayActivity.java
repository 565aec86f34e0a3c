/*
 * Pays one order and then reports the payment to the server. Tapping pay shows a wait dialog and
 * runs the blocking PayService.pay on a new thread; the handler, created on the main thread,
 * receives its Boolean result as PAY_RESULT. On true it calls toGetOrderCallBackSuccess with the
 * same handler and keeps the dialog up until MSG_ORDER_PAY_SUCCESS brings the server's reply,
 * which parsePaySuccess reads. On false it only shows that payment was not completed.
 */
package com.caltarel.diving.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;
import com.payment.PayService;

import org.json.JSONObject;

/**
 * 订单支付：支付完成后通知服务器订单已付款
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PayActivity.class.getSimpleName();
	// 支付结果
	private static final int PAY_RESULT = 1;

	/**
	 * Order id, amount, address and remark come from the launching intent's extras and are read
	 * only after onCreate.
	 */
	private String mOrderId;
	private String mAddress;
	private String mRemark;
	private String mAmount;
	private TextView mPayState;
	private WaitDialog mWaitDialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_RESULT:
				if ((Boolean) msg.obj) {
					// A null remark is sent as an empty string; the two nulls and
					// PayService.PAY_WAY are passed through as they are.
					NetProxyManager.getInstance().toGetOrderCallBackSuccess(mHandler,
							BaseApplication.getInstance().getmTokenId(), mOrderId, mAddress, null, null,
							PayService.PAY_WAY, mRemark == null ? "" : mRemark);
				} else {
					dismissWait();
					// 未支付，订单保持原状
					mPayState.setText(R.string.pay_not_completed);
				}
				break;
			case MessageContants.MSG_ORDER_PAY_SUCCESS:
				dismissWait();
				parsePaySuccess((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		mOrderId = getIntent().getStringExtra("order_id");
		mAmount = getIntent().getStringExtra("order_amount");
		mAddress = getIntent().getStringExtra("address");
		mRemark = getIntent().getStringExtra("remark");

		((TextView) findViewById(R.id.order_id)).setText(getString(R.string.order_id_label) + mOrderId);
		((TextView) findViewById(R.id.order_amount)).setText(getString(R.string.pay_order_amount) + (mAmount == null ? "" : mAmount));
		((TextView) findViewById(R.id.order_address)).setText(getString(R.string.address) + mAddress);
		mPayState = (TextView) findViewById(R.id.pay_state);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.pay_btn:
			// The dialog is created once and reused for repeat taps.
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.paying);
			}
			mWaitDialog.show();
			mPayState.setText("");
			// 支付接口会阻塞，放到线程里
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = PAY_RESULT;
					msg.obj = PayService.pay(mOrderId, mAmount);
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}

	private void parsePaySuccess(String result) {
		// Either literal error reply means the request failed, so a network error toast is shown
		// and the screen stays open.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				ToastUtil.showShort(this, R.string.pay_success);
				// RESULT_OK tells the caller the order is now paid before this screen closes;
				// replies that cannot be parsed are only logged.
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showShort(this, json.getString("msg"));
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	private void dismissWait() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}
}
