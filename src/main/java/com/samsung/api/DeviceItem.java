/*
 * Holds a snapshot of a discovered device's identity, model, address and icon URLs for use as a
 * list item. Items are built either from plain strings or from a Device, whose location URL gives
 * the host IP and the base URL that icon paths are joined to. A private constructor backs the
 * local-device factory. Equality and hashing use the UDN alone, and type strings map onto the
 * DEVICE_ constants, with anything unrecognised falling to DEVICE_ETC.
 */
package com.samsung.api;

import com.samsung.http.HTTP;
import com.samsung.net.HostInterface;
import com.samsung.upnp.Device;
import com.samsung.upnp.Icon;
import com.samsung.upnp.IconList;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DeviceItem implements Comparable<DeviceItem>, Serializable {

    private static final long SERIALVERSIONUID = -6900574060176140092L;

    public static final int DEVICE_DMS = 1;
    public static final int DEVICE_DMR = 2;
    public static final int DEVICE_PMR = 3;
    public static final int DEVICE_DMPR = 4;
    public static final int DEVICE_ETC = 5;

    private String mFriendlyName;
    private String mUdn;
    /**
     * Stays DEVICE_ETC unless a setDeviceType overload changes it; the string constructor
     * reassigns it explicitly.
     */
    private int mDeviceType = DEVICE_ETC;
    private String mModelName;
    private String mCompany;
    private String mModelNo;
    private String mDeviceIP;
    private ArrayList<String> mIconList = new ArrayList<String>();
    private String mFirstIcon = null;
    private boolean mIgnoreNotification = false;
    private String mBaseUrl = null;

    private DeviceItem() { }

    public DeviceItem(String friendlyName, String uuid, String modelName, String manufacture, String modelNo, String ip) {
        mFriendlyName = friendlyName;
        mUdn = uuid;
        mModelName = modelName;
        // Items whose model name ends with this player name are flagged, and callers read the flag
        // through isIgnoreNotification.
        if (mModelName != null && mModelName.endsWith("Windows Media Player")) {
            mIgnoreNotification = true;
        }
        mCompany = manufacture;
        mModelNo = modelNo;
        mDeviceIP = ip;
        mDeviceType = DEVICE_ETC;
    }

    @Deprecated
    public DeviceItem(Device d) {
        mFriendlyName = d.getFriendlyName();
        mUdn = d.getUDN();
        mModelName = d.getModelName();

        if (mModelName != null && mModelName.endsWith("Windows Media Player")) {
            mIgnoreNotification = true;
        }

        mCompany = d.getManufacture();
        mModelNo = d.getModelNumber();
        setDeviceType(d.getDeviceType());

        // A location that cannot be parsed as a URI leaves the IP as an empty string rather than
        // failing construction.
        try {
            URI rootDescUri = new URI(d.getLocation());
            mDeviceIP = rootDescUri.getHost();
        } catch (Exception e) {
            mDeviceIP = "";
        }

        String url = d.getLocation();
        String baseUrl = "";

        // With a null location the base stays empty, so each icon keeps its URL exactly as the
        // device reported it.
        if (url != null){
            baseUrl = "http://" +HTTP.getHost(url) + ":" + HTTP.getPort(url) + "/";
        }

        IconList icons = d.getIconList();
        for (int i=0; i<icons.size(); i++) {
            Icon icon = icons.getIcon(i);
            if (icon != null){
                String iconString = icon.getURL();
                // The base already ends in "/", so a leading slash is dropped: "/icons/a.png"
                // becomes base plus "icons/a.png" without a double slash.
                if (iconString.startsWith("/")){
                    mIconList.add(baseUrl+iconString.substring(1));
                } else {
                    mIconList.add(baseUrl+iconString);
                }
            }
        }

        // The first collected icon is cached; with no icons it stays null.
        if (0 < mIconList.size()){
            mFirstIcon = mIconList.get(0);
        }
    }

    public static DeviceItem getLodcalDeviceItem() {
        // Uses the private constructor, so the type stays DEVICE_ETC and the model, company and
        // icon fields are left at their defaults.
        DeviceItem item = new DeviceItem();
        item.mDeviceIP = HostInterface.getInterface();
        item.mFriendlyName = "Local Device";
        item.mUdn = "0";
        return item;
    }

    @Override
    public int compareTo(DeviceItem another) {
        // 로컬디바이스는 첫번째로 가게 하고 그외는 우선순위를 처리하지 않고 있음
        if (isLocalDevice()) {
            // The result depends only on this item, so a non-local item compares as 0 even against
            // the local one.
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof DeviceItem)){
            return false;
        }
        return this.getUdn().equals(((DeviceItem)o).getUdn());
    }

    @Override
    public int hashCode() {
        return this.getUdn().hashCode();
    }

    public String getCompany() {
        return mCompany;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public String getFirstIcon(){
        return mFirstIcon;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public List<String> getIconList() {
        return mIconList;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getModelNo() {
        return mModelNo;
    }

    public String getUdn() {
        return mUdn;
    }

    public boolean isIgnoreNotification() {
        return mIgnoreNotification;
    }

    public boolean isLocalDevice() {
        if (mDeviceIP == null) {
            return false;
        }

        // A device counts as local when its host is the loopback address, the name localhost, or
        // the value returned by HostInterface.getInterface().
        if (mDeviceIP.equals("127.0.0.1") || mDeviceIP.equals("localhost") || mDeviceIP.equals(HostInterface.getInterface())) {
            return true;
        }
        return false;
    }

    public void setDeviceType(int type) {
        // Values 1 to 5 are kept as given; anything else, e.g. 0 or 7, becomes DEVICE_ETC.
        if (type <= 0 || type > DEVICE_ETC) {
            this.mDeviceType = DEVICE_ETC;
        } else {
            this.mDeviceType = type;
        }
    }

    void setDeviceType(String deviceType) {
        if (deviceType == null) {
            this.mDeviceType = DEVICE_ETC;
        } else if (deviceType.contains("MediaRenderer")) {
            this.mDeviceType = DEVICE_DMR;
        } else if (deviceType.contains("MediaServer")) {
            this.mDeviceType = DEVICE_DMS;
        } else if (deviceType.contains("MediaPrinter")) {
            this.mDeviceType = DEVICE_DMPR;
        } else if (deviceType.contains("Personal")) {
            this.mDeviceType = DEVICE_DMPR;
        } else {
            this.mDeviceType = DEVICE_ETC;
        }
    }
}
