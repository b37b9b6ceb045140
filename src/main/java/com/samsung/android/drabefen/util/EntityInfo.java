/*
 * A plain mutable holder of ten String fields, each with a getter and a setter. Every field starts
 * as null, and nothing checks, converts or relates the fields to each other.
 */
package com.samsung.android.drabefen.util;

/**
 * One certified entity of an app, as stored in the app database's EntityData table, and the
 * filter of a certified-app query (null fields are not filtered on).
 */
public class EntityInfo {

    /**
     * Every field is a String, ids included, so number-like values keep their text form and any
     * parsing is left to the code that reads them.
     */
    private String mPackageName;
    private String mEntityName;
    private String mTargets;
    private String mRestricted;
    private String mNonRestricted;
    private String mServices;
    private String mAppID;
    private String mAppUUID;
    private String mProperties;
    private String mSignature;

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Each setter stores the argument as given, with no trimming and no null check, so an empty
     * string stays distinct from null.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    public void setEntityName(String entityName) {
        mEntityName = entityName;
    }

    public String getTargets() {
        return mTargets;
    }

    public void setTargets(String targets) {
        mTargets = targets;
    }

    public String getRestricted() {
        return mRestricted;
    }

    public void setRestricted(String restricted) {
        mRestricted = restricted;
    }

    public String getNonRestricted() {
        return mNonRestricted;
    }

    public void setNonRestricted(String nonRestricted) {
        mNonRestricted = nonRestricted;
    }

    public String getServices() {
        return mServices;
    }

    public void setServices(String services) {
        mServices = services;
    }

    public String getAppID() {
        return mAppID;
    }

    public void setAppID(String appID) {
        mAppID = appID;
    }

    public String getAppUUID() {
        return mAppUUID;
    }

    public void setAppUUID(String appUUID) {
        mAppUUID = appUUID;
    }

    public String getProperties() {
        return mProperties;
    }

    public void setProperties(String properties) {
        mProperties = properties;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }
}
