/*
 * Home screen of the diving app, built as an Activity: a swipeable gallery of hot ships with five
 * indicator dots, a list of hot diving events, and four buttons that open other screens. onCreate
 * builds the views, then passes mHandler to two NetProxyManager requests whose replies arrive as
 * messages; handleMessage picks the parser by msg.what. Each parser turns the JSON reply into
 * beans, puts them in the list behind an adapter and notifies it. While the screen is resumed,
 * mRunnable moves the gallery forward one item every DELAY_TIME and reposts itself; onPause
 * removes it.
 */
package com.caltarel.diving.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.HotDivingEventAdapter;
import com.caltarel.diving.adapter.ImageAdapter;
import com.caltarel.diving.bean.DivingEventObj;
import com.caltarel.diving.bean.HomePageBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingActivityDetailsActivity;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.DivingTourismLogActivity;
import com.caltarel.diving.ui.DivingTourismType;
import com.caltarel.diving.ui.ResortFragementActivity;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingFragment extends Activity implements View.OnClickListener {

    private final String TAG = DivingFragment.class.getSimpleName();
    private ListView hot_event_list;
    /** 底下的指示 */
    private ImageView mDivingShipGuideOne;
    private ImageView mDivingShipGuideTwo;
    private ImageView mDivingShipGuideThree;
    private ImageView mDivingShipGuideFour;
    private ImageView mDivingShipGuideFive;
    /** List image adapter */
    private ImageAdapter mShipAdapter;

    /** 智能切换间隔 4s */
    private static final int DELAY_TIME = 4000;

    private TextView mDivingAddress;

    /**
     * Drawable ids that setDivingShipGuide applies to the five indicator dots: one focused dot for
     * the current position, unfocused for the rest.
     */
    private int mIndicatorSelected = R.drawable.page_indicator_focused;
    private int mIndicatorUnSelected = R.drawable.page_indicator_unfocused;

    private HotDivingEventAdapter mHotEventAdapter;
    private Gallery ship_gallery;
    /**
     * Backing list of mHotEventAdapter; the list click listener indexes it by row position, so
     * both must stay the same instance.
     */
    private ArrayList<DivingEventObj> mlist;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_diving_home);

        initView();
        // Both requests are sent only after initView, so the adapters and mlist exist before any
        // reply reaches the parsers.
        NetProxyManager.getInstance().toGetHotShip(mHandler,
                BaseApplication.getInstance().getmTokenId());
        NetProxyManager.getInstance().toGetHotActivityList(mHandler,BaseApplication.getInstance().getmTokenId());
    }

    private void initView() {

        findViewById(R.id.ship_sleep).setOnClickListener(this);
        findViewById(R.id.resort).setOnClickListener(this);
        findViewById(R.id.log).setOnClickListener(this);
        findViewById(R.id.event).setOnClickListener(this);
        mDivingShipGuideOne = (ImageView) findViewById(R.id.diving_ship_guide_one);
        mDivingShipGuideTwo = (ImageView) findViewById(R.id.diving_ship_guide_two);
        mDivingShipGuideThree = (ImageView) findViewById(R.id.diving_ship_guide_three);

        mDivingShipGuideFour = (ImageView) findViewById(R.id.diving_ship_guide_four);
        mDivingShipGuideFive = (ImageView) findViewById(R.id.diving_ship_guide_five);

        ship_gallery = (Gallery) findViewById(R.id.ship_gallery);

        mShipAdapter = new ImageAdapter(this);
        ship_gallery.setAdapter(mShipAdapter);
        // Keeps the dots in step whenever the selection changes, whether from a user swipe or from
        // mRunnable.
        ship_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDivingShipGuide(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ship_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent intent = new Intent();
                // Passes the clicked ship's id as the "id" extra; the cast assumes each adapter
                // item is a HomePageBean, as parseHotShip adds.
                intent.putExtra("id", ((HomePageBean) mShipAdapter.getItem(position)).getId());
                intent.setClass(DivingFragment.this, DivingTourismDetail.class);
                startActivity(intent);
            }
        });
        hot_event_list = (ListView) findViewById(R.id.hot_event_list);
        mlist = new ArrayList<DivingEventObj>();
        mHotEventAdapter = new HotDivingEventAdapter(this, mlist);
        hot_event_list.setAdapter(mHotEventAdapter);
        hot_event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The row position maps straight to an index in mlist because mHotEventAdapter was
                // built on that same list.
                String id = mlist.get(position).getId();
                Intent intent = new Intent(DivingFragment.this,DivingActivityDetailsActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent,0);
            }
        });
    }

    /**
     * 设置底部图标
     * 
     * @param currentPosition
     */
    private void setDivingShipGuide(int currentPosition) {
        ship_gallery.setSelection(currentPosition);
        // Only positions 0 to 4 have a dot: position 2 lights the third dot and clears the rest,
        // while position 5 or more leaves all five unfocused.
        mDivingShipGuideOne.setImageResource(currentPosition == 0 ? mIndicatorSelected
                : mIndicatorUnSelected);
        mDivingShipGuideTwo.setImageResource(currentPosition == 1 ? mIndicatorSelected
                : mIndicatorUnSelected);
        mDivingShipGuideThree.setImageResource(currentPosition == 2 ? mIndicatorSelected
                : mIndicatorUnSelected);

        mDivingShipGuideFour.setImageResource(currentPosition == 3 ? mIndicatorSelected
                : mIndicatorUnSelected);
        mDivingShipGuideFive.setImageResource(currentPosition == 4 ? mIndicatorSelected
                : mIndicatorUnSelected);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageContants.MSG_HOT_ACTIVITY_LIST:
                    parseLListInfo((String) msg.obj);
                    break;
                case MessageContants.MSG_HOT_SHIP: {
                    parseHotShip((String) msg.obj);
                    break;
                }
            }
        }
    };

    /*
     * 自动轮播
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // With an empty gallery the modulo below would divide by zero, so the step is skipped
            // but the loop is still rescheduled.
            if (ship_gallery.getCount() > 0) {
                int currentPosition = ship_gallery.getSelectedItemPosition();
                // Wraps around: with 5 items and item 4 selected, (4 + 1) % 5 = 0 returns to the
                // first. With no selection, the position is -1 and gives 0.
                int nextPosition = (currentPosition + 1) % ship_gallery.getCount();
                ship_gallery.setSelection(nextPosition);
                setDivingShipGuide(nextPosition);
            }
            // Reposting on every run is what keeps the carousel going; it continues until onPause
            // removes the callback.
            mHandler.postDelayed(mRunnable, DELAY_TIME);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.ship_sleep:
                intent.setClass(this, DivingTourismType.class);
                break;
            case R.id.resort:
                intent.setClass(this, ResortFragementActivity.class);
                break;
            case R.id.log:
                intent.setClass(this, DivingTourismLogActivity.class);
                break;
            case R.id.event:
                intent.setClass(this, EventFragment.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the carousel loop each time the screen comes to the front.
        mHandler.postDelayed(mRunnable, DELAY_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending callback stops the loop, so the next onResume does not start a
        // second chain beside the first.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void parseLListInfo(String result) {
        
        // These two result strings stand for a failed request: a network-error toast is shown and
        // no JSON parsing is attempted.
        if("Error 2".equals(result) || "Error 1".equals(result)){
            ToastUtil.showLong(this, R.string.network_error);
        }else{
        Log.i(TAG, "parseLListInfo = " + result);
        try {
            // Expects an object with a boolean "success"; on true, "obj" holds an array of events,
            // and on false, "msg" holds text for the user.
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (success) {

                JSONArray obj = json.getJSONArray("obj");
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject eobjjson = (JSONObject) obj.get(i);
                    // getString and getBoolean throw on a missing key, so every field read here is
                    // required; one incomplete event jumps to the catch and stops the loop at that
                    // entry.
                    String id = eobjjson.getString("id");
                    String addrId = eobjjson.getString("addUserId");
                    String name = eobjjson.getString("name");
                    // The values of addtime, collect and collectNum are read but discarded, so
                    // these keys only have to be present.
                    eobjjson.getString("addtime");
                    String applyNum = eobjjson.getString("applyNum");
                    eobjjson.getBoolean("collect");
                    eobjjson.getString("collectNum");
                    String commentNum = eobjjson.getString("commentNum");
                    String praiseNum = eobjjson.getString("praiseNum");
                    String description = eobjjson.getString("description");
                    String startAddr = eobjjson.getString("startAddr");
                    String endAddr = eobjjson.getString("endAddr");
                    String startDate = eobjjson.getString("startDate");
                    String endDate = eobjjson.getString("endDate");
                    String status = eobjjson.getString("status");
                    
                    DivingEventObj eventobj = new DivingEventObj();
                    eventobj.setAddr_id(addrId);
                    eventobj.setId(id);
                    eventobj.setName(name);
                    eventobj.setApplyNum(applyNum);
                    eventobj.setCommentNum(commentNum);
                    eventobj.setPraiseNum(praiseNum);
                    eventobj.setDescription(description);
                    eventobj.setStart_addr(startAddr);
                    eventobj.setEnd_addr(endAddr);
                    eventobj.setStart_date(startDate);
                    eventobj.setEnd_date(endDate);
                    eventobj.setStatus(status);
                    
                    // Only icon is optional, checked with has() before reading.
                    if (eobjjson.has("icon")) {
                        String icon = eobjjson.getString("icon");
                        eventobj.setIcon(icon);
                    }
                    // Events are appended to whatever mlist already holds; the list is not cleared
                    // first.
                    mlist.add(eventobj);
                }
                // Tells the list to redraw once, after the whole array has been added.
                mHotEventAdapter.notifyDataSetChanged();
            } else {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            }
        } catch (Exception ex) {
            // Any JSON or cast failure is only logged, so the list keeps its earlier contents.
            Log.e(TAG, ex.getMessage());
        }
        }
    }

    /**
     * Parses the hot-ship reply, using the same error strings and success/obj/msg shape as
     * parseLListInfo.
     */
    private void parseHotShip(String result) {
        if("Error 2".equals(result) || "Error 1".equals(result)){
            ToastUtil.showLong(this, R.string.network_error);
        }else{
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (success) {
                // Empties the adapter's ship list and refills it, so each reply replaces the
                // gallery contents instead of adding to them.
                List<HomePageBean> homePageList = mShipAdapter.getmHomePageList();
                homePageList.clear();
                HomePageBean homePageBean = null;
                JSONArray jsonArray = json.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    homePageBean = new HomePageBean();
                    // Every ship field is optional: a missing key leaves that bean property unset,
                    // and the item is still added.
                    if (jsonObject.has("id")) {
                        homePageBean.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("name")) {
                        homePageBean.setName(jsonObject.getString("name"));
                    }
                    if (jsonObject.has("icon")) {
                        homePageBean.setUri(jsonObject.getString("icon"));
                    }
                    homePageList.add(homePageBean);
                }
                // Notifies the gallery after all ships are added; the dots still show only the
                // first five positions.
                mShipAdapter.notifyDataSetChanged();
            } else {
                String msg = json.getString("msg");
                ToastUtil.showShort(this, msg);
            }
        } catch (Exception e) {
            // Parse errors are logged and leave the gallery as it is after the clear and any items
            // added before the failure.
            Log.e(TAG, e.getMessage());
        }
        }
    }
}
