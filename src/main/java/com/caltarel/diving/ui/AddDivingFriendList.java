/*
 * Shows a list of candidate diving friends and lets the user send a contact request to any of
 * them. onCreate fills the shared list in one of two ways: it parses a JSON string passed as the
 * "result" extra, or, when that extra is absent, it copies AddContactActivity.mNearlist. The inner
 * Adapter renders that list. Each row's button calls addContact, which rejects the user's own name
 * and existing contacts through the AlertDialog activity. Otherwise it sends the request on a
 * background thread and reports back with a toast on the UI thread.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.DivingFriendBean;
import com.caltarel.diving.customer.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDivingFriendList extends Activity{
	
	private final String TAG = AddDivingFriendList.class.getSimpleName();
	/**
	 * Backing data for the adapter; each change to it is followed by notifyDataSetChanged so the
	 * ListView redraws.
	 */
	private List<DivingFriendBean> list = new ArrayList<DivingFriendBean>();
	private Adapter mAdapter;
	private ListView listview;
	private WaitDialog mWaitDialog;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		
		setContentView(R.layout.add_friend_list);
		listview = (ListView)findViewById(R.id.listview);
		mAdapter = new Adapter();
		listview.setAdapter(mAdapter);
		
		// A non-null "result" extra takes priority; the nearby list is copied only when no extra
		// was passed.
		if(result != null){
			parseUserInfo(result);
		}else{
			list.addAll(AddContactActivity.mNearlist);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes a View so it can act as a click handler; it just closes the screen.
	 */
	public void addFriendBack(View v){
		finish();
	}
	
	private void parseUserInfo(String result){
		try {
			JSONObject json = new JSONObject(result);
			JSONArray objs = json.getJSONArray("obj");
			
			// Cleared first so a parse replaces the rows rather than appending. Any JSON error,
			// such as a missing "obj", "id" or "userName", is logged and ends the loop; rows added
			// before it stay in the list, and the adapter is not notified.
			list.clear();
			for(int i=0;i<objs.length();i++){
				DivingFriendBean mDivingFriendBean = new DivingFriendBean();
				
				JSONObject obj = (JSONObject)objs.get(i);
				mDivingFriendBean.setId(obj.getString("id"));
				mDivingFriendBean.setUserName(obj.getString("userName"));
				
				/** 头像 */
				if(obj.has("icon")){
					// The icon arrives as a relative path and is turned into a full address by
					// prefixing a fixed base; rows without "icon" keep a null icon, which getView
					// uses to skip image loading.
					mDivingFriendBean.setIcon("http://www.service.example/"+obj.getString("icon"));
				}
				
				/** 性别 */
				if(obj.has("sex")){
					mDivingFriendBean.setSex(obj.getString("sex"));
				}
				
				/** 城市 */
				if(obj.has("city")){
					mDivingFriendBean.setCity(obj.getString("city"));
				}
				
				/** 生日 */
				if(obj.has("birthday")){
					mDivingFriendBean.setBirthday(obj.getString("birthday"));
				}
				
				/** 昵称 */
				if(obj.has("nickname")){
					mDivingFriendBean.setNickName(obj.getString("nickname"));
				}
				
				list.add(mDivingFriendBean);
			}
			
			mAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			Log.e(TAG ,e.getMessage());
		}
	}
	
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: child views are looked up once per inflated row and cached in a
			// ViewHolder stored as the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddDivingFriendList.this).inflate(R.layout.add_diving_friend_list_item, null);
				holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
				holder.nameText = (TextView)convertView.findViewById(R.id.name);
				holder.indicator = (Button)convertView.findViewById(R.id.indicator);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Positions passed here run from 0 to size-1, so the modulo leaves them unchanged,
			// e.g. position 3 of 5 rows gives 3 % 5 = 3.
			final DivingFriendBean divingFriendBean = list.get(position%list.size());
			
			// load image
			if(divingFriendBean.getIcon() != null){
				ImageManager.loadImage(divingFriendBean.getIcon(), holder.avatar, R.drawable.default_avatar);
			}
			
			holder.nameText.setText(divingFriendBean.getUserName());
			// A new listener is set on every bind, capturing this row's bean, so a recycled view
			// always acts on the friend it currently shows.
			holder.indicator.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addContact(divingFriendBean.getId());
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView avatar;// 头像
			private TextView nameText;// 名字
			private Button indicator;// 按钮
		}
	
	}
	
	
	/**
	 * 添加contact
	 * 
	 * @param userName
	 */
	public void addContact(final String userName) {
		// The value passed is the row's id; it is compared with the logged-in user's name, and a
		// match shows not_add_myself instead of sending a request.
		if (BaseApplication.getInstance().getUserName().equals(userName)) {
			String st = getString(R.string.not_add_myself);
			startActivity(new Intent(AddDivingFriendList.this,
					AlertDialog.class).putExtra("msg", st));
			return;
		}

		// Existing contacts never get a request: blacklisted ones are told to remove the user from
		// the blacklist, all others that they are already friends.
		if (BaseApplication.getInstance().getContactList()
				.containsKey(userName)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(userName)) {
				startActivity(new Intent(AddDivingFriendList.this,
						AlertDialog.class)
						.putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String st = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(AddDivingFriendList.this,
					AlertDialog.class).putExtra("msg", st));
			return;
		}

		// The dialog is built once and reused. Outside touches don't dismiss it, so it stays up
		// until the background thread dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AddDivingFriendList.this);
			String stri = getResources().getString(R.string.Is_sending_a_request);
			progressDialog.setMessage(stri);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		// addContact runs off the UI thread; both outcomes go back through runOnUiThread because
		// the dialog and toasts must be touched on the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String s = getResources().getString(
							R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(userName, s);
					
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG)
									.show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the localized
							// text.
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
}
