/*
 * TMSAppInfo holds one application's metadata in public mutable fields, with defaults set by the
 * constructor and a clone that copies field values. Reference fields are shared rather than
 * copied: the holder, the cert info, the remoting info and the icon list. Equality and hashing use
 * only four fields: flagCertified, mAppCategory, mAppCertInfo and mDisplayInfoContentCategory.
 * AppCertInfo equality in turn rests only on its entity list, and AppCertEntityInfo equality on
 * three strings. The setRemotingInfo overloads either create the RemotingInfo on first use or
 * overwrite the existing one in place, so every holder of that reference sees the new values.
 */
package com.samsung.android.drabefen.appmanager;

import android.util.Log;

import java.util.List;

/**
 * Application information: application category, provider name, display name,
 * application certificate URL, description and the icon types.
 */
public class TMSAppInfo {

    /**
     * Default for mAppStatus, assigned by the constructor and carried over by clone.
     */
    public static final int APPSTATUS_NOTRUNNING = 0x16;
    /**
     * Log tag shared with the nested AppCertInfo and AppCertEntityInfo classes, whose equals
     * methods log mismatches under the same tag.
     */
    public static final String TAG               = "TMSAppInfo";

    public int              mAppId;
    public int              mAppStatus;
    public int              mAppCategory;
    public IAppsHolderInterface mAppHolder;
    public String           mAppNameInCert;
    public String           mAppDisplayName;
    public String           mAppCertifcateUrl;
    public String           mProviderName;
    public String           mProviderURL;
    public String           mDescription;
    public String           mVariant;
    public int              mTrustLevel;
    public String           mResourceStatus;
    public String           mOrientation;
    public String           mPackageName;
    public String           mAudioType;

    public int              mDisplayInfoContentCategory;
    public int              mDisplayInfoContentRules;
    public int              mDisplayInfoTustLevel;

    public int              mAudioInfoContentRules;
    public int              mAudioInfoContentCategory;
    public int              mAudioInfoTustLevel;

    public AppCertInfo      mAppCertInfo;

    public RemotingInfo     mRemotingInfo;

    /**
     * Not set by the constructor, so it stays null until assigned. Callers reading it must handle
     * null.
     */
    public List<IconInfo>   mIconList;

    /**
     * Takes part in equals and hashCode, so changing it changes the object's identity in
     * hash-based collections.
     */
    public boolean          flagCertified;

    /**
     * Constructor for TMSAppInfo class.
     */
    public TMSAppInfo() {
        // Fields not set here keep Java defaults: mAppId is 0, flagCertified is false, and the
        // string fields and mIconList are null.
        mAppCategory = 0;
        mTrustLevel = 0;
        mAppStatus = APPSTATUS_NOTRUNNING;
        mResourceStatus = "free";
        // Leaving this null makes the first setRemotingInfo call construct a fresh RemotingInfo
        // instead of mutating one.
        mRemotingInfo = null;
        mDisplayInfoContentCategory = 0;
        mDisplayInfoContentRules = 0;
        mDisplayInfoTustLevel = 0;
        mAudioInfoContentCategory = 0;
        mAudioInfoContentRules = 0;
        mAudioInfoTustLevel = 0;
    }

    public static class Type {
        public static final int BASE_CERTIFIED           = 0;
        public static final int DRIVE_CERTIFIED          = 1;
        public static final int DEV_BASE_CERTIFIED       = 2;
        public static final int DEV_DRIVE_CERTIFIED      = 3;
    }

    /**
     * Clone method.
     * @return clone of object
     */
    @Override
    public TMSAppInfo clone() {

        // The constructor runs first, so any field not copied below keeps its constructor default.
        // Every field declared above is copied, though.
        final TMSAppInfo dstParam = new TMSAppInfo();

        // Add fields
        dstParam.mAppId = this.mAppId;
        dstParam.mAppStatus = this.mAppStatus;
        dstParam.mAppCategory = this.mAppCategory;
        dstParam.mAppHolder = this.mAppHolder;
        dstParam.mAppNameInCert = this.mAppNameInCert;
        dstParam.mAppDisplayName = this.mAppDisplayName;
        dstParam.mVariant = this.mVariant;
        dstParam.flagCertified = this.flagCertified;
        dstParam.mAppCertifcateUrl = this.mAppCertifcateUrl;
        dstParam.mProviderName = this.mProviderName;
        dstParam.mProviderURL = this.mProviderURL;
        dstParam.mDescription = this.mDescription;
        dstParam.mTrustLevel = this.mTrustLevel;
        dstParam.mResourceStatus = this.mResourceStatus;
        dstParam.mOrientation = this.mOrientation;
        dstParam.mPackageName = this.mPackageName;

        dstParam.mDisplayInfoContentCategory = this.mDisplayInfoContentCategory;
        dstParam.mDisplayInfoContentRules = this.mDisplayInfoContentRules;
        dstParam.mDisplayInfoTustLevel = this.mDisplayInfoTustLevel;

        dstParam.mAudioInfoContentRules = this.mAudioInfoContentRules;
        dstParam.mAudioInfoContentCategory = this.mAudioInfoContentCategory;
        dstParam.mAudioInfoTustLevel = this.mAudioInfoTustLevel;
        dstParam.mAudioType = this.mAudioType;

        dstParam.mAppCertifcateUrl = this.mAppCertifcateUrl;

        dstParam.mAppCertInfo = this.mAppCertInfo;
        // Shared reference: a later setRemotingInfo on either copy mutates this same object when
        // it is non-null, so both copies see the change.
        dstParam.mRemotingInfo = this.mRemotingInfo;

        // Shared list: adding or removing icons through the clone also changes the original's
        // list.
        dstParam.mIconList = this.mIconList;

        return dstParam;

    }

