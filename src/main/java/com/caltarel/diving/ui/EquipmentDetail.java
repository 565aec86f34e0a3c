/*
 * Shows one piece of equipment, picked by the "id" extra, and lets the user favourite it, share
 * it, or add it to the shopping cart with a chosen color, size and quantity. onCreate requests the
 * detail from NetProxyManager, and every reply comes back to mHandler, which routes it by message
 * code to a parse method that updates fields and views. parseEquipDetail fills the name, icon URL,
 * price and the color and size option lists that the buy popup reads, so the popup offers options
 * only after that reply has been parsed. The favourite flag mIsCollect decides which collection
 * request the button sends, and it changes only on a successful reply. ShoppingCartService is
 * started in onResume and stopped in onPause.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.SelectColorSizeAdapter;
import com.caltarel.diving.bean.KeyValueBean;
import com.caltarel.diving.customer.CustomGridView;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.service.ShoppingCartService;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;
import com.caltarel.diving.wxapi.WaringRegisterDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentDetail extends Activity implements View.OnClickListener {

    private final String TAG = EquipmentDetail.class.getSimpleName();
    private BaseApplication mApplication;

    /**
     * Equipment id from the launching intent. It is sent with every request and used to build the
     * share link.
     */
    private String mId;
    private WaitDialog mWaitDialog;

    private ImageView mBackBtn;
    private RelativeLayout mCollection;
    private RelativeLayout mShare;
    private TextView mCollectionTv;
    /**
     * Whether the item is a favourite. It is set from the detail reply and from successful add or
     * cancel replies, and it picks both the icon and the request the collection button sends.
     */
    private boolean mIsCollect;

    private String mName;
    /**
     * Absolute icon URL built from the relative path in the detail reply and passed to the share
     * sheet.
     */
    private String equipIcon;
    private String mEquipDes;

    private String mEquipType; // 装备类型
    /**
     * Price string from the detail reply, sent back unchanged with the add-to-cart request.
     */
    private String price; //装备价格
    /**
     * Code of the color picked in the current popup. It stays null until a color cell is tapped.
     */
    private String colorCode;
    private String sizeCode;
    /**
     * Quantity shown in the popup, starting at 1 each time the popup opens.
     */
    private int buyCount;

    private WebView mEquipmentWebView;
    private TextView mEquipName;

    /**
     * Rebuilt on every buy tap. The OK and cancel buttons dismiss whichever instance is current.
     */
    private PopupWindow mColorSizeSelectPop;

    //浮动layout
    private RelativeLayout mBuy; 

    private TextView buy_tv;

    /**
     * Filled by appending entries from the detail reply. The popup grids index into these lists
     * directly by position.
     */
    private List<KeyValueBean> mColorList = new ArrayList<KeyValueBean>();
    private List<KeyValueBean> mSizeList = new ArrayList<KeyValueBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_detail);

        // getExtras() is read without a null check, so the screen must be started with extras that
        // carry "id".
        mId = getIntent().getExtras().getString("id");

        initView();
        initData();
        // Created after initData but before any click can reach the buy handler that shows it.
        dialog = new WaringRegisterDialog(this);
    }

    private void setCollectDrawable() {
        // The favourite state picks the icon. setBounds is needed because setCompoundDrawables
        // draws the drawable at its existing bounds, set here to its minimum size.
        Drawable drawable = getResources().getDrawable(
                (mIsCollect) ? R.drawable.collection_on : R.drawable.collection_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mCollectionTv.setCompoundDrawables(drawable, null, null, null);
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mEquipName = (TextView) findViewById(R.id.equip_name);

        mCollection = (RelativeLayout) findViewById(R.id.collection);
        mCollection.setOnClickListener(this);
        mCollectionTv = (TextView) findViewById(R.id.collection_tv);
        mShare = (RelativeLayout) findViewById(R.id.share);
        mShare.setOnClickListener(this);

        //购买浮动层之Layout 和textview
        mBuy = (RelativeLayout) findViewById(R.id.buy);
        mBuy.setOnClickListener(this);
        buy_tv = (TextView) findViewById(R.id.buy_tv);

        mEquipmentWebView = (WebView) findViewById(R.id.equipment_detail_webView);
    }

    private void initData() {
        mApplication = (BaseApplication) getApplication();
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, R.string.loading_data);
        }

        // The dialog stays up until the detail reply reaches mHandler.
        mWaitDialog.show();
        NetProxyManager.getInstance().toGetEquipDetail(mHandler, mApplication.getmTokenId(), mId);
    }

    private void parseEquipDetail(String result) {
        // These two strings are treated as a network failure instead of being parsed as JSON.
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(EquipmentDetail.this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if (!success) {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(EquipmentDetail.this, msg);
                } else {
                    JSONObject jsonObject = json.getJSONObject("obj");
                    if (jsonObject.has("equipIcon")) {
                        // The reply carries relative paths, and both the icon and the description
                        // page are resolved against the same host.
                        equipIcon = "http://www.shop-host.example/" + jsonObject.getString("equipIcon"); 
                    }
                    if (jsonObject.has("equipName")) {
                        mName = jsonObject.getString("equipName");
                        mEquipName.setText(mName);
                    }

                    if (jsonObject.has("equipDes")) {
                        mEquipDes = jsonObject.getString("equipDes");
                        // The description is a page loaded into the WebView, not text set on a
                        // view.
                        mEquipmentWebView.loadUrl("http://www.shop-host.example/" + mEquipDes);
                    }

                    if (jsonObject.has("collect")) {
                        mIsCollect = jsonObject.getBoolean("collect");
                        setCollectDrawable();
                    }

                    if (jsonObject.has("equipType")) {
                        mEquipType = jsonObject.getString("equipType");
                    }

                    if (jsonObject.has("price")) {
                        price = jsonObject.getString("price");
                    }

                    // Each color and size entry becomes a KeyValueBean holding code as key and
                    // value as value. Only the key is sent later with the cart request.
                    if (jsonObject.has("colorList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("colorList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String code = jobj.getString("code");
                            String value = jobj.getString("value");
                            KeyValueBean kv = new KeyValueBean();
                            kv.setmKey(code);
                            kv.setmVaule(value);
                            mColorList.add(kv);
                        }
                    }
                    if (jsonObject.has("sizeList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("sizeList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String code = jobj.getString("code");
                            String value = jobj.getString("value");

                            KeyValueBean kv = new KeyValueBean();
                            kv.setmKey(code);
                            kv.setmVaule(value);

                            mSizeList.add(kv);
                        }
                    }
                }
            } catch (Exception ex) {
                // An entry missing code or value, or any malformed reply, stops parsing here.
                // Fields and list entries set before the error are kept.
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 解析添加收藏的结果
     * 
     * @param result
     */
    private void parseAddCollectEquip(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(EquipmentDetail.this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if (!success) {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(EquipmentDetail.this, msg);
                } else {
                    // The flag changes only on a successful reply, so the icon follows the
                    // server's answer rather than the tap.
                    mIsCollect = true;
                    setCollectDrawable();
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 解析取消收藏的结果
     * 
     * @param result
     */
    private void parseCancelCollectEquip(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(EquipmentDetail.this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if (!success) {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(EquipmentDetail.this, msg);
                } else {
                    // Mirrors the add path: the flag clears only after the server accepts the
                    // cancel.
                    mIsCollect = false;
                    setCollectDrawable();
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 解析加入购物车的结果
     * 
     * @param result
     */
    private void parseaddShopCart(String result) {
        if ("Error 2".equals(result) || "Error 1".equals(result)) {
            ToastUtil.showLong(EquipmentDetail.this, R.string.network_error);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                // Only failures are reported. A successful add shows nothing on this screen.
                if (!success) {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(EquipmentDetail.this, msg);
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.collection:
            // The type code "BT03" is passed with every collection, share and cart call on this
            // screen. No wait dialog is shown for the collection calls.
            if (mIsCollect) {
                NetProxyManager.getInstance().toActionCancelCollection(mHandler,
                        mApplication.getmTokenId(), mId, "BT03");
            } else {
                NetProxyManager.getInstance().toActionAddCollection(mHandler,
                        mApplication.getmTokenId(), mId, "BT03");
            }
            break;
        case R.id.share:
            ShareUtil shareUtil = new ShareUtil();
            // The link is built from the id and type code and titled with the name and icon URL.
            // Both of those are null if the detail reply has not been parsed yet.
            shareUtil.showShare(EquipmentDetail.this, ShareUtil
                    .getShareUri(mId, "BT03"), mName, equipIcon);
            break;
        case R.id.buy:
            //通知用户在工作人员的指导下进行注册
            if(BaseApplication.getInstance().isThirdPart){
                dialog.show();

                break;
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popView = inflater.inflate(R.layout.select_size_color_pop_layout, null);
            TextView btn_ok = (TextView) popView.findViewById(R.id.btn_ok);
            TextView btn_cancel = (TextView) popView.findViewById(R.id.btn_cancel);
            /*
             * 购买装备的颜色
             */
            CustomGridView colorlistview=(CustomGridView)popView.findViewById(R.id.color_gridview);
            // Both grids read the option lists as they stand. An empty list shows no cells, and OK
            // then does not require that choice.
            SelectColorSizeAdapter colorAdapter = new SelectColorSizeAdapter(this, mColorList);
            colorlistview.setAdapter(colorAdapter);

            /*
             * 购买装备的尺寸
             */
            CustomGridView sizelistview=(CustomGridView)popView.findViewById(R.id.size_gridview);
            SelectColorSizeAdapter sizeAdapter = new SelectColorSizeAdapter(this,mSizeList);
            // Selections reset on every open, so a pick from an earlier popup can't carry into
            // this order.
            colorCode=null;
            colorlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //获取code值
                    colorCode = mColorList.get(position).getmKey();
                }
            });

            sizeCode=null;
            //记录尺寸的code
            sizelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //记录选中尺寸的code值
                    sizeCode = mSizeList.get(position).getmKey();
                }
            });

            sizelistview.setAdapter(sizeAdapter);

            final ImageView reduce_num = (ImageView) popView.findViewById(R.id.reduce_num);
            final TextView commodity_num = (TextView) popView.findViewById(R.id.commodity_num);
            // The quantity restarts at 1 for each popup.
            buyCount=1;
            commodity_num.setText(String.valueOf(buyCount));
            final ImageView add_num = (ImageView) popView.findViewById(R.id.add_num);

            reduce_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button stops at 1. The plus button has no upper bound.
                    if(buyCount <= 1)
                        return;
                    buyCount-- ;
                    commodity_num.setText(String.valueOf(buyCount));
                }
            });
            add_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyCount++;
                    commodity_num.setText(String.valueOf(buyCount));
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A choice is required only for lists with entries. For example, an item with
                    // colors but no sizes is sent with a color code and a null size code.
                    if(mColorList.size() >0  &&   colorCode==null ){
                        Toast.makeText(EquipmentDetail.this,R.string.please_select_color,Toast.LENGTH_LONG).show();
                    }
                    else if(mSizeList.size() >0 &&  sizeCode== null){
                        Toast.makeText(EquipmentDetail.this,R.string.please_select_size,Toast.LENGTH_LONG).show();
                    }
                    else{
                        // The price from the detail reply and the count as a string go with the
                        // codes. The popup closes at once, before the reply arrives.
                        NetProxyManager.getInstance().toGetAddCart(mHandler, mApplication.getmTokenId() ,mId, "BT03" ,price, colorCode,sizeCode,String.valueOf(buyCount));
                        mColorSizeSelectPop.dismiss();
                    }
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mColorSizeSelectPop.dismiss();
                }
            });

            //引入窗口配置类
            mColorSizeSelectPop = new PopupWindow(this);
            //绑定布局
            mColorSizeSelectPop.setContentView(popView);
            //设置宽度
            mColorSizeSelectPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置高度
            mColorSizeSelectPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置焦点和显示隐藏动画
            mColorSizeSelectPop.setFocusable(true);
            mColorSizeSelectPop.setAnimationStyle(R.style.AnimBottom);
            // An ARGB value: black at alpha 0xb0, giving a dimmed backdrop behind the popup
            // content.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            mColorSizeSelectPop.setBackgroundDrawable(dw);
            //设置PopupWindow显示在底部
            mColorSizeSelectPop.showAtLocation(buy_tv, Gravity.BOTTOM, 0, 0);
            break;
        default:
            break;
        }
    }



    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The wait dialog closes before parsing, so it goes away even if parsing fails.
            case MessageContants.MSG_EQUIP_DETAILS_LIST:
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                parseEquipDetail((String) msg.obj);
                break;
            // Collection and cart replies leave the wait dialog alone, since none was shown for
            // those calls.
            case MessageContants.MSG_ACTION_ADD_COLLECTION:
                parseAddCollectEquip((String) msg.obj);
                break;
            case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
                parseCancelCollectEquip((String) msg.obj);
                break;
            case MessageContants.MSG_ORDER_ADD_CART:
                parseaddShopCart((String) msg.obj);
                break;
                default:
                    break;
            }
        }
    };


    /**
     * Created in onCreate and shown in place of the buy popup when isThirdPart is set.
     */
    WaringRegisterDialog dialog;

    /**
     * 恢复购买按钮文字并启动购物车服务
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The buy label is reset each time the screen returns to the foreground.
        buy_tv.setText(getResources().getString(R.string.buy));

        // The cart service runs only while this screen is in the foreground.
        Intent intentService = new Intent(EquipmentDetail.this, ShoppingCartService.class);
        startService(intentService);

    }

    @Override
    protected void onPause() {
        super.onPause();
        /*
         * 页面不可见时停止购物车服务
         */
        Intent i = new Intent(EquipmentDetail.this, ShoppingCartService.class);
        // Pairs with the start in onResume, so the service starts and stops once per foreground
        // period.
        stopService(i);

    }

}
