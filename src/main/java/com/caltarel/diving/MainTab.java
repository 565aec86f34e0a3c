/*
 * Hosts the app's five-tab main screen and a shared title bar whose buttons change with the
 * selected tab. setupView builds each tab from an activity class plus an indicator inflated from
 * ImgTab and coloured from StyleTab, picks the fourth tab's activity from the application's
 * isThirdPart flag, opens on the third tab, and hands the application a reference to this
 * activity. onTabChanged then rewrites the title and shows only the buttons that belong to the new
 * tab. onClick sends the bar buttons to search, contact or profile screens, or to the registration
 * warning dialog when isThirdPart is set; the version-check service is started once at creation.
 */
package com.caltarel.diving;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.ImMainActivity;
import com.caltarel.diving.fragment.DivingChatFragment;
import com.caltarel.diving.fragment.DivingFragment;
import com.caltarel.diving.fragment.EquipmentFragment;
import com.caltarel.diving.fragment.VideoFragment;
import com.caltarel.diving.personinfo.PersonInfo;
import com.caltarel.diving.ui.Blackactivity;
import com.caltarel.diving.ui.EquipmentSearch;
import com.caltarel.diving.ui.VideoSearch;
import com.caltarel.diving.updateapp.CheckAPPVersionService;
import com.caltarel.diving.wxapi.WaringRegisterDialog;

