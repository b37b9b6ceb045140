package com.samsung.android.drabefen.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmsDapServer;

/**
 * Provides the device certificates that DAP attests with: on its own thread it fetches the device
 * certificate from the secure element through TmsDapServer and stores it there, records that in
 * Certs_Fetched/cert_stored, and starts TmsService again, so that the start that waited for the
 * certificates goes on. The callback hears true while it fetches and false when it is done.
 */
public class DapCertificateProvider {
    private static final String TAG = "DapCertificateProvider";
    private Context mContext;

    public DapCertificateProvider(Context context) {
        mContext = context;
    }

    public void getAllCertificate(final TmsService.DapCallback callback) {
        callback.callback(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stored = fetchAndStore();
                AcsLog.d(TAG, "certificates stored: " + stored);
                if (stored) {
                    mContext.getSharedPreferences("Certs_Fetched", Context.MODE_PRIVATE).edit()
                            .putBoolean("cert_stored", true).commit();
                }
                callback.callback(false);
                if (stored) {
                    mContext.startService(new Intent(mContext, TmsService.class));
                }
            }
        }, TAG).start();
    }

    private boolean fetchAndStore() {
        TmsDapServer.getInstance(mContext);
        if (TmsDapServer.initMLOta() != 0) {
            return false;
        }
        try {
            TmsDapServer dapServer = (TmsDapServer) TmsDapServer.getDeviceCertificate();
            if (dapServer.mRetVal != 0 || dapServer.mBuffer0 == null) {
                return false;
            }
            String cert = Base64.encodeToString(dapServer.mBuffer0, 0, dapServer.mBuffer0Len,
                    Base64.NO_WRAP);
            return TmsDapServer.saveDeviceCert(cert, "", "") == 0;
        } finally {
            TmsDapServer.deinitMLOta();
        }
    }
}
