/*
 * Room entity for the certificates table, which maps apps to certificate details. A unique index
 * on APPLICATION_ID plus ENTITY allows one row per app and entity pair. The class also gives the
 * provider URI and MIME types for this table. fromContentvalues builds an entity from
 * ContentValues, copying only the keys that are present.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.net.Uri;

import com.samsung.android.drabefen.acms.provider.DrabeFenProvider;

/**
 * certificates table schema
 */

@Entity(tableName = "certificates", indices = {@Index(value = {"APPLICATION_ID",
        "ENTITY"}, unique = true)})
public class CertInfo {
    public static final String TABLE_NAME = "certificates";
    // Built by appending the table name to DrabeFenProvider.AUTHORITY_URI, so it changes if either
    // one changes.
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DrabeFenProvider.AUTHORITY_URI,
            CertInfo.TABLE_NAME);
    // The directory and single-item MIME types differ in their last segment, certificate versus
    // certificates.
    public static final String CONTENT_MIME_TYPE =
            "vnd.android.cursor.dir/vnd.com.drabefen.android.provider.certificate";
    public static final String CONTENT_ITEM_MIME_TYPE =
            "vnd.android.cursor.item/vnd.com.drabefen.android.provider.certificates";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME_APP_ID = "APPLICATION_ID";
    public static final String COLUMN_NAME_HAS_VALID_CERTIFICATE = "HAS_VALID_CERTIFICATE";
    public static final String COLUMN_NAME_RESTRICTED = "RESTRICTED";
    public static final String COLUMN_NAME_NONRESTRICTED = "NONRESTRICTED";
    public static final String COLUMN_NAME_ENTITY = "ENTITY";
    public static final String COLUMN_NAME_SERVICE_LIST = "SERVICE_LIST";

    @ColumnInfo(name = COLUMN_ID, index = true)
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = CertInfo.COLUMN_NAME_APP_ID)
    public String appId;

    // Stored under the HAS_VALID_CERTIFICATE column; Room saves the boolean as an integer.
    @ColumnInfo(name = CertInfo.COLUMN_NAME_HAS_VALID_CERTIFICATE)
    public boolean certAvailable;

    @ColumnInfo(name = CertInfo.COLUMN_NAME_RESTRICTED)
    public String restricted;

    @ColumnInfo(name = CertInfo.COLUMN_NAME_NONRESTRICTED)
    public String nonRestricted;

    @ColumnInfo(name = CertInfo.COLUMN_NAME_ENTITY)
    public String entity;

    @ColumnInfo(name = CertInfo.COLUMN_NAME_SERVICE_LIST)
    public String serviceList;

    /**
     * Create a new CertInfo object from a ContentValues object.
     * 
     * @param values the content values to retrieve the data from
     * @return a new CertInfo object
     */
    public static CertInfo fromContentvalues(ContentValues values) {
        CertInfo info = new CertInfo();
        Boolean isAvailable;
        // A key that is missing leaves its field at the Java default: null for strings, false for
        // certAvailable.
        if (values.containsKey(COLUMN_NAME_APP_ID))
            info.appId = values.getAsString(COLUMN_NAME_APP_ID);

        if (values.containsKey(COLUMN_NAME_HAS_VALID_CERTIFICATE)) {
            // getAsBoolean can return null, for example when the stored value is null; that case
            // maps to false instead of throwing on unboxing.
            isAvailable = values.getAsBoolean(COLUMN_NAME_HAS_VALID_CERTIFICATE);
            info.certAvailable = isAvailable != null && isAvailable;
        }

        if (values.containsKey(COLUMN_NAME_RESTRICTED))
            info.restricted = values.getAsString(COLUMN_NAME_RESTRICTED);

        if (values.containsKey(COLUMN_NAME_NONRESTRICTED))
            info.nonRestricted = values.getAsString(COLUMN_NAME_NONRESTRICTED);

        if (values.containsKey(COLUMN_NAME_ENTITY))
            info.entity = values.getAsString(COLUMN_NAME_ENTITY);

        if (values.containsKey(COLUMN_NAME_SERVICE_LIST))
            info.serviceList = values.getAsString(COLUMN_NAME_SERVICE_LIST);

        return info;
    }
}
