/*
 * Defines the Room entity for the actions table, where each row pairs an application id with an
 * action id, and the index makes each such pair unique. The constants give the column names, plus
 * the content URI and MIME types under which the table is exposed beneath the provider's
 * authority. fromContentvalues turns provider ContentValues into an entity and copies only the
 * keys that are present, so absent columns keep their Java defaults.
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
 * actions table schema
 */

@Entity(tableName = "actions", indices = {@Index(value = {"APPLICATION_ID",
        "ACTION_ID"}, unique = true)})
public class Action {
    public static final String TABLE_NAME = "actions";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DrabeFenProvider.AUTHORITY_URI,
            Action.TABLE_NAME);
    public static final String CONTENT_MIME_TYPE =
            "vnd.android.cursor.dir/vnd.com.drabefen.android.provider.action";
    public static final String CONTENT_ITEM_MIME_TYPE =
            "vnd.android.cursor.item/vnd.com.drabefen.android.provider.action";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME_APPLICATION_ID = "APPLICATION_ID";
    public static final String COLUMN_NAME_ACTION_ID = "ACTION_ID";
    public static final String COLUMN_NAME_ACTION_NAME = "ACTION_NAME";
    public static final String COLUMN_NAME_LAUNCH_APP = "LAUNCH_APP";
    public static final String COLUMN_NAME_ICON_URL = "ICON_URL";
    public static final String COLUMN_NAME_ACTION_TYPE = "ACTION_TYPE";

    // fromContentvalues never sets this, so it stays 0, which Room treats as unset and replaces
    // with a generated value on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = Action.COLUMN_ID)
    public long id;

    @ColumnInfo(name = Action.COLUMN_NAME_ACTION_ID)
    public int actionId;

    @ColumnInfo(name = Action.COLUMN_NAME_ACTION_NAME)
    public String actionName;

    @ColumnInfo(name = Action.COLUMN_NAME_LAUNCH_APP)
    public boolean launchApp;

    @ColumnInfo(name = Action.COLUMN_NAME_ICON_URL)
    public String iconUrl;

    @ColumnInfo(name = Action.COLUMN_NAME_ACTION_TYPE)
    public String actionType;

    // Together with actionId this forms the unique index, so inserting a second row with the same
    // pair conflicts.
    @ColumnInfo(name = Action.COLUMN_NAME_APPLICATION_ID)
    public String appId;

    /**
     * Create a new Action object from a ContentValues object.
     * 
     * @param values the content values to retrieve the data from
     * @return a new Action object
     */
    public static Action fromContentvalues(ContentValues values) {
        Action action = new Action();
        Boolean launch;
        if (values.containsKey(COLUMN_NAME_APPLICATION_ID))
            action.appId = values.getAsString(COLUMN_NAME_APPLICATION_ID);

        if (values.containsKey(COLUMN_NAME_ACTION_ID)) {
            Integer id = values.getAsInteger(COLUMN_NAME_ACTION_ID);
            // A present key whose value is null or not convertible to an integer yields -1, while
            // an absent key leaves the default 0.
            action.actionId = id == null ? -1 : id;
        }

        if (values.containsKey(COLUMN_NAME_ACTION_NAME))
            action.actionName = values.getAsString(COLUMN_NAME_ACTION_NAME);

        if (values.containsKey(COLUMN_NAME_LAUNCH_APP)) {
            launch = values.getAsBoolean(COLUMN_NAME_LAUNCH_APP);
            // A null or unconvertible value counts as false.
            action.launchApp = launch != null && launch;
        }

        // Unlike the other strings, an absent icon URL becomes "" rather than null, but a key
        // present with a null value still gives null.
        action.iconUrl = values.containsKey(COLUMN_NAME_ICON_URL) ? values
                .getAsString(COLUMN_NAME_ICON_URL) : "";

        if (values.containsKey(Action.COLUMN_NAME_ACTION_TYPE))
            action.actionType = values.getAsString(Action.COLUMN_NAME_ACTION_TYPE);

        return action;
    }

}
