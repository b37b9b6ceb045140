/*
 * Starts and stops a Wi-Fi display session. The vendor sem* DisplayManager methods are reached
 * through reflection, so a missing method is only logged. startDisplay must run first: it gets
 * mDisplayManager, registers this class and the status listener on the handler, and passes the
 * manager and real screen size to AcsDeviceMngr. It then enables the display. Display callbacks
 * forward the added display, and on qcom hardware a fixed bit rate, to AcsDeviceMngr. A disconnect
 * status posts message 13 to the handler. deinit undoes the registrations and clears the manager.
 */
package com.samsung.android.drabefen.portinginterface;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemDeviceStatusListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.samsung.android.drabefen.util.AcsLog;

import java.lang.reflect.Method;

/**
 * Helper methods for display
 *
 */
public class TmsDisplayManager implements DisplayManager.DisplayListener {
   private static final String TAG = "TmsDisplayManager";
   /**
    * Passed to setWFDVideoBitRate only when Build.HARDWARE is exactly "qcom".
    */
   public static final int VIDEO_BIT_RATE = 4718592;
   protected Context mCtx;
   protected Handler handler;
   private Display mDisplay;
   protected DisplayManager mDisplayManager;
   /**
    * Stays 0 unless setUibcPort is called; only a positive value changes the port string built by
    * startDisplay.
    */
   protected int mUibcPort;

   /**
    * Only status 0 has an effect; the other three callbacks are intentionally empty.
    */
   private final SemDeviceStatusListener mExtDispListener = new SemDeviceStatusListener() {
       public void onConnectionStatusChanged(int status) {
           AcsLog.d(TAG, "onConnectionStatusChanged status = " + status);
           if (status == 0) {
               AcsLog.d(TAG, "onConnectionStatusChanged" + " : DISPLAY_STATE_NOT_CONNECTED = " + status);
               // sendMessage makes handler the target of the obtained message, whose what is 13.
               handler.sendMessage(Message.obtain(null, 13));
           }
       }

       @Override
       public void onQosLevelChanged(int qos) {
       }

       @Override
       public void onScreenSharingStatusChanged(int status) {
       }

       @Override
       public void onDlnaConnectionStatusChanged(boolean state) {
       }
   };

 /** Constructor.
  * @param ctx
  * @param h handler
  * */

   public TmsDisplayManager(Context ctx, Handler h) {
       mCtx = ctx;
       handler = h;
   }

  /** method to disable wifi display and un-register drabefen miracast listeners. */

   public int deinit() {
       // Each reflective call has its own try, so a missing method does not skip the remaining
       // steps. A second call finds mDisplayManager null and only logs; the result is always 0.
       AcsLog.d(TAG, "deinit Enter");

       if(mDisplayManager != null) {
           AcsLog.d(TAG, "ML : disabling wifidisplay");
           try {
               Method method = DisplayManager.class.getMethod("semDisableWifiDisplay");
               method.invoke(mDisplayManager);
           } catch (Exception e) {
               AcsLog.d(TAG, "semDisableWifiDisplay: " + e);
           }

           AcsLog.d(TAG, "UnRegister mExtDispListener ....");
           try {
               Method method = DisplayManager.class.getMethod("semUnregisterDeviceStatusListener",
                       SemDeviceStatusListener.class);
               method.invoke(mDisplayManager, mExtDispListener);
           } catch (Exception e) {
               AcsLog.d(TAG, "semUnregisterDeviceStatusListener: " + e);
           }

           mDisplayManager.unregisterDisplayListener(this);
       }
       mDisplayManager = null;

       AcsLog.d(TAG, "deinit Exit");
       return 0;
   }

   @Override
   public void onDisplayAdded(int display) {

       AcsLog.d(TAG, "onDisplayAdded");
       // Screen size is taken from the default display's real metrics, not from the added display.
       Display d = ((WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE))
               .getDefaultDisplay();
       DisplayMetrics m = new DisplayMetrics();
       d.getRealMetrics(m);
       int screenWidth = m.widthPixels;
       int screenHeight = m.heightPixels;
       ((AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr()).setDisplayManager(mDisplayManager,
               screenWidth, screenHeight);
       // Relies on mDisplayManager having been set by startDisplay.
       mDisplay = mDisplayManager.getDisplay(display);
       ((AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr()).setDisplay(mDisplay);
       if(Build.HARDWARE.equals("qcom")) {
           AcsLog.d(TAG, "onDisplayAdded setWFDVideoBitRate");
           ((AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr()).setWFDVideoBitRate(VIDEO_BIT_RATE);
       }
   }

   @Override
   public void onDisplayChanged(int display) {

       AcsLog.d(TAG, "onDisplayChanged");
       // Updates only the local mDisplay; unlike onDisplayAdded, nothing is forwarded to
       // AcsDeviceMngr.
       mDisplay = mDisplayManager.getDisplay(display);

   }

   @Override
   public void onDisplayRemoved(int display) {

       AcsLog.d(TAG, "onDisplayRemoved");

   }

   /** to set uibc port.
    * @param port*/
   public void setUibcPort(int port) {
       // Must be called before startDisplay to affect the port string.
       mUibcPort = port;
   }

   /** Start to wi-fi display.
    * */
   public void startDisplay(String ip, int port) {
       AcsLog.d(TAG, "startDisplay1");
       mDisplayManager = (DisplayManager) mCtx.getSystemService(Context.DISPLAY_SERVICE);
       Display d = ((WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE))
               .getDefaultDisplay();
       DisplayMetrics m = new DisplayMetrics();
       d.getRealMetrics(m);
       int screenWidth = m.widthPixels;
       int screenHeight = m.heightPixels;

       // Display callbacks are delivered on the handler's thread.
       mDisplayManager.registerDisplayListener(this, handler);
       try {
           Method method = DisplayManager.class.getMethod("semRegisterDeviceStatusListener",
                   SemDeviceStatusListener.class, Handler.class);
           method.invoke(mDisplayManager, mExtDispListener, handler);
       } catch (Exception e) {
           AcsLog.d(TAG, "semRegisterDeviceStatusListener: " + e);
       }
       ((AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr()).setDisplayManager(mDisplayManager,
               screenWidth, screenHeight);

       // Example: port 5000 with mUibcPort 5001 sends "5000:5001"; with mUibcPort 0 it sends
       // "5000".
       String controlPort = String.valueOf(port);
       if (mUibcPort > 0) {
           String port1 = controlPort + ":" + String.valueOf(mUibcPort);
           AcsLog.d(TAG, "server ip:" + ip + ":" + port1);
           semEnableWifiDisplay(ip, port1);
       } else {
           semEnableWifiDisplay(ip, controlPort);
       }
   }

   /** DisplayManager.semEnableWifiDisplay(ip, port, 12, null), found by name. */
   private void semEnableWifiDisplay(String ip, String port) {
       // Matches the first public method with this name and four parameters. Throwing
       // NoSuchMethodException here lets a missing method be logged by the same catch as
       // invocation errors.
       try {
           for (Method method : DisplayManager.class.getMethods()) {
               if (method.getName().equals("semEnableWifiDisplay")
                       && method.getParameterCount() == 4) {
                   method.invoke(mDisplayManager, ip, port, 12, null);
                   return;
               }
           }
           throw new NoSuchMethodException("semEnableWifiDisplay");
       } catch (Exception e) {
           AcsLog.d(TAG, "semEnableWifiDisplay: " + e);
       }
   }

}
