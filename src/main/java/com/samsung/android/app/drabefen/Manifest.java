/*
 * Permission name constants, kept in one place so code can refer to them without repeating the
 * string literals.
 */
package com.samsung.android.app.drabefen;

public final class Manifest {
    public static final class permission {
        public static final String ACMS_PERMISSION = "com.samsung.android.permission.ACMS_PERMISSION";
        public static final String ACCESS_PERMISSION = "com.drabefen.android.service.ACCESS_PERMISSION";
    }
}
