/*
 * Shows one order, named by an id passed in, with its items, address, remark and status, and lets
 * the user change the address or remark, pay, or cancel. onCreate reads the id and requests the
 * order detail once. mHandler passes the reply to parseBillDetailInfo, which fills
 * mBillDetailBeans with type 2 item rows and one type 1 total row, sets the text fields and button
 * state, and sets mAmount. The address, remark and payment screens are started for a result and
 * report back through onActivityResult by request code. A successful cancel reply sets orderStatus
 * to "OS03" and locks the pay and cancel buttons.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.UnBillDetailAdapter;
import com.caltarel.diving.bean.BillDetailBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.pay.PayActivity;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.EquipmentDetail;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnBillDeatilActivity extends Activity {
    private final String TAG = UnBillDeatilActivity.class.getSimpleName();
    private ImageView mBackBtn;
    private TextView pay_btn;

    private TextView bill_tv_id;
    private TextView bill_address;

    private TextView bill_express;
    private TextView bill_comment;

    private ListView bill_detail_list;
    private List<BillDetailBean> mBillDetailBeans;
    private UnBillDetailAdapter billDetailAdapter;
    private WaitDialog mWaitDialog;
    private boolean mIsPause;
    /**
     * Copy of an order-detail reply that arrived while paused. onResume replays it, and it is null
     * otherwise.
     */
    private Message mPausedReply;
    /**
     * Order id taken from the "id" extra. The detail, cancel and payment requests all use it.
     */
    private String mId;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int ADDRESS_INFO = 1;
    private static final int REMARK_INFO = 2;
    private static final int PAY_INFO = 3;
    /**
     * Private preferences file "address" that keeps the last chosen address under the key
     * "address". It is used when the order reply has no address.
     */
    private SharedPreferences mySharedPreferences;
    /**
     * Must be non-empty before payment can start. It is set from the reply, from the saved
     * preference, or from the address screen.
     */
    private String address;
    private String remark;
    /**
     * Line-total sum as text, handed to payment. It stays null until a detail reply that has a
     * "detail_list" has been parsed.
     */
    private String mAmount;
    /**
     * Starts as "OS02" and keeps its last value when a reply has no "orderStatus". "OS03" is the
     * value that locks payment.
     */
    private String orderStatus = "OS02";
    private TextView btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.unbill_detail);
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        // ShoppingCartActivity passes the new orderId here under "id".
        mId = this.getIntent().getExtras().getString("id");
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(onClickLister);

        pay_btn = (TextView) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(onClickLister);
        bill_tv_id = (TextView) findViewById(R.id.bill_tv_id);
        mySharedPreferences = getSharedPreferences("address", Activity.MODE_PRIVATE);
        bill_address = (TextView) findViewById(R.id.bill_address);
        bill_address.setOnClickListener(onClickLister);

        bill_express = (TextView) findViewById(R.id.bill_express);
        bill_comment = (TextView) findViewById(R.id.bill_comment);
        bill_comment.setOnClickListener(onClickLister);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(onClickLister);

        bill_detail_list = (ListView) findViewById(R.id.bill_detail_list);
        mBillDetailBeans = new ArrayList<BillDetailBean>();
        billDetailAdapter = new UnBillDetailAdapter(this, mBillDetailBeans);
        bill_detail_list.setAdapter(billDetailAdapter);
        bill_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillDetailBean billDetailBean = mBillDetailBeans.get(position);
                // Only type 2 item rows navigate. The type 1 total row is ignored, and so are
                // items whose businessType is neither "BT01" nor "BT03".
                if (billDetailBean.getType() == 2) {
                    String businessId = billDetailBean.getBusinessId();
                    String businessType = billDetailBean.getBusinessType();
                    Intent intent = new Intent();
                    intent.putExtra("id", businessId);
                    if ("BT01".equals(businessType)) {
                        intent.setClass(UnBillDeatilActivity.this, DivingTourismDetail.class);
                        startActivity(intent);
                    } else if ("BT03".equals(businessType)) {
                        intent.setClass(UnBillDeatilActivity.this, EquipmentDetail.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The detail is requested only here, once per activity instance. The dialog is dismissed
        // when the MSG_ORDER_DETAILS reply is handled.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, R.string.searching);
        }
        mWaitDialog.show();
        NetProxyManager.getInstance().toGetOrderDetail(mHandler, BaseApplication.getInstance().getmTokenId(), mId);
    }

    private View.OnClickListener onClickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bill_address:
                    Intent addressInfoIntent = new Intent();
                    addressInfoIntent.setClass(UnBillDeatilActivity.this, DeliveryInformation.class);
                    startActivityForResult(addressInfoIntent, ADDRESS_INFO);
                    break;
                case R.id.bill_comment:
                    Intent remarkIntent = new Intent();
                    remarkIntent.setClass(UnBillDeatilActivity.this, BillRemark.class);
                    startActivityForResult(remarkIntent, REMARK_INFO);
                    break;
                case R.id.pay_btn:
                    // Payment only needs a non-empty address. remark may be null when neither the
                    // reply nor the remark screen supplied one, and mAmount may still be null
                    // before the detail loads.
                    if (address != null && address.length() > 0) {
                        Intent payintent = new Intent(UnBillDeatilActivity.this, PayActivity.class);
                        payintent.putExtra("order_id", mId);
                        payintent.putExtra("order_amount", mAmount);
                        payintent.putExtra("address", address);
                        payintent.putExtra("remark", remark);
                        startActivityForResult(payintent, PAY_INFO);
                    } else {
                        ToastUtil.showLong(UnBillDeatilActivity.this, R.string.address_null);
                    }
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.btn_cancel:
                    // No wait dialog is shown for cancel. The reply is handled in the
                    // MSG_ORDER_CANCEL case.
                    NetProxyManager.getInstance().toGetOrderCancel(mHandler, BaseApplication.getInstance().getmTokenId(), mId);
                    break;
                default:
                    break;
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageContants.MSG_ORDER_DETAILS://获取订单详情
                    // A reply that arrives while paused is kept and handled again on resume.
                    if (mIsPause) {
                        mPausedReply = Message.obtain(msg);
                        return;
                    }
                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                        mWaitDialog.dismiss();
                    }
                    parseBillDetailInfo((String) msg.obj);
                    break;
                case MessageContants.MSG_ORDER_CANCEL://取消订单
                    // Cancel replies are not checked against mIsPause, so they are applied even
                    // while the screen is paused.
                    parseCancelBillInfo((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void parseBillDetailInfo(String result) {
        // As in the other parsers, "Error 1" and "Error 2" show a network error toast and leave
        // the screen unchanged.
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (success == false) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } else {
                JSONObject obj = json.getJSONObject("obj");
                // Rows are cleared before the rebuild so a repeated reply does not duplicate them.
                mBillDetailBeans.clear();
                if (obj.has("addtime")) {
                    String date = obj.getString("addtime");
                    if (date != null) {
                        // Strips dashes, colons and spaces from addtime, so "01-02 03:04" shows as
                        // "01020304".
                        bill_tv_id.setText(date.trim().replace("-", "").replace(":", "").replace(" ", ""));
                    }
                }
                int totalNum = 0;
                BigDecimal totalPrice = BigDecimal.ZERO;
                if (obj.has("detail_list")) {
                    JSONArray jsonArray = obj.getJSONArray("detail_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BillDetailBean billDetailBean = new BillDetailBean();
                        billDetailBean.setType(2);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Unlike the optional fields, businessType, id, businessId, number and
                        // price are read with get methods. If any is missing the read throws, the
                        // catch below ends the parse, and the address, remark and button updates
                        // are skipped.
                        String businessType = jsonObject.getString("businessType");
                        billDetailBean.setBusinessType(businessType);
                        billDetailBean.setId(jsonObject.getString("id"));
                        billDetailBean.setBusinessId(jsonObject.getString("businessId"));
                        if (jsonObject.has("businessName")) {
                            billDetailBean.setName(jsonObject.getString("businessName"));
                        }
                        if (jsonObject.has("businessIcon")) {
                            billDetailBean.setIcon(jsonObject.getString("businessIcon"));
                        }

                        if (jsonObject.has("colorZh")) {
                            billDetailBean.setSelect_color(jsonObject.getString("colorZh"));
                        }
                        if (jsonObject.has("sizeZh")) {
                            billDetailBean.setSelect_size(jsonObject.getString("sizeZh"));
                        }

                        int number = jsonObject.getInt("number");
                        totalNum += number;
                        billDetailBean.setNum(String.valueOf(number));
                        String priceStr = jsonObject.getString("price");
                        BigDecimal unitPrice = new BigDecimal(priceStr);
                        BigDecimal price = unitPrice.multiply(new BigDecimal(number));
                        totalPrice = totalPrice.add(price);
                        // Each row shows the raw unit price string, but the total adds the line
                        // total. A row of 2 × "15.5" shows "15.5" and adds 31.0 to the total.
                        billDetailBean.setPrice(priceStr);
                        mBillDetailBeans.add(billDetailBean);
                    }

                    BillDetailBean totalBillDetailBean = new BillDetailBean();
                    totalBillDetailBean.setType(1);
                    totalBillDetailBean.setName(getResources().getString(R.string.total));
                    totalBillDetailBean.setNum(String.valueOf(totalNum));
                    totalBillDetailBean.setPrice(String.valueOf(totalPrice.doubleValue()));
                    mBillDetailBeans.add(totalBillDetailBean);
                    // The amount sent to payment is this decimal sum as text. For example, 2 ×
                    // "15.5" plus 1 × "9" gives "40.0", and 3 × "1.1" gives "3.3".
                    mAmount = String.valueOf(totalPrice.doubleValue());
                }

                StringBuilder addressBuilder = new StringBuilder();
                addressBuilder.append(getResources().getString(R.string.address));
                // The reply's address takes priority. The saved preference is used only when
                // address is still null or empty after this step.
                if (obj.has("address")) {
                    address = obj.getString("address");
                    addressBuilder.append(address);
                }

                if (address == null || address.length() <= 0) {
                    address = mySharedPreferences.getString("address", "");
                    addressBuilder.append(address);
                }

                bill_address.setText(addressBuilder.toString());


                StringBuilder remarkBuilder = new StringBuilder();
                remarkBuilder.append(getResources().getString(R.string.remark));
                // When the reply has no "remark" key, remark keeps whatever value it had before.
                if (obj.has("remark")) {
                    remark = obj.getString("remark");
                    remarkBuilder.append(remark);
                }

                bill_comment.setText(remarkBuilder.toString());
                if (obj.has("orderStatus")) {
                    orderStatus = obj.getString("orderStatus");
                }
                // Any status other than "OS03", including the default "OS02", enables payment and
                // shows the cancel button.
                if (orderStatus.equals("OS03")) {
                    pay_btn.setText(R.string.been_cancel_order);
                    pay_btn.setEnabled(false);
                    btn_cancel.setVisibility(View.GONE);
                } else {
                    pay_btn.setText(R.string.pay);
                    btn_cancel.setVisibility(View.VISIBLE);
                    pay_btn.setEnabled(true);
                }
                CustomUtils.setListViewHeightBasedOnChildren(bill_detail_list);
                billDetailAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A detail reply kept while paused is handled now. No refetch happens here.
        mIsPause = false;
        if (mPausedReply != null) {
            mHandler.sendMessage(mPausedReply);
            mPausedReply = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only detail replies check this flag. Cancel replies and activity results are handled
        // either way.
        mIsPause = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-screens change nothing. On RESULT_OK, the address and remark
        // screens' data must carry extras; a paid order's screen closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADDRESS_INFO) {
                // The address screen's choice replaces the current address. It is saved with
                // commit, which writes synchronously, so later detail replies with no address fall
                // back to it.
                address = data.getExtras().getString("address");
                bill_address.setText(new StringBuilder(getResources().getString(R.string.address)).append(address).toString());
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("address", address);
                editor.commit();
            } else if (requestCode == REMARK_INFO) {
                // The remark is kept only in memory and sent with payment. Unlike the address, it
                // is not written to preferences.
                remark = data.getExtras().getString("remark");
                bill_comment.setText(new StringBuilder(getResources().getString(R.string.remark)).append(remark).toString());
            } else if (requestCode == PAY_INFO) {
                // After a successful payment this order screen closes as well.
                finish();
            }
        }
    }

    /**
     * 解析取消订单反馈信息
     */
    private void parseCancelBillInfo(String result) {
        // On success the order is marked "OS03" locally and the buttons are set the same way
        // parseBillDetailInfo sets them for that status, without fetching the detail again.
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (success == false) {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            } else {
                orderStatus = "OS03";
                pay_btn.setText(R.string.been_cancel_order);
                btn_cancel.setVisibility(View.GONE);
                pay_btn.setEnabled(false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "error: " + ex.getMessage());
        }
    }
}
