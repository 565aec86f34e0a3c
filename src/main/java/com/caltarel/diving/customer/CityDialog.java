/*
 * Shows ResortChooseDialog's picker unchanged, forwarding the listener and passing null as its
 * third argument.
 */
package com.caltarel.diving.customer;

import android.content.Context;

/**
 * 所在地区选择：与 ResortChooseDialog 相同的大洲、国家、省份三级下拉
 */
public class CityDialog extends ResortChooseDialog {

	public CityDialog(Context context, InputListener listener) {
		super(context, listener, null);
	}
}
