/*
 * Logs an error line, and String.valueOf turns a null message into the text "null" rather than
 * passing null on.
 */
package com.caltarel.diving.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * msg 常为 e.getMessage()，可能为 null
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
