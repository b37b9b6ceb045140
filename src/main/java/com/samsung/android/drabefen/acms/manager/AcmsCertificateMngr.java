package com.samsung.android.drabefen.acms.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.JobIntentService;

import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.acms.api.AcmsManager;
import com.samsung.android.drabefen.acms.http.AcmsHttpCertificateHandler;
import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.AcmsDbProvider;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.CertData;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntry;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppData;
import com.samsung.android.drabefen.acms.utils.AppIdGenerator;
import com.samsung.android.drabefen.acms.utils.AppInfoParser;
import com.samsung.android.drabefen.acms.utils.CertificateValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches the certificates of DrabeFen apps and keeps them. Apps are taken in from the self-signed
 * certificate in their assets (or, for whitelisted apps, from this app's own asset), their
 * certificates are fetched from the ACMS server, validated against the root certificates in this
 * app's assets and handed to the revocation manager. Requests arrive as messages on
 * mMlAwareHandler, which runs on the main looper like the revocation manager's handler; fetch
 * results come back through the AppCertCallback methods on the fetch thread.
 *
 * Chains are kept in the PKCS12 keystore file Acms_Keystore, one certificate entry per chain
 * position ("alias#0" is the root side, the last one the leaf). The alias is the app id, or the
 * developer id for the developer certificate of development apps.
 */
public class AcmsCertificateMngr implements AcmsHttpCertificateHandler.AppCertCallback {

    public static final String TAG = "AcmsCertificateMngr";

    /** The conformance versions the app id of a self-signed certificate is computed with. */
    public static final String ML_CONFORMANCE_VERSION = "1.1";
    public static final long ML_CONFORMANCE_TOOL_VERSION = 1;

    /** Hours until a fetch that failed for a passing reason (network, server database) is retried. */
    public static final long FETCH_RETRY_HOURS = 24;

    public static AcmsCertificateMngr sAcmsCertificateMngr;

    /** Guards the keystore file, which every instance reads and rewrites whole. */
    private static final Object sKeyStoreLock = new Object();

    public Context mContext;
    public AppEntryInterface mAppEntryInterface;
    public AcmsHttpCertificateHandler mCertHandler;

    /**
     * Handler for the states of an app before its certificate is certified: the fetch states
     * start a fetch, and STATE_APPCERT_NON_CERTIFIED records the app as not certified.
     */
    public Handler mMlAwareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            State state = State.values()[msg.what];
            AppEntry appEntry = (AppEntry) msg.obj;
            AcmsLog.d(TAG, "mMlAwareHandler - " + state + " " + appEntry.getPackageName());
            switch (state) {
                case STATE_APPCERT_FETCH_PENDING:
                case STATE_APPCERT_FETCH_PENDING_MANUAL:
                case STATE_APPCERT_FETCH_RETRY: {
                    boolean manual = state == State.STATE_APPCERT_FETCH_PENDING_MANUAL;
                    if (!AcmsUtil.isDataConnected(mContext)) {
                        // The fetch stays owed and runs with the pending jobs.
                        appEntry.setState(state);
                        appEntry.setIsPending(true);
                        mAppEntryInterface.updateCertificate(appEntry);
                        if (manual) {
                            notifyResult(appEntry.getPackageName(),
                                    AcmsHttpCertificateHandler.AppCertCallback.Result.ERROR_NO_DATA_CONNECTIVITY
                                            .ordinal());
                        }
                        break;
                    }
                    mCertHandler.fetchAppCert(appEntry, AcmsCertificateMngr.this, manual);
                    break;
                }
                case STATE_APPCERT_NON_CERTIFIED:
                    setNonCertified(appEntry);
                    break;
                default:
                    break;
            }
        }
    };

    public AcmsCertificateMngr(Context context) {
        AcmsLog.d(TAG, "AcmsCertificateMngr");
        mContext = context;
        mAppEntryInterface = AppEntryInterface.getAppEntryInterface(context);
        mCertHandler = new AcmsHttpCertificateHandler(context);
    }

    public static synchronized AcmsCertificateMngr getAcmsCertificateMngr(Context context) {
        if (sAcmsCertificateMngr == null) {
            sAcmsCertificateMngr = new AcmsCertificateMngr(context);
        }
        return sAcmsCertificateMngr;
    }

    /** Drops the pending requests and the shared instance; fetches under way still answer. */
    public void cleanUp() {
        AcmsLog.d(TAG, "AcmsCertificateMngr: inside cleanup");
        mMlAwareHandler.removeCallbacksAndMessages(null);
        sAcmsCertificateMngr = null;
    }

    public void postToMlAwareHandler(State state, AppEntry appEntry) {
        Message message = mMlAwareHandler.obtainMessage();
        message.what = state.ordinal();
        message.obj = appEntry;
        mMlAwareHandler.sendMessage(message);
    }

    /** Parses one X.509 certificate, DER or PEM. */
    public static X509Certificate getCertificateFromInputStream(InputStream in)
            throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    /** The stored chain of an app: under its developer id for development apps. */
    public static X509Certificate[] getCerts(AppEntry appEntry, Context context) {
        String alias = appEntry.getAppId();
        if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
            alias = DevIdCertEntryInterface.getDevIdCertEntryInterface(context)
                    .getDevIdforAppId(appEntry.getAppId());
        }
        return getAcmsCertificateMngr(context).getFromKeyStore(alias);
    }

    /**
     * Takes in an installed app whose assets hold a self-signed certificate: the certificate must
     * be in date, carry the app information, and name the app id computed from the app's archive.
     * The app is stored and its certificate fetched; a development app is recorded not certified
     * instead while the developer mode is off.
     */
    public void handleAppAdded(String packageName) {
        AcmsLog.d(TAG, "handleAppAdded " + packageName);
        PackageManager pm = mContext.getPackageManager();
        X509Certificate cert;
        File apk;
        try (InputStream in = pm.getResourcesForApplication(packageName).getAssets()
                .open(AcmsUtil.SELF_SIGNED_CERT_FILENAME)) {
            apk = new File(pm.getApplicationInfo(packageName, 0).sourceDir);
            cert = getCertificateFromInputStream(in);
        } catch (NameNotFoundException | IOException | CertificateException e) {
            AcmsLog.e(TAG, "No readable self-signed certificate in " + packageName + ": " + e);
            return;
        }
        if (!new CertificateValidator(mContext).validateCert(cert)) {
            AcmsLog.e(TAG, "Self-signed certificate of " + packageName + " is out of date");
            return;
        }
        AppEntry entry;
        String devId = null;
        try {
            entry = AppInfoParser.getCertificateData(cert);
            if (entry == null) {
                return;
            }
            String appId = AppIdGenerator.calculateAppId(ML_CONFORMANCE_VERSION,
                    ML_CONFORMANCE_TOOL_VERSION, apk);
            if (appId == null || !appId.equals(entry.getAppId())) {
                AcmsLog.e(TAG, "App id " + appId + " of " + packageName
                        + " differs from its certificate's " + entry.getAppId());
                return;
            }
            if (AcmsUtil.isDevelopmentApp(entry.getType())) {
                devId = AppInfoParser.getDevIdFromCert(cert);
            }
        } catch (IOException | XmlPullParserException | NoSuchAlgorithmException
                | AppIdGenerator.NotSignedException e) {
            AcmsLog.e(TAG, "App " + packageName + " is not taken in: " + e);
            return;
        }
        entry.setPackageName(packageName);
        entry.setState(State.STATE_APPCERT_FETCH_PENDING);
        mAppEntryInterface.insertCertificate(entry);
        if (devId != null) {
            // The developer certificate is checked against the self-signed one kept here.
            storeInKeyStore(entry.getAppId(), new X509Certificate[] { cert });
            DevIdCertEntry devIdCertEntry = new DevIdCertEntry();
            devIdCertEntry.setAppId(entry.getAppId());
            devIdCertEntry.setDevId(devId);
            DevIdCertEntryInterface.getDevIdCertEntryInterface(mContext)
                    .insertCertificate(devIdCertEntry);
            boolean devMode = mContext.getSharedPreferences(AcmsUtil.DEVMODE_PREFERENCES, 0)
                    .getBoolean(AcmsUtil.DEVMODE_PREFERENCES_KEY,
                            AcmsUtil.DEVMODE_PREFERENCES_DEFAULT);
            if (!devMode) {
                postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED, entry);
                return;
            }
        }
        postToMlAwareHandler(State.STATE_APPCERT_FETCH_PENDING, entry);
    }

    /** Removes an app's rows and its chain; a developer chain goes with the developer's last app. */
    public void handleAppRemoved(String packageName) {
        AcmsLog.d(TAG, "handleAppRemoved " + packageName);
        String appId = mAppEntryInterface.getAppId(packageName);
        if (appId == null) {
            AcmsLog.d(TAG, packageName + " is not in the DB");
            return;
        }
        DevIdCertEntryInterface devIdIf = DevIdCertEntryInterface.getDevIdCertEntryInterface(mContext);
        String devId = devIdIf.getDevIdforAppId(appId);
        if (!deleteFromKeyStore(appId)) {
            AcmsLog.d(TAG, appId + " entry not found in keystore ");
        }
        // The app's developer id row goes with it (on delete cascade).
        mAppEntryInterface.deleteCertificate(appId);
        if (devId != null && devIdIf.getAppIdsFromDevId(devId) == null) {
            deleteFromKeyStore(devId);
        }
        AcmsRevocationMngr.getAcmsRevocationMngr(mContext).scheduleAlarm();
    }

    /**
     * Takes in an app that the policy whitelist allows, certified with the certificate in this
     * app's asset certFile under the app id derived from its package name. Without that asset, or
     * when it is out of date or carries no app information, the app is not taken in.
     */
    public void handleWhiteListedApp(String packageName, String certFile) {
        AcmsLog.d(TAG, "handleWhiteListedApp " + packageName);
        X509Certificate cert;
        AppEntry entry;
        try (InputStream in = mContext.getAssets().open(certFile)) {
            cert = getCertificateFromInputStream(in);
            entry = new CertificateValidator(mContext).validateCert(cert)
                    ? AppInfoParser.getCertificateData(cert) : null;
        } catch (IOException | CertificateException | XmlPullParserException e) {
            AcmsLog.e(TAG, "No usable certificate " + certFile + ": " + e);
            return;
        }
        if (entry == null) {
            AcmsLog.e(TAG, "Certificate " + certFile + " is out of date or has no app information");
            return;
        }
        String appId = AppIdGenerator.calculateAppIdWhiteListedApp(packageName);
        storeInKeyStore(appId, new X509Certificate[] { cert });
        entry.setAppId(appId);
        entry.setPackageName(packageName);
        entry.setState(State.STATE_APPCERT_FETCH_COMPLETED);
        entry.setIsCertified(true);
        entry.setIsPending(false);
        mAppEntryInterface.insertCertificate(entry);
    }

    /** Runs what was owed while offline: fetches, and revocation checks for the others. */
    public void handlePendingJobs() {
        List<AppEntry> entries = mAppEntryInterface.getPendingJobs();
        if (entries == null) {
            return;
        }
        for (AppEntry entry : entries) {
            if (entry.getState().ordinal() < State.STATE_APPCERT_FETCH_COMPLETED.ordinal()
                    || entry.getState() == State.STATE_APPCERT_FETCH_RETRY) {
                postToMlAwareHandler(State.STATE_APPCERT_FETCH_PENDING, entry);
            } else {
                AcmsRevocationMngr.getAcmsRevocationMngr(mContext).postToMlCertifiedHandler(
                        State.STATE_OCSPCERT_QUERY_PENDING, entry);
            }
        }
    }

    /** Apps whose query or grace time has passed get the alarm they missed. */
    public void handleExpiredApps() {
        long now = System.currentTimeMillis();
        List<AppEntry> entries = mAppEntryInterface.getExpiredApps(now);
        if (entries == null) {
            return;
        }
        for (AppEntry entry : entries) {
            Intent intent = new Intent(AcmsUtil.ACMS_APP_TIMEOUT);
            intent.putExtra(AcmsUtil.EXTRA_APPID, entry.getAppId());
            intent.putExtra(AcmsUtil.EXTRA_SCHEDULE_REASON,
                    entry.getGracePeriod() < now ? AcmsUtil.GRACE_PERIOD : AcmsUtil.QUERY_PERIOD);
            JobIntentService.enqueueWork(mContext, AcmsJobIntentService.class, 9999, intent);
        }
    }

    /** Renames an entity (e.g. CCC to DEVELOPER) in the stored certificate information. */
    public void replaceEntityInAppCertInfo(String appId, String entity, String newEntity) {
        String certInfo = mAppEntryInterface.getCertificateInfoForAppId(appId);
        if (certInfo == null) {
            return;
        }
        Matcher matcher = Pattern.compile("(?i)(<name>\\s*)" + Pattern.quote(entity)
                + "(\\s*</name>)").matcher(certInfo);
        certInfo = matcher.replaceAll("$1" + Matcher.quoteReplacement(newEntity) + "$2");
        ContentValues values = new ContentValues();
        values.put(CertData.CERTIFICATE_INFO, certInfo);
        try {
            AppData appData = AppInfoParser.getDataFromAppInfo(certInfo);
            if (appData.getAppCertEntities() != null) {
                values.put(CertData.CERTIFICATE_ENTITY, appData.getAppCertEntities());
            }
        } catch (IOException | XmlPullParserException e) {
            AcmsLog.e(TAG, "replaceEntityInAppCertInfo: " + e);
        }
        mContext.getContentResolver().update(AcmsDbProvider.CONTENT_URI, values,
                CertData.APP_ID + "=?", new String[] { appId });
    }

    /**
     * A fetched chain is kept and the app certified when it validates against the root
     * certificates; the revocation check follows. Otherwise the app is recorded not certified.
     */
    @Override
    public void onSuccess(AppEntry appEntry, X509Certificate[] certs, Boolean isManualCheck) {
        AcmsLog.d(TAG, "onSuccess " + appEntry.getPackageName());
        boolean devApp = AcmsUtil.isDevelopmentApp(appEntry.getType());
        if (!isChainTrusted(appEntry, certs, devApp)) {
            AcmsLog.d(TAG, "Certificate of " + appEntry.getPackageName() + " is not trusted");
            setNonCertified(appEntry);
            if (isManualCheck) {
                notifyResult(appEntry.getPackageName(),
                        AcmsHttpCertificateHandler.AppCertCallback.Result.FAIL.ordinal());
            }
            return;
        }
        String alias = appEntry.getAppId();
        if (devApp) {
            alias = DevIdCertEntryInterface.getDevIdCertEntryInterface(mContext)
                    .getDevIdforAppId(appEntry.getAppId());
        }
        storeInKeyStore(alias, certs);
        State next = isManualCheck ? State.STATE_OCSPCERT_QUERY_PENDING_MANUAL
                : State.STATE_OCSPCERT_QUERY_PENDING;
        appEntry.setState(next);
        appEntry.setIsCertified(true);
        appEntry.setIsPending(false);
        appEntry.setIsRevoked(false);
        appEntry.setMaxRetry(0);
        mAppEntryInterface.updateCertificate(appEntry);
        AcmsRevocationMngr.getAcmsRevocationMngr(mContext).postToMlCertifiedHandler(next, appEntry);
    }

    /**
     * A revoked certificate marks the app revoked; a network or server database failure retries
     * the fetch after FETCH_RETRY_HOURS; no certificate, or an answer that is not one, records
     * the app not certified.
     */
    @Override
    public void onError(AppEntry appEntry, int error, Boolean isManualCheck) {
        AcmsLog.d(TAG, "onError " + appEntry.getPackageName() + " " + error);
        switch (error) {
            case ERROR_CERT_REVOKED:
                appEntry.setState(State.STATE_OCSPCERT_REVOKED);
                appEntry.setIsRevoked(true);
                appEntry.setIsCertified(false);
                appEntry.setIsPending(false);
                appEntry.setQueryPeriodInMillis(Long.MAX_VALUE);
                appEntry.setGracePeriodInMillis(Long.MAX_VALUE);
                mAppEntryInterface.updateCertificate(appEntry);
                AcmsRevocationMngr.getAcmsRevocationMngr(mContext).scheduleAlarm();
                break;
            case ERROR_BAD_REQUEST:
            case ERROR_DATABASE_OFFLINE:
                appEntry.setState(State.STATE_APPCERT_FETCH_RETRY);
                appEntry.setIsPending(true);
                appEntry.setQueryPeriod(FETCH_RETRY_HOURS);
                mAppEntryInterface.updateCertificate(appEntry);
                AcmsRevocationMngr.getAcmsRevocationMngr(mContext).scheduleAlarm();
                break;
            default:
                setNonCertified(appEntry);
                break;
        }
        if (isManualCheck) {
            notifyResult(appEntry.getPackageName(),
                    AcmsHttpCertificateHandler.AppCertCallback.Result.FAIL.ordinal());
        }
    }

    /** Hands a result on to the listeners registered with AcmsManager. */
    @Override
    public void notifyResult(String packageName, int result) {
        AcmsManager.getAcmsManager(mContext).notifyRevocationCheckResult(packageName, result);
    }

    private void setNonCertified(AppEntry appEntry) {
        appEntry.setState(State.STATE_APPCERT_NON_CERTIFIED);
        appEntry.setIsCertified(false);
        appEntry.setIsPending(false);
        appEntry.setQueryPeriodInMillis(Long.MAX_VALUE);
        appEntry.setGracePeriodInMillis(Long.MAX_VALUE);
        mAppEntryInterface.updateCertificate(appEntry);
        AcmsRevocationMngr.getAcmsRevocationMngr(mContext).scheduleAlarm();
    }

    private boolean isChainTrusted(AppEntry appEntry, X509Certificate[] certs, boolean devApp) {
        try {
            CertificateValidator validator = new CertificateValidator(mContext);
            if (devApp) {
                return validator.validateDevIdCertChain(certs, appEntry);
            }
            String appInfo = AppInfoParser.getAppInfoFromCert(certs[certs.length - 1]);
            return validator.validateCertChain(certs, appInfo)
                    && validator.validateCertInfo(certs, appInfo);
        } catch (GeneralSecurityException | IOException | XmlPullParserException
                | NameNotFoundException | IllegalArgumentException e) {
            AcmsLog.e(TAG, "Certificate chain rejected: " + e);
            return false;
        }
    }

    private static String entryName(String alias, int index) {
        return alias + "#" + index;
    }

    private KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(AcmsUtil.KEYSTORE_INSTANCE);
        File file = mContext.getFileStreamPath(AcmsUtil.KEYSTORE_NAME);
        if (!file.exists()) {
            keyStore.load(null, null);
            return keyStore;
        }
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, AcmsUtil.KEYSTORE_PWD.toCharArray());
        }
        return keyStore;
    }

    private void saveKeyStore(KeyStore keyStore) throws GeneralSecurityException, IOException {
        try (OutputStream out = mContext.openFileOutput(AcmsUtil.KEYSTORE_NAME,
                Context.MODE_PRIVATE)) {
            keyStore.store(out, AcmsUtil.KEYSTORE_PWD.toCharArray());
        }
    }

    /** The chain stored under alias, root side first; null when there is none. */
    public X509Certificate[] getFromKeyStore(String alias) {
        if (alias == null) {
            return null;
        }
        synchronized (sKeyStoreLock) {
            try {
                KeyStore keyStore = loadKeyStore();
                List<X509Certificate> chain = new ArrayList<X509Certificate>();
                while (keyStore.isCertificateEntry(entryName(alias, chain.size()))) {
                    chain.add((X509Certificate) keyStore.getCertificate(
                            entryName(alias, chain.size())));
                }
                return chain.isEmpty() ? null : chain.toArray(new X509Certificate[0]);
            } catch (GeneralSecurityException | IOException e) {
                AcmsLog.e(TAG, "getFromKeyStore: " + e);
                return null;
            }
        }
    }

    /** Deletes the chain stored under alias; false when there was none. */
    public boolean deleteFromKeyStore(String alias) {
        if (alias == null) {
            return false;
        }
        synchronized (sKeyStoreLock) {
            try {
                KeyStore keyStore = loadKeyStore();
                int index = 0;
                while (keyStore.containsAlias(entryName(alias, index))) {
                    keyStore.deleteEntry(entryName(alias, index++));
                }
                if (index > 0) {
                    saveKeyStore(keyStore);
                }
                return index > 0;
            } catch (GeneralSecurityException | IOException e) {
                AcmsLog.e(TAG, "deleteFromKeyStore: " + e);
                return false;
            }
        }
    }

    private void storeInKeyStore(String alias, X509Certificate[] certs) {
        synchronized (sKeyStoreLock) {
            try {
                KeyStore keyStore = loadKeyStore();
                for (int index = 0; keyStore.containsAlias(entryName(alias, index)); index++) {
                    keyStore.deleteEntry(entryName(alias, index));
                }
                for (int index = 0; index < certs.length; index++) {
                    keyStore.setCertificateEntry(entryName(alias, index), certs[index]);
                }
                saveKeyStore(keyStore);
            } catch (GeneralSecurityException | IOException e) {
                AcmsLog.e(TAG, "storeInKeyStore: " + e);
            }
        }
    }
}
