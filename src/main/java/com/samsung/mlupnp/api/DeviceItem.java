package com.samsung.mlupnp.api;

import com.samsung.mlupnp.http.HTTP;
import com.samsung.mlupnp.net.HostInterface;
import com.samsung.mlupnp.upnp.Device;
import com.samsung.mlupnp.upnp.Icon;
import com.samsung.mlupnp.upnp.IconList;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * UPnP API 에서 사용하는 Device 정보
 */
public class DeviceItem implements Comparable<DeviceItem>, Serializable {

    /**
     * Device type codes. setDeviceType accepts 1 to 5 and maps anything else to DEVICE_ETC.
     */
    public static final int DEVICE_DMS = 1;
    public static final int DEVICE_DMR = 2;
    public static final int DEVICE_PMR = 3;
    public static final int DEVICE_DMPR = 4;
    public static final int DEVICE_ETC = 5;

    public String friendlyName;
    public String udn;
    public String modelName;
    public String company;
    public String modelNo;
    public String deviceIP;
    public int deviceType = DEVICE_ETC;
    public ArrayList<String> iconList = new ArrayList<String>();
    public String firstIcon = null;
    /**
     * Set when the model name ends with "Windows Media Player". Read through isIgnoreNotification.
     */
    public boolean ignoreNotification = false;
    public String description = null;

    public DeviceItem() {
    }

    @Deprecated
    public DeviceItem(Device device) {
        this.friendlyName = device.getFriendlyName();
        this.udn = device.getUDN();
        this.modelName = device.getModelName();
        if (modelName.endsWith("Windows Media Player")) {
            ignoreNotification = true;
        }
        this.company = device.getManufacture();
        this.modelNo = device.getModelNumber();
        this.classifyDeviceType(device.getDeviceType());
        // deviceIP is the host part of the location URL. A missing or unparseable location gives
        // "".
        try {
            URI deviceURI = new URI(device.getLocation());
            deviceIP = deviceURI.getHost();
        } catch (Exception e) {
            deviceIP = "";
        }
        String font = "";
        String deviceLocation = device.getLocation();
        if (deviceLocation != null) {
            font += "http://" + HTTP.getHost(deviceLocation) + ":"
                    + HTTP.getPort(deviceLocation) + "/";
        }
        IconList iconListAttr = device.getIconList();
        for (int index = 0; index < iconListAttr.size(); index++) {
            Icon icon = iconListAttr.getIcon(index);
            if (icon == null) {
                continue;
            }
            String iUrl = icon.getURL();
            if (iUrl.startsWith("/")) {
                iUrl = font + iUrl.substring(1);
            } else {
                iUrl = font + iUrl;
            }
            iconList.add(iUrl);
        }
        // firstIcon stays null when the device lists no icons.
        if (iconList.size() > 0) {
            firstIcon = iconList.get(0);
        }
    }

    /**
     * The type starts as DEVICE_ETC until classifyDeviceType or setDeviceType changes it. A null
     * model name is allowed here.
     */
    public DeviceItem(String friendlyname, String udn, String modelname, String company,
            String modelno, String deviceIP) {
        this.friendlyName = friendlyname;
        this.udn = udn;
        this.modelName = modelname;
        if (modelName != null && modelName.endsWith("Windows Media Player")) {
            ignoreNotification = true;
        }
        this.company = company;
        this.modelNo = modelno;
        this.deviceIP = deviceIP;
        this.deviceType = DEVICE_ETC;
    }

    /**
     * Local Device 추가를 위한 전용 초기화 함수
     * 
     * @return Local Device 에 해당하는 Dummy Device Item
     */
    public static DeviceItem getLodcalDeviceItem() {
        // Item representing this device itself, with the host interface address as IP and udn "0".
        // Its type stays DEVICE_ETC.
        DeviceItem item = new DeviceItem();
        item.deviceIP = HostInterface.getInterface();
        item.friendlyName = "Local Device";
        item.udn = "0";
        return item;
    }

