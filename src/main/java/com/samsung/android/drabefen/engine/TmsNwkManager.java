/*
 * Tracks Wi-Fi and USB tethering state through broadcast receivers and reports connect and
 * disconnect events to one registered Handler as messages carrying network type, event type and an
 * IPv4 address string. registerForNwkEvents records the handler, the message code and a bitmask of
 * network types, and registers the matching receiver the first time. unregisterForNwkEvents
 * removes every receiver named in the mask and clears the mask. Address lookup goes through
 * getLocalIpAddress, which picks an interface name and returns the first non-loopback IPv4 address
 * of a matching interface. For USB, the name is a tethered interface that fits one of the
 * tetherable USB patterns obtained by reflection on ConnectivityManager. The USB receiver keeps
 * mUsbConnected and mTetheractive across broadcasts, so a connected event is not repeated and a
 * disconnect is reported only after tethering was seen active.
 */
package com.samsung.android.drabefen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.service.UsbNwkUtility;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.upnpdevice.TMServerDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public class TmsNwkManager {

    private static final String TAG = "TMSNwkManager";

    /**
     * Network types are distinct bits so regNwkType can hold several at once; the 3G value only
     * selects an interface name in getLocalIpAddress and has no registration path.
     */
    public static final int TMS_NWK_TYPE_NONE = 0;
    public static final int TMS_NWK_TYPE_WIFI = 1;
    public static final int TMS_NWK_TYPE_3G = 2;
    public static final int TMS_NWK_TYPE_USB = 4;

    /**
     * Event codes travel as arg2 of the message built in notifyEvent, with the network type as
     * arg1.
     */
    public static final int TMS_NWK_EVT_CONNECTED = 1;
    public static final int TMS_NWK_EVT_DISCONNECTED = 2;

    public static final String USB_CONNECTED = "connected";
    public static final String USB_CONFIGURED = "configured";
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    private WifiManager mWiFiMngr = null;
    private ConnectivityManager mCm = null;
    private BroadcastReceiver mWifiEventReceiver;
    private BroadcastReceiver mUsbEventReceiver;
    private Context mCxt;
    /**
     * Bitmask of registered network types; regH and regWhat hold a single handler and message
     * code, so a second registration overwrites them for both types.
     */
    private int regNwkType;
    private Handler regH;
    private int regWhat;
    /**
     * Runtime class of mCm, used to look up tethering methods by name; it stays null until USB is
     * registered, and then the lookups in getLocalIpAddress throw inside their try blocks and the
     * method returns null.
     */
    private Class mCmClass;
    /**
     * mUsbConnected is true once a USB connected event was sent; mTetheractive is true once a
     * tether broadcast listed an interface fitting a USB pattern.
     */
    private boolean mUsbConnected;
    private boolean mTetheractive = false;
    private String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
    private String EXTRA_ACTIVE_TETHER = "activeArray";
    private TmsEngine mTmsEngine = null;


    public TmsNwkManager(Context cxt, Looper looper) {
        AcsLog.d(TAG, "TmsNwkManager.TmsNwkManager() - Enter");
        mCxt = cxt;
        AcsLog.d(TAG, "TmsNwkManager.TmsNwkManager() - Enter");
    }

    public void setTmsEngine(TmsEngine tmsEngine){
        mTmsEngine = tmsEngine;
    }

    /**
     * Only the single values WIFI or USB are handled; a combined mask or any other value is
     * ignored. A receiver is registered only when none exists yet, so repeated calls just update
     * the handler and message code.
     */
    public void registerForNwkEvents(Handler h, int nwkType, int what) {
        AcsLog.w(TAG, "TmsNwkManager:registerForNwkEvents: Enter -nwkType " + nwkType);
        if (nwkType == TMS_NWK_TYPE_WIFI) {
            regH = h;
            regNwkType |= TMS_NWK_TYPE_WIFI;
            regWhat = what;
            if (null == mWiFiMngr) {
                registerWiFiNwk();
            }
        } else if (nwkType == TMS_NWK_TYPE_USB) {
            regH = h;
            regNwkType |= TMS_NWK_TYPE_USB;
            regWhat = what;
            if (null == mUsbEventReceiver) {
                registerUsbNwk();
            }
        }
    }

    /**
     * The whole mask is passed as the type, so with both bits set (1 | 4 = 5) or none (0) the
     * switch hits its default branch and null comes back.
     */
    public String getConnectedIpAddress() {
        String ip = getLocalIpAddress(regNwkType);
        AcsLog.i(TAG, "TmsNwkManager.getConnectedIpAddress " + ip);
        return ip;
    }

    /**
     * Resolves an interface name for the type, then scans all network interfaces; returns null for
     * an unknown type, a failed USB lookup, or when no matching interface has an IPv4 address.
     */
    private String getLocalIpAddress(int nwkType) {

        AcsLog.w(TAG, "TmsNwkManager.getLocalIpAddress(): Enter: " + nwkType);
        String nwkIntfName = "";
        switch (nwkType) {
            case TMS_NWK_TYPE_WIFI: {
                nwkIntfName = "wlan0";
                break;
            }

            case TMS_NWK_TYPE_3G: {
                nwkIntfName = "ppp0";
                break;
            }

            case TMS_NWK_TYPE_USB: {
                String[] usbRegexs = null;
                try {
                    // Reflection is used because these methods are looked up by name at run time;
                    // any failure is only logged and leaves the array null, which ends the lookup
                    // below.
                    Method method = mCmClass.getMethod("semGetTetherableUsbRegexs");
                    usbRegexs = (String[]) method.invoke(mCm);
                } catch (Exception e) {
                    AcsLog.d(TAG, "semGetTetherableUsbRegexs: " + e);
                }
                AcsLog.d(TAG,"usbRegexs: " + Arrays.toString(usbRegexs));
                String[] ifaces = null;
                try {
                    Method method = mCmClass.getMethod("semGetTetheredIfaces");
                    ifaces = (String[]) method.invoke(mCm);
                } catch (Exception e) {
                    AcsLog.d(TAG, "semGetTetheredIfaces: " + e);
                }
                AcsLog.d(TAG,"ifaces: " + Arrays.toString(ifaces));
                Log.d("SEAPI_TEST", "gettetherableusbregexs, getTeteredIfaces");
                if ((ifaces == null) || (usbRegexs == null)) {
                    AcsLog.d(TAG,"invalid interface as input");
                    return null;
                }
                // The tethered interface whose name fits a tetherable regex is kept and later
                // matched against display names. The break leaves only the inner loop, so a later
                // matching interface overwrites an earlier one. If nothing matches, the name stays
                // empty and matches only an empty display name.
                for (String ifs : ifaces) {
                    for (String regex : usbRegexs) {
                        if (ifs.matches(regex)) {
                            nwkIntfName = ifs;
                            AcsLog.d(TAG,"USB nwkIntfName selected is: " + nwkIntfName);
                            break;
                        }
                    }
                }
                break;
            }
            default:
                AcsLog.e(TAG, "TmsNwkManager.getLocalIpAddress(): invalid nwk type");
                return null;
        }

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                AcsLog.e(TAG, "TmsNwkManager.getLocalIpAddress():getNetworkInterfaces == null ");
                return null;
            }

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                // The interface name is used as a regular expression that must match the whole
                // display name, so "wlan0" matches only an interface shown as wlan0.
                if ((intf.getDisplayName() != null)
                        && (intf.getDisplayName().matches(nwkIntfName))) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        AcsLog.w(TAG, " TmsNwkManager.getLocalIpAddress(): inetAddress :"
                                + inetAddress);
                        if (!inetAddress.isLoopbackAddress()) {
                            AcsLog.w(TAG,
                                    " TmsNwkManager.getLocalIpAddress(): inetAddress IP:"
                                            + inetAddress.getHostAddress());
                            // Only IPv4 is returned; an IPv6 address is logged and the loop moves
                            // on to the interface's next address.
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            } else {
                                AcsLog.w(TAG, "TmsNwkManager.getLocalIpAddress is not of ipv4 type");
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            AcsLog.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * The handler is cleared only when it equals h, but receivers for every type in the mask are
     * removed and the mask reset whatever h and nwkType are.
     */
    public void unregisterForNwkEvents(Handler h, int nwkType) {
        AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: Enter ");
        if (regH != null && regH.equals(h)) {
            AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: unregistered ");
            regH = null;
        }

        if ((regNwkType & TMS_NWK_TYPE_WIFI) != 0) {
            // registered for wifi events
            unregisterWiFiNwk();
        }
        if ((regNwkType & TMS_NWK_TYPE_USB) != 0) {
            unregisterUsbNwk();
        }
        regNwkType = TMS_NWK_TYPE_NONE;

        AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: Exit ");
    }

    /**
     * Returns null when Wi-Fi is not registered, no connection info exists, or the address is 0.
     * WifiInfo packs the first octet in the lowest byte, so 0x0101A8C0 becomes 192.168.1.1.
     */
    public String getWiFiIpAddress() {
        String addr = null;
        AcsLog.w(TAG, "TmsNwkManager:getWiFiIpAddress: Enter ");
        int ip = 0;
        if (mWiFiMngr != null) {
            WifiInfo info = mWiFiMngr.getConnectionInfo();
            if (null != info) {
                ip = info.getIpAddress();
            } else {
                AcsLog.e(TAG, "TmsNwkManager:getWiFiIpAddress: info is null ");
                return addr;
            }
        } else {
            ip = 0;
        }

        if (ip == 0) {
            AcsLog.e(TAG, "TmsNwkManager:getWiFiIpAddress: Exit: No Valid Ip Address");
        } else {
            addr = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                    + ((ip >> 24) & 0xFF);

            AcsLog.w(TAG, "TmsNwkManager:getWiFiIpAddress: Exit: " + addr);
        }
        return addr;
    }

    private void registerWiFiNwk() {
        AcsLog.d(TAG, "TmsNwkManager:registerWiFiNwk() - Enter");
        // A non-null mWiFiMngr marks Wi-Fi as registered; WifiEventReceiver relies on it being set
        // before the receiver can fire.
        mWiFiMngr = (WifiManager)mCxt.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        mWifiEventReceiver = new WifiEventReceiver();
        mCxt.registerReceiver(mWifiEventReceiver, filter);
        AcsLog.d(TAG, "TmsNwkManager:registerWiFiNwk() - Exit");
    }

    private void unregisterWiFiNwk() {
        AcsLog.d(TAG, "TmsNwkManager:unregisterWiFiNwk() - Enter");
        if (mWifiEventReceiver != null)
            mCxt.unregisterReceiver(mWifiEventReceiver);
        mWifiEventReceiver = null;
        // Clearing the manager lets a later registerForNwkEvents call register the Wi-Fi receiver
        // again.
        mWiFiMngr = null;
        AcsLog.d(TAG, "TmsNwkManager:unregisterWiFiNwk() - Exit");

    }

    /**
     * Every Wi-Fi state or network change re-evaluates the state, so a connected event is sent on
     * each broadcast where an address exists and repeats are possible.
     */
    private class WifiEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads mWiFiMngr, which is set before the receiver is registered and cleared only
            // after it is unregistered.
            if (mWiFiMngr.isWifiEnabled()) {
                String ipAddr = getWiFiIpAddress();
                AcsLog.d(TAG, "wifiEventReceiver:onReceive():Wifi Enabled " + ipAddr);
                if (ipAddr != null) {
                    notifyEvent(TMS_NWK_TYPE_WIFI, TMS_NWK_EVT_CONNECTED, ipAddr);
                }
            } else {
                AcsLog.d(TAG, "wifiEventReceiver:onReceive():Wifi Disabled ");
                // A disabled radio always sends a disconnect, even if no connected event was sent
                // before.
                notifyEvent(TMS_NWK_TYPE_WIFI, TMS_NWK_EVT_DISCONNECTED, null);
            }
        }
    }

    private void registerUsbNwk() {
        AcsLog.d(TAG, "TmsNwkManager:registerUsbNwk() - Enter");
        // mCm and its class are cached here for the reflective calls in getLocalIpAddress and the
        // tether branch; they are kept after unregisterUsbNwk.
        mCm = (ConnectivityManager) mCxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCmClass = mCm.getClass();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_STATE);
        filter.addAction(ACTION_TETHER_STATE_CHANGED);
        mUsbEventReceiver = new UsbEventReceiver();
        mCxt.registerReceiver(mUsbEventReceiver, filter);
        AcsLog.d(TAG, "TmsNwkManager:registerUsbNwk() - Exit");
    }

    private void unregisterUsbNwk() {
        AcsLog.d(TAG, "TmsNwkManager:unregisterUsbNwk() - Enter");
        if (mUsbEventReceiver != null) {
            mCxt.unregisterReceiver(mUsbEventReceiver);
        }
        // Nulling the receiver lets registerForNwkEvents register USB again later.
        mUsbEventReceiver = null;
        AcsLog.d(TAG, "TmsNwkManager:unregisterUsbNwk() - Exit");
    }

    /**
     * Events are dropped when no handler is registered; the message carries what = regWhat, arg1 =
     * network type, arg2 = event type and obj = the address or null.
     */
    private void notifyEvent(int nwkType, int evtType, String data) {
        AcsLog.d(TAG, "TmsNwkManager:notifyEvent() - Enter");
        if (regH != null) {
            AcsLog.d(TAG, "TmsNwkManager:notifyEvent() - sending w:" + regWhat + " nwk:" + nwkType
                    + " evt:" + evtType + " d:" + data);
            // If a Handler is registered, message notification to that thread.
            Message msg = regH.obtainMessage(regWhat, nwkType, evtType, data);
            regH.sendMessage(msg);
        }
        AcsLog.d(TAG, "TmsNwkManager:notifyEvent() - Exit");
    }

    private class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two broadcasts: USB state, for NCM links, and tether state changes, which
            // drive most USB connected and disconnected events.
            String action = intent.getAction();
            AcsLog.d(TAG, "usbEventReceiver:onReceive(): Enter");
            if (ACTION_USB_STATE.equals(action)) {
                boolean connected = false;
                boolean configured = false;
                boolean isNCM = false;

                // Without extras all flags stay false, and the broadcast is treated as a
                // disconnect.
                if (intent.getExtras() != null) {
                    connected = intent.getExtras().getBoolean("connected");
                    configured = intent.getExtras().getBoolean("configured");
                    isNCM = intent.getExtras().getBoolean("ncm");
                }
                if (connected) {
                    // This branch handles an NCM link reported while tethering is already active.
                    // If a DrabeFen session is up, NCM tethering is switched off and NCM
                    // readiness is reset. A missing engine, device or service counts as no
                    // session.
                    if (isNCM && mTetheractive) {
                        boolean isDrabeFenSessionEstablished = false;

                        if (mTmsEngine != null){
                             TMServerDevice serverDevice = mTmsEngine.getmTMSServrDevc();
                             if (serverDevice != null) {
                                 TMClientProfileService tmClientProfileService =
                                 serverDevice.getClientProfileSrvc();
                                 if (tmClientProfileService != null) {
                                     isDrabeFenSessionEstablished =
                                     tmClientProfileService.isDrabeFenSessionEstablished();
                                 }
                             }
                        }

                        if (isDrabeFenSessionEstablished) {
                            AcsLog.d(TAG,
                                    "usbEventReceiver:onReceive(): terminal version reset and setNcmTethering(false)");
                            try {
                                Method method = mCmClass.getMethod("setNcmTethering",
                                        boolean.class);
                                method.invoke(mCm, false);
                            } catch (Exception e) {
                                AcsLog.d(TAG, "Could not connect to channel." + e);
                            }
                            UsbNwkUtility.setNcmReady(false, true);
                        }
                    } else if (isNCM) {
                        // NCM link without active tethering: the USB address is looked up, and the
                        // connected flag and event follow only if an address is found; otherwise a
                        // later tether broadcast can still report it.
                        String ipAddr = getLocalIpAddress(TMS_NWK_TYPE_USB);
                        AcsLog.d(TAG, "usbEventReceiver:onReceive(): connected " + ipAddr);
                        if (ipAddr != null) {
                            mUsbConnected = true;
                             notifyEvent(TMS_NWK_TYPE_USB,
                             TMS_NWK_EVT_CONNECTED, ipAddr);
                        }
                    } else {
                        AcsLog.d(TAG, "usbEventReceiver:onReceive(): connected= " + connected
                                + ", configured= " + configured + " NCM= " + isNCM
                                + ", mTetheractive= " + mTetheractive + ", mUsbConnected= "
                                + mUsbConnected);
                    }
                } else {
                    AcsLog.d(TAG, "usbEventReceiver:onReceive(): disconnected");
                    // Disconnected case
                    mUsbConnected = false;

                }

            } else if (ACTION_TETHER_STATE_CHANGED.equals(action)) {
                AcsLog.d(TAG, "usbEventReceiver.onReceive tether - ACTION_TETHER_STATE_CHANGED");
                ArrayList<String> activeList = intent.getStringArrayListExtra(EXTRA_ACTIVE_TETHER);

                // Without a connectivity manager or an active list the broadcast is ignored.
                if ((mCm == null) || (activeList == null)) {
                    // return cm variable not get ready.
                } else {
                    Object[] activeArray;
                    String[] usbRegexs;
                    try {
                        // If the class is not cached yet, it is cached and this broadcast is
                        // dropped; the next tether broadcast is processed normally.
                        if (null == mCmClass) {
                            AcsLog.d(TAG, "mCmClass is not created, hence cant get the ip address");
                            if (null == mCm) {
                                mCm = (ConnectivityManager) mCxt
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                            }
                            if (null != mCm) {
                                mCmClass = mCm.getClass();
                            }
                            return;
                        }
                        // This branch looks up getTetherableUsbRegexs, while getLocalIpAddress
                        // uses semGetTetherableUsbRegexs; any reflection failure ends handling of
                        // the broadcast.
                        Method method = mCmClass.getMethod("getTetherableUsbRegexs");

                        usbRegexs = (String[]) method.invoke(mCm);
                    } catch (NoSuchMethodException e) {
                        AcsLog.d(TAG, "Could not connect to channel." + e);
                        return;
                    } catch (InvocationTargetException e) {
                        AcsLog.d(TAG, "Could not connect to channel." + e);
                        return;
                    } catch (IllegalAccessException e) {
                        AcsLog.d(TAG, "Could not connect to channel." + e);
                        return;
                    }

                    // Any active interface matching any USB pattern means USB tethering is on. The
                    // connected event is sent only while mUsbConnected is false. mTetheractive is
                    // set even when no address was found, and the method returns at the first
                    // match.
                    for (Object ifs : activeArray = activeList.toArray()) {
                        for (String regex : usbRegexs) {
                            if (((String) ifs).matches(regex)) {
                                AcsLog.d(TAG, "usbEventReceiver.onReceive usb tether active");
                                if (!mUsbConnected) {
                                    String ipAddr = getLocalIpAddress(TMS_NWK_TYPE_USB);
                                    AcsLog.d(TAG, "usbEventReceiver:onReceive(): connected "
                                            + ipAddr);
                                    if (ipAddr != null) {
                                        mUsbConnected = true;
                                        notifyEvent(TMS_NWK_TYPE_USB, TMS_NWK_EVT_CONNECTED,
                                                ipAddr);
                                    }
                                }
                                mTetheractive = true;
                                return;
                            }
                        }
                    }
                    // usb tethering was deactive
                    if (mTetheractive) {
                        AcsLog.d(TAG, "usbEventRceiver.onReceive usb untethered");
                        mTetheractive = false;
                        if (mUsbConnected)
                            notifyEvent(TMS_NWK_TYPE_USB, TMS_NWK_EVT_DISCONNECTED, null);
                    }
                }
            }
            AcsLog.d(TAG, "usbEventReceiver:onReceive(): Exit");
        }
    }
}
