/*
 * Keeps the settings of the current session as plain fields with getters and setters: client
 * address, version numbers, interface and presentation names, a parallel set of Next fields, and a
 * USB Miracast flag. A single shared instance is created lazily by the synchronized
 * getUpnpCurrentSessionSettings and discarded by deinit. The Miracast checks read only the
 * presentation string. Two static-free helpers walk the device's network interfaces. One maps the
 * interface carrying a given IPv4 address to a short label, and the other finds an IPv4 address by
 * a fragment of the interface name.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * UpnpCurrentSessionSettings gives the current session settings
 */
public class UpnpCurrentSessionSettings {

    public static final String TAG = "UpnpCurrentSessionSettings";

    /**
     * Shared instance; only getUpnpCurrentSessionSettings fills it and only deinit clears it.
     */
    public static UpnpCurrentSessionSettings sUpnpCurrentSessionSettings = null;

    public String mIPAddress;

    public int mMLMajorVersion;

    public int mMLMinorVersion;

    public String mInterface;

    public String mPresentation;

    /**
     * The Next fields are stored and returned exactly as given. Nothing in this class reads or
     * validates them, and they stay null until set.
     */
    public String mNextIPAddress;

    public String mNextInterace;

    public String mNextPresentation;

    /**
     * Defaults to false. Only setUSBMiracastCheckedStatus changes it, independently of
     * mPresentation.
     */
    public boolean mUSBMiracastCheck;

    /**
     * Returns usb, wfd or wifi for the interface whose IPv4 address equals myLocalIP. It returns
     * UNKNOWN when no address matches, when the matching interface has another name, or when
     * enumeration throws SocketException. myLocalIP must be non-null once a non-loopback IPv4
     * address is seen.
     */
    public static String getCurrentActiveInterface(String myLocalIP) {
        Enumeration<NetworkInterface> isa;
        Enumeration<InetAddress> inetAddress;
        NetworkInterface intf;
        InetAddress oneIA;
        String interfaceName = "UNKNOWN";
        try {
            isa = NetworkInterface.getNetworkInterfaces();
            if (isa == null) {
                AcsLog.e(TAG, "UpnpCurrentSessionSettings.getLocalIpAddress():"
                        + "getNetworkInterfaces == null ");
                return interfaceName;
            }
            while (isa.hasMoreElements()) {
                intf = isa.nextElement();
                if (intf != null) {
                    AcsLog.d(TAG,
                            "UpnpCurrentSessionSettings.getCurrentActiveInterface"
                                    + " intf.getDisplayName():" + intf.getDisplayName());
                    inetAddress = intf.getInetAddresses();
                    while (inetAddress.hasMoreElements()) {
                        oneIA = inetAddress.nextElement();
                        AcsLog.d(TAG, " UpnpCurrentSessionSettings.getCurrentActiveInterface():"
                                + " inetAddress :" + oneIA);
                        if (!oneIA.isLoopbackAddress()) {
                            AcsLog.d(TAG,
                                    " UpnpCurrentSessionSettings.getCurrentActiveInterface(): "
                                            + "inetAddress IP:" + oneIA.getHostAddress());
                            if (oneIA instanceof Inet4Address) {
                                String intfName = intf.getDisplayName();
                                String localIP = myLocalIP;
                                // The search stops at the first interface owning the address, even
                                // if its name maps to none of the labels.
                                if (localIP.equals(oneIA.getHostAddress()) == true
                                        && intfName != null) {
                                    // The p2p-wlan0 test must come before the wlan0 test, because
                                    // p2p-wlan0 also contains wlan0 and would otherwise be
                                    // labelled wifi. For example, display name p2p-wlan0 with a
                                    // matching address yields wfd.
                                    if (intfName.contains("usb") == true
                                            || intfName.contains("ncm") == true) {
                                        interfaceName = "usb";
                                        return interfaceName;
                                    } else if (intfName.contains("p2p-wlan0") == true) {
                                        interfaceName = "wfd";
                                        return interfaceName;
                                    } else if (intfName.contains("wlan0") == true) {
                                        interfaceName = "wifi";
                                        return interfaceName;
                                    } else {
                                        return interfaceName;
                                    }
                                }
                            } else {
                                AcsLog.d(TAG, "UpnpCurrentSessionSettings.getCurrentActiveInterface"
                                        + " is not of ipv4 type");
                            }
                        }
                    }
                } else {
                    AcsLog.e(TAG, "Network Interface " + "intf is Null");
                }
            }
        } catch (SocketException ex) {
            AcsLog.e(TAG, ex.toString());
        }
        return interfaceName;
    }

