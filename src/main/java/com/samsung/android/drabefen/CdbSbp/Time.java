/*
 * Holds two mandatory long values, from and to, each tagged with a uid. Its order array makes
 * serializeToByteBufferWithOrder write from before to, and fillObjWithAnnotation sets noOfElements
 * to the number of uids it finds.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;

import java.nio.ByteBuffer;

public class Time implements SbpSource.IObjInterface {

    @mandatory
    @uid(0x79b21f4f)
    public long from;

    @mandatory
    @uid(0x5a2fff80)
    public long to;


    @Override
    public ByteBuffer serializeData() {
        return null;
    }
    @Override
    public
    void parseBundle(Bundle msg) {
    }

    public String[] order = {"from",
            "to",
                     };
    public int noOfElements	=0;

    @Override
    public int getLength() {
        return 36;
    }

}
