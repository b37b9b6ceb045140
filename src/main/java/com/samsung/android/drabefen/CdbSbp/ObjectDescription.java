/*
 * Holds one object entry: a uid, an access type, a subscription type, and two interval times that
 * are conditional on the subscription type and default to -1. getLength gives a fixed 28 bytes,
 * the same per-entry size MetaInfoObjects counts for each element of its objectList. parseBundle
 * does nothing and serializeData returns null.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.conditional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;

import java.nio.ByteBuffer;

public class ObjectDescription implements SbpSource.IObjInterface {
    @mandatory()
    @uid(835186411)
    public int uid;

    @mandatory()
    @uid(-422326813)
    public byte accessType;

    @mandatory()
    @uid(1037382844)
    public byte subscriptionType;

    /**
     * Both interval times start at -1, matching their defaultval annotations, until a value is
     * filled in.
     */
    @conditional("subscriptionType")
    @uid(-749509025)
    @defaultval("-1")
    public int minIntervalTime = -1;

    @conditional("subscriptionType")
    @uid(1017343601)
    @defaultval("-1")
    public int maxIntervalTime = -1;
    public String[] order = {
            "uid", "accessType", "subscriptionType", "minIntervalTime", "maxIntervalTime"
    };
    public int noOfElements = 0;

    @Override
    public int getLength() {
        return (4 * 7);
    }

    @Override
    public void parseBundle(Bundle bundle) {

    }

    @Override
    public ByteBuffer serializeData() {
        return null;
    }

}
