package com.samsung.mlupnp.api;

/**
 * UPnP Action 으로 전달되는 컨텐츠 재생위치 정보
 */
public class ContentPositionInfo {
    /**
     * Counts and times are stored as strings. The setters validate a value before storing it
     * unchanged.
     */
    public String absCount = "0";
    public String absTime = "00:00:00";
    public String relCount = "0";
    public String relTime = "00:00:00";
    public String trackDuration = "00:00:00";

    /**
     * Converts "H:MM:SS" or "MM:SS" to seconds and ignores anything after the first '.'. For
     * example, "1:02:03.500" gives 3600 + 120 + 3 = 3723. Null, empty or malformed input gives -1.
     */
    public final int parseSeconds(String time) {
        int value = -1;

        try {
            if (time == null || time.length() <= 0) {
                return -1;
            }

            // Truncates rather than rounds, so "00:00:05.9" counts as 5 seconds.
            int pos = time.indexOf(".");
            if (pos != -1) {
                time = time.substring(0, pos);
            }
            String parts[] = time.split(":");
            int hh = 0;
            int mm = 0;
            int ss = 0;
            if (parts.length > 2) {
                hh = Integer.parseInt(parts[0]);
                mm = Integer.parseInt(parts[1]);
                ss = Integer.parseInt(parts[2]);
            } else if (parts.length > 1) {
                mm = Integer.parseInt(parts[0]);
                ss = Integer.parseInt(parts[1]);
            } else {
                // A value with no colon is accepted only as one of these two special strings,
                // which count as 0 seconds.
                if (time.equals("END_OF_MEDIA") || time.equals("NOT_IMPLEMENTED")) {
                    return 0;
                }
                return -1;
            }

            // Minutes and seconds up to 60 inclusive pass this check. Hours have no upper bound.
            if (hh < 0 || mm < 0 || mm > 60 || ss < 0 || ss > 60) {
                return -1;
            }

            value = (hh * 60 * 60) + (mm * 60) + ss;
        } catch (NumberFormatException fe) {
            value = -1;
        }

        return value;
    }

    /**
     * 트랙 시작으로부터 재생 위치까지 재생된 재생횟수를 돌려준다.
     * 
     * @return 트랙 시작으로부터 재생 위치까지 재생된 재생횟수를 돌려준다. (문자열)
     */
    public String getAbsCount() {
        return absCount;
    }

    /**
     * 트랙 시작으로부터 재생된 재생시간을 돌려준다.
     * 
     * @return 트랙 시작으로부터 재생된 재생시간을 돌려준다. (문자열)
     */
    public String getAbsTime() {
        return absTime;
    }

    /**
     * 이전 트랙으로부터 재생된 재생횟수를 돌려준다.
     * 
     * @return 이전 트랙으로부터 재생된 재생횟수를 돌려준다. (문자열)
     */
    public String getRelCount() {
        return relCount;
    }

    /**
     * 이전 트랙으로부터 재생된 재생시간을 돌려준다.
     * 
     * @return 이전 트랙으로부터 재생된 재생시간을 돌려준다. (문자열)
     */
    public String getRelTime() {
        return relTime;
    }

    public int getRelTimeInt() {
        return this.parseSeconds(relTime);
    }

    /**
     * 전체 재생길이 정보를 돌려준다.
     * 
     * @return 전체 재생길이를 돌려준다. (문자열)
     */
    public String getTrackDuration() {
        return trackDuration;
    }

    /**
     * 트랙 시작으로부터 재생 위치까지 재생된 재생횟수를 설정한다.
     * 
     * @param count 트랙 시작으로부터 재생 위치까지 재생된 재생횟수를 설정한다.
     * @throws DMCAPIException 입력이 올바르지 않을 경우 예외가 발생한다.
     * @see #getAbsCount()
     */
    public void setAbsCount(String count) throws DMCAPIException {
        try {
            // The value only has to parse as an int. It is stored as given, so "007" keeps its
            // leading zeros, and null is rejected.
            Integer.parseInt(count);
            absCount = count;
        } catch (Exception e) {
            throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
        }
    }

    /**
     * 트랙 시작으로부터 재생된 재생시간을 설정한다.
     * 
     * @param time 트랙 시작으로부터 재생된 재생시간. [HH:MM:SS]
     * @throws DMCAPIException 입력이 올바르지 않을 경우 예외가 발생한다.
     * @see #getAbsTime()
     */
    public void setAbsTime(String time) throws DMCAPIException {
        // Anything parseSeconds accepts, including "END_OF_MEDIA", is stored unchanged.
        if (this.parseSeconds(time) == -1) {
            throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
        }
        absTime = time;
    }

    /**
     * 이전 트랙으로부터 재생된 재생횟수를 설정한다.
     * 
     * @param count 이전 트랙으로부터 재생된 재생횟수
     * @throws DMCAPIException 입력이 올바르지 않을 경우 예외가 발생한다.
     * @see #getRelCount()
     */
    public void setRelCount(String count) throws DMCAPIException {
        try {
            Integer.parseInt(count);
            relCount = count;
        } catch (Exception e) {
            throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
        }
    }

    /**
     * 이전 트랙으로부터 재생된 재생시간을 설정한다.
     * 
     * @param time 이전 트랙으로부터 재생된 재생시간. [HH:MM:SS]
     * @throws DMCAPIException 입력이 올바르지 않을 경우 예외가 발생한다.
     * @see #getRelTime()
     */
    public void setRelTime(String time) throws DMCAPIException {
        if (this.parseSeconds(time) == -1) {
            throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
        }
        relTime = time;
    }

    /**
     * 전체 재생길이를 설정한다.
     * 
     * @param trackDuration 전체 재생길이. [HH:MM:SS]
     * @throws DMCAPIException 입력이 올바르지 않을 경우 예외가 발생한다.
     * @see #getTrackDuration()
     */
    public void setTrackDuration(String trackDuration) throws DMCAPIException {
        if (this.parseSeconds(trackDuration) == -1) {
            throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
        }
        this.trackDuration = trackDuration;
    }
}
