/*
 * Reads custom X.509 certificate extensions and turns them into app records. getAppInfoFromCert
 * pulls an XML document out of one extension, getDataFromAppInfo parses it into an AppData, and
 * getCertificateData or updateGetCertificateData copy those values into an AppEntry and choose its
 * certification type from the parsed restricted and entity fields. Three more methods each read
 * one identifier extension and remove the DER OCTET STRING wrapper that getExtensionValue leaves
 * around the value. Every method is static, and no state is kept between calls.
 */
package com.samsung.android.drabefen.acms.utils;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.AppEntry;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfoParser {

    public final static String CHARSET_UTF_8 = "UTF-8";

    public final static String LOG_TAG = "AcmsAppInfoParser";

    /**
     * getDataFromAppInfo matches these element names case-insensitively, and it records a name
     * only while it is inside an entity element.
     */
    public final static String XML_TAG_NAME = "name";
    public final static String XML_TAG_ENTITY = "entity";
    public final static String XML_TAG_APP_ID = "appIdentifier";
    public final static String XML_TAG_PLATFORM_ID = "platformid";
    public final static String XML_TAG_RUNTIME_ID = "runtimeid";
    public final static String XML_TAG_BLACKLISTED_PLATFORM = "blacklistedPlatformVersions";
    public final static String XML_TAG_RESTRICTED = "restricted";

    public static String getAppInfoFromCert(final X509Certificate cert)
            throws UnsupportedEncodingException {

        AcmsLog.d(LOG_TAG, "getAppInfoFromCert() Enter");
        byte[] appInfoData = cert.getExtensionValue("1.3.6.1.4.1.41577.2.1");
        String appInfo = null;

        // getExtensionValue returns null when the extension is absent, and then null is returned.
        // Otherwise the bytes are the DER-encoded OCTET STRING, so decoding them whole leaves tag
        // and length characters in front of the XML.
        if (appInfoData != null) {
            appInfo = new String(appInfoData, "UTF-8");

            // The text is cut at the first "<certificate>" found case-insensitively. If that
            // marker is missing, the whole decoded text is returned with its wrapper characters.
            int startSubstring = appInfo.toLowerCase().indexOf("<certificate>");
            if (startSubstring > -1 && startSubstring < appInfo.length()) {
                appInfo = appInfo.substring(startSubstring);
            }
        }
        AcmsLog.d(LOG_TAG, (appInfo != null) ? ("getAppInfoFromCert() AppInfo is: " + appInfo)
                : "getAppInfoFromCert() AppInfo is: null");

        AcmsLog.d(LOG_TAG, "getAppInfoFromCert() Exit");
        return appInfo;
    }

    /**
     * Builds a fresh entry that is pending and uncertified, with both periods at Long.MAX_VALUE.
     * Returns null when the certificate carries no app info.
     */
    public static AppEntry getCertificateData(final X509Certificate cert)
            throws IOException, XmlPullParserException {

        AppData appData = null;
        AppEntry appEntry = new AppEntry();

        String appInfoxml = AppInfoParser.getAppInfoFromCert(cert);

        if (appInfoxml == null) {
            AcmsLog.d(LOG_TAG, "appInfo is not present in certificate");
            return null;
        }

        appData = getDataFromAppInfo(appInfoxml);

        appEntry.setAppId(appData.getAppId());
        appEntry.setCertificateInfo(appInfoxml);

        // CHECK FOR ENTITIES
        String entity = appData.getAppCertEntities();

        appEntry.setEntity(entity);

        appEntry.setGracePeriodInMillis(Long.MAX_VALUE);
        appEntry.setQueryPeriodInMillis(Long.MAX_VALUE);
        appEntry.setIsPending(true);
        appEntry.setIsCertified(false);
        appEntry.setIsMemberApp(false);
        appEntry.setMaxRetry(0);
        appEntry.setIsRevoked(false);
        appEntry.setIsInternalErrorReceived(false);

        // Type rule: with no entity names the type is BASE_CERTIFIED. A non-blank restricted value
        // selects a DRIVE type, and an entity containing DEVELOPER selects the DEV variant. For
        // example, restricted "r1" with entity "DEVELOPER,X" gives DEV_DRIVE_CERTIFIED, while no
        // restricted value with entity "X" gives BASE_CERTIFIED.
        if (entity == null) {
            AcmsLog.d(LOG_TAG, "entities is null. Hence return");
            appEntry.setType(AppEntry.TYPE.BASE_CERTIFIED);
            return appEntry;
        }

        // App with non-empty restricted node is drive certified.
        if (appData.getRestricted() != null && !appData.getRestricted().trim().isEmpty()) {
            if (entity.contains("DEVELOPER")) {
                appEntry.setType(AppEntry.TYPE.DEV_DRIVE_CERTIFIED);
            } else {
                appEntry.setType(AppEntry.TYPE.DRIVE_CERTIFIED);
            }
        } else if (entity.contains("DEVELOPER")) {
            appEntry.setType(AppEntry.TYPE.DEV_BASE_CERTIFIED);
        } else {
            appEntry.setType(AppEntry.TYPE.BASE_CERTIFIED);
        }
        return appEntry;
    }

    /**
     * Updates the caller's entry in place and returns it. appEntry must be non-null because its
     * package name is logged first. When no app info is present, null is returned and the entry is
     * left unchanged.
     */
    public static AppEntry updateGetCertificateData(final X509Certificate cert, AppEntry appEntry)
            throws IOException, XmlPullParserException {

        AppData appData = null;

        AcmsLog.d(LOG_TAG, "updateGetCertificateData appEntry:pkgName : "
                + appEntry.getPackageName());

        String appInfoxml = AppInfoParser.getAppInfoFromCert(cert);

        if (appInfoxml == null) {
            AcmsLog.d(LOG_TAG, "AppInfoXml from Certificate is null: Hence Ignore");
            return null;
        }

        appData = getDataFromAppInfo(appInfoxml);

        appEntry.setAppId(appData.getAppId());
        appEntry.setCertificateInfo(appInfoxml);

        // CHECK FOR ENTITIES
        String entity = appData.getAppCertEntities();

        appEntry.setEntity(entity);

        // Unlike getCertificateData, only DRIVE_CERTIFIED or BASE_CERTIFIED can be chosen here,
        // depending on whether restricted is null. The DEVELOPER entity is not checked.
        AppEntry.TYPE type = AppEntry.TYPE.DRIVE_CERTIFIED;

        if (appData.getRestricted() == null) {
            type = AppEntry.TYPE.BASE_CERTIFIED;
        }

        appEntry.setType(type);

        // The member flag keeps its previous value when there are no entity names. Otherwise it
        // becomes true only if the names do not contain "CCC".
        if (entity != null) {
            appEntry.setIsMemberApp(!entity.contains("CCC"));
        }

        return appEntry;
    }

    public static String getDevIdFromCert(final X509Certificate cert)
            throws UnsupportedEncodingException {

        AcmsLog.d(LOG_TAG, "getDevIdFromCert() Enter ");
        byte[] devIdData = cert.getExtensionValue("1.3.6.1.4.1.41577.3.1");
        String devId = null;

        // A null result means the extension is absent.
        if (devIdData != null) {
            devId = new String(devIdData, "UTF-8");

            // A DER OCTET STRING with a one-byte length starts with two wrapper characters.
            int nStart = (devIdData.length > 1 && devIdData[0] == 0x04 && devIdData[1] >= 0) ? 2 : 0;
            // The leading characters are skipped up to the first digit or lowercase letter, and
            // that character starts the id; uppercase letters and symbols are dropped. For
            // example, bytes 04 03 'X' '1' 'y' give nStart 2, 'X' is skipped, and the result is
            // "1y". If no such character is found, the full decoded string is kept.
            for (int nIdx = nStart; nIdx < devId.length(); nIdx++) {
                if (devId.charAt(nIdx) > '/' && devId.charAt(nIdx) < ':') {
                    devId = devId.substring(nIdx);
                    break;
                }

                if (devId.charAt(nIdx) > '`' && devId.charAt(nIdx) < '{') {
                    devId = devId.substring(nIdx);
                    break;
                }
            }
            AcmsLog.d(LOG_TAG, "Inside AppInfoParser Dev Id: " + devId);
        }

        AcmsLog.d(LOG_TAG, "getDevIdFromCert() Exit");
        return devId;
    }

    public static String getServerIdFromCert(final X509Certificate cert)
            throws UnsupportedEncodingException {

        AcmsLog.d(LOG_TAG, "getServerIdFromCert() Enter");
        byte[] serverIdData = cert.getExtensionValue("1.3.6.1.4.1.41577.3.2");
        String serverId = null;

        if (serverIdData != null) {
            // 0x04 is the OCTET STRING tag. The two skipped bytes are the tag and a one-byte
            // length, so a 10-byte value yields 8 data bytes. A value with any other first byte
            // returns null.
            if (serverIdData[0] == 0x04) {
                byte[] data = new byte[serverIdData.length - 2];

                for (int nIdx = 0; nIdx < data.length; nIdx++) {
                    data[nIdx] = serverIdData[nIdx + 2];
                }
                serverId = new String(data, "UTF-8");
            }
        }

        AcmsLog.d(LOG_TAG, "getServerIdFromCert Server Id: " + serverId);
        AcmsLog.d(LOG_TAG, "getServerIdFromCert() Exit");
        return serverId;
    }

    public static String getClientIdFromCert(final X509Certificate cert)
            throws UnsupportedEncodingException {

        AcmsLog.d(LOG_TAG, "getClientIdFromCert() Enter");
        byte[] clientIdData = cert.getExtensionValue("1.3.6.1.4.1.41577.3.3");
        String clientId = null;

        if (clientIdData != null) {
            // Unwraps the value the same way as getServerIdFromCert: it drops the tag and length
            // bytes, and returns null when the tag is not 0x04.
            if (clientIdData[0] == 0x04) {
                byte[] data = new byte[clientIdData.length - 2];

                for (int nIdx = 0; nIdx < data.length; nIdx++) {
                    data[nIdx] = clientIdData[nIdx + 2];
                }
                clientId = new String(data, "UTF-8");
            }
        }

        AcmsLog.d(LOG_TAG, "getClientIdFromCert() ClientId is: " + clientId);
        AcmsLog.d(LOG_TAG, "getClientIdFromCert() Exit");
        return clientId;
    }

    /**
     * Walks the XML once with a pull parser. Single-valued elements such as appIdentifier are
     * overwritten, so the last occurrence wins. Repeated restricted values and entity names are
     * collected into comma-separated lists. Returns null only when the input is null.
     */
    public static AppData getDataFromAppInfo(final String appInfoxml)
            throws IOException, XmlPullParserException {

        boolean inEntity = false;

        if (appInfoxml == null) {
            AcmsLog.d(LOG_TAG, "Input appInfoxml is null. So return with null");
            return null;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName return the local name without its prefix, so prefixed
        // elements still match the tag constants.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(new StringReader(appInfoxml));

        AppData appData = new AppData();

        String entityName = "";
        String restricted = "";
        String value = "";
        int eventType = xpp.getEventType();

        // value is cleared at each start tag and holds the element's text when its end tag arrives.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String localName = xpp.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    value = "";
                    if (localName.equalsIgnoreCase(XML_TAG_ENTITY)) {
                        inEntity = true;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (localName.equalsIgnoreCase(XML_TAG_APP_ID)) {
                        appData.setAppId(value);
                    } else if (localName.equalsIgnoreCase(XML_TAG_PLATFORM_ID)) {
                        appData.setPlatformId(value);
                    } else if (localName.equalsIgnoreCase(XML_TAG_RUNTIME_ID)) {
                        appData.setRunTimeId(value);
                    } else if (localName.equalsIgnoreCase(XML_TAG_BLACKLISTED_PLATFORM)) {
                        appData.setBlackListedPlatform(value);
                    } else if (localName.equalsIgnoreCase(XML_TAG_RESTRICTED)) {
                        // Empty restricted elements are ignored. Each non-empty value is appended
                        // with a trailing comma.
                        if (value != null && !"".equals(value)) {
                            restricted = restricted.concat(value + ",");
                        }
                    } else if (localName.equalsIgnoreCase(XML_TAG_NAME) && inEntity) {
                        // A name element counts only between an entity start tag and its end tag;
                        // name elements elsewhere are ignored.
                        entityName = entityName.concat(value + ",");
                    } else if (localName.equalsIgnoreCase(XML_TAG_ENTITY)) {
                        inEntity = false;
                    }
                    break;

                case XmlPullParser.TEXT:
                    value = xpp.getText();
                    break;
            }
            eventType = xpp.next();
        }

        // Removes the final trailing comma. For example, entities named A and B build "A,B," and
        // store "A,B". An empty list leaves the AppData field unset.
        if (!"".equals(restricted)) {
            appData.setRestricted(restricted.substring(0, restricted.length() - 1));
        }

        if (!"".equals(entityName)) {
            appData.setAppCertEntities(entityName.substring(0, entityName.length() - 1));
        }

        return appData;
    }
}
