package com.samsung.mlupnp.api;

public class HTTP_API {

    public final static String GET = "GET";

    public static final String CONNECTION = "Connection";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String DATE = "Date";

    public final static String DEFAULT_DEVICENAME = "Acme Device";

    /**
     * Has the form "SEC_HHP_<name>/1.0"; setDeviceName rewrites it.
     */
    public static String DEVICE_NAME = "SEC_HHP_" + DEFAULT_DEVICENAME + "/1.0";

    public static String DEVICE_TYPE = "Mobile";

    /**
     * Allowed values for setDeviceType. Matching is exact and case-sensitive.
     */
    public static final String[] deviceTypes = new String[] {
            "TV", "BD", "Mobile", "Tablet", "Camera", "Camcorder", "Notebook", "Netbook", "Desktop",
            "AIO PC", "Ref", "STB", "Media Player", "NAS"
    };

    public static String FRIENDLYNAME = DEFAULT_DEVICENAME;

    /**
     * <p>
     * 기기의 FriendlyName을 설정하기 위해 사용되며, 서버와 렌더러에 공통적으로 적용된다.
     * <p>
     * 이름에 ASCII 가 아닌 문자나 줄바꿈이 있으면 DEVICE_NAME 에는 기본 이름이 사용된다.
     * <p>
     * 
     * @param deviceName 사용자가 지정한 기기 이름 (서버, 렌더러 중 사용되는 이름이 됨)
     * @return 기기명 변경 결과
     */
    public static boolean setDeviceName(String deviceName) {
        // FRIENDLYNAME takes any non-empty name. DEVICE_NAME uses it only if every character is
        // 7-bit ASCII with no CR or LF; otherwise it falls back to "SEC_HHP_Acme Device/1.0". The
        // method returns true in both cases.
        if (deviceName != null && deviceName.length() > 0) {
            FRIENDLYNAME = deviceName;
            boolean valid = true;
            if (deviceName.contains("\r\n") == false) {
                for (int index = 0; index < deviceName.length(); index++) {
                    char c = deviceName.charAt(index);
                    if (c < 0 || c > 0x7f || c == '\r' || c == '\n') {
                        valid = false;
                        break;
                    }
                }
            } else {
                valid = false;
            }
            DEVICE_NAME = valid ? "SEC_HHP_" + deviceName + "/1.0"
                    : "SEC_HHP_" + DEFAULT_DEVICENAME + "/1.0";
            return true;
        }
        return false;
    }

    /**
     * <p>
     * 해당 기기가 DLNA에서 표현되는 형식을 결정하기 위해 사용한다.
     * <ul>
     * <li>TV, BD, Mobile, Tablet, Camera, Camcorder, Notebook, Netbook, Desktop, AIO PC, Ref,
     * STB, Media Player, NAS</li>
     * </ul>
     * <p>
     * 
     * @param deviceType
     *            사용자의 기기 타입 ( deviceTypes 에서 지정한 값 중 사용가능 )
     * @return 기기 타입 변경 결과
     */
    public static boolean setDeviceType(String deviceType) {
        // An unknown type returns false and leaves DEVICE_TYPE unchanged.
        if (deviceType != null && deviceType.length() > 0) {
            for (String type : deviceTypes) {
                if (type.equals(deviceType)) {
                    DEVICE_TYPE = deviceType;
                    return true;
                }
            }
        }
        return false;
    }
}
