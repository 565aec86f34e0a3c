/*
 * Shows a set of area tiles and opens ResortList for the one tapped. init makes this fragment the
 * click listener of each tile, and onClick puts the matching fixed area name into the "areaCode"
 * extra before starting the list screen.
 */
package com.caltarel.diving.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.caltarel.diving.R;
import com.caltarel.diving.ui.ResortList;

public class ResortAreaFragment extends Fragment implements OnClickListener{

	private final String TAG = ResortAreaFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.diving_area_resort, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init uses getView(), which is set once onCreateView has returned, before this callback
		// runs.
		init();
	}

	protected void init() {
		getView().findViewById(R.id.asia_layout).setOnClickListener(this);
		getView().findViewById(R.id.afrika_layout).setOnClickListener(this);
		getView().findViewById(R.id.antarctica_layout).setOnClickListener(this);
		getView().findViewById(R.id.oceania_layout).setOnClickListener(this);
		getView().findViewById(R.id.europe_layout).setOnClickListener(this);
		getView().findViewById(R.id.north_america_layout).setOnClickListener(this);
		getView().findViewById(R.id.south_america_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		intent.setClass(getActivity(), ResortList.class);
		// Only the seven views registered in init reach here, and each has a case, so every
		// started ResortList gets an "areaCode" extra.
		switch (id) {
		case R.id.asia_layout:
			intent.putExtra("areaCode", "亚洲");
			break;
		case R.id.afrika_layout:
			intent.putExtra("areaCode", "非洲");
			break;
		case R.id.antarctica_layout:
			intent.putExtra("areaCode", "南极洲");
			break;
		case R.id.oceania_layout:
			intent.putExtra("areaCode", "大洋洲");
			break;
		case R.id.europe_layout:
			intent.putExtra("areaCode", "欧洲");
			break;
		case R.id.north_america_layout:
			intent.putExtra("areaCode", "北美");
			break;
		case R.id.south_america_layout:
			intent.putExtra("areaCode", "南美");
			break;
		}
		startActivity(intent);
	}
}
