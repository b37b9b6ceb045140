/*
 * Holds one schedule entry and computes its serialized byte length for the schedule objects in
 * ScheduleMetaDataService. The length combines a fixed part with two bytes per character of the
 * string fields, the Time length, and optional parts that count only when they hold a value.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;

import java.nio.ByteBuffer;

public class ScheduleType implements SbpSource.IObjInterface {
    public String[] order = {"eventType", "eventName", "date", "ltz", "timeInfo", "location",
            "description", "contactsInfo"};
    public int noOfElements = 0;
    /**
     * The default of -1 marks the type as absent, and getLength then leaves it out.
     */
    @uid(1431287727)
    @defaultval("-1")
    @optional
    public short eventType = -1;
    @uid(844258912)
    @mandatory
    public String eventName; //mandotory
    @uid(340424563)
    @mandatory
    public String date;//mandotory
    @uid(761554477)
    @mandatory
    public short ltz;//mandotory
    @uid(-1344252640)
    @mandatory
    public Time timeInfo = new Time();//mandotory
    @uid(2099174010)
    @defaultval("")
    @optional
    public String location = "";
    @uid(-337887177)
    @defaultval("")
    @optional
    public String description = "";
    @uid(948022534)
    @optional
    @defaultval("")
    public Contacts[] contactsInfo;

    @Override
    public ByteBuffer serializeData() {
        return null;
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    @Override
    public int getLength() {
        // The fixed additions here sum to 44, and strings count two bytes per character, so a
        // 4-character name, a 10-character date and a Time of length T give 72 plus T.
        int len = 18;
        len += 4;
        len += (null != eventName) ? eventName.length() * 2 : 0;
        len += 1;
        len += 4;
        len += (null != date) ? date.length() * 2 : 0;
        len += 1;
        len += 4;
        len += (null != timeInfo) ? timeInfo.getLength() : 0;
        len += 1;
        len += 4;
        len += 7;

        // Only non-negative types add 7, so the default -1 adds nothing.
        if (eventType >= 0) {
            len += 7;
        }

        // An empty or null location adds nothing, while "Home" adds 9 plus 8, or 17.
        if ((null != location) && !"".equals(location)) {
            len += 9 + (location.length() * 2);
        }

        if ((null != description)
                && !"".equals(description)) {
            len += 9
                    + (2 * description.length());
        }

        // A non-null array adds 9 even when empty, plus each entry's own length.
        if (null != contactsInfo) {
            len += 9;
            for (int i = 0; i < contactsInfo.length; i++) {
                len += contactsInfo[i].getLength();
            }
        }
        return len;
    }

}
