/*
 * Holds a list of ObjectDescription entries, tagged with uid and mandatory annotations, plus an
 * order array naming its single field. Only getLength has logic: it counts 28 bytes per entry.
 * parseBundle does nothing and serializeData returns null.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;

import java.nio.ByteBuffer;

@mandatory()
@uid(MetaInfoObjects.metaInfoObjUid)
public class MetaInfoObjects implements SbpSource.IObjInterface {
    public static final int metaInfoObjUid = -440799268;
    @uid(-1593419422)
    @mandatory()
    public ObjectDescription[] objectList;
    public String[] order = {
            "objectList"
    };

    @Override
    public int getLength() {
        int tSize = 0;
        if (objectList != null) {
            // Seven ints of Integer.SIZE / Byte.SIZE = 4 bytes each give 28 bytes per entry, so 3
            // entries give 84. A null list gives 0.
            tSize += objectList.length * 7 * Integer.SIZE / Byte.SIZE;
        }
        return tSize;
    }

    @Override
    public void parseBundle(Bundle bundle) {}

    @Override
    public ByteBuffer serializeData() {
        return null;
    }
}
