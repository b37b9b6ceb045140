/*
 * Runs the OCSP revocation life cycle of app certificates as a state machine on a Handler bound to
 * the main looper. Each message carries a State ordinal and either one AppEntry or a list of them.
 * Depending on the state, the handler starts a revocation check through AcmsHttpRevokationHandler,
 * moves the entry between query, drive-grace, base-grace and unchecked phases, pushes its
 * deadlines forward, saves it through AppEntryInterface and re-arms the next alarm with
 * scheduleAlarm. OcspCallback receives the outcome of each check: onSuccess stores the server's
 * periods and posts QUERY_COMPLETED back into the handler, and onError moves entries to grace,
 * retry or non-certified states. Refetch and non-certified transitions are handed to
 * AcmsCertificateMngr's handler, and Result ordinals are reported to AcmsManager.
 */
package com.samsung.android.drabefen.acms.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.acms.api.AcmsManager;
import com.samsung.android.drabefen.acms.http.AcmsHttpRevokationHandler;
import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.provider.MlConnectTimeEntryInterface;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntry;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppInfoParser;
import com.samsung.android.drabefen.acms.utils.OcspServerResponseData;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide singleton that owns the revocation state handler, the HTTP revocation handler, the
 * app entry store and the callback that turns OCSP outcomes back into handler messages. Every
 * state change for an app entry passes through mMlCertifiedHandler, so the handler thread
 * serialises all updates.
 */
public class AcmsRevocationMngr {

    /**
     * Package name reported through notifyResult when no single app can be named, for example when
     * the handler gets a null entry or data connectivity is off.
     */
    public static final String NO_PACKAGE_NAME             = "no_package_to_show";
    public static final String TAG                         = "AcmsRevocationMngr";
    /**
     * Period values in this class are counted in hours and turned into milliseconds by multiplying
     * by 3600000L where deadlines are computed.
     */
    public static final int    ONE_DAY_IN_HOUR             = 24;
    /**
     * Fallback query period of 7 * 24 = 168 hours. It is used when the stored OCSP row is missing
     * or when the server sends a query period of zero.
     */
    public static final long   DEFAULT_QUERY_PERIOD        = 7 * ONE_DAY_IN_HOUR;
    /**
     * Retry budget in hours: 24 * 24 * 7 = 4032. Each failed retry subtracts one query period, so
     * with the 168-hour default the budget covers 4032 / 168 = 24 retries before the app is made
     * non-certified.
     */
    public static final int    MAX_RETRY_HOUR              = 24 * 24 * 7;
    /**
     * These follow the OCSP response status numbering, which has no value 4 and so no constant for
     * it.
     */
    public static final int    OCSP_RESP_SUCCESSFUL        = 0;
    public static final int    OCSP_RESP_MALFORMED_REQUEST = 1;
    public static final int    OCSP_RESP_INTERNAL_ERROR    = 2;
    public static final int    OCSP_RESP_TRY_LATER         = 3;
    public static final int    OCSP_RESP_SIG_REQUIRED      = 5;
    public static final int    OCSP_RESP_UNAUTHORIZED      = 6;

    /**
     * Lazily created by getAcmsRevocationMngr and reset to null by cleanUp. A later get after
     * cleanUp builds a fresh instance with new handlers.
     */
    public static AcmsRevocationMngr sAcmsRevocationMngr;

