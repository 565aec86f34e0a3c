/*
 * Started service with no binding interface: onBind returns null, so clients that bind to it get
 * no connection.
 */
package com.caltarel.diving.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 购物车服务：可购买的商品页可见时运行
 */
public class ShoppingCartService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
