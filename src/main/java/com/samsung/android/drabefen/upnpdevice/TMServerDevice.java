package com.samsung.android.drabefen.upnpdevice;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.appmanager.BtAppholder;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Device;
import com.samsung.mlupnp.upnp.Service;
import com.samsung.mlupnp.upnp.StateVariable;
import com.samsung.mlupnp.xml.ParserException;

import java.util.UUID;

/**
 * The UPnP root device announced to the head unit. Its description and the SCPDs of the three
 * services of TM_Constants are the app's raw resources; the client profile, application server
 * and notification services answer their actions, and the callbacks below turn their events
 * into state variable changes that subscribers are notified of. HTTP is served from
 * TM_Constants.HTTP_PORT up.
 */
public class TMServerDevice extends Device {

    public static final String LOG_TAG = "TMSUPnP";

    public TMClientProfileService mClientProfileSrvc;

    public TMApplicationServerService mAppServerSrvc;

    public TMNotificationServerService mNotificationSrvc;

    /**
     * The engine's event handler: the first client profile set of the session starts ACMS.
     */
    public Handler mEvtHandler;

    public boolean mAcmsStarted = false;

    public TMServerDevice(Context context, TMSAppManager appMgr, Handler evtHandler) {
        AcsLog.d(LOG_TAG, "TMServerDevice enter");
        Resources res = context.getResources();
        try {
            loadDescription(res.openRawResource(R.raw.tm_server_device));
            getService(TM_Constants.APPLICATION_SERVER1).loadSCPD(
                    res.openRawResource(R.raw.tm_application_server));
            getService(TM_Constants.CLIENT_PROFILE1).loadSCPD(
                    res.openRawResource(R.raw.tm_client_profile));
            getService(TM_Constants.UPNPNOTIFICATION_SERVER1).loadSCPD(
                    res.openRawResource(R.raw.tm_notification_server));
        } catch (ParserException e) {
            throw new IllegalStateException("device description", e);
        }
        getDeviceNode().getNode("UDN").setValue("uuid:" + UUID.randomUUID());
        mEvtHandler = evtHandler;

        mClientProfileSrvc = new TMClientProfileService(appMgr, context);
        mAppServerSrvc = new TMApplicationServerService(context, appMgr);
        mNotificationSrvc = new TMNotificationServerService(appMgr, context);

        Service clientProfile = getService(TM_Constants.CLIENT_PROFILE1);
        clientProfile.setActionListener(mClientProfileSrvc);
        clientProfile.setQueryListener(mClientProfileSrvc);
        getService(TM_Constants.APPLICATION_SERVER1).setActionListener(mAppServerSrvc);
        getService(TM_Constants.UPNPNOTIFICATION_SERVER1).setActionListener(mNotificationSrvc);

        appMgr.regAppStatusEventListener(new AppStatusCb(this));
        mClientProfileSrvc.regForClientProfileEvents(new ClientProfileEventing(this));
        mNotificationSrvc.regForUpnpNotiEvents(new UpnpNotificationListener(this));
        mClientProfileSrvc.registerManufacturerNotifier(appMgr);
        mClientProfileSrvc.registerProfileSetListener(mAppServerSrvc);
        mClientProfileSrvc.registerProfileSetListener(node -> {
            if (!mAcmsStarted && mEvtHandler != null) {
                mAcmsStarted = true;
                mEvtHandler.sendEmptyMessage(TmsEngine.TMS_ENG_START_ACMS);
            }
        });
        AcsLog.d(LOG_TAG, "TMServerDevice exit");
    }

    public TMClientProfileService getClientProfileSrvc() {
        return mClientProfileSrvc;
    }

    public TMApplicationServerService getAppServerSrvc() {
        return mAppServerSrvc;
    }

    public TMNotificationServerService getNotificationSrvc() {
        return mNotificationSrvc;
    }

    public void setVncParams(String ip, int port) {
        mAppServerSrvc.setVncParams(ip, port);
    }

    public void setRtpParams(String ip, int rtpServerPort, int rtpClientPort) {
        mAppServerSrvc.setRtpParams(ip, rtpServerPort, rtpClientPort);
    }

    /**
     * Hands the phone's Bluetooth address and connection flag on to the application server, and
     * lets the Bluetooth holder learn the head unit's address from each client profile set.
     */
    public void setBtParams(BtAppholder btAppHolder) {
        mAppServerSrvc.setBtParams(btAppHolder.getServerMac(), btAppHolder.getFlagStartConnection());
        mClientProfileSrvc.registerProfileSetListener(btAppHolder);
    }

    public void setDapParams(String ip, int port) {
        mAppServerSrvc.setDapParams(ip, port);
    }

    public void setCdbParams(String ip, int port) {
        mAppServerSrvc.setCdbParams(ip, port);
    }

    /**
     * The description's model name becomes the phone's model.
     */
    public void setModelName() {
        getDeviceNode().getNode("modelName").setValue(Build.MODEL);
    }

    /**
     * Publishes the profile ids that no client has set yet.
     */
    public void initStateVars() {
        setStateVariable(this, "UnusedProfileIDs", mClientProfileSrvc.findUnUsedProfiles());
    }

    /**
     * Sets the named state variable of any of the device's services; an evented one notifies
     * its subscribers.
     */
    public static void setStateVariable(Device device, String name, String value) {
        StateVariable stateVar = device.getStateVariable(name);
        if (stateVar != null) {
            stateVar.setValue(value);
        }
    }
}
