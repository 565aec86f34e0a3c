/*
 * Static helpers that map codes such as DT01 or WT03 to names from string-array resources, format
 * wind levels and read the app's version name. They also size a ListView to the full height of its
 * rows so it can sit inside a scrolling parent.
 */
package com.caltarel.diving.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltarel.diving.R;

public class CustomUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version name is empty when the package manager cannot find this package.
			return "";
		}
	}

	/**
	 * 潜水类型 DT01.. → 名称
	 */
	public static String getDiveType(String code, Context context) {
		return codeToName(code, "DT", context.getResources().getStringArray(R.array.dive_types));
	}

	/**
	 * 天气 WT01.. → 名称
	 */
	public static String getDiveWeather(String code, Context context) {
		return codeToName(code, "WT", context.getResources().getStringArray(R.array.dive_weathers));
	}

	/**
	 * 风力等级，如 "3" → "3级"
	 */
	public static String getDiveWind(String windPower, Context context) {
		// Only all-digit values are passed through the wind_level format, and anything else, null
		// included, is returned unchanged.
		return isNumeric(windPower) ? context.getString(R.string.wind_level, windPower) : windPower;
	}

	// 未知代码原样返回
	private static String codeToName(String code, String prefix, String[] names) {
		// The code must be the prefix plus exactly two digits, and both prefixes used are two
		// characters long, so substring(2) yields the digits. For example, "WT03" becomes index 2,
		// the third name. "WT00" gives -1, and both it and numbers past the array end fall through
		// to returning the code itself.
		if (code != null && code.matches(prefix + "\\d{2}")) {
			int index = Integer.parseInt(code.substring(2)) - 1;
			if (index >= 0 && index < names.length) {
				return names[index];
			}
		}
		return code;
	}

	/**
	 * 按所有行的高度设置 ListView 的高度（用于 ScrollView 内）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Passing 0 twice is UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40px with a 2px divider gives 120 + 2*2 = 124.
		// An empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 非空且只含数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}
}
