// Stand-in for the chat demo's settings model base com.easemob.applib.model.HXSDKModel.
package com.easemob.applib.model;

public abstract class HXSDKModel {
	public abstract void setSettingMsgNotification(boolean enabled);

	public abstract void setSettingMsgSound(boolean enabled);
}
