/*
 * Shows the cart for the token held by BaseApplication and turns it into an order. Each onResume
 * shows a wait dialog and requests the cart through NetProxyManager, passing mHandler. The reply
 * is parsed into mShoppingCartBeans as one "cell" row per entry plus a trailing "total" row, and
 * the adapter shows that list. The order button joins the cell ids and requests a new order. A
 * successful create reply opens UnBillDeatilActivity with the new order id and closes this screen.
 * mIsPause gates both replies, so dialogs and parsing only run while the activity is in front.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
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
import com.caltarel.diving.adapter.ShoppingCartAdapter;
import com.caltarel.diving.bean.ShoppingCartBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.EquipmentDetail;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends Activity {
    private final String TAG = ShoppingCartActivity.class.getSimpleName();
    private ImageView mBackBtn;
    private TextView place_an_order;

    private ListView shopping_cart_list;
    /**
     * Backing list shared with shoppingCartAdapter. After each successful load it holds the cell
     * rows in reply order followed by exactly one "total" row, so a list click position indexes it
     * directly.
     */
    private List<ShoppingCartBean> mShoppingCartBeans;
    private ShoppingCartAdapter shoppingCartAdapter;
    private WaitDialog mWaitDialog;
    /**
     * True between onPause and onResume. mHandler checks it to drop cart replies or defer create
     * replies while the screen is not in front.
     */
    private boolean mIsPause;
    /**
     * Created on the first order request and reused for later ones. It is dismissed only when a
     * create reply is handled.
     */
    private WaitDialog mCreateBillWaitDialog;
    /**
     * Copy of a create reply that came in while paused, replayed by onResume. It is null when no
     * reply is waiting.
     */
    private Message mPausedCreateReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shopping_cart);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(onClickLister);
        place_an_order = (TextView) findViewById(R.id.place_an_order);
        place_an_order.setOnClickListener(onClickLister);
        shopping_cart_list = (ListView) findViewById(R.id.shopping_cart_list);
        mShoppingCartBeans = new ArrayList<ShoppingCartBean>();
        shoppingCartAdapter = new ShoppingCartAdapter(this, mShoppingCartBeans);
        shopping_cart_list.setAdapter(shoppingCartAdapter);
        shopping_cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only "cell" rows navigate. The "total" row does nothing, and so do cells whose
                // businessType is neither "BT01" nor "BT03".
                ShoppingCartBean shoppingCartBean = mShoppingCartBeans.get(position);
                if (shoppingCartBean.getType().equals("cell")) {
                    String businessId = shoppingCartBean.getBusinessId();
                    String businessType = shoppingCartBean.getBusinessType();
                    Intent intent = new Intent();
                    intent.putExtra("id", businessId);
                    if ("BT01".equals(businessType)) {
                        intent.setClass(ShoppingCartActivity.this, DivingTourismDetail.class);
                        startActivity(intent);
                    } else if ("BT03".equals(businessType)) {
                        intent.setClass(ShoppingCartActivity.this, EquipmentDetail.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private View.OnClickListener onClickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.place_an_order:
                    StringBuilder sb = new StringBuilder();
                    // A size of 1 means only the total row is present, and 0 means no cart has
                    // been loaded yet, so in both cases there is nothing to order.
                    if (mShoppingCartBeans.size() <= 1) {
                        ToastUtil.showShort(ShoppingCartActivity.this, R.string.shopping_cart_null);
                        return;
                    }
                    // Builds a comma-joined id list from every cell row and skips the total row,
                    // so cells with ids "7" and "9" send "7,9". The empty-builder check keeps a
                    // leading comma out.
                    for (int i = 0; i < mShoppingCartBeans.size(); i++) {
                        ShoppingCartBean shoppingCartBean = mShoppingCartBeans.get(i);
                        if (!shoppingCartBean.getType().equals("total")) {
                            if (sb.length() == 0) {
                                sb.append(shoppingCartBean.getId());
                            } else {
                                sb.append("," + shoppingCartBean.getId());
                            }
                        }
                    }
                    if (mCreateBillWaitDialog == null) {
                        mCreateBillWaitDialog = new WaitDialog(ShoppingCartActivity.this, R.string.creating_data);
                    }
                    mCreateBillWaitDialog.show();
                    // The handler's MSG_ORDER_CREATE case handles the reply and dismisses the
                    // dialog shown above.
                    NetProxyManager.getInstance().toGetOrderCreate(mHandler, BaseApplication.getInstance().getmTokenId(), sb.toString());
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
                case MessageContants.MSG_ORDER_CART_LIST://获取购物车列表
                    // Cart replies that arrive while paused are dropped rather than kept, because
                    // onResume always starts a new fetch.
                    if (mIsPause) {
                        return;
                    }
                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                        mWaitDialog.dismiss();
                    }
                    parseBillDetailInfo((String) msg.obj);
                    break;
                case MessageContants.MSG_ORDER_CREATE://创建订单
                    // A create reply that arrives while paused is kept and handled on resume, so
                    // mCreateBillWaitDialog is dismissed and the new order opens then.
                    if (mIsPause) {
                        // A copy is kept because the delivered Message is recycled once
                        // handleMessage returns.
                        mPausedCreateReply = Message.obtain(msg);
                        return;
                    }
                    if (mCreateBillWaitDialog != null && mCreateBillWaitDialog.isShowing()) {
                        mCreateBillWaitDialog.dismiss();
                    }
                    parseCreateBill((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void parseCreateBill(String result) {
        // The literal replies "Error 1" and "Error 2" are not parsed as JSON. They are reported as
        // a network error instead.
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
                // Uses the orderId of the first element of "obj". With an empty array,
                // optJSONObject returns null and the getString call throws. The catch below
                // handles that, and the screen stays open.
                String orderId = json.getJSONArray("obj").optJSONObject(0).getString("orderId");
                Intent intent = new Intent();
                intent.putExtra("id", orderId);
                intent.setClass(this, UnBillDeatilActivity.class);
                startActivity(intent);
                // finish runs after startActivity, so the order screen takes the cart's place and
                // back does not return here.
                finish();
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }


    private void parseBillDetailInfo(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(this, R.string.network_error);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (success) {
                // Clearing first keeps repeated loads on each resume from duplicating rows.
                mShoppingCartBeans.clear();
                int totalNum = 0;
                BigDecimal totalPrice = BigDecimal.ZERO;
                JSONArray jsonArray = json.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShoppingCartBean shoppingCartBean = new ShoppingCartBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("id")) {
                        shoppingCartBean.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("businessId")) {
                        shoppingCartBean.setBusinessId(jsonObject.getString("businessId"));
                    }
                    if (jsonObject.has("businessIcon")) {
                        shoppingCartBean.setIcon(jsonObject.getString("businessIcon"));
                    }
                    if (jsonObject.has("businessName")) {
                        shoppingCartBean.setName(jsonObject.getString("businessName"));
                    }
                    if (jsonObject.has("businessType")) {
                        shoppingCartBean.setBusinessType(jsonObject.getString("businessType"));
                    }
                    if (jsonObject.has("colorZh")) {
                        shoppingCartBean.setSelect_color(jsonObject.getString("colorZh"));
                    }
                    if (jsonObject.has("sizeZh")) {
                        shoppingCartBean.setSelect_size(jsonObject.getString("sizeZh"));
                    }
                    // An entry missing "number" or "price" counts as 0 of it, so the rebuild still
                    // ends with the total row.
                    int number = jsonObject.optInt("number");
                    totalNum += number;
                    shoppingCartBean.setNum(String.valueOf(number));
                    String priceStr = jsonObject.optString("price", "0");
                    BigDecimal unitPrice = new BigDecimal(priceStr);
                    // The row price is the line total, not the unit price. For example, 2 × "15.5"
                    // gives 31.0, shown as "31.0". Sums are decimal, so 3 × "1.1" shows "3.3".
                    BigDecimal price = unitPrice.multiply(new BigDecimal(number));
                    totalPrice = totalPrice.add(price);
                    shoppingCartBean.setType("cell");
                    // The unit price is stored through doubleValue, so a price sent as "15.50"
                    // shows as "15.5".
                    shoppingCartBean.setUnitPrice(String.valueOf(unitPrice.doubleValue()));
                    shoppingCartBean.setPrice(String.valueOf(price.doubleValue()));
                    mShoppingCartBeans.add(shoppingCartBean);
                }
                // The total row is appended after all cells. The order button's size check and id
                // loop rely on it being the only non-cell row.
                ShoppingCartBean totalShoppingCartBean = new ShoppingCartBean();
                totalShoppingCartBean.setName(getResources().getString(R.string.total));
                totalShoppingCartBean.setType("total");
                totalShoppingCartBean.setNum(String.valueOf(totalNum));
                totalShoppingCartBean.setPrice(String.valueOf(totalPrice.doubleValue()));
                mShoppingCartBeans.add(totalShoppingCartBean);
                CustomUtils.setListViewHeightBasedOnChildren(shopping_cart_list);
                shoppingCartAdapter.notifyDataSetChanged();
            } else {
                // When success is false, the current rows stay as they were and only the server's
                // msg is shown.
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPause = false;
        // The loading dialog is created once and then shown on every resume, because each resume
        // fetches the cart again.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, R.string.loading_data);
        }
        mWaitDialog.show();
        NetProxyManager.getInstance().toGetCheckCartList(mHandler, BaseApplication.getInstance().getmTokenId());
        if (mPausedCreateReply != null) {
            // sendMessage queues the replay on the main thread. It is handled after this method
            // returns, when mIsPause is already false, so it is not deferred again.
            mHandler.sendMessage(mPausedCreateReply);
            mPausedCreateReply = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
        // Only the loading dialog closes here. mCreateBillWaitDialog stays up until the deferred
        // create reply is handled.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
