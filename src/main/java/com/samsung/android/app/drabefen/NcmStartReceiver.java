/*
 * Handles a broadcast whose "drabefen" string extra is either START or RELEASE. On START it checks
 * call state, screen pinning, two accessibility flags, emergency mode and ultra power saving mode
 * in that order, and stops at the first one that holds; only the first three of these also post a
 * toast through the handler. If none holds, it turns on NCM tethering through a reflective
 * ConnectivityManager call, records a start time and starts TmsService. On RELEASE it broadcasts
 * the dismiss-black-screen action and sends a survey log, which uses the static start time to
 * report the connection duration.
 */
package com.samsung.android.app.drabefen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.service.TmsService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
*
* @brief This Receiver class enables NCM tethering and starts the Mirror Link Service
*  when NCM mode is started, and dismisses the black screen when it is released
*/
public class NcmStartReceiver extends BroadcastReceiver {

	private static final String TAG = "NcmStartReceiver";
	private static final String SETTING_EMERGENCY_MODE = "emergency_mode";
	private static final String SETTING_ULTRA_SAVING_MODE = "ultra_powersaving_mode";
	/**
	 * Start time in milliseconds, set by insertLog when start is true. It is static so the RELEASE
	 * broadcast can read it. While it is 0, the survey log leaves out the Connection_Time extra
	 * and value.
	 */
	private static long mStart = 0;
	/**
	 * Assigned at the top of onReceive; the handler, isPinnedMode and startServices all read it,
	 * so they must run only after that assignment.
	 */
	private Context mCntxt = null;

	/**
	 * Set to true only by the handler once the matching toast is shown, and never cleared in this
	 * class, so each toast is posted at most once per receiver instance.
	 */
	private boolean mIsCallToastShown = false;
	private boolean mIsPinnedToastShown = false;
	private boolean mIsVoiceToastShown = false;

