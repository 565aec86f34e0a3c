/*
 * Shows short or long toasts from either a string resource or plain text. The resource overloads
 * resolve the string first, and all four overloads end in show.
 */
package com.caltarel.diving.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

	public static void showShort(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String text, int duration) {
		// Toast.makeText needs a thread with a Looper, normally the main thread, so callers on
		// worker threads must post here first.
		Toast.makeText(context, text, duration).show();
	}
}