public class MainTab extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	/**
	 * Tab tags, matched as literal strings in onTabChanged; array position is the tab position, so
	 * index i here lines up with ImgTab[i] and StyleTab[i].
	 */
	private String[] TabTag = { "zhuangbei", "study", "qianshui", "qianliao", "mesetting" };
	/**
	 * Indicator layouts inflated by getIndicatorView; each must contain a LinearLayout with id
	 * layout_back, or the background call there fails.
	 */
	private Integer[] ImgTab = { R.layout.tab_main_equipment,
			R.layout.tab_main_study, R.layout.tab_main_diving,
			R.layout.tab_main_diving_chat, R.layout.tab_main_me};
	
	
	private Class[] ClassTab = { EquipmentFragment.class, VideoFragment.class,
			DivingFragment.class, DivingChatFragment.class, PersonInfo.class};
	/**
	 * Background colour per tab index, applied to each indicator's layout_back view.
	 */
	private Integer[] StyleTab = { R.color.main_color, R.color.main_color,
			R.color.main_color, R.color.main_color, R.color.main_color,
			R.color.main_color};

	private TabHost mTabHost;

	//用户头像
	private ImageView mUserAvater;
	//二级页面的标题
	private TextView mMainName;
	//添加潜友
	private ImageView mAddQianyou;
	//查询装备
	private ImageView mSearchEquipment;
	//查询视频
	private ImageView mSearchVideo;
	private BaseApplication mApplication;
	/**
	 * Registration warning shown instead of the profile and add-contact screens when isThirdPart
	 * is set; it is built in onCreate after setupView, before any click can reach onClick.
	 */
	WaringRegisterDialog dialog;
	
	/**
	 * Container that starts hidden and is shown only for the zhuangbei, study and qianliao tabs.
	 */
	private View toplayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		setupView();
		dialog=new WaringRegisterDialog(this);
	}

	private void setupView() {
		
		toplayer=findViewById(R.id.toplayer);
		
		mUserAvater = (ImageView) findViewById(R.id.user_avater);
		mUserAvater.setOnClickListener(this);
		mMainName = (TextView) findViewById(R.id.mainName);
		mAddQianyou = (ImageView) findViewById(R.id.add_qianyou);
		mAddQianyou.setOnClickListener(this);
		mSearchEquipment = (ImageView) findViewById(R.id.search_equipment);
		mSearchEquipment.setOnClickListener(this);
		mSearchVideo = (ImageView) findViewById(R.id.search_video);
		mSearchVideo.setOnClickListener(this);
		// getTabHost needs the layout to contain a TabHost with the platform's tabhost id, which
		// is why setContentView must run before setupView.
		mTabHost = getTabHost();

		Intent mIntent = new Intent().setClass(this, EquipmentFragment.class);
		TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(TabTag[0])
				.setIndicator(getIndicatorView(0)).setContent(mIntent);
		mTabHost.addTab(mTabSpec);

		mIntent = new Intent().setClass(this, VideoFragment.class);
		mTabSpec = mTabHost.newTabSpec(TabTag[1])
				.setIndicator(getIndicatorView(1)).setContent(mIntent);
		mTabHost.addTab(mTabSpec);

		mIntent = new Intent().setClass(this, DivingFragment.class);
		mTabSpec = mTabHost.newTabSpec(TabTag[2])
				.setIndicator(getIndicatorView(2)).setContent(mIntent);
		mTabHost.addTab(mTabSpec);

		// The fourth tab keeps the tag qianliao in both branches, so onTabChanged gives it the
		// same title bar whichever activity fills it.
		if (BaseApplication.getInstance().isThirdPart) {
			mIntent = new Intent().setClass(this, Blackactivity.class);
			mTabSpec = mTabHost.newTabSpec(TabTag[3])
					.setIndicator(getIndicatorView(3)).setContent(mIntent);
			mTabHost.addTab(mTabSpec);
		} else {
			mIntent = new Intent().setClass(this, ImMainActivity.class);
			mTabSpec = mTabHost.newTabSpec(TabTag[3])
					.setIndicator(getIndicatorView(3)).setContent(mIntent);
			mTabHost.addTab(mTabSpec);
		}

		mIntent = new Intent().setClass(this, PersonInfo.class);
		mTabSpec = mTabHost.newTabSpec(TabTag[4])
				.setIndicator(getIndicatorView(4)).setContent(mIntent);
		mTabHost.addTab(mTabSpec);
		// The listener is set after every tab is added and before setCurrentTab(2), so moving from
		// the default first tab to qianshui fires onTabChanged and sets the title for that tab.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(2);

		// Forces the bar into the qianshui state, with every button hidden, whatever the change
		// callback did.
		toplayer.setVisibility(View.GONE);
		mAddQianyou.setVisibility(View.GONE);
		mSearchEquipment.setVisibility(View.GONE);
		mSearchVideo.setVisibility(View.GONE);
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
		mApplication = (BaseApplication)getApplication();
		mApplication.setmMainTab(this);
		//启动版本更新服务
        Intent intent = new Intent(MainTab.this,
    			CheckAPPVersionService.class);
    		// The service is started with the is_auto_checke flag set to true; the key must be
    		// spelled exactly as here for anything that reads it.
    		intent.putExtra("is_auto_checke", true);
    		startService(intent);
	}

	/**
	 * Inflates the indicator for tab i from ImgTab[i] and colours its layout_back child from
	 * StyleTab[i]; i must be 0 to 4, the length of ImgTab.
	 */
	private View getIndicatorView(int i) {
		View v = getLayoutInflater().inflate(ImgTab[i], null);
		LinearLayout tv_lay = (LinearLayout) v.findViewById(R.id.layout_back);
		tv_lay.setBackgroundResource(StyleTab[i]);
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the avatar and add-contact buttons check isThirdPart; both search buttons always
		// open their screens.
		int temp_id = v.getId();
		Intent intent = new Intent();
		switch (temp_id) {
		case R.id.user_avater:// 前往个人中心
			if(BaseApplication.getInstance().isThirdPart)
				dialog.show();
			else{
				intent.setClass(this, PersonInfo.class);
				startActivity(intent);
			}
			break;
		case R.id.add_qianyou:// 添加潜友
			if(BaseApplication.getInstance().isThirdPart)
				dialog.show();
			else
				startActivity(new Intent(this, AddContactActivity.class));
			break;
		case R.id.search_equipment:// 查询装备
			intent.setClass(this, EquipmentSearch.class);
			startActivity(intent);
			break;
		case R.id.search_video:// 查询视频
			intent.setClass(this, VideoSearch.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {

		// The literal tags must stay in step with TabTag; an unknown tag matches no branch and
		// leaves the bar as it was. Each branch sets all four visibilities, so no button carries
		// over from the previous tab.
		if (tabId.equals("zhuangbei")) {
			mMainName.setText(R.string.equipment);
			mAddQianyou.setVisibility(View.GONE);
			toplayer.setVisibility(View.VISIBLE);
			mSearchEquipment.setVisibility(View.VISIBLE);
			mSearchVideo.setVisibility(View.GONE);
		} else if (tabId.equals("study")) {
			mMainName.setText(R.string.diving_video);
			mAddQianyou.setVisibility(View.GONE);
			toplayer.setVisibility(View.VISIBLE);
			mSearchEquipment.setVisibility(View.GONE);
			mSearchVideo.setVisibility(View.VISIBLE);
		} else if (tabId.equals("qianshui")) {
			mMainName.setText(R.string.diving);
			mAddQianyou.setVisibility(View.GONE);
			toplayer.setVisibility(View.GONE);
			mSearchEquipment.setVisibility(View.GONE);
			mSearchVideo.setVisibility(View.GONE);
		} else if (tabId.equals("mesetting")) {
			mMainName.setText(R.string.me);
			mAddQianyou.setVisibility(View.GONE);
			toplayer.setVisibility(View.GONE);
			mSearchEquipment.setVisibility(View.GONE);
			mSearchVideo.setVisibility(View.GONE);
		} else if (tabId.equals("qianliao")) {
			mMainName.setText(R.string.diving_chat);
			mAddQianyou.setVisibility(View.VISIBLE);
			toplayer.setVisibility(View.VISIBLE);
			mSearchEquipment.setVisibility(View.GONE);
			mSearchVideo.setVisibility(View.GONE);
		}
	}
}
