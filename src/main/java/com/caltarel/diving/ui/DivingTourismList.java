/*
 * Loads one of two lists from the server and shows it as a grid. A label under the title names the
 * list shown and opens a popup to switch lists. onCreate wires the views, binds the adapter to
 * mListItems and requests the destination list, and the popup's two items request either list
 * again. Both requests reply through mHandler, which passes the reply text to parseDestination or
 * parseFeature by msg.what, and each parser rebuilds mListItems and notifies the adapter. Tapping
 * an entry opens DivingTourismType, the search label opens DivingTourismSearch and the back icon
 * finishes the activity.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingTourismGridViewAdapter;
import com.caltarel.diving.bean.DivingTourismBeanType;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one grid that holds either the destination list or the feature list, switched from a popup
 * under the title. Each response replaces the whole grid.
 */
public class DivingTourismList extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>,
        View.OnClickListener {

    private final String TAG = DivingTourismList.class.getSimpleName();
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    /**
     * Only the two parsers write to this list, and onItemClick reads it by grid position, so its
     * order must stay the order the adapter shows.
     */
    private List<DivingTourismBeanType> mListItems;
    private DivingTourismGridViewAdapter mAdapter;
    private ImageView mBackBtn;
    private TextView mDivingTourismType;
    private TextView mDivingTourismSearch;
    static final int MENU_SET_MODE = 0;
    /**
     * Null until the type label is first clicked; the two listeners inside the popup refer back to
     * this field to dismiss it.
     */
    private CustomPopupWindow mPopWin;
    /**
     * Supplies the token sent with both list requests.
     */
    private BaseApplication mApplication;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diving_tourism);

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mDivingTourismType = (TextView) findViewById(R.id.diving_tourism_type);
        mDivingTourismType.setOnClickListener(this);
        mDivingTourismType.setText(R.string.destination);
        // The label and its icon must match the list that is loaded first, which is the
        // destination list requested at the end of onCreate.
        setDivingTourismTypeDrawable(R.drawable.diving_location, R.drawable.more_down_normal);

        mDivingTourismSearch = (TextView) findViewById(R.id.diving_tourism_search);
        mDivingTourismSearch.setOnClickListener(this);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // The library wraps a plain GridView: adapter, selector and item clicks are set on this
        // inner view, while the mode and the refresh listener stay on the wrapper.
        mGridView = mPullRefreshGridView.getRefreshableView();
        // A transparent selector hides the default highlight when an item is pressed or focused.
        mGridView.setSelector(android.R.color.transparent);

        mListItems = new ArrayList<DivingTourismBeanType>();
        // The adapter is given the same list object that the parsers later clear and refill.
        mAdapter = new DivingTourismGridViewAdapter(this, mListItems);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position is used directly as an index into mListItems. The "type" extra
                // carries the tag set during parsing, so the next screen can tell which list the
                // entry came from.
                DivingTourismBeanType bean = mListItems.get(arg2);
                Intent intent = new Intent();
                intent.putExtra("name", bean.getName());
                intent.putExtra("id", bean.getId());
                intent.putExtra("type", bean.getType());
                intent.setClass(DivingTourismList.this, DivingTourismType.class);
                startActivity(intent);
            }
        });

        mPullRefreshGridView.setOnRefreshListener(this);
        // With pulling disabled, the empty refresh callbacks below are never reached.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        // This must be assigned before getDestinationData(), which reads the token from it.
        mApplication = (BaseApplication) getApplication();

        getDestinationData();
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so each one is sized to
     * its minimum width and height first.
     */
    private void setDivingTourismTypeDrawable(int resLeft, int resRight) {
        Drawable drawableLeft = getResources().getDrawable(resLeft);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        Drawable drawableRight = getResources().getDrawable(resRight);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        mDivingTourismType.setCompoundDrawables(drawableLeft, null, drawableRight, null);
    }

    private void getDestinationData() {
        // The reply arrives later on mHandler. Both list requests share that handler, and msg.what
        // tells them apart.
        NetProxyManager.getInstance().toGetDestination(mHandler, mApplication.getmTokenId());
    }

    private void getFeatureData() {
        // Works like getDestinationData, but the reply comes back as MSG_TOURISM_FEATURE and goes
        // to parseFeature, which tags its entries "TT".
        NetProxyManager.getInstance().toGetTourismType(mHandler, mApplication.getmTokenId());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; the three ids match the listeners set in
        // onCreate.
        switch (v.getId()) {
        case R.id.diving_tourism_type:
            // The popup is built once and then reused. A click while it is already showing does
            // nothing.
            if (mPopWin == null || !mPopWin.isShowing()) {
                if (null == mPopWin) {
                    View view = getLayoutInflater().inflate(R.layout.diving_type_popupwindow, null);
                    mPopWin = new CustomPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, this);
                    view.findViewById(R.id.destination).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The label changes at once, but the grid keeps its old entries until
                            // the reply is parsed.
                            getDestinationData();
                            mDivingTourismType.setText(R.string.destination);
                            setDivingTourismTypeDrawable(R.drawable.diving_location, R.drawable.more_down_normal);
                            // Dismissing here means the next click on the label finds the popup
                            // hidden and shows it again.
                            mPopWin.dismiss();
                        }
                    });
                    view.findViewById(R.id.characteristic).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getFeatureData();
                            mDivingTourismType.setText(R.string.characteristic);
                            setDivingTourismTypeDrawable(R.drawable.diving_feature, R.drawable.more_down_normal);
                            mPopWin.dismiss();
                        }
                    });

                }
                // Runs both for a popup built just now and for a reused one that is hidden.
                mPopWin.showCustomAsDropDown(mDivingTourismType);
            }
            break;
        case R.id.diving_tourism_search:
            Intent intent = new Intent();
            // The search screen is started with no extras.
            intent.setClass(DivingTourismList.this, DivingTourismSearch.class);
            startActivity(intent);
            break;
        case R.id.back_btn:
            // Ends this activity and returns to the screen that started it.
            finish();
            break;
        }
    }

    /**
     * Both replies clear and refill the same list, so if both requests are in flight, the one
     * parsed last decides what the grid shows.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored, so a reply to another request sent with this
            // handler changes nothing.
            switch (msg.what) {
            case MessageContants.MSG_AR:
                // msg.obj must hold the reply body as a String, either JSON text or one of the two
                // error strings the parser checks.
                parseDestination((String) msg.obj);
                break;
            case MessageContants.MSG_TOURISM_FEATURE:
                parseFeature((String) msg.obj);
                break;
            }
        }
    };

    private void parseDestination(String obj) {
        // Either of these strings means the request failed, and the current entries stay as they
        // are.
        if ("Error 2".equals(obj) || "Error 1".equals(obj)) {
            ToastUtil.showLong(this, R.string.network_error);
        } else {
            JSONObject json;
            try {
                json = new JSONObject(obj);

                // getBoolean throws if the key is missing or is not a boolean, and the catch below
                // only logs the exception.
                boolean isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    // This array is read before clear(), so a reply without an "obj" array leaves
                    // the current entries in place.
                    JSONArray array = json.getJSONArray("obj");
                    // The list is refilled in place because the adapter holds this same instance.
                    // Assigning a new list would leave the adapter showing the old one.
                    mListItems.clear();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject j = array.getJSONObject(i);
                        // For example, the element {"id":"5","name":"Bay"} yields a bean with id
                        // "5", name "Bay", no icon and type "AR".
                        DivingTourismBeanType bean = new DivingTourismBeanType();
                        // A missing key leaves that field of the bean unset.
                        if (j.has("id")) {
                            bean.setId(j.getString("id"));
                        }
                        if (j.has("icon")) {
                            bean.setIcon(j.getString("icon"));
                        }

                        if (j.has("name")) {
                            bean.setName(j.getString("name"));
                        }
                        // This tag marks entries from the destination list and is passed on when
                        // an entry is clicked.
                        bean.setType("AR");
                        mListItems.add(bean);
                    }
                    // Redraws the grid from the refilled list; an empty array leaves an empty
                    // grid.
                    mAdapter.notifyDataSetChanged();
                    // Ends any refresh indicator of the pull-to-refresh wrapper once the grid is
                    // refilled.
                    mPullRefreshGridView.onRefreshComplete();
                } else {
                    // When success is false, the server's msg text is shown as it is; if msg is
                    // missing, getString throws and the catch only logs it.
                    String data = json.getString("msg");
                    ToastUtil.showShort(this, data);
                }
            } catch (Exception e) {
                // A parse failure reaches only the log, and the user sees no toast.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Mirrors parseDestination step for step for the feature reply; only the tag given to each
     * entry differs.
     */
    private void parseFeature(String obj) {
        if ("Error 2".equals(obj) || "Error 1".equals(obj)) {
            ToastUtil.showLong(this, R.string.network_error);
        } else {
            JSONObject json;
            try {
                json = new JSONObject(obj);

                boolean isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    JSONArray array = json.getJSONArray("obj");
                    // As in parseDestination, the list is cleared only after the array has been
                    // read.
                    mListItems.clear();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject j = array.getJSONObject(i);
                        DivingTourismBeanType bean = new DivingTourismBeanType();
                        if (j.has("id")) {
                            bean.setId(j.getString("id"));
                        }
                        if (j.has("icon")) {
                            bean.setIcon(j.getString("icon"));
                        }

                        if (j.has("name")) {
                            bean.setName(j.getString("name"));
                        }
                        // This tag marks entries from the feature list.
                        bean.setType("TT");
                        mListItems.add(bean);
                    }
                    // An empty feature array leaves an empty grid under the feature label.
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshGridView.onRefreshComplete();
                } else {
                    String data = json.getString("msg");
                    ToastUtil.showShort(this, data);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
