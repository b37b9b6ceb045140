/*
 * Orders byte arrays lexicographically, treating bytes as unsigned 0–255; when one array is a
 * prefix of the other, the shorter comes first.
 */
package com.samsung.android.drabefen.acms.http;

import java.util.Comparator;

public class ByteArrayLexOrder implements Comparator<byte[]> {
    public final int compare(byte[] a, byte[] b) {
        int i = 0;
        while (i < a.length && i < b.length) {
            int ia = a[i] & 255;
            int ib = b[i] & 255;
            if (ia != ib) {
                return ia - ib;
            }
            i++;
        }
        return a.length - b.length;
    }
}