    /**
     * Only four fields decide equality. Two instances with different mAppId, names or remoting
     * info still compare equal if those four match. Each mismatch logs its reason before returning
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            Log.d(TAG, "obj is null");
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a plain TMSAppInfo, even
        // with identical fields.
        if (TMSAppInfo.class != obj.getClass()) {
            Log.d(TAG, "class is not same ");
            return false;
        }
        TMSAppInfo other = (TMSAppInfo) obj;
        if (flagCertified != other.flagCertified) {
            Log.d(TAG, "flagCertified is chanfed");
            return false;
        }
        if (mAppCategory != other.mAppCategory) {
            Log.d(TAG, "mAppCategory is changed");
            return false;
        }
        // Null-safe comparison: both null counts as equal; otherwise equality is delegated to
        // AppCertInfo.equals, which looks only at the entity list.
        if (mAppCertInfo == null) {
            if (other.mAppCertInfo != null) {
                Log.d(TAG, "mAppCertInfo is null");
                return false;
            }
        } else if (!mAppCertInfo.equals(other.mAppCertInfo)) {
            Log.d(TAG, "mAppCertInfo is changed");
            return false;
        }
        if (mDisplayInfoContentCategory != other.mDisplayInfoContentCategory) {
            Log.d(TAG, "mDisplayInfoContentCategory is changed");
            return false;
        }
        return true;
    }

    /**
     * Returns the RemotingInfo.
     * @return RemotingInfo
     */
    public RemotingInfo getRemotingInfo() {
        // Returns the live object, not a copy, and null until a setRemotingInfo overload has run.
        return mRemotingInfo;
    }

    /**
     * Mixes the same four fields that equals compares, so equal objects always hash alike.
     * Example: flagCertified true, category 0, null cert info and content category 0 give
     * 31+1231=1262, then 39122, then 1212782, then 37596242. Arithmetic wraps on int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (flagCertified ? 1231 : 1237);
        result = prime * result + mAppCategory;
        result = prime * result + ((mAppCertInfo == null) ? 0 : mAppCertInfo.hashCode());
        result = prime * result + mDisplayInfoContentCategory;
        return result;
    }

    /**
     * Sets the remoting information.
     * @param iprotocolId
     *            protocolID
     * @param iformat
     *            format
     * @param idirection
     *            direction
     */
    public void setRemotingInfo(final String iprotocolId, final String iformat,
            final String idirection) {
        // The first call builds the object. Later calls reuse it, so anyone holding the reference,
        // including clones, sees the update.
        if (mRemotingInfo == null) {
            this.mRemotingInfo = new RemotingInfo(iprotocolId, iformat, idirection);

        } else {
            mRemotingInfo.mprotocolId = iprotocolId;
            mRemotingInfo.mformat = iformat;
            mRemotingInfo.mdirection = idirection;
            // Zeroing the audio values stops an earlier five-argument call's IPL/MPL from
            // surviving a three-argument update.
            mRemotingInfo.mAudioIpl = 0;
            mRemotingInfo.mAudioMpl = 0;
        }
    }

