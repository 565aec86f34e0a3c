/*
 * Keeps the display metrics read at construction and uses them for dp-to-pixel conversion and
 * screen width.
 */
package com.caltarel.diving.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	private DisplayMetrics dm;

	public DisplayUtil(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public int dipToPx(float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5, which gives 5.
		return (int) (dip * dm.density + 0.5f);
	}

	public int getScreenWidth() {
		return dm.widthPixels;
	}
}
