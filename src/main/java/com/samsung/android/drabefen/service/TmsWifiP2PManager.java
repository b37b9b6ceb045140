/*
 * Runs a Wi-Fi Direct (P2P) session. init registers a receiver for four P2P broadcasts, fetches
 * the system WifiP2pManager and calls initChannel, which opens a channel, reflectively enables CCC
 * mode and starts peer discovery. Peer-change broadcasts lead to requestPeers, whose result
 * arrives in onPeersAvailable and is posted to the handler as message 11. connect then runs
 * select, which either connects straight to a matching peer or opens DeviceActivity with the peer
 * names and waits for an HU_SELECTED broadcast. The atomic mP2pState gates every step, and deinit
 * stops the service, cancels or removes the group, unregisters the receivers and resets the state.
 */
package com.samsung.android.drabefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the four P2P listener interfaces so the instance itself can be passed as the callback
 * to requestPeers, requestGroupInfo and requestConnectionInfo, and as the channel-loss listener
 * when the channel is opened.
 */
public class TmsWifiP2PManager extends TmsBaseInterface
        implements android.net.wifi.p2p.WifiP2pManager.PeerListListener,
        WifiP2pManager.GroupInfoListener, WifiP2pManager.ConnectionInfoListener,
        WifiP2pManager.ChannelListener {

    private static final String TAG = "TMMira/TmsWifiP2PManager";

    /**
     * Nothing P2P-related is set up here; init must run before connect, because the manager,
     * channel and receiver all come from init.
     */
    public TmsWifiP2PManager(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * The states are ordered numerically, so the check "state < P2P_STATE_CONNECTING" means
     * disconnected or discovering, which are the only states in which selection and connection may
     * start.
     */
    private static final int P2P_STATE_DISCONNECTED = 0;

    private static final int P2P_STATE_DISCOVERY = 1;

    private static final int P2P_STATE_CONNECTING = 2;

    private static final int P2P_STATE_CONNECTED = 3;

    /**
     * Replaced each time initChannel runs, including the single retry after the channel is lost.
     */
    private WifiP2pManager.Channel mWifiP2pChannel;

    /**
     * Null until init and again after deinit or after any cancel or remove callback; most paths
     * check for null and skip their work when it is null.
     */
    private WifiP2pManager mWifiP2pManager;

    /**
     * A snapshot replaced wholesale by onPeersAvailable; select and connectSelectedP2pDevice read
     * it and match peers by deviceName.
     */
    private List<WifiP2pDevice> mPeers = new ArrayList<WifiP2pDevice>();

    /**
     * Atomic because it is read and written from broadcast callbacks, ActionListener callbacks and
     * the public methods; the compareAndSet on disconnect depends on this.
     */
    private AtomicInteger mP2pState = new AtomicInteger(P2P_STATE_DISCONNECTED);

    /**
     * The peer picked by name. It is later replaced by the matching group client when this device
     * is group owner, or by the group owner otherwise.
     */
    private WifiP2pDevice mClientDev;

    /**
     * Set from the P2P group's interface name once the connection is up.
     */
    private NetworkInterface iface;

    /**
     * Registered in init. It is unregistered either by deinit or when a connection that had been
     * made drops, and it is nulled so it is never unregistered twice.
     */
    private WIfiBroadcastReceiver mReceiver;

    /**
     * Created lazily by select and kept across dialogs. It is unregistered once a device is chosen
     * or once this device reports CONNECTED.
     */
    private BroadcastReceiver mDialogListener;

    /**
     * Set when this device reports CONNECTED; while it is true, select launches no dialog. Only
     * deinit clears it.
     */
    private boolean dismissDialog;

    /**
     * True when the connection was reported by the this-device-changed broadcast rather than by
     * our own connect; deinit then stops the service and removes the group.
     */
    private boolean clientInitiated;

    /**
     * Static, so it is shared by all instances. Set on connect success or on the device-connected
     * broadcast, it makes the next disconnect broadcast send message 13 once and unregister the
     * receiver.
     */
    private static boolean isConnectedOnce;

    /**
     * Allows onChannelDisconnected to reopen the channel only once per instance.
     */
    private boolean retryChannel = false;

    /**
     * Per the switch in connectSelectedP2pDevice, 1 selects push-button WPS and 2 selects keypad;
     * it is overwritten by init.
     */
    private int mWpsMode = 1;

    /**
     * Highest peer count for which the dialog has been shown; disconnect and deinit reset it to 0
     * so the next session shows the dialog again.
     */
    private static int noOfPreviousDevices = 0;

    /**
     * Latched true when the peer count grows and cleared right after the dialog is launched.
     */
    private static boolean shouldDialogBeTriggered = false;

    /**
     * Cancels an ongoing connection attempt or disconnects an established one
     */
    private void cancelDisconnect() {

        // Does nothing unless a peer was chosen. When connected it removes the group; when
        // discovering or connecting it cancels the pending connect; when disconnected it does
        // nothing.
        if (mWifiP2pManager != null && mClientDev != null) {
            if (mP2pState.get() == P2P_STATE_CONNECTED) {
                disconnect();
            } else if (mP2pState.get() == P2P_STATE_DISCOVERY
                    || mP2pState.get() == P2P_STATE_CONNECTING) {
                mWifiP2pManager.cancelConnect(mWifiP2pChannel,
                        new ActionListener() {
                            @Override
                            public void onFailure(int reasonCode) {
                                AcsLog.d(TAG,
                                                "Connect abort request failed. Reason Code: "
                                                        + reasonCode);
                                AcsLog.d(TAG,
                                                "cancelDisconnect() Making mWifiP2pManager null");
                                // Both the failure and the success callbacks drop the manager, so
                                // later calls take their null branches until init runs again.
                                mWifiP2pManager = null;
                            }

                            @Override
                            public void onSuccess() {
                                AcsLog.d(TAG, "Aborting connection");
                                AcsLog.d(TAG,
                                                "cancelDisconnect() Making mWifiP2pManager null");
                                mWifiP2pManager = null;
                            }
                        });
            }
        }
    }

    /**
     * This method is used to start the connection procedure with selected P2P
     * device
     */
    private void connectSelectedP2pDevice(String name) {

        AcsLog.d(TAG, "connectSelectedP2pDevice selected HU " + name);

        // Selection is finished, so the dialog receiver is no longer needed.
        if (mDialogListener != null) {
            mCtx.unregisterReceiver(mDialogListener);
            mDialogListener = null;
        }

        // Reset first so a stale peer is never reused; the first peer whose name matches exactly
        // wins if names repeat.
        mClientDev = null;
        for (WifiP2pDevice dev : mPeers) {
            if (dev.deviceName.equals(name)) {
                AcsLog.d(TAG, "Found selected HU");
                mClientDev = dev;
                break;
            }
        }
        if (mClientDev != null) {
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = mClientDev.deviceAddress;
            // Reads the public static MIN_GROUP_OWNER_INTENT by reflection. If the lookup fails,
            // getField returns its -1 default.
            int go_intent = (Integer) getField(
                    android.net.wifi.p2p.WifiP2pConfig.class,
                    "MIN_GROUP_OWNER_INTENT", null);

            AcsLog.d(TAG, "go_intent: " + go_intent);
            // One above the minimum, for example a minimum of 0 gives an intent of 1, which leaves
            // the peer likely to become group owner; a failed lookup (-1) gives 0.
            config.groupOwnerIntent = go_intent + 1;
            switch (mWpsMode) {
                case 1:
                    config.wps.setup = WpsInfo.PBC;
                    break;
                case 2:
                    config.wps.setup = WpsInfo.KEYPAD;
                    break;
                // Any mode other than 1 or 2 is only logged, and the config keeps its default WPS
                // setup.
                default:
                    AcsLog.e(TAG, "wpsInfo is wrong : " + mWpsMode);
                    break;
            }
            // Set before the asynchronous connect, so repeated connect calls and peer broadcasts
            // are ignored while the request is pending.
            mP2pState.set(P2P_STATE_CONNECTING);
            AcsLog.d(TAG, "P2P connecting");
            if (mWifiP2pManager != null) {
                mWifiP2pManager.connect(mWifiP2pChannel, config,
                        new ActionListener() {
                            @Override
                            public void onFailure(int i) {
                                AcsLog.d(TAG,
                                                "mWifiP2pManager.connect failure "
                                                        + i);
                                // Error code -6, then a fall back to discovery so that connect and
                                // select can run again.
                                notifyErrorToTms(-6);
                                mP2pState.set(P2P_STATE_DISCOVERY);
                            }

                            @Override
                            public void onSuccess() {
                                AcsLog.d(TAG,
                                                "mWifiP2pManager.connect success");
                                // Success only means the request was accepted; the CONNECTED state
                                // comes later from the connection broadcast.
                                isConnectedOnce = true;
                            }
                        });
            } else {
                AcsLog.d(TAG,
                                "mWifiP2pManager is null so cannot connect");
                // No manager (for example after a cancel or remove callback) reports -2 and
                // returns to discovery.
                notifyErrorToTms(-2);
                mP2pState.set(P2P_STATE_DISCOVERY);
            }
        } else {
            // The name is not among the current peers, for example because the peer list changed
            // after the dialog was shown.
            AcsLog.d(TAG, "No ML supported devices found");
            notifyErrorToTms(-2);
            mP2pState.set(P2P_STATE_DISCOVERY);
        }
    }

    /**
     * Holds the outer instance so it can pass it as the PeerListener and GroupInfoListener from
     * inside onReceive.
     */
    private class WIfiBroadcastReceiver extends BroadcastReceiver {
        private TmsWifiP2PManager tms;

        public WIfiBroadcastReceiver(TmsWifiP2PManager inst) {
            tms = inst;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(
                        WifiP2pManager.EXTRA_WIFI_STATE, -1);
                // Any state other than enabled, including a missing extra that defaults to -1, is
                // reported as error -5.
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    AcsLog.d(TAG, "WifiP2P is ENABLED");
                } else {
                    notifyErrorToTms(-5);
                }
                AcsLog.d(TAG, "P2P state changed - " + state);
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION
                    .equals(action)) {

                // Peers are re-requested only while disconnected or discovering, so peer changes
                // during connecting or connected do not restart selection. This also moves
                // disconnected to discovery.
                if (mWifiP2pManager != null
                        && mP2pState.get() < P2P_STATE_CONNECTING) {
                    mP2pState.set(P2P_STATE_DISCOVERY);
                    mWifiP2pManager.requestPeers(mWifiP2pChannel, tms);
                }

                AcsLog.d(TAG, "P2P peers changed" + " mP2pState:"
                                + mP2pState.get());
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
                    .equals(action)) {
                // After deinit or a teardown callback the manager is null, and connection
                // broadcasts are then ignored.
                if (mWifiP2pManager == null) {
                    return;
                }
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                if (networkInfo == null) {
                    AcsLog.e(TAG, "networkInfo is null");
                } else if (networkInfo.isConnected()) {
                    // Only a connection we requested (CONNECTING) moves forward.
                    // onGroupInfoAvailable acts only if the state reads CONNECTED when its result
                    // arrives.
                    if (mP2pState.get() == P2P_STATE_CONNECTING) {
                        mWifiP2pManager.requestConnectionInfo(mWifiP2pChannel,
                                tms);
                        mWifiP2pManager.requestGroupInfo(mWifiP2pChannel, tms);
                        mP2pState.set(P2P_STATE_CONNECTED);
                    }
                } else {
                    // A drop moves CONNECTED to DISCONNECTED. Any other state is left as it is and
                    // only logged.
                    if (!mP2pState.compareAndSet(P2P_STATE_CONNECTED,
                            P2P_STATE_DISCONNECTED)) {
                        AcsLog.e(TAG,
                                        "its a disconnect" + " mP2pState:"
                                                + mP2pState.get());
                    }

                    if (mP2pState.get() == P2P_STATE_CONNECTED) { // state
                                                                  // will
                                                                  // change to
                                                                  // P2P_STATE_DISCONNECTED
                                                                  // if
                                                                  // mP2pState.compareAndSet(P2P_STATE_CONNECTED
                                                                  // ,
                                                                  // is success
                        mNotify.sendMessage(
                                Message.obtain(null, 13));
                    }
                }
                // Runs once per connection that had been made: the flag is cleared, message 13
                // goes to the handler, and this receiver is unregistered, so no further P2P
                // broadcasts arrive until init registers a new one.
                if (mP2pState.get() == P2P_STATE_DISCONNECTED
                        && isConnectedOnce) {
                    AcsLog.e(TAG, "its a disconnect either from client"
                                    + " or " + " mP2pState:"
                                    + mP2pState.get());
                    isConnectedOnce = false;
                    mNotify.sendMessage(Message.obtain(null, 13));
                    if (mReceiver != null) {
                        AcsLog.e(TAG, "Unregistering receiver");
                        mCtx.unregisterReceiver(mReceiver);
                        mReceiver = null;
                    }
                }

                AcsLog.d(TAG, "got WIFI_P2P_CONNECTION_CHANGED_ACTION : "
                                + mP2pState.get());
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
                    .equals(action)) {
                AcsLog.d(TAG,
                                "got WIFI_P2P_THIS_DEVICE_CHANGED_ACTION intent");
                WifiP2pDevice dev = (WifiP2pDevice) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (dev != null) {
                    // Only the CONNECTED status of this device is acted on; other statuses are
                    // ignored.
                    if (dev.status == WifiP2pDevice.CONNECTED) {
                        AcsLog.d(TAG,
                                        "got WIFI_P2P_THIS_DEVICE_CHANGED_ACTION intent  revd dev info"
                                                + dev.deviceName);
                        // Sets the field. The local Intent declared next has the same name and
                        // shadows the field for the rest of this block.
                        dismissDialog = true;
                        // Brings back the existing DeviceActivity, using the clear-top and
                        // single-top flags, with a dismiss_dialog extra.
                        Intent dismissDialog = new Intent(mCtx,
                                DeviceActivity.class);
                        dismissDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dismissDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dismissDialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dismissDialog.putExtra("dismiss_dialog", true);
                        mCtx.startActivity(dismissDialog);
                        if (mDialogListener != null) {
                            mCtx.unregisterReceiver(mDialogListener);
                            mDialogListener = null;
                        }
                        if (mP2pState != null) {
                            mP2pState.set(P2P_STATE_CONNECTED);
                            AcsLog.d(TAG,
                                            "mp2p state set to connected");
                        }
                        // Marks the session as client-initiated, which changes how deinit tears
                        // down. The service starts here directly, without waiting for group info.
                        clientInitiated = true;
                        isConnectedOnce = true;
                        startTMServerService();
                        AcsLog.d(TAG,
                                        "got WIFI_P2P_THIS_DEVICE_CHANGED_ACTION intent  dev connected");
                    }
                }
            }
        }
    }

    @Override
    public void onChannelDisconnected() {
        // The first loss while a manager exists reopens the channel, which also re-enables CCC and
        // restarts discovery; a second loss, or no manager, reports error -3.
        if (mWifiP2pManager != null && !retryChannel) {
            AcsLog.e(TAG, "Channel lost. Trying again");
            retryChannel = true;
            initChannel();
        } else {
            AcsLog.d(TAG,
                    "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.");
            notifyErrorToTms(-3);
        }
    }

    /**
     * This method is used to disconnect already connected wifi p2p
     */
    private void disconnect() {
        // Resets the dialog counter and the connection flag so that the next peer list shows the
        // dialog again.
        noOfPreviousDevices = 0;
        isConnectedOnce = false;
        AcsLog.d(TAG, "disconnect");
        if (mWifiP2pManager != null) {
            // Group info is fetched first, so removeGroup is called only when a group exists; with
            // no group, the manager reference is kept.
            mWifiP2pManager.requestGroupInfo(mWifiP2pChannel,
                    new GroupInfoListener() {
                        @Override
                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                            if (group == null) {
                                AcsLog.d(TAG, "info == null");
                            } else {
                                AcsLog.d(TAG, "info != null");
                                mWifiP2pManager.removeGroup(mWifiP2pChannel,
                                        new ActionListener() {
                                            @Override
                                            public void onFailure(int reason) {
                                                AcsLog.d(
                                                                TAG,
                                                                "Disconnect failed. Reason :"
                                                                        + reason);
                                                AcsLog.d(
                                                                TAG,
                                                                "disconnect() Making mWifiP2pManager null");
                                                // Either outcome drops the manager reference, just
                                                // as in cancelDisconnect.
                                                mWifiP2pManager = null;
                                            }

                                            @Override
                                            public void onSuccess() {
                                                AcsLog.d(
                                                                TAG,
                                                                "disconnect() Making mWifiP2pManager null");
                                                mWifiP2pManager = null;
                                            }
                                        });
                            }
                        }
                    });
        } else {
            AcsLog.d(TAG,
                    "mWifiP2pManager is null Disconnect exit");
        }
    }

    /**
     * With null argument types it looks up a no-argument method declared on cls itself; otherwise
     * it looks up a public method, which may be inherited. Reflection failures and exceptions
     * thrown by the invoked method are printed, and null is returned.
     */
    private Object callMethod(Class cls, String method, Class<?>[] arguments,
            Object inst, Object[] values) {
        Object retValue = null;

        try {
            if (arguments == null) {
                Method setter = cls.getDeclaredMethod(method);
                retValue = setter.invoke(inst);
            } else {
                Method setter = cls.getMethod(method, arguments);
                retValue = setter.invoke(inst, values);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Reads a public field, which may be inherited; inst is null for static fields. On failure it
     * returns the boxed -1 default, so callers that cast to Integer get -1.
     */
    private Object getField(Class cls, String fieldName, Object inst) {
        Object retValue = -1;

        try {
            Field f = cls.getField(fieldName);

            retValue = f.get(inst);
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Initializes the P2P channel, enables CCC mode and starts peer discovery
     */
    private void initChannel() {

        AcsLog.e(TAG, "initChannel Enter mWifiP2pManager" + mWifiP2pManager);

        if (mWifiP2pManager != null) {
            // Channel callbacks run on the handler's looper, and passing this routes channel loss
            // to onChannelDisconnected.
            mWifiP2pChannel = mWifiP2pManager.initialize(mCtx,
                    mNotify.getLooper(), this);

            // setCccEnabled is called by reflection with a null listener. If the method is
            // missing, callMethod swallows the error and discovery still starts.
            callMethod(
                    WifiP2pManager.class,
                    "setCccEnabled",
                    new Class[] { android.net.wifi.p2p.WifiP2pManager.Channel.class,
                            boolean.class, ActionListener.class },
                    mWifiP2pManager, new Object[] { mWifiP2pChannel, true,
                            null });

            mWifiP2pManager.discoverPeers(mWifiP2pChannel, new ActionListener() {
                @Override
                public void onFailure(int i) {
                    AcsLog.e(
                                    TAG,
                                    "ERROR Discovery Failed "
                                            + i);
                    // Error code -1 when discovery cannot be started.
                    notifyErrorToTms(-1);
                }

                @Override
                public void onSuccess() {
                    AcsLog.d(
                                    TAG,
                                    "Discovery Initiated");
                }
            });
        } else {
            AcsLog.e(TAG,
                    "mWifiP2pManager is null so cannot set WFD Info");
        }
    }

    /**
     * This method is used for selecting the device over which the connection
     * request should happen.
     */
    private void select() {

        try {

            // Reads a system property through reflection on
            // android.os.SystemProperties.get(String); only the value "1" turns on the
            // direct-connect path.
            Method getMethod2 = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", new Class[] { String.class });
            Object returnString = getMethod2.invoke(null,
                    new Object[] { "scmm.drabefen.ctsmode" });
            boolean ctsMode = ((String) returnString).equals("1");

            AcsLog.d(TAG, "Inside select() ctsMode" + ctsMode);
            if (ctsMode) {

                AcsLog.d(TAG,
                                "CTS Mode Found So directly making connection");

                boolean devFound = false;
                // The first peer whose name contains "CTS" is connected directly, with no dialog.
                for (WifiP2pDevice dev : mPeers) {
                    AcsLog.d(TAG, "\n Going for " + dev.deviceName);
                    if (dev.deviceName.contains("CTS")) {
                        AcsLog.d(TAG,
                                        "isCtsMode Found control point:"
                                                + dev.deviceName);
                        devFound = true;
                        connectSelectedP2pDevice(dev.deviceName);
                        break;
                    }
                }

                // With no matching peer, or after a reflection failure that was only logged,
                // control falls through to the dialog path.
                if (devFound)
                    return;
            }
        } catch (NoSuchMethodException e) {
            AcsLog.d(TAG, "TmsWifiP2PManager.select " + e);
        } catch (InvocationTargetException e) {
            AcsLog.d(TAG, "TmsWifiP2PManager.select " + e);
        } catch (IllegalAccessException e) {
            AcsLog.d(TAG, "TmsWifiP2PManager.select " + e);
        } catch (ClassNotFoundException e) {
            AcsLog.d(TAG, "TmsWifiP2PManager.select " + e);
            e.printStackTrace();
        }

        // Skipped once this device has reported CONNECTED through the this-device-changed
        // broadcast.
        if (!dismissDialog) {
            ArrayList<String> devList = new ArrayList<String>();
            for (WifiP2pDevice dev : mPeers) {
                devList.add(dev.deviceName);
            }

            // An empty peer list reports -2 and returns to discovery.
            if (devList.size() <= 0) {
                AcsLog.d(TAG, "No ML supported devices found");
                notifyErrorToTms(-2);
                mP2pState.set(P2P_STATE_DISCOVERY);
            } else {
                AcsLog.d(TAG, "Previous devices " + noOfPreviousDevices
                                + "New Devices" + devList.size()
                                + " shouldDialogBeTriggered "
                                + shouldDialogBeTriggered);
                // The dialog is shown only when the count grows. For example, with 2 previous
                // devices and 3 now, it is shown and 3 is recorded; a later count of 3 or 2 shows
                // nothing until the counter is reset to 0.
                if (devList.size() > noOfPreviousDevices) {
                    AcsLog.d(TAG,
                            "Devices Greater So shouldDialogBeTriggered = true");
                    noOfPreviousDevices = devList.size();
                    shouldDialogBeTriggered = true;
                }

                if (shouldDialogBeTriggered) {
                    AcsLog.d(TAG, "CCC PEERS_AVAILABLE now select");

                    Intent ccc_dialog = new Intent(mCtx, DeviceActivity.class);
                    ccc_dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ccc_dialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ccc_dialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ccc_dialog.putStringArrayListExtra("dev_list", devList);
                    // This is always true at this point, because the branch runs only when the
                    // flag is set.
                    ccc_dialog.putExtra("trigger_dialog",
                            shouldDialogBeTriggered);
                    mCtx.startActivity(ccc_dialog);
                    AcsLog.d(TAG,
                            "Dialog display called so  shouldDialogBeTriggered is set to False ");
                    // Cleared so that later peer updates do not show the dialog again unless the
                    // count grows.
                    shouldDialogBeTriggered = false;

                    // Registered only once; the same receiver serves every later dialog until a
                    // device is chosen.
                    if (mDialogListener == null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.samsung.android.drabefen.action.HU_SELECTED");

                        mDialogListener = new BroadcastReceiver() {

                            @Override
                            public void onReceive(Context context,
                                    Intent intent) {

                                if ("com.samsung.android.drabefen.action.HU_SELECTED".equals(intent
                                        .getAction())) {

                                    Bundle bundle = intent.getExtras();
                                    String dev = bundle.getString("dev_name",
                                            null);

                                    AcsLog.d(TAG,
                                                    "Received intent:com.samsung.android.drabefen.action.HU_SELECTEDdev_name:"
                                                            + dev);

                                    // A null or empty name means no selection was made, so error
                                    // -8 is reported and the state becomes disconnected.
                                    if (dev == null || dev.equals("")) {
                                        AcsLog.e(TAG,
                                                        "User didn't select any HU");
                                        notifyErrorToTms(-8);
                                        mP2pState.set(P2P_STATE_DISCONNECTED);
                                    } else {
                                        // A selection that arrives while already connecting or
                                        // connected is ignored.
                                        if (mP2pState.get() < P2P_STATE_CONNECTING) {
                                            connectSelectedP2pDevice(dev);
                                        }
                                    }
                                }
                            }
                        };

                        mCtx.registerReceiver(mDialogListener, filter);
                    }

                } else {
                    AcsLog.d(TAG,
                                    "shouldDialogBeTriggered is False So Not Launching Dialog");
                }
            }
        }
    }

    @Override
    public void connect() {
        AcsLog.d(TAG,
                        "Connect with state as " + mP2pState.get());

        // Selection starts only while disconnected or discovering, which prevents a second connect
        // during a pending or live connection.
        if (mP2pState.get() < P2P_STATE_CONNECTING) {
            select();
        } else {
            AcsLog.d(TAG, "Already in mP2pState:"
                    + mP2pState.get());
        }
    }

    @Override
    public void deinit() {
        AcsLog.d(TAG, "deinit()");
        if (dismissDialog) {
            AcsLog.d(TAG,
                            "dismissDialog true so making it false ");
            dismissDialog = false;
        }
        // The service is stopped if it may have been started, either by a live connection or by
        // the client-initiated path.
        if (isConnected() || clientInitiated) {
            stopTMServerService();
        }

        noOfPreviousDevices = 0;
        isConnectedOnce = false;
        AcsLog.d(TAG, "In deinit() the Interface is "
                + UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings()
                        .getInterface());

        // With nothing live, the manager is just dropped. Otherwise cancelDisconnect removes or
        // cancels (only if a peer was chosen), and the client-initiated path also calls
        // disconnect, so both may issue group requests.
        if (!isConnected() && !clientInitiated) {
            AcsLog.d(TAG,
                            "deinit() Making mWifiP2pManager null");
            mWifiP2pManager = null;
        } else {

            cancelDisconnect();
            if (clientInitiated)
                disconnect();
        }
        // The receiver may already be gone if a dropped connection unregistered it.
        if (mReceiver != null) {
            AcsLog.d(TAG,
                            "mReceiver != null so unregister");
            mCtx.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        AcsLog.d(TAG, "Settings P2P_STATE_DISCONNECTED");
        // The state is reset immediately, even though the cancel or remove callbacks arrive later.
        mP2pState.set(P2P_STATE_DISCONNECTED);
    }

    @Override
    public void init(int wpsMode) {
        AcsLog.d(TAG, "init()");
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter
                .addAction(android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter
                .addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter
                .addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter
                .addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The receiver is registered before the manager is fetched; until then, the peer and
        // connection branches return early because the manager is null.
        mReceiver = new WIfiBroadcastReceiver(this);
        mCtx.registerReceiver(mReceiver, mIntentFilter);
        mWifiP2pManager = (android.net.wifi.p2p.WifiP2pManager) mCtx
                .getSystemService(Context.WIFI_P2P_SERVICE);

        // Stored before initChannel so that any later connect uses the requested WPS mode.
        mWpsMode = wpsMode;

        initChannel();
    }

    public boolean isConnected() {
        return mP2pState.get() == P2P_STATE_CONNECTED;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {

    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {

        // Ignored unless connected, so stale group results from requestGroupInfo are dropped.
        if (mP2pState.get() == P2P_STATE_CONNECTED) {
            AcsLog.d(TAG,
                    "onGroupInfoAvailable");

            try {
                // If the named interface cannot be read, it returns before starting the service.
                iface = NetworkInterface.getByName(group.getInterface());
            } catch (SocketException e) {
                AcsLog.d(TAG,
                                "Could not obtain address of network interface "
                                        + group.getInterface() + " " + e);
                return;
            }
            startTMServerService();

            Collection<WifiP2pDevice> devices = group.getClientList();
            // As group owner, it looks for the chosen peer among the group's clients by MAC
            // address and keeps the group's version of that device record.
            if (group.isGroupOwner()) {
                AcsLog.d(TAG,
                                "This dev is GO");
                for (WifiP2pDevice device : devices) {
                    if (mClientDev.deviceAddress.equals(device.deviceAddress)) {
                        AcsLog.d(TAG,
                                        "Connected to our choice of dev:"
                                                + device.deviceName);
                        mClientDev = device;
                        break;
                    }
                }
            } else {
                // Otherwise the other device owns the group and becomes the recorded peer.
                mClientDev = group.getOwner();
                AcsLog.d(TAG,
                                "Other dev is GO:"
                                        + mClientDev.deviceAddress + " :"
                                        + mClientDev.deviceName);

            }
        } else {
            AcsLog.e(TAG, "onGroupInfoAvailable we r not connected:"
                            + mP2pState.get());
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {

        // Replaced in place rather than reassigned, so iteration in select and
        // connectSelectedP2pDevice always sees the latest list.
        mPeers.clear();
        mPeers.addAll(peers.getDeviceList());

        if (mPeers.size() > 0) {
            // Message 11 tells the handler that peers are available.
            mNotify.sendMessage(Message.obtain(null, 11));
        } else {
            AcsLog.d(TAG, "No devices found");
            notifyErrorToTms(-4);
            // Error -4 and disconnected, so that the next peer broadcast moves back to discovery
            // and requests peers again.
            mP2pState.set(P2P_STATE_DISCONNECTED);
        }
    }

}