    /**
     * Session defaults: DrabeFen version 1.1, interface "usb", presentation "vnc". The IP
     * addresses and "next" fields stay null until set.
     */
    public UpnpCurrentSessionSettings() {
        mMLMajorVersion = 1;
        mMLMinorVersion = 1;
        mInterface = "";
        mInterface = "usb";
        mPresentation = "vnc";
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; a new instance starts
     * from the constructor defaults.
     */
    public synchronized static UpnpCurrentSessionSettings getUpnpCurrentSessionSettings() {
        if (sUpnpCurrentSessionSettings == null) {
            sUpnpCurrentSessionSettings = new UpnpCurrentSessionSettings();
        }
        return sUpnpCurrentSessionSettings;
    }

    /**
     * Clears only the static reference, so objects already held by callers keep their values. The
     * next getUpnpCurrentSessionSettings call returns a fresh default instance.
     */
    public void deinit() {
        sUpnpCurrentSessionSettings = null;
    }

    /**
     * This will check the present connected interface and return true
     * if the current connection is WFD or WFDU
     * @return TRUE if the current connection is established
     * with WFD or WFDU interface, else False
     */
    public Boolean IsMiracastSession() {
        Boolean bMiracast = false;

        // Decided from mPresentation alone: wfd and wfdu count, so with the default presentation
        // vnc this returns false.
        if ("wfd".equals(mPresentation) || "wfdu".equals(mPresentation)) {
            AcsLog.d(TAG, "IsMiracastSession : TRUE mPresentation" + mPresentation);
            bMiracast = true;
        } else {
            AcsLog.e(TAG, "IsMiracastSession : FALSE");

        }

        return bMiracast;
    }

    /**
     * This will check the present connected interface and return true
     * if the current connection is WFDU
     * @return TRUE if the current connection is established
     * with WFDU interface, else False
     */
    public Boolean IsUSBMiracastSession() {
        Boolean bMiracast = false;

        // Only wfdu qualifies, so every session that passes here also passes IsMiracastSession.
        if ("wfdu".equals(mPresentation)) {
            AcsLog.d(TAG, "IsUSBMiracastSession : TRUE mPresentation" + mPresentation);
            bMiracast = true;
        } else {
            AcsLog.e(TAG, "IsMiracastSession : FALSE");

        }

        return bMiracast;
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    /**
     * Returns the host address of the first non-loopback IPv4 address on an interface whose
     * display name contains interfaceName. Matching is by substring, so wlan0 matches both wlan0
     * and p2p-wlan0, and interface enumeration order decides which is returned. interfaceName must
     * be non-null.
     */
    public String getIPAddressOverInterface(String interfaceName) {
        Enumeration<NetworkInterface> isa;
        Enumeration<InetAddress> inetAddress;
        NetworkInterface intf;
        InetAddress oneIA;
        String intfName;
        try {
            isa = NetworkInterface.getNetworkInterfaces();
            if (isa == null) {
                AcsLog.e(TAG, "UpnpCurrentSessionSettings.getIPAddressOverInterface():"
                        + "getNetworkInterfaces == null ");
                return null;
            }
            while (isa.hasMoreElements()) {
                intf = isa.nextElement();
                AcsLog.d(TAG, "UpnpCurrentSessionSettings.getIPAddressOverInterface"
                        + " intf.getDisplayName():" + intf.getDisplayName());
                inetAddress = intf.getInetAddresses();
                while (inetAddress.hasMoreElements()) {
                    oneIA = inetAddress.nextElement();
                    AcsLog.d(TAG, " UpnpCurrentSessionSettings.getIPAddressOverInterface():"
                            + " inetAddress :" + oneIA);
                    if (!oneIA.isLoopbackAddress()) {
                        if (oneIA instanceof Inet4Address) {
                            intfName = intf.getDisplayName();
                            if (intfName != null && intfName.contains(interfaceName)) {
                                AcsLog.d(TAG, " UpnpCurrentSessionSettings"
                                        + ".getIPAddressOverInterface():" + " inetAddress IP:"
                                        + oneIA.getHostAddress());
                                return oneIA.getHostAddress();
                            }
                        } else {
                            AcsLog.d(TAG, "UpnpCurrentSessionSettings.getIPAddressOverInterface"
                                    + " is not of ipv4 type");
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            AcsLog.e(TAG, ex.toString());
            ex.printStackTrace();
        }
        // Reached when no interface matches or a SocketException was caught.
        return null;
    }

    public String getInterface() {
        return mInterface;
    }

    public int getMLMajorVersion() {
        return mMLMajorVersion;
    }

    public int getMLMinorVersion() {
        return mMLMinorVersion;
    }

    public String getNextIPAddress() {
        return mNextIPAddress;
    }

    public String getNextInterface() {
        return mNextInterace;
    }

    public String getNextPresentation() {
        return mNextPresentation;
    }

    public String getPresentation() {
        return mPresentation;
    }

    public boolean getUSBMiracastCheckedStatus() {
        AcsLog.d(TAG, "getUSBMiracastCheckedStatus " + mUSBMiracastCheck);
        return mUSBMiracastCheck;
    }

    public void setIPAddress(String mIPAddress) {
        this.mIPAddress = mIPAddress;
    }

    public void setInterface(String mInterface) {
        this.mInterface = mInterface;
    }

    public void setMLMajorVersion(int mMLMajorVersion) {
        this.mMLMajorVersion = mMLMajorVersion;
    }

    public void setMLMinorVersion(int mMLMinorVersion) {
        this.mMLMinorVersion = mMLMinorVersion;
    }

    public void setNextIPAddress(String mNextIPAddress) {
        this.mNextIPAddress = mNextIPAddress;
    }

    public void setNextInterface(String mNextInterace) {
        this.mNextInterace = mNextInterace;
    }

    public void setNextPresentation(String mNextPresentation) {
        this.mNextPresentation = mNextPresentation;
    }

    public void setPresentation(String mPresentation) {
        this.mPresentation = mPresentation;
    }

    public void setUSBMiracastCheckedStatus(boolean bchecked) {
        AcsLog.d(TAG, "setUSBMiracastCheckedStatus " + bchecked);
        this.mUSBMiracastCheck = bchecked;
    }

}
