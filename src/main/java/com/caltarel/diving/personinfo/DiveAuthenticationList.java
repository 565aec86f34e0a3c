/*
 * Shows a list of dive certifications fetched from the network, either for the signed-in user (no
 * account_id extra) or for another account (account_id given). onCreate reads the extra, builds
 * the views, then initData asks NetProxyManager for certificate info and passes mHandler. The
 * handler hands the reply string to parseCertificateInfo, which refills mAuthenticationBeans and
 * tells the adapter to redraw. Tapping a row or the add button opens DiveAuthentication for a
 * result, and an OK result triggers another fetch. Editing and adding are offered only when no
 * account id was given.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.AuthenticationBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiveAuthenticationList extends Activity implements View.OnClickListener {
	private final String TAG = DiveAuthenticationList.class.getSimpleName();
	private ImageView mBcakBtn;
	private ListView listview;
	private ImageView mAddBtn;
	/**
	 * One request code is used by both the add button and row taps, so onActivityResult refetches
	 * after either.
	 */
	private static final int DIVE_AUTHENTICATION_DETAIL = 0x1314;
	private BaseApplication mApplication;
	/**
	 * Null means the list is the signed-in user's own and is editable; otherwise it holds the id
	 * of the account whose certificates are shown read-only.
	 */
	private String mAccountId;
	/**
	 * Created in initView and refilled in place by parseCertificateInfo; the adapter and the row
	 * click handler both index it by list position.
	 */
	private List<AuthenticationBean> mAuthenticationBeans;

	private AuthenticationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dive_authentication_list);		
		// getExtras() returns null when the starting intent carries no extras, so both null
		// branches fall back to the user's own list.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("account_id")) {
				mAccountId = mBundle.getString("account_id");
			} else {
				mAccountId = null;
			}
		} else {
			mAccountId = null;
		}
		// initView must run first: initData reads mApplication, which initView sets, and the reply
		// needs the list and adapter that initView creates.
		initView();
		initData();
	}

	private void initView() {
		mBcakBtn = (ImageView) findViewById(R.id.back_btn);
		mBcakBtn.setOnClickListener(this);
		mAddBtn = (ImageView) findViewById(R.id.add_btn);
		// Adding a certificate is offered only on the user's own list.
		if(mAccountId == null){
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setOnClickListener(this);
		}else{
			mAddBtn.setVisibility(View.GONE);
		}
		listview = (ListView) findViewById(R.id.authentication_list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the bean list directly, which matches the adapter
				// because getItemId and getItem are both keyed by position.
				AuthenticationBean authenticationBean = mAuthenticationBeans
						.get(position);
				Intent intent = new Intent();
				// The detail screen is told it may edit only when this is the user's own list.
				intent.putExtra("is_edite", mAccountId == null ? true : false);
				intent.setClass(DiveAuthenticationList.this,
						DiveAuthentication.class);
				// Every bean field is passed as an extra, so the detail screen can show the entry
				// without fetching it again.
				intent.putExtra("id", authenticationBean.getId());
				intent.putExtra("levelCode", authenticationBean.getLevelCode());
				intent.putExtra("levelCodeZh", authenticationBean.getLevelCodeZh());
				intent.putExtra("orgCode", authenticationBean.getOrgCode());
				intent.putExtra("orgCodeZh", authenticationBean.getOrgCodeZh());
				intent.putExtra("authDate", authenticationBean.getAuthDate());
				intent.putExtra("rightSide", authenticationBean.getRightSide());
				intent.putExtra("reverseSide", authenticationBean.getReverseSide());
				startActivityForResult(intent, DIVE_AUTHENTICATION_DETAIL);
			}
		});
		mApplication = (BaseApplication) getApplication();
		mAuthenticationBeans = new ArrayList<AuthenticationBean>();
		adapter = new AuthenticationAdapter();
		listview.setAdapter(adapter);
	}

	private void initData() {
		// The reply arrives later on mHandler as MSG_CERTIFICATE_INFO; a null account id is passed
		// through for the user's own list.
		NetProxyManager.getInstance().toGetCertificateInfo(mHandler,
				mApplication.getmTokenId(), mAccountId);
	}

	private void parseCertificateInfo(String result) {
		// These two exact strings are treated as network failures instead of JSON, so they are
		// checked before parsing.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONArray jsonArray = json.getJSONArray("obj");
					// Clearing first means a refetch after onActivityResult replaces the rows
					// instead of appending duplicates.
					mAuthenticationBeans.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						AuthenticationBean authenticationBean = new AuthenticationBean();
						JSONObject obj = jsonArray.getJSONObject(i);
						// A key missing from an entry leaves that bean field unset rather than
						// failing the whole list.
						if (obj.has("id")) {
							authenticationBean.setId(obj.getString("id"));
						}
						if (obj.has("orgCodeZh")) {
							authenticationBean.setOrgCodeZh(obj.getString("orgCodeZh"));
						}
						if (obj.has("orgCode")) {
							authenticationBean.setOrgCode(obj.getString("orgCode"));
						}
						if (obj.has("levelCode")) {
							authenticationBean.setLevelCode(obj.getString("levelCode"));
						}
						if (obj.has("levelCodeZh")) {
							authenticationBean.setLevelCodeZh(obj.getString("levelCodeZh"));
						}
						if (obj.has("authDate")) {
							authenticationBean.setAuthDate(obj.getString("authDate"));
						}
						if (obj.has("rightSide")) {
							authenticationBean.setRightSide(obj.getString("rightSide"));
						}
						if (obj.has("reverseSide")) {
							authenticationBean.setReverseSide(obj.getString("reverseSide"));
						}
						mAuthenticationBeans.add(authenticationBean);
					}
					// The adapter is notified only on a successful reply; when the server reports
					// failure, the rows already shown stay.
					adapter.notifyDataSetChanged();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_CERTIFICATE_INFO:
				parseCertificateInfo((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			Intent intent = new Intent();
			intent.setClass(this, DiveAuthentication.class);
			startActivityForResult(intent, DIVE_AUTHENTICATION_DETAIL);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail screen leaves the list as it is; only RESULT_OK triggers a refetch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DIVE_AUTHENTICATION_DETAIL:
				initData();
				break;
			default:
				break;
			}
		}
	}

	private class AuthenticationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while the list is still null, before initView has created it.
			return mAuthenticationBeans == null ? 0
					: mAuthenticationBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return mAuthenticationBeans == null ? null
					: mAuthenticationBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; no server id is used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			AuthenticationBean authenticationBean = mAuthenticationBeans.get(position);
			// Recycled rows reuse the ViewHolder stored in their tag, which skips the findViewById
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DiveAuthenticationList.this).inflate(
						R.layout.authentication_list_item, null);
				viewHolder.authentication_organization = (TextView) convertView
						.findViewById(R.id.authentication_organization);
				viewHolder.authentication_rank = (TextView) convertView
						.findViewById(R.id.authentication_rank);
				viewHolder.authentication_img = (ImageView) convertView
						.findViewById(R.id.authentication_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.authentication_organization.setText(authenticationBean.getOrgCodeZh());
			viewHolder.authentication_rank.setText(authenticationBean.getLevelCodeZh());
			// The image URL is the fixed base plus the rightSide path, and the launcher icon
			// serves as placeholder.
			ImageManager.loadImage("http://www.app.example/"+authenticationBean.getRightSide(), viewHolder.authentication_img, R.drawable.ic_launcher);
			return convertView;
		}
	}

	/**
	 * Caches a row's three child views in the row's tag.
	 */
	private class ViewHolder {
		public ImageView authentication_img;
		public TextView authentication_organization;
		public TextView authentication_rank;
	}

}