    /**
     * Sets the remoting information.
     * @param iprotocolId
     *            protocolID
     * @param iformat
     *            format
     * @param idirection
     *            direction
     * @param iAudioIpl
     *            Iplvalue
     * @param iAudioMpl
     *            mplvalue
     */
    public void setRemotingInfo(final String iprotocolId, final String iformat,
            final String idirection, final int iAudioIpl, final int iAudioMpl) {
        // Same create-or-overwrite pattern as the three-argument overload, but the audio values
        // come from the caller instead of being reset to 0.
        if (mRemotingInfo == null) {
            this.mRemotingInfo = new RemotingInfo(iprotocolId, iformat, idirection, iAudioIpl,
                    iAudioMpl);
        } else {
            mRemotingInfo.mprotocolId = iprotocolId;
            mRemotingInfo.mformat = iformat;
            mRemotingInfo.mdirection = idirection;
            mRemotingInfo.mAudioIpl = iAudioIpl;
            mRemotingInfo.mAudioMpl = iAudioMpl;
        }

    }

    /**
     * Certificate details for an application. Equality and hashing depend only on
     * mAppCertificateEntityInfo; certType, UUID, id, signature, blacklist and properties are
     * ignored.
     */
    public static class AppCertInfo {
        // Cert Type either Type value
        public int    certType;
        public String mAppUUID;
        public String mAppId;
        public String mSignature;
        public List<AppCertEntityInfo> mAppCertificateEntityInfo;
        public String mBlackListedClients;
        public String mProperties;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (AppCertInfo.class != obj.getClass()) {
                return false;
            }
            AppCertInfo other = (AppCertInfo) obj;
            if (mAppCertificateEntityInfo == null) {
                if (other.mAppCertificateEntityInfo != null) {
                    Log.d(TAG, "mAppCertificateEntityInfo is null");
                    return false;
                }
            } else if (!mAppCertificateEntityInfo.equals(other.mAppCertificateEntityInfo)) {
                Log.d(TAG, "mAppCertificateEntityInfo is is changed");
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            // Matches equals by hashing only the entity list. A null list contributes 0, giving 31
            // overall.
            result = prime * result + ((mAppCertificateEntityInfo == null) ? 0 :
                mAppCertificateEntityInfo.hashCode());
            return result;
        }
    }
    /**
     * One certificate entity. Equality and hashing cover mEntityName, mNonrestricted and
     * mRestricted only; the service and target lists never affect comparison.
     */
    public static class AppCertEntityInfo {
        public String mEntityName;
        public String mNonrestricted;
        public String mRestricted;
        public List<String> mServiceList;
        public List<String> mTargetList;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                Log.d(TAG, "obj is null in entity info");
                return false;
            }
            if (AppCertEntityInfo.class != obj.getClass()) {
                Log.d(TAG, "getClass not same in entity info");
                return false;
            }
            AppCertEntityInfo other = (AppCertEntityInfo) obj;
            // Each string field is compared null-safely: both null counts as a match, and exactly
            // one null is a mismatch.
            if (mEntityName == null) {
                if (other.mEntityName != null) {
                    Log.d(TAG, "entity name null in entity info");
                    return false;
                }
            } else if (!mEntityName.equals(other.mEntityName)) {
                Log.d(TAG, "entity name not same in entity info");
                return false;
            }
            if (mNonrestricted == null) {
                if (other.mNonrestricted != null) {
                    Log.d(TAG, "mNonrestricted null in entity info");
                    return false;
                }
            } else if (!mNonrestricted.equals(other.mNonrestricted)) {
                Log.d(TAG, "mNonrestricted not same in entity info");
                return false;
            }
            if (mRestricted == null) {
                if (other.mRestricted != null) {
                    Log.d(TAG, "mRestricted null in entity info");
                    return false;
                }
            } else if (!mRestricted.equals(other.mRestricted)) {
                Log.d(TAG, "mRestricted not same in entity info");
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Follows the same three fields, in the same order, as equals, with null mapped to 0.
            // So entities equal under equals always produce the same hash.
            result = prime * result + ((mEntityName == null) ? 0 : mEntityName.hashCode());
            result = prime * result + ((mNonrestricted == null) ? 0 : mNonrestricted.hashCode());
            result = prime * result + ((mRestricted == null) ? 0 : mRestricted.hashCode());
            return result;
        }

    }

    /**
     * Icon description whose size fields start at 40x40 with depth 32 until the parser or caller
     * overwrites them. The MIME type and URL start null.
     */
    public static class IconInfo {
        public static final int DEFAULT_HEIGHT = 40;
        public static final int DEFAULT_WIDTH = 40;
        public static final int DEFAULT_DEPTH  = 32;

        public String mMimetype;
        public String mUrl;
        public int mHeight;
        public int mWidth;
        public int mDepth;

        /**
         * Constructor for IconInfo.
         */
        public IconInfo() {
            mMimetype = null;
            mUrl = null;
            mHeight = DEFAULT_HEIGHT;
            mWidth = DEFAULT_WIDTH;
            mDepth = DEFAULT_DEPTH;
        }
    }
}
