package com.samsung.mlupnp.api;

import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;

/**
 * 컨텐츠의 각 Resolution 위치의 Url 주소와 RAW 데이터의 크기, 재생시간 등의 정보를 포함한다.
 */
public class ContentResource {
    public String resourceUrl = "";
    public String protocolInfo = "";
    public String size = "";
    public String resolutionInfo = "";
    public String duration = "";
    public String mimeType = "";
    public String mediaProfile = "";

    /**
     * A null or empty duration becomes "00:00:00", so callers see a zero time instead of a blank.
     */
    public void setDuration(String duration) {
        if (duration == null || duration.equals("")) {
            duration = "00:00:00";
        }
        this.duration = duration;
    }

    public void setProtocolInfo(String protocolInfo) {
        // protocolInfo is colon-separated, and the argument must not be null. For example,
        // "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN" gives mimeType "image/jpeg" and mediaProfile
        // "DLNA.ORG_PN=JPEG_TN".
        String parts[] = protocolInfo.split(":");
        if (parts.length > 2) {
            this.mimeType = parts[2];
        }
        if (parts.length > 3) {
            this.mediaProfile = parts[3];
        }
        this.protocolInfo = protocolInfo;
    }

    public void setResolutionInfo(String resolution) {
        this.resolutionInfo = resolution;
    }

    public void setResourceUrl(String url) {
        if (url == null) {
            url = "";
        }
        this.resourceUrl = url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 생성을 위한 protocolInfo 문자열을 돌려준다
     * "*:mime-type:*:*"
     * 
     * @return 첫 항목을 "*" 로 바꾼 protocolInfo 문자열
     */
    public String getCreateObjectProtocolInfo() {
        // Replaces only the first field. For example, "http-get:*:audio/mpeg:*" gives
        // "*:*:audio/mpeg:*".
        String protocols[] = protocolInfo.split(":");
        String value = "*";
        for (int index = 1; index < protocols.length; index++) {
            value = value + ":" + protocols[index];
        }
        return value;
    }

    /**
     * 재생시간 문자열을 돌려준다. Audio, Video 파일에서만 사용된다.
     * 
     * @return 재생시간 문자열 "hh:mm:ss"
     */
    public String getDuration() {
        return duration;
    }

    /**
     * The file extension is looked up from the MIME type parsed in setProtocolInfo.
     */
    public String getFileExtension() {
        return DLNAProfileParser.getParser().getPostfixByMimetype(mimeType);
    }

    public String getMediaProfile() {
        return this.mediaProfile;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * <protocolInfo>
     * "[Protocol]:[Network]:[MIME_Type]:[DLNAProfileName];[OpPariSpec]"의 형식
     * </protocolInfo>
     * 
     * @return 해당 해상도 위치에 대한 protocolInfo 문자열
     */
    public String getProtocolInfo() {
        return protocolInfo;
    }

    /**
     * 해상도 문자열을 돌려준다.
     * 
     * @return 해상도 정보 "{X}x{Y}"
     */
    public String getResolutionInfo() {
        return resolutionInfo;
    }

    /**
     * 컨텐츠가 위치한 Uri 주소
     * 
     * @return Uri 주소
     */
    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * 컨텐츠의 RAW 데이터 크기 (Byte)
     * 
     * @return 컨텐츠의 RAW 데이터 크기 (Byte)
     */
    public String getSize() {
        return size;
    }
}