    /**
     * <p/>
     * Handler for all states of ML aware. This handler will receive messages
     * when any of the application moves from one state to another.
     */
    public Handler mMlCertifiedHandler = new Handler(Looper.getMainLooper()) {

        // Re-posts to this same handler from inside handleMessage, with the State ordinal as what.
        // This matches postToMlCertifiedHandler, so the State enum order must stay stable between
        // sender and receiver.
        private void sendMessageToMLCertifiedHandler(State state, Object msg) {
            Message message = obtainMessage();
            message.what = state.ordinal();
            message.obj = msg;
            sendMessage(message);
        }

        // Decodes the state from msg.what, builds the list that checkRevocation needs, then runs
        // one transition of the state machine. Because the handler is bound to the main looper,
        // transitions never overlap, and follow-up states posted from here run only after this
        // call returns.
        @Override
        public void handleMessage(Message msg) {
            AppEntry appEntry = null;
            ArrayList<AppEntry> appEntries = null;
            State state;

            // Any ordinal above STATE_REVOKED_IN_BASE_GRACE_PERIOD is clamped to that state so
            // that State.values() cannot be indexed out of range. That state has no case in the
            // switch below, so such messages end in default and change nothing.
            if (msg.what > State.STATE_REVOKED_IN_BASE_GRACE_PERIOD.ordinal()) {
                state = State.STATE_REVOKED_IN_BASE_GRACE_PERIOD;
            } else {
                state = State.values()[msg.what];
            }

            // resultFlag marks calls whose outcome must be reported through notifyResult. Only a
            // REVOCATION_CHECK message (which must carry an ArrayList<AppEntry>) and a
            // QUERY_PENDING_MANUAL message set it. Every other state expects msg.obj to be a
            // single AppEntry or null, and any other object type fails the cast.
            boolean resultFlag = false;
            if (state == State.STATE_REVOCATION_CHECK) {
                appEntries = (ArrayList<AppEntry>) msg.obj;
                resultFlag = true;
            } else {
                appEntry = (AppEntry) msg.obj;
                if (state == State.STATE_OCSPCERT_QUERY_PENDING_MANUAL) {
                    resultFlag = true;
                }
            }

            // For these single-entry states the entry is wrapped in a one-element list, because
            // checkRevocation takes a list. The other single-entry states (IN_PROGRESS, COMPLETED,
            // REVOKED) leave appEntries null.
            if (state == State.STATE_OCSPCERT_QUERY_PENDING ||
                    state == State.STATE_OCSPCERT_QUERY_PENDING_MANUAL ||
                    state == State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD ||
                    state == State.STATE_OCSPCERT_IN_QUERY_PERIOD ||
                    state == State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD ||
                    state == State.STATE_OCSPCERT_MLAWARE_UNCHECKED) {

                appEntries = new ArrayList<AppEntry>();
                appEntries.add(appEntry);
            }

            // Both the OCSP period store and the certificate manager are looked up again for each
            // message, using the context saved when the singleton was created.
            OcspResponseEntryInterface dbIf = OcspResponseEntryInterface.getOcspResponseEntryInterface(mContext);
            AcmsCertificateMngr certMngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);

            switch (state) {
                case STATE_OCSPCERT_QUERY_PENDING:
                case STATE_OCSPCERT_QUERY_PENDING_MANUAL: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_QUERY_PENDING");
                    // A null entry ends the transition at once. Only a manual request (resultFlag)
                    // gets a NO_VALIDAPPS_TO_PERFORM_REVOCATION report; a scheduled one fails
                    // silently.
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        if (resultFlag) {
                            mOcspCallback.notifyResult(NO_PACKAGE_NAME,
                                    AcmsRevocationMngr.Callback.Result.NO_VALIDAPPS_TO_PERFORM_REVOCATION.ordinal());
                        }
                        return;
                    }

                    // With no data connection the entry is marked pending and saved, so a later
                    // trigger can retry it. A manual request is told ERROR_NO_DATA_CONNECTIVITY,
                    // and no network call is made.
                    if (!AcmsUtil.isDataConnected(mContext)) {
                        AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_QUERY_PENDING: Data connectivity is OFF");
                        appEntry.setIsPending(true);
                        mAppEntryInterface.updateCertificate(appEntry);
                        if (resultFlag) {
                            mOcspCallback.notifyResult(NO_PACKAGE_NAME,
                                    AcmsRevocationMngr.Callback.Result.ERROR_NO_DATA_CONNECTIVITY.ordinal());
                        }
                        return;
                    }

                    // The check is started and IN_PROGRESS is queued right away. Its handler only
                    // logs, so the entry's real next state comes from OcspCallback.onSuccess or
                    // onError once the check reports back.
                    if (appEntries != null) {
                        mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                resultFlag);
                        sendMessageToMLCertifiedHandler(State.STATE_OCSPCERT_QUERY_INPROGRESS,
                                appEntry);
                    } else {
                        if (resultFlag) {
                            mOcspCallback.notifyResult(NO_PACKAGE_NAME,
                                    AcmsRevocationMngr.Callback.Result.NO_VALIDAPPS_TO_PERFORM_REVOCATION.ordinal());
                        }
                        AcmsLog.e(TAG, "appEntries is null.");

                    }
                    break;
                }
                // Marker state: it only logs and does not save or change the entry.
                case STATE_OCSPCERT_QUERY_INPROGRESS:
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_QUERY_INPROGRESS");
                    break;
                case STATE_OCSPCERT_QUERY_COMPLETED: {

                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_QUERY_COMPLETED");
                    // This state is posted by onSuccess after the server periods are written. It
                    // re-validates the stored certificates before accepting the entry as certified
                    // for a new query period.
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        return;
                    }

                    // An entry whose app id no longer maps to a package name in the store is
                    // dropped without saving, so none of the certified flags set below are kept.
                    String packageName = mAppEntryInterface.getPackageName(appEntry.getAppId());
                    if (packageName == null) {
                        AcmsLog.d(TAG, "package name is null: Hence ignore");
                        return;
                    }

                    // These changes are kept in memory only. They are saved by updateCertificate
                    // at the end of this case, and only if no certificate exception returns first.
                    appEntry.setIsCertified(true);
                    appEntry.setIsPending(false);
                    appEntry.setIsInternalErrorReceived(false);
                    appEntry.setMaxRetry(0);
                    appEntry.setState(State.STATE_OCSPCERT_IN_QUERY_PERIOD);
                    // Set once the developer id certificate has been checked; an expiry
                    // after that point belongs to the app's own certificate.
                    boolean isAppCert = false;
                    try {
                        X509Certificate[] certs = null;

                        String devId;
                        String certDevid;

                        // Developer mode app: check the developer id certificate, then the self-signed one.
                        if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                            DevIdCertEntryInterface devidinterface = DevIdCertEntryInterface
                                    .getDevIdCertEntryInterface(mContext);
                            devId = devidinterface.getDevIdforAppId(appEntry.getAppId());
                            // Step one: the last element of the developer id certificate chain is
                            // checked first. An expiry here leaves isAppCert false, which the
                            // catch block reads as a developer id expiry that affects every dev
                            // app.
                            certs = certMngr.getFromKeyStore(devId);
                            if (certs == null) {
                                AcmsLog.d(TAG,
                                        "certs is null. No developerid cert present in keystore for this app");
                                return;
                            }
                            certs[certs.length - 1].checkValidity();
                            // Step two: the app's own chain is loaded and its first element
                            // checked. isAppCert is set just before the check, so an expiry from
                            // this call is handled as an expiry of this app's certificate only.
                            certs = certMngr.getFromKeyStore(appEntry.getAppId());
                            if (certs == null) {
                                AcmsLog.d(TAG,
                                        "certs is null. No selfsigned cert present in keystore for this app");
                                return;
                            }
                            isAppCert = true;
                            certs[0].checkValidity();
                            certDevid = AppInfoParser.getDevIdFromCert(certs[0]);

                            AcmsLog.d(TAG, "DevId from the cert is: " + certDevid);
                            AcmsLog.d(TAG, "DevId from DB is: " + devId);

                            // If the app certificate names a developer id other than the one
                            // stored for this app, updateProtocol sends the entry to
                            // FETCH_PENDING. Processing still goes on to save the entry as
                            // certified below.
                            if (certDevid != null && !certDevid.equals(devId)) {
                                AcmsLog.d(TAG, "DevId from the cert is: " + certDevid);
                                updateProtocol(appEntry);
                            }

                        } else {
                            // Check for certificate expiry.
                            certs = certMngr.getFromKeyStore(appEntry.getAppId());
                            AcmsLog.d(TAG, "App id is : " + appEntry.getAppId());
                            if (certs != null) {
                                AcmsLog.d(TAG, "Certs lenth is: " + certs.length);
                            } else {
                                AcmsLog.d(TAG, "Cert is null. No cert keystore");
                                return;
                            }
                            // Non-development apps check only the last certificate of their chain.
                            // A missing chain returns without saving.
                            certs[certs.length - 1].checkValidity();
                        }
                    } catch (CertificateExpiredException cee) {
                        // checkValidity threw because a certificate's validity period has ended.
                        // Only development apps change state here. For other app types the
                        // exception is printed and the case returns, so the entry is neither saved
                        // nor rescheduled.
                        AcmsLog.d(TAG,
                                "Certificate expired for package"
                                        + packageName + "..hence go and refetch the certificate (Update Protocol)");

                        // Check for App certificate expiry.
                        if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                            // isAppCert tells the two expiries apart. If true, only this app's
                            // entry is changed and saved with updateCertificate; if false, the
                            // developer id certificate expired and a fresh entry holding the same
                            // changes is passed to updateDevApps.
                            if (isAppCert) {
                                AcmsLog.d(TAG,
                                        "Application development certificate is expired. Hence make only this app as non-certified");
                                // component refers to the same object as appEntry, so the changes
                                // below are made on the entry itself. Setting both deadlines to
                                // Long.MAX_VALUE removes it from the earliest-deadline choice in
                                // scheduleAlarm.
                                AppEntry component = appEntry;
                                component.setAppId(appEntry.getAppId());
                                component.setQueryPeriodInMillis(Long.MAX_VALUE);
                                component.setGracePeriodInMillis(Long.MAX_VALUE);
                                component
                                        .setState(State.STATE_APPCERT_NON_CERTIFIED);
                                certMngr.replaceEntityInAppCertInfo(appEntry.getAppId(), "CCC", "DEVELOPER");

                                component.setIsCertified(false);
                                component.setIsPending(false);
                                mAppEntryInterface.updateCertificate(component);
                            } else {
                                AcmsLog.d(TAG,
                                        "Dev ID certificate is expired. Hence make all app as non-certified");

                                // A new AppEntry carries only the app id, deadlines, state and
                                // flags; updateDevApps receives it instead of the full entry.
                                AppEntry component = new AppEntry();
                                component.setAppId(appEntry.getAppId());
                                component.setQueryPeriodInMillis(Long.MAX_VALUE);
                                component.setGracePeriodInMillis(Long.MAX_VALUE);
                                component
                                        .setState(State.STATE_APPCERT_NON_CERTIFIED);
                                certMngr.replaceEntityInAppCertInfo(appEntry.getAppId(), "CCC", "DEVELOPER");
                                component.setIsCertified(false);
                                component.setIsPending(false);
                                mAppEntryInterface.updateDevApps(component);
                            }
                        }

                        cee.printStackTrace();
                        return;
                    } catch (CertificateNotYetValidException cnyvex) {
                        // A certificate whose start date lies in the future moves the app to
                        // non-certified through the certificate manager's handler, and nothing is
                        // saved here.
                        AcmsLog.d(TAG,
                                "Issue date in the certificate is in future. It should be less than the current time");
                        certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                appEntry);
                        cnyvex.printStackTrace();
                        return;
                    } catch (IOException e) {
                        // An IOException inside the try is printed and then ignored, so the entry
                        // is still saved as certified and the alarm re-armed.
                        e.printStackTrace();
                    }
                    // The certified entry is saved before scheduleAlarm, since scheduleAlarm reads
                    // the next deadlines from the store rather than from this object.
                    mAppEntryInterface.updateCertificate(appEntry);
                    scheduleAlarm();
                    break;
                }
                case STATE_OCSPCERT_IN_QUERY_PERIOD: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_IN_QUERY_PERIOD");
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        return;
                    }

                    // Query period from the stored OCSP row, in hours. It is used below to push
                    // the query deadline one period forward.
                    long queryPeriod = dbIf.getOcspresponseEntry().getQueryTimeperiod();

                    // Developer mode handling

                    if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                        // A development app that is online goes straight to a revocation check
                        // with no ML connection test. Offline, a certified dev app loses its
                        // certified flag but keeps one more query period; a dev app already
                        // uncertified becomes non-certified.
                        if (AcmsUtil.isDataConnected(mContext)) {
                            if (appEntries != null) {
                                mRevokationHandler.checkRevocation(appEntries, mOcspCallback,
                                        mContext, resultFlag);
                            }
                        } else {
                            if (appEntry.isCertified()) {
                                appEntry.setState(State.STATE_OCSPCERT_IN_QUERY_PERIOD);
                                appEntry.setIsCertified(false);
                                // The new deadline is the old one plus one period in milliseconds.
                                // For example, with a 168-hour period, 168 * 3600000 = 604,800,000
                                // ms are added.
                                Long temp_query = appEntry.getQueryPeriod() + (queryPeriod
                                        * 3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                                mAppEntryInterface.updateDevApps(appEntry);
                                scheduleAlarm();
                            } else {
                                certMngr.postToMlAwareHandler(
                                        State.STATE_APPCERT_NON_CERTIFIED, appEntry);
                            }
                        }
                        // Development apps always end here, so the ML-connection logic below
                        // applies only to other app types.
                        return;
                    }

                    MlConnectTimeEntryInterface mcei = MlConnectTimeEntryInterface
                            .getMlConnectTimeEntryInterface(mContext);

                    // Time of the most recent ML connection. Together with the entry's query
                    // deadline and the period in hours, it decides whether ML was connected during
                    // the current query window.
                    long mlconnectTime = mcei.getRecentMLConnectionTime();

                    boolean isMlConnected = AcmsUtil.isMlConnectedInQueryPeriod(
                            appEntry.getQueryPeriod(), mlconnectTime, queryPeriod);

                    // A check is started only if ML was connected in the window and data is on.
                    // Otherwise the entry falls back toward a grace period and its query deadline
                    // moves forward.
                    if (isMlConnected && AcmsUtil.isDataConnected(mContext)) {
                        if (appEntries != null) {
                            AcmsLog.d(TAG,
                                    "mMlCertifiedHandler - STATE_OCSPCERT_IN_QUERY_PERIOD - ML is connected during querry Period");
                            AcmsLog.d(
                                    TAG,
                                    "mMlCertifiedHandler - STATE_OCSPCERT_IN_QUERY_PERIOD data connectivity is on");
                            mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                    resultFlag);
                        }
                    } else {
                        // This compares declaration order in State. Entries already past
                        // IN_QUERY_PERIOD keep their state and only get a new deadline; the rest
                        // move to drive grace if they are DRIVE_CERTIFIED, or to base grace
                        // otherwise, and are marked pending.
                        if (appEntry.getState().ordinal() > State.STATE_OCSPCERT_IN_QUERY_PERIOD
                                .ordinal()) {
                            AcmsLog.d(TAG, "set query regulary");
                        } else {
                            AcmsLog.d(TAG,
                                    "mMlCertifiedHandler moved to base grace or drive grace");
                            if (appEntry.getType().equals(AppEntry.TYPE.DRIVE_CERTIFIED)) {
                                AcmsLog.d(TAG, "mMlCertifiedHandler -moving to drive grace");
                                appEntry.setState(State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD);
                                appEntry.setIsPending(true);
                                AcmsLog.d(TAG, "set query regulary -1");
                            } else {
                                AcmsLog.d(TAG, "mMlCertifiedHandler -moving to base grace");
                                appEntry.setState(State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD);
                                appEntry.setIsPending(true);
                                AcmsLog.d(TAG, "set query regulary -2");
                            }
                        }
                        // The deadline moves one period forward, the entry is saved, and the alarm
                        // is re-armed, so the next query time is tried again even when no check
                        // was made now.
                        Long temp_query = appEntry.getQueryPeriod() + (queryPeriod
                                * 3600000L);
                        appEntry.setQueryPeriodInMillis(temp_query);
                        mAppEntryInterface.updateCertificate(appEntry);
                        AcmsLog.d(TAG, "mMlCertifiedHandler - current query period: "
                                + appEntry.getQueryPeriod() + " grace period: "
                                + +appEntry.getGracePeriod());
                        AcmsLog.d(TAG, "mMlCertifiedHandler -moving to manageAlarm()");
                        scheduleAlarm();
                    }
                    break;
                }
                case STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD");
                    // While still in drive grace, a check is retried if no internal error has been
                    // recorded and data is on. The break leaves the entry unchanged until the
                    // callback reports.
                    if (!appEntry.isInternalErrorReceived()
                            && AcmsUtil.isDataConnected(mContext)) {
                        if (appEntries != null) {
                            mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                    resultFlag);
                        } else {
                            AcmsLog.e(TAG, "appEntries is null.");
                        }
                        break;
                    }

                    // Drive grace could not be used, because of a recorded internal error or no
                    // data, so the entry drops to base grace. Its certificate info is rewritten by
                    // updateCertInfoToNonDriveMode and its grace deadline is recomputed.
                    AcmsLog.d(TAG, "mMlCertifiedHandler -moving to base grace");
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence break");
                        return;
                    }
                    appEntry.setState(State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD);
                    appEntry.setCertificateInfo(mAppEntryInterface
                            .updateCertInfoToNonDriveMode(appEntry));

                    setBaseGracePeriod(appEntry, dbIf);

                    // Pending is set only when no internal error is recorded. An internal error is
                    // kept apart from a connectivity wait.
                    if (!appEntry.isInternalErrorReceived()) {
                        appEntry.setIsPending(true);
                    }
                    mAppEntryInterface.updateCertificate(appEntry);
                    scheduleAlarm();
                    break;
                }
                case STATE_OCSPCERT_IN_BASE_GRACE_PERIOD: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_IN_BASE_GRACE_PERIOD");
                    // The base grace case uses the same retry rule as drive grace: no recorded
                    // internal error and data on starts a check.
                    if (!appEntry.isInternalErrorReceived()
                            && AcmsUtil.isDataConnected(mContext)) {
                        if (appEntries != null) {
                            mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                    resultFlag);
                        } else {
                            AcmsLog.e(TAG, "appEntries is null.");
                        }
                        break;
                    }

                    AcmsLog.d(TAG,
                            "mMlCertifiedHandler -certificate has crossed grace period..now its unchecked and will be tried till 6 month");
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        return;
                    }
                    // Base grace has run out, so the entry becomes unchecked and uncertified and
                    // gets a fresh retry budget.
                    appEntry.setState(State.STATE_OCSPCERT_MLAWARE_UNCHECKED);
                    appEntry.setIsCertified(false);
                    // New grace deadline = old deadline + base grace hours in ms -
                    // getDiffOfQueryPeriod. For example, 72 base hours add 259,200,000 ms before
                    // the diff is taken off.
                    Long temp_grace = appEntry.getGracePeriod() + (dbIf.getOcspresponseEntry()
                            .getBaseGraceTimeperiod() * 3600000L) -
                            appEntry.getDiffOfQueryPeriod();
                    appEntry.setGracePeriodInMillis(temp_grace);
                    // Fresh budget of 4032 hours, spent one query period at a time in the
                    // unchecked case.
                    appEntry.setMaxRetry(MAX_RETRY_HOUR);
                    mAppEntryInterface.updateCertificate(appEntry);
                    scheduleAlarm();
                    break;
                }
                case STATE_OCSPCERT_MLAWARE_UNCHECKED: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_MLAWARE_UNCHECKED");

                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        return;
                    }

                    // The certified flag is cleared before the retry budget is checked, so it is
                    // off whether or not the entry is later given up.
                    appEntry.setIsCertified(false);

                    // The retry budget is read from the store, not from appEntry. At zero or below
                    // the app becomes non-certified, and processing stops after
                    // that post. Otherwise one query period is taken off, e.g. 4032 - 168 = 3864.
                    if (mAppEntryInterface.getMaxRetry(appEntry.getAppId()) <= 0) {
                        AcmsLog.d(TAG,
                                "Max retry is 0 or negative hence setting querry and grace to max and rescheduling alarm");
                        certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                appEntry);
                        return;
                    } else if (mAppEntryInterface.getMaxRetry(appEntry.getAppId()) > 0) {
                        int maxTry = (int) dbIf.getOcspresponseEntry().getQueryTimeperiod();
                        appEntry.setMaxRetry(mAppEntryInterface.getMaxRetry(appEntry.getAppId()) - maxTry);
                    }
                    AcmsLog.d(TAG, "Max Retry is: " + appEntry.getMaxRetry());

                    // With a recorded internal error, or no data, the entry waits one more query
                    // period. Its query deadline is set to Long.MAX_VALUE so that only the grace
                    // deadline can trigger its next alarm.
                    if (appEntry.isInternalErrorReceived()
                            || !AcmsUtil.isDataConnected(mContext)) {

                        if (!appEntry.isInternalErrorReceived()) {
                            appEntry.setIsPending(true);
                        }
                        // One query period is added in milliseconds to the current grace deadline,
                        // for example 168 h gives 604,800,000 ms.
                        Long temp_grace = appEntry.getGracePeriod()
                                + (dbIf.getOcspresponseEntry().getQueryTimeperiod() *
                                3600000L);
                        appEntry.setGracePeriodInMillis(temp_grace);
                        appEntry.setQueryPeriodInMillis(Long.MAX_VALUE);
                        mAppEntryInterface.updateCertificate(appEntry);
                        scheduleAlarm();
                        break;
                    }

                    // Online and with no recorded internal error, a new revocation check is
                    // started for the one-element list.
                    if (appEntries != null) {
                        mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                resultFlag);
                    } else {
                        AcmsLog.e(TAG, "appEntries is null.");
                    }
                    break;
                }
                case STATE_REVOCATION_CHECK: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_REVOCATION_CHECK");
                    // A manual check for a caller-supplied list. Offline, the result is reported
                    // straight away as ERROR_NO_DATA_CONNECTIVITY and nothing is saved.
                    if (AcmsUtil.isDataConnected(mContext)) {
                        if (appEntries != null) {
                            mRevokationHandler.checkRevocation(appEntries, mOcspCallback, mContext,
                                    resultFlag);
                        } else {
                            AcmsLog.e(TAG, "appEntries is null.");
                        }

                    } else {
                        AcmsLog.d(TAG, "mMlCertifiedHandler - data Connection not available ");
                        mOcspCallback.notifyResult(NO_PACKAGE_NAME,
                                AcmsRevocationMngr.Callback.Result.ERROR_NO_DATA_CONNECTIVITY.ordinal());
                    }
                    break;
                }

                case STATE_OCSPCERT_REVOKED: {
                    AcmsLog.d(TAG, "mMlCertifiedHandler - STATE_OCSPCERT_REVOKED: Hence go and refetch the certificate");

                    // Reached when onError reports STATUS_REVOKED. The entry's isRevoked flag
                    // decides whether this is a first revocation, which leads to a refetch, or a
                    // repeat one, which leads to non-certified.
                    if (appEntry == null) {
                        AcmsLog.d(TAG, "App Entry is null. Hence return");
                        return;
                    }

                    // Developer mode handling
                    if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                        AcmsLog.d(TAG, "Is Revoked is: " + appEntry.isRevoked());
                        // A dev app already flagged revoked has its developer id entry deleted
                        // from the keystore and is made non-certified. Whether the delete found
                        // the entry only changes the log line.
                        if (appEntry.isRevoked()) {
                            DevIdCertEntryInterface devidinterface = DevIdCertEntryInterface
                                    .getDevIdCertEntryInterface(mContext);
                            String devId = devidinterface.getDevIdforAppId(appEntry.getAppId());

                            boolean deleted = certMngr.deleteFromKeyStore(devId);
                            if (deleted) {
                                AcmsLog.d(TAG, devId + " entry deleted from keystore ");
                            } else {
                                AcmsLog.d(TAG, devId + " entry not found in keystore ");
                            }

                            certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                    appEntry);
                            return;
                        }
                        // On a first revocation a dev app is flagged revoked, made uncertified,
                        // and removed from alarm choice with MAX_VALUE deadlines. It is saved,
                        // then falls through to the refetch request below.
                        appEntry.setIsRevoked(true);
                        appEntry.setIsCertified(false);
                        appEntry.setQueryPeriodInMillis(Long.MAX_VALUE);
                        appEntry.setGracePeriodInMillis(Long.MAX_VALUE);
                        certMngr.replaceEntityInAppCertInfo(appEntry.getAppId(), "CCC",
                                "DEVELOPER");
                        mAppEntryInterface.updateCertificate(appEntry);
                        AcmsLog.d(TAG, "Is Revoked is: " + appEntry.isRevoked());
                        scheduleAlarm();
                    } else {
                        AcmsLog.d(TAG, "Is Revoked is: " + appEntry.isRevoked());
                        // For other app types a set isRevoked flag means non-certified. Otherwise
                        // the entry goes to FETCH_PENDING without changes in this class.
                        if (appEntry.isRevoked()) {
                            certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                    appEntry);
                            return;
                        }
                    }

                    // Asks AcmsCertificateMngr to fetch the certificate again. The state of this
                    // entry is then driven by that manager.
                    certMngr.postToMlAwareHandler(State.STATE_APPCERT_FETCH_PENDING,
                            appEntry);

                    break;
                }

                default:
                    break;

            }
        }
    };

    /**
     * Context from the first getAcmsRevocationMngr call. It is used for all store lookups,
     * connectivity checks and alarm scheduling.
     */
    public Context                   mContext;
    /**
     * Runs the network revocation checks and receives mOcspCallback, through which results come
     * back.
     */
    public AcmsHttpRevokationHandler mRevokationHandler;
    /**
     * Store of app entries. It is used both to save single entries and to find the earliest next
     * deadline across all entries.
     */
    public AppEntryInterface         mAppEntryInterface;
    /**
     * Single callback instance shared by every check that this manager starts.
     */
    public OcspCallback              mOcspCallback;

    /**
     * <p/>
     * Creates the Acms Revocation Manager.
     */
    public AcmsRevocationMngr(Context context) {
        // The constructor only wires up collaborators and starts no checks. Work begins when a
        // state is posted to the handler.
        AcmsLog.d(TAG, "AcmsRevocationMngr");
        mContext = context;
        mRevokationHandler = new AcmsHttpRevokationHandler();
        mAppEntryInterface = AppEntryInterface.getAppEntryInterface(mContext);
        mOcspCallback = new OcspCallback();
    }

    /**
     * <p/>
     * Get Acms Revocation Manager instance.
     *
     * @param context
     */
    public static synchronized AcmsRevocationMngr getAcmsRevocationMngr(Context context) {
        // Synchronized lazy creation, so concurrent callers get the same instance. Any later
        // context argument is ignored once the instance exists.
        if (sAcmsRevocationMngr == null) {
            sAcmsRevocationMngr = new AcmsRevocationMngr(context);
        }
        return sAcmsRevocationMngr;
    }

    /**
     * <p/>
     * Initialization.
     */
    public void init() {
        // Only logs; no setup is required before posting states.
        AcmsLog.d(TAG, "init");
    }

    /**
     * <p/>
     * Clean up all instances.
     */
    public void cleanUp() {
        AcmsLog.d(TAG, "AcmsRevocationMngr: inside cleanup");
        // Only drops the static reference. The handler and any queued messages belong to the old
        // object.
        sAcmsRevocationMngr = null;
    }

    /**
     * <p/>
     * Get the revocation handler.
     */
    public Handler getRevocationHandler() {
        // Gives callers the state handler directly. Messages sent to it must follow the same
        // what/obj rules as postToMlCertifiedHandler.
        return mMlCertifiedHandler;
    }

    /**
     * <p/>
     * Used to send messages to ML certified handler. All revocation checks will be
     * initiated by this call.
     *
     * @param state
     * @param appEntries
     */
    public void postToMlCertifiedHandler(State state, Object appEntries) {
        AcmsLog.d(TAG, "Entered postToMLCertifiedHandler");
        // The state is sent as its ordinal and decoded in handleMessage, so sender and receiver
        // rely on the same State order. The obj must be an ArrayList<AppEntry> for
        // REVOCATION_CHECK and an AppEntry for every other state.
        Message message = mMlCertifiedHandler.obtainMessage();
        message.what = state.ordinal();
        message.obj = appEntries;
        mMlCertifiedHandler.sendMessage(message);
    }

    /**
     * <p/>
     * Set base grace period
     *
     * @param appEntry
     * @param dbIf
     */
    private void setBaseGracePeriod(AppEntry appEntry, OcspResponseEntryInterface dbIf) {
        // Current grace deadline. It is the starting point only for drive-certified entries that
        // have dropped into base grace.
        Long temp = appEntry.getGracePeriod();
        AcmsLog.d(TAG, "temp_grace " + temp);

        AcmsLog.d(TAG,
                "getBaseGraceTimeperiod " + dbIf.getOcspresponseEntry().getBaseGraceTimeperiod());
        AcmsLog.d(TAG,
                "getDriveGraceTimeperiod " + dbIf.getOcspresponseEntry().getDriveGraceTimeperiod());

        // A drive-certified entry keeps its old deadline, adds base grace in milliseconds and
        // takes off getDiffOfQueryPeriod. For example, with 72 base hours: old + 259,200,000 -
        // diff.
        if (appEntry.getType().equals(AppEntry.TYPE.DRIVE_CERTIFIED)) {
            Long last = (dbIf.getOcspresponseEntry().getBaseGraceTimeperiod()
                    * 3600000L
                    + temp) - appEntry.getDiffOfQueryPeriod();
            appEntry.setGracePeriodInMillis(last);
        } else {
            // Other types get the raw base grace hour count through setGracePeriod, unlike the
            // millisecond sum built in the drive branch.
            appEntry.setGracePeriod(dbIf.getOcspresponseEntry().getBaseGraceTimeperiod());
        }

        AcmsLog.d(TAG,
                "getGracePeriod " + appEntry.getGracePeriod());
    }

    /**
     * <p/>
     * Schedule the next Alarm.
     */
    public void scheduleAlarm() {
        AcmsLog.d(TAG, "Inside scheduleAlarm");
        // Earliest query and grace deadlines across all stored entries. The store is consulted,
        // not a single entry, so only one alarm is set for the whole app set.
        long queryPeriod = mAppEntryInterface.getNextQueryPeriod();
        long gracePeriod = mAppEntryInterface.getNextGracePeriod();
        String queryPeriodApp = null;
        String gracePeriodApp = null;

        // The strictly earlier deadline wins, and ties go to grace. For example, query 1000 and
        // grace 2000 arm a query-period alarm for the app owning 1000. If the owning app id cannot
        // be found, no alarm is changed.
        if (queryPeriod < gracePeriod) {
            queryPeriodApp = mAppEntryInterface.getNextQueryPeriodAppId();
            if (queryPeriodApp != null) {
                AcmsLog.d(TAG, "queryPeriod: " + queryPeriod + " queryPeriodApp: "
                        + queryPeriodApp);
                AcmsUtil.reorderAlarm(mContext, queryPeriod, queryPeriodApp, "query period");
            } else {
                AcmsLog.d(TAG, "Queryperiod app is null: hence ignore");
            }
        } else {
            gracePeriodApp = mAppEntryInterface.getNextGracePeriodAppId();
            if (gracePeriodApp != null) {
                AcmsLog.d(TAG, "gracePeriod: " + gracePeriod + " gracePeriodApp: "
                        + gracePeriodApp);
                AcmsUtil.reorderAlarm(mContext, gracePeriod, gracePeriodApp,
                        "grace period");
            } else {
                AcmsLog.d(TAG, "gracePerioApp is null: hence ignore");
            }
        }
    }

    /**
     * <p/>
     * Set manage alarm.
     *
     * @param appEntry
     */
    private void manageAlarm(AppEntry appEntry) {
        AcmsLog.d(TAG, "manageAlarm(); Entered");

        // Unlike scheduleAlarm, this re-arms only when the given entry itself owns the earliest
        // deadline.
        if (appEntry == null) {
            AcmsLog.d(TAG, "appEntry is null");
            return;
        }

        // Same earliest-deadline choice as scheduleAlarm, with ties going to grace.
        long queryPeriod = mAppEntryInterface.getNextQueryPeriod();
        long gracePeriod = mAppEntryInterface.getNextGracePeriod();

        if (queryPeriod < gracePeriod) {
            AcmsLog.d(TAG, "Alarm set for query period " + queryPeriod);

            // Exact equality decides ownership. If another entry owns the earliest deadline,
            // nothing is re-armed.
            if (appEntry.getQueryPeriod() == queryPeriod) {
                AcmsLog.d(TAG, "current query period is least one " + queryPeriod);
                AcmsUtil.reorderAlarm(mContext, queryPeriod, appEntry.getAppId(),
                        "query period");
            }
        } else {
            if (appEntry.getGracePeriod() == gracePeriod) {
                AcmsLog.d(TAG, "current grace period is least one " + gracePeriod);
                AcmsUtil.reorderAlarm(mContext, gracePeriod, appEntry.getAppId(),
                        "grace period");
            }
        }
    }

    /**
     * <p/>
     * Update protocol: move the app to fetch pending state, or to unchecked
     * if its grace period has already passed.
     */
    public void updateProtocol(AppEntry appEntry) {
        AcmsLog.d(TAG, "inside updateProtocol");
        // Handles a certificate that needs replacing, such as a developer id mismatch found when a
        // query completes.
        AcmsCertificateMngr certMngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);
        // Dev apps are always refetched, whatever their grace deadline.
        if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
            AcmsLog.d(TAG,
                    "Update for dev app with app id " + appEntry.getAppId());
            certMngr.postToMlAwareHandler(State.STATE_APPCERT_FETCH_PENDING,
                    appEntry);
        } else {
            Calendar cal = Calendar.getInstance();
            // A positive remainder means now is past the grace deadline. For example, now = 5000
            // and grace = 4000 give 1000 > 0, so the entry goes to MLAWARE_UNCHECKED through this
            // class's handler instead of being refetched.
            long remainder = cal.getTimeInMillis() - appEntry.getGracePeriod();
            boolean checkGrace = remainder > 0;

            // Check whether grace period expired.
            if (checkGrace) {
                postToMlCertifiedHandler(State.STATE_OCSPCERT_MLAWARE_UNCHECKED,
                        appEntry);
            } else {
                AcmsLog.d(TAG,
                        "Update for normal app with app id " + appEntry.getAppId());
                certMngr.postToMlAwareHandler(State.STATE_APPCERT_FETCH_PENDING,
                        appEntry);
            }
        }
    }

    /**
     * <p/>
     * Revocation callback.
     */
    public class OcspCallback implements Callback {

        /**
         * Builds a fresh OCSP period row from the server response and writes it, then returns the
         * store. A value of -1 for a field means the server sent none, so the stored row's value
         * is kept. If there is no stored row, that field is left at the new entry's default.
         */
        private OcspResponseEntryInterface setOcspPeriod(OcspServerResponseData result) {
            OcspResponseEntry dbEntry = new OcspResponseEntry();

            OcspResponseEntryInterface ocspIf =
                    OcspResponseEntryInterface.getOcspResponseEntryInterface(mContext);

            // The current row is read before the insert so that missing fields can be copied from
            // it.
            OcspResponseEntry ocspPeriod = OcspResponseEntryInterface
                    .getOcspResponseEntryInterface(mContext)
                    .getOcspresponseEntry();

            long query;
            // For example, a response with query 24 and base grace -1 over a stored row with base
            // 72 writes query 24 and base 72.
            if (result.getQueryPeriod() != -1) {
                query = result.getQueryPeriod();
                dbEntry.setQueryTimeperiod(query);
            } else {
                if (ocspPeriod != null) {
                    query = ocspPeriod.getQueryTimeperiod();
                    dbEntry.setQueryTimeperiod(query);
                }
            }

            if (result.getDriveGracePeriod() != -1) {
                dbEntry.setDriveGraceTimeperiod(result.getDriveGracePeriod());
            } else {
                if (ocspPeriod != null) {
                    dbEntry.setDriveGraceTimeperiod(ocspPeriod.getDriveGraceTimeperiod());
                }
            }

            if (result.getBaseGracePeriod() != -1) {
                dbEntry.setBaseGraceTimeperiod(result.getBaseGracePeriod());
            } else {
                if (ocspPeriod != null) {
                    dbEntry.setBaseGraceTimeperiod(ocspPeriod.getBaseGraceTimeperiod());
                }
            }

            // write into table.
            AcmsLog.d(TAG, "OcspCallback.onSuccess() writing into ocspresponse table");
            // Written on every successful response. onSuccess reads the row back right after to
            // compute the entry's deadlines.
            ocspIf.insertOCSPResponse(dbEntry);
            return ocspIf;
        }

        /**
         * <p/>
         * Result function, will be called after revocation is complete.
         * The result is passed on to AcmsManager.
         *
         * @param packageName
         * @param result
         */
        @Override
        public void notifyResult(String packageName, int result) {
            // Forwards the result to AcmsManager. A NullPointerException is logged and dropped,
            // so a failed report never escapes into the handler or the OCSP callbacks.
            AcmsLog.d(TAG, "OcspCallback.notifyResult() result " + result);
            try {
                AcmsManager acmsManager = AcmsManager.getAcmsManager(mContext);
                acmsManager.notifyRevocationCheckResult(packageName, result);
            } catch (java.lang.NullPointerException e) {
                AcmsLog.d(TAG, "notifyResult.NullPointerException()  ");
                e.printStackTrace();
            }
        }

        /**
         * <p/>
         * During error of revocation process, backend calls this function with error details.
         * It is required to move to next state depending on the grace/query period of this
         * application.
         *
         * @param appEntries
         * @param result
         */
        @Override
        public void onError(ArrayList<AppEntry> appEntries, int result, boolean resultFlag) {
            // Handles each entry's failure according to its type, its retry budget and the error
            // code. Most branches return or break after one entry, so only the retry-later branch
            // goes on to the next entry in the list.
            for (AppEntry appEntry : appEntries) {

                // Looked up per entry. getOcspresponseEntry may be null here, which only the
                // maxTry and retry-later branches handle with DEFAULT_QUERY_PERIOD.
                OcspResponseEntryInterface dbIf = OcspResponseEntryInterface
                        .getOcspResponseEntryInterface(mContext);
                AcmsCertificateMngr certMngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);
                String appId = appEntry.getAppId();

                AcmsLog.d(TAG, "OcspCallback.onError() " + appId + " " + result);

                // If dev-mode application
                if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                    // Dev apps skip the retry budget. A revocation is passed to the handler's
                    // REVOKED case, and the entry's state is set to REVOKED before posting.
                    if (result == Callback.STATUS_REVOKED) {
                        appEntry.setState(State.STATE_OCSPCERT_REVOKED);
                        postToMlCertifiedHandler(State.STATE_OCSPCERT_REVOKED,
                                appEntry);
                    } else if (((result == Callback.ERROR_NONCE_INVALID) ||
                            (result == Callback.ERROR_INTERNAL_ERROR) ||
                            (result == Callback.ERROR_TRY_LATER) ||
                            (result == Callback.ERROR_WRONG_ROOT)) &&
                            appEntry.isCertified()) {

                        // A transient error on a certified dev app keeps it in the query period
                        // but uncertified, with no query deadline. It waits for an explicit
                        // trigger rather than an alarm.
                        appEntry.setState(State.STATE_OCSPCERT_IN_QUERY_PERIOD);
                        appEntry.setIsCertified(false);
                        Long temp_query = Long.MAX_VALUE;
                        appEntry.setQueryPeriodInMillis(temp_query);
                        mAppEntryInterface.updateDevApps(appEntry);
                        scheduleAlarm();
                    } else {
                        // Any other error, or a transient error on an uncertified dev app, makes
                        // the dev app non-certified.
                        certMngr
                                .postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                        appEntry);
                    }
                    // This return ends the whole callback, so other entries in the list are not
                    // handled in this call.
                    return;
                }

                // Normal certified mode
                if (mAppEntryInterface.getMaxRetry(appId) < 0) {
                    // A negative retry budget gives the app up as non-certified before the error
                    // code is looked at.
                    AcmsLog.d(TAG, "get max retry 0 and ispending true");
                    certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                            appEntry);
                    return;
                } else if (mAppEntryInterface.getMaxRetry(appId) > 0) {
                    int maxTry = (dbIf.getOcspresponseEntry() == null) ?
                            (int) DEFAULT_QUERY_PERIOD :
                            (int) dbIf.getOcspresponseEntry().getQueryTimeperiod();
                    appEntry.setMaxRetry(mAppEntryInterface.getMaxRetry(appId) - maxTry);
                } else if (mAppEntryInterface.getMaxRetry(appId) == 0) {
                    // A zero budget means retrying has not begun yet, so the full 4032-hour budget
                    // is started and the entry marked pending. The handler's unchecked case
                    // instead treats zero as exhausted.
                    appEntry.setMaxRetry(MAX_RETRY_HOUR);
                    appEntry.setIsPending(true);
                }

                // A normal app's revocation goes to the handler's REVOKED case after the budget
                // change above. That change is not saved here.
                if (result == Callback.STATUS_REVOKED) {
                    appEntry.setState(State.STATE_OCSPCERT_REVOKED);
                    postToMlCertifiedHandler(State.STATE_OCSPCERT_REVOKED,
                            appEntry);
                    return;
                }

                // Transient errors. On a manual request the caller is told FAIL and the entry is
                // left unsaved; otherwise the entry steps to the next phase according to its type
                // and current state.
                if ((result == Callback.ERROR_NONCE_INVALID)
                        || (result == Callback.ERROR_TRY_LATER)
                        || (result == Callback.ERROR_SIGNATURE_INVALID)
                        || (result == Callback.ERROR_WRONG_ROOT)
                        || (result == Callback.ERROR_INTERNAL_ERROR)) {

                    AcmsLog.d(TAG, "Ignoring the OCSP response, Callback.errortype = " + result);
                    if (resultFlag) {
                        notifyResult(appEntry.getPackageName(), Callback.Result.FAIL.ordinal());
                        return;
                    }

                    if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                        certMngr
                                .postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                                        appEntry);
                        return;
                    } else {
                        // A drive-certified entry in its query period moves to drive grace. Four
                        // of the transient errors set the grace deadline from the query period
                        // hours and clear the query deadline. An internal error uses the drive
                        // grace hours, records the error, and sets the query deadline to one query
                        // period past the grace deadline.
                        if (appEntry.getType().equals(AppEntry.TYPE.DRIVE_CERTIFIED) &&
                                (appEntry.getState() == State.STATE_OCSPCERT_IN_QUERY_PERIOD)) {
                            AcmsLog.d(TAG,
                                    "mMlCertifiedHandler -moving to drive grace");
                            appEntry.setState(State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD);

                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                // The value stored by setGracePeriod is read back and reduced by
                                // getDiffOfQueryPeriod before it is stored as the millisecond
                                // deadline.
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setQueryPeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                // Query deadline = grace deadline + query hours * 3600000. For
                                // example, with 168 h it lies 604,800,000 ms after the grace
                                // deadline.
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() *
                                        3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                        } else if (appEntry.getType().equals(AppEntry.TYPE.BASE_CERTIFIED)
                                && (appEntry.getState() == State.STATE_OCSPCERT_IN_QUERY_PERIOD)) {
                            // A base-certified entry in its query period moves to base grace with
                            // the same deadline rules as the drive case, including the drive grace
                            // hours on an internal error.
                            AcmsLog.d(TAG, "mMlCertifiedHandler -moving to base grace");
                            appEntry.setState(State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD);

                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setQueryPeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() *
                                        3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                        } else if (appEntry.getState() == State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD) {
                            // An entry already in drive grace drops to base grace. Its certificate
                            // info is rewritten for non-drive mode, and its deadlines follow the
                            // same two rules.
                            AcmsLog.d(TAG, "Wrong nonce-moving to base grace");
                            appEntry.setState(State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD);
                            appEntry.setCertificateInfo(mAppEntryInterface
                                    .updateCertInfoToNonDriveMode(appEntry));
                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setQueryPeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() *
                                        3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                        } else if (appEntry.getState() == State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD) {
                            // An entry already in base grace becomes unchecked and uncertified,
                            // and the retry budget is reset to 4032 after the deadlines are set.
                            appEntry.setState(State.STATE_OCSPCERT_MLAWARE_UNCHECKED);
                            appEntry.setIsCertified(false);
                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setQueryPeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() *
                                        3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                            appEntry.setMaxRetry(MAX_RETRY_HOUR);
                        } else if (appEntry.getState() == State.STATE_OCSPCERT_MLAWARE_UNCHECKED) {
                            // An entry already unchecked keeps its state and only gets new
                            // deadlines by the same two rules.
                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setQueryPeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() *
                                        3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                        } else if (appEntry.getState() == State.STATE_OCSPCERT_QUERY_PENDING) {
                            // From QUERY_PENDING, four of the transient errors start a query
                            // period from the query hours with no grace deadline. An internal
                            // error starts drive grace with a query deadline one period after the
                            // grace deadline.
                            if ((result == Callback.ERROR_NONCE_INVALID)
                                    || (result == Callback.ERROR_WRONG_ROOT)
                                    || (result == Callback.ERROR_SIGNATURE_INVALID)
                                    || (result == Callback.ERROR_TRY_LATER)) {
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getQueryTimeperiod());
                                appEntry.setQueryPeriod(dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod());
                                AcmsLog.d(TAG, "setQueryPeriod time = " + appEntry.getQueryPeriod());
                                appEntry.setState(State.STATE_OCSPCERT_IN_QUERY_PERIOD);
                                Long temp_query = Long.MAX_VALUE;
                                appEntry.setGracePeriodInMillis(temp_query);
                            } else if (result == Callback.ERROR_INTERNAL_ERROR) {
                                AcmsLog.d(
                                        TAG,
                                        "setGracePeriod = "
                                                + dbIf.getOcspresponseEntry()
                                                .getDriveGraceTimeperiod());
                                appEntry.setGracePeriod(dbIf.getOcspresponseEntry()
                                        .getDriveGraceTimeperiod());
                                appEntry.setIsInternalErrorReceived(true);
                                appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                                        - appEntry.getDiffOfQueryPeriod());
                                AcmsLog.d(TAG,
                                        "setGracePeriod time = " + appEntry.getGracePeriod());
                                appEntry.setState(State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD);
                                AcmsLog.d(TAG, "mMlCertifiedHandler -moving to drive grace");
                                AcmsLog.d(
                                        TAG,
                                        "setQueryPeriod in millis "
                                                + (appEntry.getGracePeriod() + (dbIf
                                                .getOcspresponseEntry()
                                                .getQueryTimeperiod() *
                                                3600000L)));
                                Long temp_query = appEntry.getGracePeriod()
                                        + (dbIf.getOcspresponseEntry()
                                        .getQueryTimeperiod() * 3600000L);
                                appEntry.setQueryPeriodInMillis(temp_query);
                            }
                        }
                    }
                }

                else if ((result == Callback.ERROR_MALFORMED_REQUEST)
                        || (result == Callback.ERROR_UNAUTHORIZED)
                        || (result == Callback.ERROR_BAD_RESPONSE)
                        || (result == Callback.STATUS_INVALID)
                        || (result == Callback.ERROR_SIG_REQUIRED)) {

                    // These errors are treated as final: the app is made non-certified through the
                    // certificate manager, and a manual caller is told FAIL.
                    AcmsLog.e(TAG, "OCSP Error!! - CallbackErrorType = " + result);
                    certMngr.postToMlAwareHandler(State.STATE_APPCERT_NON_CERTIFIED,
                            appEntry);
                    if (resultFlag) {
                        notifyResult(appEntry.getPackageName(), Callback.Result.FAIL.ordinal());
                    }
                    return;
                } else if (result == Callback.ERROR_BAD_REQUEST) {
                    // ERROR_BAD_REQUEST returns without saving, rescheduling or reporting.
                    AcmsLog.e(TAG, "ERROR_BAD_REQUEST");
                    return;
                } else { // any other error: retry later
                    // Any other code, for example ERROR_NO_CERT_AVAILABLE (3) or
                    // ERROR_DATABASE_OFFLINE (4), is retried later. The deadline that matters for
                    // the current state is set 24 hours out, or one query period for unchecked
                    // entries (168 when no row exists).
                    int query = (dbIf.getOcspresponseEntry() == null) ?
                            (int) DEFAULT_QUERY_PERIOD :
                            (int) dbIf.getOcspresponseEntry().getQueryTimeperiod();

                    if (appEntry.getState() == State.STATE_OCSPCERT_IN_QUERY_PERIOD) {
                        appEntry.setQueryPeriod((long) ONE_DAY_IN_HOUR);
                    }
                    if (appEntry.getState() == State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD) {
                        appEntry.setGracePeriod((long) ONE_DAY_IN_HOUR);
                    }
                    if (appEntry.getState() == State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD) {
                        appEntry.setGracePeriod((long) ONE_DAY_IN_HOUR);
                    }
                    if (appEntry.getState() == State.STATE_OCSPCERT_MLAWARE_UNCHECKED) {
                        // The state checks above do not exclude one another; exactly one of them
                        // matches, and entries in other states are saved with their deadlines
                        // unchanged.
                        appEntry.setGracePeriod((long) query);
                    }
                    mAppEntryInterface.updateCertificate(appEntry);
                    scheduleAlarm();
                    if (resultFlag) {
                        notifyResult(appEntry.getPackageName(), Callback.Result.FAIL.ordinal());
                    }
                    // This is the only branch that moves on to the next entry in the list.
                    continue;
                }

                // Saves the transient-error changes, re-arms the alarm, then leaves the loop.
                mAppEntryInterface.updateCertificate(appEntry);
                scheduleAlarm();
                break;
            }
        }

        /**
         * <p/>
         * Called after successful OCSP verification.
         *
         * @param appEntries
         * @param result
         */
        @Override
        public void onSuccess(ArrayList<AppEntry> appEntries,
                              OcspServerResponseData result, boolean resultFlag) {

            // For each entry: refresh its certificate info if needed, store the server periods,
            // compute new deadlines and mark the query completed. The entry is then posted to the
            // handler, which re-validates its certificates.
            for (AppEntry appEntry : appEntries) {
                String appId = appEntry.getAppId();
                try {
                    // If the certificate info has no restricted element, or it is blank, the info
                    // is rebuilt from the last certificate of the entry's chain. This only happens
                    // when the chain has at least two certificates and parsing gives a result.
                    String restricted = AppInfoParser
                            .getDataFromAppInfo(appEntry.getCertificateInfo()).getRestricted();
                    AcmsLog.d(TAG, "Restricted Element is " + restricted);
                    if (restricted == null || restricted.trim().isEmpty()) {
                        AcmsLog.d(TAG, "Restricted Element is null or blank ");
                        X509Certificate[] certs =
                                AcmsCertificateMngr.getCerts(
                                        appEntry,
                                        mContext);
                        if ((certs != null) && (certs.length > 1)) {
                            AppEntry appInfo = AppInfoParser
                                    .getCertificateData(certs[certs.length - 1]);
                            if (appInfo != null) {
                                appEntry.setCertificateInfo(appInfo.getCertificateInfo());
                            }
                            AcmsLog.d(TAG, "AppInfo is : " + appEntry.getCertificateInfo());
                        } else {
                            AcmsLog.d(TAG,
                                    "Certs is null or length is less than 2 ");
                        }
                    }
                } catch (XmlPullParserException e) {
                    // A parse or read failure is printed, and the entry is still processed with
                    // its old certificate info.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AcmsLog.d(TAG, "OcspCallback.onSuccess() " + appId + " " + result.isCertValid());
                // Runs once per entry with the same response, so the same periods are written
                // again for each one.
                OcspResponseEntryInterface dbIf = setOcspPeriod(result);

                AcmsLog.d(TAG,
                        "OcspCallback.onSuccess() writing query and grace period into appcertdata table");
                OcspResponseEntry ocspPeriod = dbIf.getOcspresponseEntry();

                // set grace, query period in memory, call DB for update in
                // OcspCallback.
                Long query = ocspPeriod.getQueryTimeperiod();
                Long baseGrace = ocspPeriod.getBaseGraceTimeperiod();
                Long driveGrace = ocspPeriod.getDriveGraceTimeperiod();
                AcmsLog.d(TAG, "query " + query + ", base " + baseGrace + ", drive" + driveGrace);

                // A zero query period is replaced by 168 hours, and the isZeroQuery flag in
                // IsConnectedPref is recorded. commit writes it at once.
                if (query == 0) {
                    query = DEFAULT_QUERY_PERIOD;
                    AcmsLog.d(TAG, "Set ZeroQuery.");
                    SharedPreferences.Editor editor =
                            mContext.getSharedPreferences("IsConnectedPref",
                                    android.content.Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isZeroQuery", true);
                    editor.commit();
                }

                // The query deadline is set from the hour count, so the next query falls one
                // period after this success.
                appEntry.setQueryPeriod(query);
                AcmsLog.d(TAG,
                        "OCSP callback setQueryPeriod = " + query
                                + ", time is " + appEntry.getQueryPeriod());
                // Grace is counted from the end of the query period. For example, base grace 72
                // with query 168 gives 240 hours, then getDiffOfQueryPeriod is taken off for the
                // stored millisecond deadline. Types other than base and drive keep their grace
                // deadline.
                if (appEntry.getType() == AppEntry.TYPE.BASE_CERTIFIED) {
                    appEntry.setGracePeriod(baseGrace + query);
                    appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                            - appEntry.getDiffOfQueryPeriod());
                }
                if (appEntry.getType() == AppEntry.TYPE.DRIVE_CERTIFIED) {
                    appEntry.setGracePeriod(driveGrace + query);
                    appEntry.setGracePeriodInMillis(appEntry.getGracePeriod()
                            - appEntry.getDiffOfQueryPeriod());
                }
                // The retry budget, revoked flag and internal-error flag are cleared. A later
                // failure therefore starts a fresh budget, and a later revocation counts as a
                // first one.
                appEntry.setState(State.STATE_OCSPCERT_QUERY_COMPLETED);
                appEntry.setMaxRetry(0);
                appEntry.setIsRevoked(false);
                appEntry.setIsInternalErrorReceived(false);

                // Saved before posting, so the QUERY_COMPLETED transition and scheduleAlarm see
                // the new deadlines in the store.
                mAppEntryInterface.updateCertificate(appEntry);

                // The handler's QUERY_COMPLETED case re-checks certificate validity. It may still
                // move the app to non-certified or refetch, even though PASS is reported below.
                postToMlCertifiedHandler(State.STATE_OCSPCERT_QUERY_COMPLETED,
                        appEntry);

                // PASS is sent only for manual requests, one report per entry.
                if (resultFlag) {
                    notifyResult(appEntry.getPackageName(), Callback.Result.PASS.ordinal());
                }
            }
        }
    };

    /**
     * <p/>
     * Interface for async revocation callback.
     */
    public interface Callback {
        /**
         * List of results that can be passed via notifyResult()
         */
        static final int ERROR_BAD_REQUEST        = 1;
        /**
         * Error codes passed to onError. They are separate from the Result ordinals given to
         * notifyResult, so the same int can mean different things on the two paths.
         */
        static final int ERROR_BAD_RESPONSE       = 2;
        static final int ERROR_NO_CERT_AVAILABLE  = 3;
        static final int ERROR_DATABASE_OFFLINE   = 4;
        static final int ERROR_NONCE_INVALID      = 5;
        static final int ERROR_SIGNATURE_INVALID  = 6;
        static final int ERROR_TRY_LATER          = 7;
        static final int ERROR_MALFORMED_REQUEST  = 8;
        static final int ERROR_INTERNAL_ERROR     = 9;
        /**
         * Revocation is reported as an onError code and is routed to the REVOKED state rather than
         * to a retry.
         */
        static final int STATUS_REVOKED           = 10;
        static final int STATUS_INVALID           = 11;
        static final int ERROR_SIG_REQUIRED       = 12;
        static final int ERROR_UNAUTHORIZED       = 13;
        static final int ERROR_WRONG_ROOT         = 14;

        /**
         * List of results reported through notifyResult().
         */
        public enum Result {
            /**
             * notifyResult carries the ordinal of these values, so their order is the contract
             * with AcmsManager: NO_DATA_CONNECTIVITY is 0, PASS 1, FAIL 2 and NO_VALIDAPPS 3.
             * Reordering changes what callers receive.
             */
            ERROR_NO_DATA_CONNECTIVITY,
            PASS,
            FAIL,
            NO_VALIDAPPS_TO_PERFORM_REVOCATION;
        }

        /**
         * This method is invoked in case of success.
         * On success from remote server, this function
         * will be called. The result is passed as
         * a parameter.
         *
         * @param appEntries
         * @param result
         * @param resultFlag
         */
        void onSuccess(ArrayList<AppEntry> appEntries, OcspServerResponseData result, boolean resultFlag);

        /**
         * This method is invoked in case of revocation failure.
         * Depending on the type of error, proper actions are taken by
         * cert manager.
         *
         * @param appEntries
         * @param result
         */
        void onError(ArrayList<AppEntry> appEntries, int result, boolean resultFlag);

        /**
         * This method is called on completion of revocation process.
         *
         * @param packageName
         */
        void notifyResult(String packageName, int result);
    }
}
