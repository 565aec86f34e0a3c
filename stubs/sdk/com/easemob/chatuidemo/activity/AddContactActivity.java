// Stand-in for the chat demo's com.easemob.chatuidemo.activity.AddContactActivity: finds divers by search or nearby.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.bean.DivingFriendBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.AddDivingFriendList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends Activity implements View.OnClickListener {
	/** 附近的潜友，AddDivingFriendList 没有 "result" 时显示它 */
	public static List<DivingFriendBean> mNearlist = new ArrayList<DivingFriendBean>();
	private EditText mSearchText;
	private Button mSearchBtn;
	private ProgressDialog mProgressDialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			if ("Error 1".equals(result) || "Error 2".equals(result)) {
				Toast.makeText(AddContactActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				if (!json.getBoolean("success")) {
					Toast.makeText(AddContactActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(AddContactActivity.this, AddDivingFriendList.class);
				switch (msg.what) {
				case MessageContants.MSG_IM_USER_SEARCH:// 搜索结果原样交给列表
					intent.putExtra("result", result);
					break;
				case MessageContants.MSG_IM_USER_SEARCH_NEAR_LIST:// 附近的潜友
					JSONArray rows = json.getJSONObject("obj").getJSONArray("rows");
					mNearlist.clear();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject obj = rows.getJSONObject(i);
						DivingFriendBean bean = new DivingFriendBean();
						bean.setId(obj.getString("id"));
						bean.setUserName(obj.getString("userName"));
						if (obj.has("icon")) {
							bean.setIcon("http://www.service.example/" + obj.getString("icon"));
						}
						mNearlist.add(bean);
					}
					break;
				}
				startActivity(intent);
			} catch (Exception e) {
				Log.e("AddContactActivity", "reply: " + result);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setText("添加潜友");
		title.setTextSize(18);
		layout.addView(title);
		mSearchText = new EditText(this);
		mSearchText.setHint("用户名或昵称");
		layout.addView(mSearchText);
		mSearchBtn = new Button(this);
		mSearchBtn.setText("查找");
		mSearchBtn.setOnClickListener(this);
		layout.addView(mSearchBtn);
		Button nearBtn = new Button(this);
		nearBtn.setText("附近的潜友");
		nearBtn.setOnClickListener(this);
		layout.addView(nearBtn);
		setContentView(layout);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在查找...");
	}

	@Override
	public void onClick(View v) {
		final BaseApplication app = BaseApplication.getInstance();
		if (v == mSearchBtn) {
			String text = mSearchText.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(this, "请输入要查找的潜友", Toast.LENGTH_SHORT).show();
				return;
			}
			NetProxyManager.toSearchIMuser(mHandler, app.getmTokenId(), text, true);
		} else {
			// 附近的潜友按设备当前的定位查找
			final LocationClient client = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			client.setLocOption(option);
			client.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					client.stop();
					int type = location.getLocType();
					if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
						mProgressDialog.dismiss();
						Toast.makeText(AddContactActivity.this, "无法获取当前位置", Toast.LENGTH_SHORT).show();
						return;
					}
					app.lang = location.getLongitude();
					app.lat = location.getLatitude();
					NetProxyManager.toSearchIMNearuserList(mHandler, app.getmTokenId(), app.lang, app.lat, 1, 20);
				}
			});
			client.start();
		}
		mProgressDialog.show();
	}
}