	/**
	 * Maps message codes to toasts: 0 is the call message, 1 the pinned-window message and 2 the
	 * voice-assistant message. Any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(mCntxt,
						mCntxt.getText(R.string.connect_in_call_popup_msg),
						Toast.LENGTH_SHORT).show();
				mIsCallToastShown = true;
			} else if (msg.what == 1) {
				Toast.makeText(mCntxt,
						mCntxt.getText(R.string.connect_pin_window_popup_msg),
						Toast.LENGTH_SHORT).show();
				mIsPinnedToastShown = true;
			} else if (msg.what == 2) {
				Toast.makeText(
						mCntxt,
						mCntxt.getText(R.string.connect_in_voice_assistant_popup_msg),
						Toast.LENGTH_SHORT).show();
				mIsVoiceToastShown = true;
			}
		}
	};


	/**
	 * Does nothing unless the survey-mode floating feature is true. With start true it only stamps
	 * mStart. With start false it sends the survey broadcast; for example, mStart 10000 and a
	 * current time of 70000 give a value of 60000.
	 */
	static void insertLog(Context context, String app_id, Boolean start) {
		if (SemFloatingFeature.getInstance().getBoolean(
				"SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")) {
			AcsLog.d(TAG, "insertLog");
			if (start) {
				mStart = System.currentTimeMillis();
			} else {
				ContentValues values = new ContentValues();
				values.put("app_id", app_id);
				values.put("feature", "CON1");

				// mStart is not reset after logging, so a later RELEASE without a new START reuses
				// the old stamp.
				if (mStart > 0 ) {
					long connectionTime = System.currentTimeMillis() - mStart ;
					values.put("extra", "Connection_Time");
					values.put("value", connectionTime);
				}

				// send the survey log to the context provider
				Intent in = new Intent("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
				in.putExtra("data", values);
				// Restricts delivery of the broadcast to the context provider package.
				in.setPackage("com.samsung.android.providers.context");
				context.sendBroadcast(in);
			}
		}
	}

	public static boolean isEmergencyMode(Context context) {
		try {
			int value = Settings.System.getInt(context.getContentResolver(),
					SETTING_EMERGENCY_MODE);
			// Only the exact value 1 counts as enabled; a missing setting or any other value gives
			// false.
			if (value == 1)
				return true;
		} catch (SettingNotFoundException e) {

			Log.e(TAG, "never enabled emergency mode" + e.toString());
		}
		return false;
	}

	private boolean isPinnedMode() {
		ActivityManager activityManager = (ActivityManager) mCntxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Any lock task state other than NONE, including both pinned and fully locked modes,
		// blocks startup.
		if (activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
			return true;
		}
		return false;
	}

	public static boolean isTalkBackEnabled(Context context) {

		boolean isEnabled = false;
		AccessibilityManager accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean isSpen = false, isVoice = false;

		try {

			// The method and both int flag constants are looked up by reflection. If any lookup or
			// invoke throws one of the caught exceptions, isEnabled stays false.
			Method method = AccessibilityManager.class
					.getDeclaredMethod(
							"semIsAccessibilityServiceEnabled", int.class);
			Field field = AccessibilityManager.class
					.getField("SEM_STATE_FLAG_GOOGLE_TALKBACK");
			int SEM_STATE_FLAG_GOOGLE_TALKBACK = field.getInt(null);

			Field field1 = AccessibilityManager.class
					.getField("SEM_STATE_FLAG_VOICE_ASSISTANT");
			int SEM_STATE_FLAG_VOICE_ASSISTANT = field1.getInt(null);

			isSpen = (Boolean) method.invoke(accessibilityManager,
					SEM_STATE_FLAG_GOOGLE_TALKBACK);
			// The voice-assistant flag is queried only when the first query returned false.
			if (!isSpen) {
				isVoice = (Boolean) method.invoke(accessibilityManager,
						SEM_STATE_FLAG_VOICE_ASSISTANT);
			}

			isEnabled = isSpen ? true : isVoice ? true : false;

		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (NoSuchMethodException nse) {
			nse.printStackTrace();
		} catch (InvocationTargetException ie) {
			ie.printStackTrace();
		} catch (IllegalAccessException ie) {
			ie.printStackTrace();
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		} catch (NoSuchFieldException ie) {
			ie.printStackTrace();
		}
		return isEnabled;
	}

	public static boolean isUltraSavingMode(Context context) {
		try {
			int value = Settings.System.getInt(context.getContentResolver(),
					SETTING_ULTRA_SAVING_MODE);
			if (value == 1)
				return true;
		} catch (SettingNotFoundException e) {

			Log.d(TAG, "isUltraSavingMode failed" + e.toString());
		}
		return false;
	}

	private void startServices(Context context) {
		// The start time is stamped before the service starts so that a later RELEASE can compute
		// the duration.
		insertLog( mCntxt, this.getClass().getPackage().getName(), true);
		Intent intent = new Intent(context, TmsService.class);
		mCntxt.startService(intent);
		AcsLog.d(TAG, "startService");
	}

	/**
	 * Any exception, including a missing semSetNcmTethering method, is only logged, so callers
	 * cannot tell whether tethering actually changed.
	 */
	public static void updateNCM(Context context, boolean state) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.d(TAG, "setNCMTethering : " + state);
		try {
			Method method = ConnectivityManager.class.getMethod("semSetNcmTethering", boolean.class);
			method.invoke(cm, state);
		} catch (Exception e) {
			Log.d(TAG, "semSetNcmTethering: " + e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "NcmStartReceiver.onReceive() Enter");

		mCntxt = context;
		String arg = intent.getStringExtra("drabefen");
		String ACTION_DISMISS_BLACK_SCREEN = "com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN";

		if ("START".equals(arg)) {
			Log.d(TAG, "NCM mode Start");
			// These values are only written to the log.
			int initialMajor = 0;
			int initialMinor = 1;

			TelephonyManager telephony = (TelephonyManager) mCntxt
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The first condition that matches wins. For example, a ringing phone during emergency
			// mode shows only the call toast and never reaches the emergency check.
			if (telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
					|| telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING) {

				if (!mIsCallToastShown) {
					mHandler.sendEmptyMessage(0);
				}
				AcsLog.d(TAG, "Phone rining or offhook, Not launching DrabeFen");
			}else if (isPinnedMode()) {
				if (!mIsPinnedToastShown) {
					mHandler.sendEmptyMessage(1);
				}
				AcsLog.d(TAG,"Screen is pinned, Not launching DrabeFen");

			} else if (isTalkBackEnabled(context)) {
				if (!mIsVoiceToastShown) {

					mHandler.sendEmptyMessage(2);
				}
				Log.d(TAG,"DrabeFen can’t be used while Voice Assistant is turned on");
			} else if (isEmergencyMode(context)) {
				Log.d(TAG,"DrabeFen doesn't enable ncm due to emergency mode");
			} else if (isUltraSavingMode(context)) {
				Log.d(TAG,"DrabeFen doesn't enable ncm due to Ultra power saving mode");
			} else {

				AcsLog.d(TAG,"startService : major " + initialMajor + " minor "+ initialMinor);
				updateNCM(context, true);
				startServices(mCntxt);
			}
		} else if ("RELEASE".equals(arg)) {
			Log.d(TAG, "NCM mode release");
			// The dismiss action carries no target package, so any registered receiver gets it.
			Intent i = new Intent(ACTION_DISMISS_BLACK_SCREEN);
			i.putExtra("IS_DISCONNECT", true);
			mCntxt.sendBroadcast(i);
			// With start false, the log uses the mStart stamped by the START path.
			insertLog(mCntxt,this.getClass().getPackage().getName(), false);

		} else {
			// Reached when the extra is null or holds any value other than START or RELEASE.
			Log.d(TAG, "UnHnadled NCM State");
		}
		Log.d(TAG, "NcmStartReceiver.onReceive() Exit");
	}
}
