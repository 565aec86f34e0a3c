/*
 * Loads one order by the id passed in the starting intent and shows it as a list of typed rows:
 * items, a total, address, payment method and remark. onCreate shows a wait dialog and sends the
 * request. The reply comes back to mHandler, which dismisses the dialog and hands the text to
 * parseBillDetailInfo; that method rebuilds mBillDetailBeans and notifies the adapter. mIsPause
 * and mReplyDropped together make a reply missed while paused get fetched again on the next
 * resume.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.BillDetailAdapter;
import com.caltarel.diving.bean.BillDetailBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.EquipmentDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillDeatilActivity extends Activity {

	private final String TAG = BillDeatilActivity.class.getSimpleName();

	private String mId;

	private ImageView mBackBtn;

	private View.OnClickListener onClickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private WaitDialog mWaitDialog;
	
	private BillDetailAdapter billDetailAdapter;
	
	private List<BillDetailBean> mBillDetailBeans;
	
	private boolean mIsPause;
	
	/**
	 * Set when a detail reply arrives during a pause; onResume clears it and repeats the request,
	 * so several drops before one resume still cause a single new request.
	 */
	private boolean mReplyDropped;
	
	private ListView bill_detail_list;
	
	private TextView bill_tv_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail);
		
		// The starting intent must carry extras with an "id" string; if it has no extras at all,
		// getExtras() returns null and this line throws.
		mId = getIntent().getExtras().getString("id");
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(onClickLister);
		
		bill_tv_id = (TextView) findViewById(R.id.bill_tv_id);
		
		bill_detail_list = (ListView) findViewById(R.id.bill_detail_list);
		mBillDetailBeans = new ArrayList<BillDetailBean>();
		// The adapter holds this same list object, so parseBillDetailInfo clears and refills it in
		// place and then only has to call notifyDataSetChanged.
		billDetailAdapter = new BillDetailAdapter(BillDeatilActivity.this, mBillDetailBeans);
		bill_detail_list.setAdapter(billDetailAdapter);
		
		bill_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BillDetailBean billDetailBean = mBillDetailBeans.get(position);
				// Only type 2 rows, the order items, react to taps; total, address, payment and
				// remark rows do nothing. Of the items, only business types BT01 and BT03 open a
				// screen, each receiving the business id as "id".
				if (billDetailBean.getType() == 2) {
					String businessId = billDetailBean.getBusinessId();
					String businessType = billDetailBean.getBusinessType();
					Intent intent = new Intent();
					intent.putExtra("id", businessId);
					if ("BT01".equals(businessType)) {
						intent.setClass(BillDeatilActivity.this, DivingTourismDetail.class);
						BillDeatilActivity.this.startActivity(intent);
					} else if ("BT03".equals(businessType)) {
						intent.setClass(BillDeatilActivity.this, EquipmentDetail.class);
						BillDeatilActivity.this.startActivity(intent);
					}
				}
			}
		});
		
		// The dialog is shown before the request and stays up until mHandler handles a reply,
		// which after a dropped reply means the reply to the repeated request.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(BillDeatilActivity.this,
					R.string.searching);
		}
		mWaitDialog.show();
		NetProxyManager.getInstance().toGetOrderDetail(mHandler,
				BaseApplication.getInstance().getmTokenId(), mId);
		
	}
	
	// 解析账单详情
	private void parseBillDetailInfo(String result) {
		// Either literal error string means a network failure and leaves the current rows
		// untouched; a false success shows the server's msg and also keeps them.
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
			
			// Clearing only after success is confirmed keeps the old rows for error strings and
			// false-success replies; every row below is rebuilt from this reply alone.
			mBillDetailBeans.clear();
			
			if (obj.has("addtime")) {
				String date = obj.getString("addtime");
				if (date != null) {
					// The order number shown is addtime with outer spaces trimmed and every "-"
					// and ":" removed; for example "12-34 56:78" becomes "1234 5678", since inner
					// spaces are kept.
					String order_id = date.trim().replace("-", "").replace(":", "");
					bill_tv_id.setText(order_id);
				}
			}
			
			// Running sums over all item rows: totalNum adds each number, and totalPrice adds unit
			// price times number in BigDecimal so decimal prices add exactly.
			int totalNum = 0;
			BigDecimal totalPrice = BigDecimal.ZERO;
			
			if (obj.has("detail_list")) {
				JSONArray jsonArray = obj.getJSONArray("detail_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					BillDetailBean billDetailBean = new BillDetailBean();
					billDetailBean.setType(2);
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.has("businessName")) {
						String name = jsonObject.getString("businessName");
						billDetailBean.setName(name);
					}
					
					// businessType, businessId, number and price are required. A missing key or an unparsable
					// price throws and ends parsing in the catch below.
					String businessType = jsonObject.getString("businessType");
					billDetailBean.setBusinessType(businessType);
					billDetailBean.setBusinessId(jsonObject.getString("businessId"));
					
					if (jsonObject.has("businessIcon")) {
						String icon = jsonObject.getString("businessIcon");
						billDetailBean.setIcon(icon);
					}
					if (jsonObject.has("colorZh")) {
						String select_color = jsonObject.getString("colorZh");
						billDetailBean.setSelect_color(select_color);
					}
					
					if (jsonObject.has("sizeZh")) {
						String select_size = jsonObject.getString("sizeZh");
						billDetailBean.setSelect_size(select_size);
					}
					
					int number = jsonObject.getInt("number");
					totalNum += number;
					billDetailBean.setNum(String.valueOf(number));
					
					String priceStr = jsonObject.getString("price");
					BigDecimal unitPrice = new BigDecimal(priceStr);
					// The line total feeds only the sum; the row itself keeps the unit price
					// string. For example, items priced "2.5" × 2 and "4" × 1 show 2.5 and 4 on
					// their rows, totalNum 3 and a total of "9.0".
					BigDecimal price = unitPrice.multiply(new BigDecimal(number));
					totalPrice = totalPrice.add(price);
					
					billDetailBean.setPrice(priceStr);
					
					mBillDetailBeans.add(billDetailBean);
				}
				
				// The total row follows the items and exists only when detail_list is present. Its
				// price is the decimal sum as a double prints it, e.g. "28.0", and 3 × "1.1" gives "3.3".
				BillDetailBean totalBillDetailBean = new BillDetailBean();
				totalBillDetailBean.setType(1);
				totalBillDetailBean.setName(getResources().getString(R.string.total));
				totalBillDetailBean.setNum(String.valueOf(totalNum));
				totalBillDetailBean.setPrice(String.valueOf(totalPrice.doubleValue()));
				
				mBillDetailBeans.add(totalBillDetailBean);
				
			}
			
			// 地址
			BillDetailBean addressBillDetailBean = new BillDetailBean();
			addressBillDetailBean.setType(4);
			StringBuilder addressBuilder = new StringBuilder();
			addressBuilder.append(getResources().getString(R.string.address));
			if (obj.has("address")) {
				String address = obj.getString("address");
				addressBuilder.append(address);
			}
			addressBillDetailBean.setName(addressBuilder.toString());
			mBillDetailBeans.add(addressBillDetailBean);
			
			//支付方式
			BillDetailBean payMethodBillDetailBean = new BillDetailBean();
			payMethodBillDetailBean.setType(6);
			StringBuilder payMethodBuilder = new StringBuilder();
			payMethodBuilder.append(getResources().getString(R.string.pay_method));
			// Unlike address and remark, the payment row, type 6, is added only when payWay is
			// present and non-empty.
			if (obj.has("payWay")) {
				String payWay = obj.getString("payWay");
				if (payWay != null && payWay.length() > 0) {
					payMethodBuilder.append(obj.getString("payWay"));
					payMethodBillDetailBean.setName(payMethodBuilder.toString());
					mBillDetailBeans.add(payMethodBillDetailBean);
				}
			}
			
			// 备注
			BillDetailBean commentBillDetailBean = new BillDetailBean();
			commentBillDetailBean.setType(7);
			StringBuilder remarkBuilder = new StringBuilder();
			remarkBuilder.append(getResources().getString(R.string.remark));
			if (obj.has("remark")) {
				remarkBuilder.append(obj.getString("remark"));
			}
			commentBillDetailBean.setName(remarkBuilder.toString());
			
			mBillDetailBeans.add(commentBillDetailBean);
			
			// Reached only when every step above succeeded; an exception skips it and only logs
			// the message.
			billDetailAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ORDER_DETAILS:
				// A reply that arrives while paused is dropped; onResume then requests the detail
				// again.
				if (!mIsPause) {
					if (mWaitDialog != null && mWaitDialog.isShowing()) {
						mWaitDialog.dismiss();
					}
					
					parseBillDetailInfo((String) msg.obj);
				} else {
					mReplyDropped = true;
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the pause flag lets the reply to the repeated request, and any later one, be
		// parsed instead of dropped.
		mIsPause = false;
		if (mReplyDropped) {
			mReplyDropped = false;
			NetProxyManager.getInstance().toGetOrderDetail(mHandler,
					BaseApplication.getInstance().getmTokenId(), mId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Replies handled from here until onResume are dropped and flagged in mHandler.
		mIsPause = true;
	}
}