    /**
     * 문자열로 부터 DMS, DMR, PMR, DMPR, ETC 로 Device Type 을 분류한다.
     * 
     * @param deviceType
     */
    public void classifyDeviceType(String deviceType) {
        // Types are matched by substring in this order: MediaRenderer, MediaServer, then
        // MediaPrinter or "Personal". Null or unmatched input gives DEVICE_ETC, and DEVICE_PMR is
        // never chosen here.
        if (deviceType != null) {
            if (deviceType.contains("MediaRenderer")) {
                this.deviceType = DEVICE_DMR;
                return;
            } else if (deviceType.contains("MediaServer")) {
                this.deviceType = DEVICE_DMS;
                return;
            } else if (deviceType.contains("MediaPrinter") || deviceType.contains("Personal")) {
                this.deviceType = DEVICE_DMPR;
                return;
            }
        }
        this.deviceType = DEVICE_ETC;
    }

    @Override
    public int compareTo(DeviceItem another) {
        // Returns -1 when this item is local and 0 otherwise; the argument is not inspected.
        if (this.isLocalDevice()) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the UDN alone, so this item's udn must be non-null.
        if (obj != null && obj instanceof DeviceItem) {
            return this.getUdn().equals(((DeviceItem) obj).getUdn());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getUdn().hashCode();
    }

    /**
     * 장치제조사 이름을 반환한다.
     * 
     * @return 장치제조사 이름을 반환한다.
     */
    public String getCompany() {

        return this.company;
    }

    /**
     * 자치 네트워크 IP 주소
     * 
     * @return 장치 네트워크 IP 주소
     */
    public String getDeviceIP() {
        return deviceIP;
    }

    /**
     * 장치 구분 타입<br/>
     * <br/>
     * 장치구분타입 : DMS, DMR, PMR, DMPR, ETC
     * 
     * @return 장치구분타입
     * @see #DEVICE_DMS
     * @see #DEVICE_DMR
     * @see #DEVICE_PMR
     * @see #DEVICE_DMPR
     * @see #DEVICE_ETC
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * 장치의 첫 번째 아이콘 Url
     * 
     * @return 첫 번째 아이콘 Url
     */
    public String getFirstIcon() {
        return firstIcon;
    }

    /**
     * 장치이름을 반환한다.
     * 
     * @return 장치이름을 반환한다.
     */
    public String getFriendlyName() {
        return this.friendlyName;
    }

    /**
     * 장치에서 사용할 수 있는 아이콘 목록을 반환한다.
     * 
     * @return 장치에서 사용할 수 있는 아이콘 목록 Url
     */
    public List<String> getIconList() {
        return this.iconList;
    }

    /**
     * 장치 모델이름을 반환한다.
     * 
     * @return 장치 모델이름을 반환한다.
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * 장치 모델번호를 반환한다.
     * 
     * @return 장치 모델번호를 반환한다.
     */
    public String getModelNo() {
        return this.modelNo;
    }

    /**
     * 장치의 UDN을 반환한다.
     * 
     * @return 장치의 UDN을 반환한다.
     */
    public String getUdn() {
        return this.udn;
    }

    /**
     * 장치의 동작 무시 여부
     * 
     * @return 무시해야 할 장치 여부 설정 값
     */
    public boolean isIgnoreNotification() {
        return ignoreNotification;
    }

    /**
     * Local Device 임의 추가된 Device 인지 여부를 반환한다.<br/>
     * <br/>
     * 기기 자신을 내부에서 간접적으로 다루기 위해 Local Device Item 이 추가 되는 경우 여부 판단
     * 
     * @return Local Device 여부에 따른 설정 값
     */
    public boolean isLocalDevice() {
        if (this.deviceIP == null) {
            return false;
        }
        // An item is local when its IP is a loopback value or matches the current host interface
        // address.
        if (this.deviceIP.equals("127.0.0.1") || this.deviceIP.equals("localhost")
                || this.deviceIP.equals(HostInterface.getInterface())) {
            return true;
        }
        return false;
    }

    /**
     * DMS, DMR, PMR, DMPR, ETC 중에 하나로 디바이스 타입을 변경한다.
     * 
     * @param type <br/>
     *            디바이스 타입
     * @see #DEVICE_DMS
     * @see #DEVICE_DMR
     * @see #DEVICE_PMR
     * @see #DEVICE_DMPR
     * @see #DEVICE_ETC
     */
    public void setDeviceType(final int type) {
        if (type >= DEVICE_DMS && type <= DEVICE_ETC) {
            this.deviceType = type;
        } else {
            this.deviceType = DEVICE_ETC;
        }

    }

}
