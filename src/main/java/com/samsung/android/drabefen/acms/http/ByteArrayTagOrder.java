/*
 * Orders byte arrays by first byte alone, with bit 0x20 forced on.
 */
package com.samsung.android.drabefen.acms.http;

import java.util.Comparator;

public class ByteArrayTagOrder implements Comparator<byte[]> {
    public final int compare(byte[] a, byte[] b) {
        return (a[0] | 32) - (b[0] | 32);
    }
}
