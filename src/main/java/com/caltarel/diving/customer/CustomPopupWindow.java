/*
 * Popup that dims the host activity's whole window to 60% alpha whenever either show method is
 * called, and restores full opacity in its dismiss listener. It is created focusable, with a
 * transparent background and outside touches enabled, so a touch outside it or the back key
 * dismisses it.
 */
package com.caltarel.diving.customer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出时调暗 activity，点击外部或返回键即关闭
 */
public class CustomPopupWindow extends PopupWindow {

	private Activity activity;

	public CustomPopupWindow(View contentView, int width, int height, Activity activity) {
		super(contentView, width, height, true);
		this.activity = activity;
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		setBackgroundAlpha(0.6f);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		setBackgroundAlpha(0.6f);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * 在 anchor 正下方水平居中显示
	 */
	public void showCustomAsDropDown(View anchor) {
		View content = getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// A width given to the constructor wins; otherwise the measured content width is used. For
		// example, a 300 px anchor and a 200 px popup give an x offset of 50, centring it, and a
		// wider popup gets a negative offset.
		int width = getWidth() > 0 ? getWidth() : content.getMeasuredWidth();
		showAsDropDown(anchor, (anchor.getWidth() - width) / 2, 0);
	}

	private void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
}
