/*
 * Shows four swipeable intro pages, the last with a button whose role depends on the isGuide
 * extra. Started without the extra, the button sets isFirst to false in the caltarel_qianshui
 * preferences that SplashActivity reads and moves on to LoginActivity; with isGuide true it just
 * closes. The pager adapter serves the prebuilt views held in mListViews, adding and removing them
 * as the pager asks.
 */
package com.caltarel.diving;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltarel.diving.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeOrGuide extends Activity {

	private boolean isGuide;
	private SharedPreferences mSharedPreferences;
	private ViewPager mViewPager;
	private List<View> mListViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_or_guide);
		// Defaults to false, the path taken when SplashActivity starts this screen, since it
		// passes no extra.
		isGuide = getIntent().getBooleanExtra("isGuide", false);
		mSharedPreferences = getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
		mViewPager = (ViewPager) findViewById(R.id.welcomePager);
		LayoutInflater mInflater = getLayoutInflater();
		mListViews = new ArrayList<View>();
		mListViews.add(mInflater.inflate(R.layout.welcome_one, null));
		mListViews.add(mInflater.inflate(R.layout.welcome_two, null));
		mListViews.add(mInflater.inflate(R.layout.welcome_three, null));
		View lastView = mInflater.inflate(R.layout.welcome_four, null);
		TextView tv = (TextView) lastView.findViewById(R.id.enter_qianshui);
		if(isGuide){
			tv.setText(R.string.exit);
		}else{
			tv.setText(R.string.enter_diving);
		}
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isGuide){
					finish();
				}else{
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putBoolean("isFirst", false);
					// commit writes synchronously, so the flag is stored before LoginActivity
					// starts and a later splash skips this screen.
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(WelcomeOrGuide.this, LoginActivity.class);
					WelcomeOrGuide.this.startActivity(intent);
					finish();
				}
			}
		});
		// The button page is added last so it is always the final page.
		mListViews.add(lastView);
		
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// This match holds because instantiateItem returns the page view itself as the key
				// object.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mListViews.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager)container).removeView(mListViews.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager)container).addView(mListViews.get(position));
				return mListViews.get(position);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
