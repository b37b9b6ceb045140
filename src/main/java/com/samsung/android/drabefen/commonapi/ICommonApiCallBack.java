package com.samsung.android.drabefen.commonapi;

/**
 * This interface notifies application of the configuartion changes.
 */
public interface ICommonApiCallBack {

	/**
	 * Identifies which change onEvent() reports. The type of arg1 depends on the code:
	 * NotificationManager casts it to Bundle for UPDATE_NOTIFICATION_CONFIGURATION_CHANGE.
	 */
	public enum ResultCode {
		UPDATE_DEVICE_INFO, UPDATE_REMOTE_DISPLAY_CONNECTION, UPDATE_MLSESSION_CHANGE, 
		UPDATE_DISPLAY_CONFIG_CHANGED,UPDATE_CLIENT_PIXEL_FORMAT_CHANGED, UPDATE_AUDIO_CHANGE,
		UPDATE_DRIVEMODE_CHANGE, UPDATE_MIC_OPEN, UPDATE_NIGHTMODE_CHANGE,
		UPDATE_FB_BLOCKING, UPDATE_CERTIFICATION_STATUS_CHANGE, UPDATE_NOTIFICATION_CONFIGURATION_CHANGE,
		UPDATE_APP_PACKAGE_NAME_CHANGE, UPDATE_CERTIFIED_APPLICATION_IDENTIFIER_LIST_CHANGE ,UPDATE_UI_INFO
	}

	/**
	 * Callback which provides notification about configuration changes.
	 * 
	 * */
	public void onEvent(ICommonApiCallBack.ResultCode event, Object arg1);
}
