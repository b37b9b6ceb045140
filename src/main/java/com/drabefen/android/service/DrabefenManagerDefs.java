/*
 * Constant codes and key strings shared by the listener and service code. The int values repeat
 * across groups, so a number only has meaning together with the group it was returned from.
 */
package com.drabefen.android.service;

public final class DrabefenManagerDefs {
    /**
     * CCC_CERTIFIED, CCC_POLICY and PASS all equal 1, so a caller holding only the int cannot tell
     * which of them it means.
     */
    public static final int CCC_CERTIFIED = 1;
    public static final int CCC_POLICY = 1;
    public static final int ERROR_NO_DATA_CONNECTIVITY = 0;
    /**
     * FAIL and MEMBER_CERTIFIED are both 2, and NOT_PRESENT and NO_VALIDAPPS_TO_PERFORM_REVOCATION
     * are both 3.
     */
    public static final int FAIL = 2;
    public static final int MEMBER_CERTIFIED = 2;
    /**
     * A lookup by service name finds the service only when this string matches exactly.
     */
    public static final String DRABEFEN_MANAGER_SERVICE = "com.samsung.android.DRABEFEN_SERVICE";
    public static final int ML_AWARE = 0;
    public static final int NOT_PRESENT = 3;
    public static final int NO_VALIDAPPS_TO_PERFORM_REVOCATION = 3;
    public static final int PASS = 1;
    public static final int SAMSUNG_POLICY = 0;

    /**
     * These are plain keys and values, so writers and readers of the same record must use these
     * constants to agree on spelling and case.
     */
    public static final String ENTITY_NAME = "EntitiesName";
    public static final String NONCERTIFIED = "NONCERTIFIED";
    public static final String NONRESTRICTED = "NONRESTRICTED";
    public static final String PKG_NAME = "pkgName";
    public static final String RESTRICTED = "RESTRICTED";
    public static final String STATUS = "AppStatus";
    public static final String UNCHECKED = "UNCHECKED";
    public static final String VALID = "VALID";
    public static final String VALID_DATE = "VALID_DATE";

}
