/*
 * Runs a background job service that brings up a shared session manager, tracks the transport mode
 * and connection state, and tears them down in a fixed order. onHandleWork lazily creates the
 * main-looper app-state handler and the TmsSvcManager, then queues either TMINIT_SERVICE or a
 * Wi-Fi Miracast start. Teardown is split: TM_DEINIT_SERVICE sets isDeinitInProgress, and
 * destroy_2 runs only on TM_DESTROY_SERVICE or after the deinit timeout. The three volatile flags
 * are shared between the job's worker thread and the main-looper handlers.
 */
package com.samsung.android.drabefen.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.JobIntentService;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.portinginterface.TmsDisplayManager;
import com.samsung.android.drabefen.upnpdevice.DrabeFenDbViewerMngr;
import com.samsung.android.drabefen.upnpdevice.DrabeFenManager;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.util.ExternalComponentsListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the DrabeFen session state machine. Work intents arrive in onHandleWork, and app-level
 * events run on JobIntentAppStateHandler on the main looper. Clients talk to it through
 * mMessenger. Connection state moves DISCONNECTED to CONNECTING to CONNECTED through mState, and
 * any disconnect or fatal error moves it back to DISCONNECTED.
 */
public class JobIntentTmsService extends JobIntentService {
	private static final String TAG = "JobIntentTmsSvc";
	public static final int ML_ERR_NO_ML_DEV_FOUND = -2;
	public static final int ML_ERR_NO_ML_PEER_FOUND = -4;
	public static final int ML_ERR_UIBC_PORT_NOT_FOUND = -7;
	/**
	 * Set by TM_DEINIT_SERVICE and cleared in destroy_2 or onCreate; while set, init requests are
	 * parked in isInitPending instead of running.
	 */
	private volatile boolean isDeinitInProgress = false;
	/**
	 * Records an init request that arrived during deinit, so that destroy_2 restarts the service
	 * instead of stopping it.
	 */
	private volatile boolean isInitPending = false;
	private JobIntentAppStateHandler mAppStateHandler;
	private TmsSvcManager mSvcManager;
	public final static int ML_CLIENT_CONNECTED = 12;
	public final static int ML_CLIENT_DISCONNECTED = 13;
	public final static int ML_SERVER_DISCONNECT = 14;
	public final static int ML_ERROR = 21;
	public final static int ML_WIFI_PEERS_AVAILABLE = 11;
	public final static int ML_OVER_USB_VNC = 6;
	public final static int ML_OVER_USB_MIRACAST = 7;
	public final static int ML_OVER_WIFI_MIRACAST = 8;
	private final static int ML_STATE_DISCONNECTED = 0;
	private final static int ML_STATE_CONNECTING = 1;
	private final static int ML_STATE_CONNECTED = 2;
	private final static String DRABEFEN_TM_SERVICE_INTENT = "com.samsung.android.drabefen.service.TMS_SERVICE_ACTION";
	private final static String DRABEFEN_DBVIEWER_SERVICE_INTENT = "com.samsung.android.drabefen.Dbviewer";
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SERVICE_STARTED = 3;
	static final int MSG_SERVICE_STOPPED = 4;
	static final int MSG_SELF_NOTIFY_DISPLAY_TO_STOP = 21;
	static final int MSG_SERVICE_PRIORITY_UP = 30;
	static final int MSG_NOTIFY_TMDISPLAY_INITED = 31;
	static final int MSG_NOTIFY_ASPECT_RATIO_READY = 32;
	/**
	 * Atomic so that transitions use compareAndSet: CONNECTING is entered only from DISCONNECTED
	 * and CONNECTED only from CONNECTING, so duplicate connect events are logged as errors rather
	 * than applied twice.
	 */
	private AtomicInteger mState = new AtomicInteger(ML_STATE_DISCONNECTED);
	/**
	 * ML_CLIENT_CONNECTED treats any mode above ML_OVER_USB_VNC (6), that is 7 or 8, as needing a
	 * UIBC port.
	 */
	private int mMode = ML_OVER_USB_VNC;
	/**
	 * Holds at most one messenger, because MSG_REGISTER_CLIENT clears the list before adding.
	 */
	ArrayList<Messenger> mClients = new ArrayList<>();
	int mValue = 0;
	/**
	 * Re-read from the "certFetch" extra on each work item; when true, init is still queued but
	 * start() is skipped.
	 */
	boolean mFetchCerts;
	private TmsDisplayManager mTmsDisplayManager;
	private TmsBaseInterface mTmsBaseInterface;
	private DrabeFenManager mDrabefenManager;
	private DrabeFenDbViewerMngr mDrabefenDbViewerManager;
	/**
	 * Keeps repeated work intents from starting again; set by start() or the Wi-Fi path, and
	 * cleared by deinit, onCreate and TM_DESTROY_SERVICE.
	 */
	private volatile boolean isStartServiceCalled;
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Synchronized with init so that the shared manager is never set up and torn down at the same
	 * time; clearing isStartServiceCalled lets the next work intent start anew.
	 */
	private synchronized void deinit() {
		AcsLog.d(TAG,"TmsService.deinit() - enter");
		if ( mSvcManager != null ) {
			AcsLog.d(TAG,"TmsService.deinit() - mSvcManager.deinit");
			mSvcManager.deinit();
		}
		isStartServiceCalled = false;
		AcsLog.d(TAG,"TmsService.deinit() - exit");
	}

	/**
	 * Final teardown step, reached from TM_DESTROY_SERVICE or the deinit timeout. If an intent
	 * arrived during deinit (isInitPending true), it restarts through startService and
	 * TMINIT_SERVICE; otherwise it notifies the client and calls stopSelf.
	 */
	private void destroy_2() {
		AcsLog.d(TAG,"TmsService.destroy() - Enter");

		AcsLog.d(TAG,"TmsService.destroy() - Enter mSvcManager cleaned");
		// Must be cleared before the replayed TMINIT_SERVICE is handled, or that message would be
		// parked again.
		isDeinitInProgress = false;
		if (isInitPending) {
			AcsLog.d(TAG,"Is pending is set to true. service can start now");
			isInitPending = false;
			startService();
			mAppStateHandler.obtainMessage(JobIntentAppStateHandler.TMINIT_SERVICE).sendToTarget();
		} else {
			// Goes through this service's own messenger, whose handler sends MSG_SERVICE_STOPPED
			// with mValue to the registered client and empties mClients.
			try {
				mMessenger.send(Message.obtain(null,
						MSG_SELF_NOTIFY_DISPLAY_TO_STOP, 0, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			AcsLog.d(TAG,"Calling stop self");
			stopSelf();
		}

		AcsLog.d(TAG,"TmsService.destroy() - Exit");
	}

	/**
	 * Created once, but init() runs on every call, including calls that return an existing
	 * instance.
	 */
	private DrabeFenDbViewerMngr getDrabeFenDbViewerMngr() {
		if (mDrabefenDbViewerManager == null)
			mDrabefenDbViewerManager = new DrabeFenDbViewerMngr(
					getApplicationContext());
		mDrabefenDbViewerManager.init();
		return mDrabefenDbViewerManager;
	}

	/**
	 * Same pattern: lazy creation, init() on every call.
	 */
	private DrabeFenManager getDrabeFenManager() {
		if (mDrabefenManager == null)
			mDrabefenManager = new DrabeFenManager(getApplicationContext());
		mDrabefenManager.init();
		return mDrabefenManager;
	}


	/**
	 * Does nothing until mSvcManager has been created by startService or onHandleWork.
	 */
	private synchronized void init() {
		AcsLog.d(TAG,"TmsService.init() - enter");
		if ( mSvcManager != null ) mSvcManager.init();
		AcsLog.d(TAG,"TmsService.init() - Exit");
	}

	/**
	 * Same lazy setup as onHandleWork; the handler is re-attached on each call so the shared
	 * manager posts to this instance's handler.
	 */
	private void startService() {
		if ( mSvcManager == null ) {
			AcsLog.d(TAG,"TmsService.startService() - mSvcManager = null");
			mSvcManager = TmsSvcManager.getTmsSvcManager(getApplicationContext());
		}

		if ( mAppStateHandler == null ) {
			AcsLog.d(TAG,"TmsService.startService() - mAppStateHandler = null");
			mAppStateHandler = new JobIntentAppStateHandler(Looper.getMainLooper());
		}

		mSvcManager.setAppStateHAndler(mAppStateHandler);
		if ( !isStartServiceCalled ) {
			start();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AcsLog.d(TAG,"TmsService.onCreate() - Enter");
		AcsLog.d(TAG, "Incremented monitor value ");
		isStartServiceCalled = false;
		isDeinitInProgress = false;
		isInitPending = false;

		AcsLog.d(TAG,"TmsService.onCreate() - Exit");
	}

	@Override
	public void onDestroy()
	{

		AcsLog.d(TAG,"TmsService.onDestroy() - Enter");
		AcsLog.stopLogger();
		// Releases the session settings and both managers; the fields are nulled so the getters
		// would build new instances.
		UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().deinit();
		if (mDrabefenManager != null)
			mDrabefenManager.deinit();
		mDrabefenManager = null;
		if (mDrabefenDbViewerManager != null)
			mDrabefenDbViewerManager.deinit();
		mDrabefenDbViewerManager = null;

		AcsLog.d(TAG, "Decremented monitor value ");
		AcsLog.d(TAG,"TmsService.onDestroy() - Exit");
		super.onDestroy();
	}

	@Override
	protected void onHandleWork(Intent intent) {
		AcsLog.d(TAG,"TmsService.onHandleWork()");

		// Execution continues after this; if the code below queues TMINIT_SERVICE, the handler
		// also parks it, and destroy_2 later replays it.
		if (isDeinitInProgress) {
			AcsLog.d(TAG,"Deinit in progress. Not starting the service");
			isInitPending = true;
		}

		if ( mAppStateHandler == null ) {
			AcsLog.d(TAG,"TmsService.onStartCommand() - mAppStateHandler = null");
			mAppStateHandler = new JobIntentAppStateHandler(Looper.getMainLooper());
		}

		// A null intent counts as not fetching certificates and never triggers a start below.
		if (intent != null) {
			mFetchCerts = intent.getBooleanExtra("certFetch", false);
			if (mFetchCerts) {
				AcsLog.d(TAG,"starting TmsService to fetch certs");
			}
		} else {
			mFetchCerts = false;
		}
		if ( mSvcManager == null ) {
			AcsLog.d(TAG,"TmsService.onStartCommand() - mSvcManager = null");
			mSvcManager = TmsSvcManager.getTmsSvcManager(getApplicationContext());
		}

		mSvcManager.setAppStateHAndler(mAppStateHandler);

		// Only the first work item after a reset starts anything; later ones just refresh the
		// handler and manager.
		if ( !isStartServiceCalled && intent != null ) {
			AcsLog.d(TAG,"Is start service is not called.  So starting service.");
			// A "wpsinfo" extra selects Wi-Fi Miracast: its value (default 1) travels as arg1 to
			// the handler, which passes it to mTmsBaseInterface.init. No TMINIT_SERVICE is sent on
			// this path.
			if(intent.getExtras() != null && intent.hasExtra("wpsinfo")){
				int wpsInfo = intent.getExtras().getInt("wpsinfo",1);
				isStartServiceCalled = true;
				mAppStateHandler.sendMessage(Message.obtain(null,ML_OVER_WIFI_MIRACAST, wpsInfo,0));
			} else {
				// For a certificate fetch, init runs but start() is skipped, so
				// isStartServiceCalled stays false and the next intent queues TMINIT_SERVICE
				// again.
				mAppStateHandler.obtainMessage(JobIntentAppStateHandler.TMINIT_SERVICE).sendToTarget();
				if (!mFetchCerts)
					start();
			}
		}
		AcsLog.d(TAG,"TmsService.onHandleWork()");

	}

	/**
	 * Only marks the service as started; the real setup happens in init() on the app-state
	 * handler.
	 */
	public void start() {

		AcsLog.d(TAG,"TmsService start() - Enter");

		isStartServiceCalled = true;

		AcsLog.d(TAG,"TmsService.start() - Exit");
	}

	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					AcsLog.d(TAG,"MSG_REGISTER_CLIENT");

					// Registering replaces any earlier client; it then gets MSG_SERVICE_STARTED on
					// its replyTo.
					if (!mClients.isEmpty()) {
						mClients.clear();
					}
					mClients.add(msg.replyTo);

					synchronized (JobIntentTmsService.this) {
						try {
							msg.replyTo.send(Message.obtain(null,
									MSG_SERVICE_STARTED, 0, 0));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					break;

				// For USB Miracast the display manager is released here. Deinit is then queued
				// along with a 21000 ms timeout that calls destroy_2 unless TM_DESTROY_SERVICE or
				// TMINIT_SERVICE removes it first.
				case MSG_UNREGISTER_CLIENT:
					AcsLog.d(TAG,"MSG_UNREGISTER_CLIENT: might be usb disconnect");
					int modeToSend = mMode;

					if (mMode == ML_OVER_USB_MIRACAST) {
						AcsLog.d(TAG,"MSG_UNREGISTER_CLIENT: ML_OVER_USB_MIRACAST ");
						if (mTmsDisplayManager != null) {
							AcsLog.d(TAG,"Calling Display manager deinit");
							mTmsDisplayManager.deinit();
							mTmsDisplayManager = null;
						}
					}

					mAppStateHandler.obtainMessage(JobIntentAppStateHandler.TM_DEINIT_SERVICE).sendToTarget();
					mAppStateHandler.sendMessageDelayed(
							Message.obtain(mAppStateHandler, JobIntentAppStateHandler.TM_DEININT_TIMEOUT),
							JobIntentAppStateHandler.TMS_ENG_TIMEOUT_MILLISECONDS);
					mClients.clear();
					break;

				// The finally block empties mClients even when the send fails.
				case MSG_SELF_NOTIFY_DISPLAY_TO_STOP: {
					try {
						if (!mClients.isEmpty()) {
							mClients.get(0).send(
									Message.obtain(null, MSG_SERVICE_STOPPED,
											mValue, 0));
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						mClients.clear();
					}
				}
					break;
				case MSG_SERVICE_PRIORITY_UP:
					AcsLog.d(TAG,"MSG_SERVICE_PRIORITY_UP");

					break;

				case MSG_NOTIFY_ASPECT_RATIO_READY:
					ExternalComponentsListener.getInstance()
					.event(ExternalComponentsListener.LATCHSTATE.MSG_NOTIFY_ASPECT_RATIO_READY);
					break;

				case MSG_NOTIFY_TMDISPLAY_INITED:
					ExternalComponentsListener.getInstance()
					.event(ExternalComponentsListener.LATCHSTATE.MSG_NOTIFY_TMDISPLAY_INITED);
					break;

				default:
					super.handleMessage(msg);
			}
		}
	}


	//
	//                  Application state handler to respond to the
	//                              app level messages
	//
	public class JobIntentAppStateHandler extends Handler {
		public static final int           TMINIT_SERVICE                         =
				1;
		public static final int           TM_DEINIT_SERVICE                      =
				2;
		public static final int           TM_DESTROY_SERVICE                     =
				3;
		public static final int           TM_NWK_CONNECTED                       =
				4;
		public static final int           TM_DEININT_TIMEOUT                     =
				5;
		/**
		 * Delay before TM_DEININT_TIMEOUT forces destroy_2, used when no TM_DESTROY_SERVICE
		 * arrives.
		 */
		static final int                  TMS_ENG_TIMEOUT_MILLISECONDS           =
				21000;

		UpnpCurrentSessionSettings mCurrentSettings;

		public JobIntentAppStateHandler(Looper looper) {
			super(looper);

		}

		public int getMode() {
			return mMode;
		}

		@Override
		public void handleMessage(Message msg) {
			AcsLog.d(TAG,"AppStateHandler.handleMessage() - Enter - msg.what:" + msg.what);
			mCurrentSettings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();

			switch (msg.what) {
			case TMINIT_SERVICE:
				AcsLog.d(TAG,"TmsService.AppStateHandler - TMInitService");
				// A normal start removes any pending deinit timeout, so it cannot destroy the new
				// session. Presentation becomes "vnc" or "wfd"; USB Miracast mode leaves it
				// unchanged.
				if (isDeinitInProgress) {
					AcsLog.d(TAG,"Deinit in progress. moving start to pending state");
					isInitPending = true;
				} else {
					AcsLog.d(TAG,"Can start service normally. No deinit in progress");
					removeMessages(TM_DEININT_TIMEOUT);
					isInitPending = false;
					if(mMode==ML_OVER_USB_VNC)
						mCurrentSettings.setPresentation("vnc");
					else if(mMode==ML_OVER_WIFI_MIRACAST)
						mCurrentSettings.setPresentation("wfd");

					init();
				}
				break;

			case TM_DEINIT_SERVICE:
				AcsLog.d(TAG,"TmsService.AppStateHandler - TMDeinitService fetchCert:"
						+ mFetchCerts);
				// Set before deinit() so that init requests arriving meanwhile are parked rather
				// than run.
				isDeinitInProgress = true;
				deinit();
				mState.set(ML_STATE_DISCONNECTED);
				break;

			case TM_DESTROY_SERVICE:
				AcsLog.d(TAG,"TmsService.AppStateHandler - TMDestroyService");
				// remove any message for TM_DEININT_TIMEOUT
				removeMessages(TM_DEININT_TIMEOUT);
				// Cleared so that the restart in destroy_2 can call start() again.
				isStartServiceCalled=false;
				destroy_2();
				break;

			case TM_NWK_CONNECTED:
				AcsLog.d(TAG,"TmsService.AppStateHandler - TM NWK Connected");
				break;

			// Teardown finishes here even if TM_DESTROY_SERVICE never arrives.
			case TM_DEININT_TIMEOUT:
			AcsLog.d(TAG, "Timeout occured for deinit");
			destroy_2();
			break;

			case ML_OVER_USB_MIRACAST:
				AcsLog.d(TAG,"It is ML_OVER_USB_MIRACAST: ");
				mMode = ML_OVER_USB_MIRACAST;
				// only moves the state to connecting; no display manager is created here
				mState.compareAndSet(ML_STATE_DISCONNECTED, ML_STATE_CONNECTING);
				break;

			case ML_OVER_WIFI_MIRACAST:
				// mMode changes even if the state check below rejects the request.
				int wpsInfo = msg.arg1;
				mMode = ML_OVER_WIFI_MIRACAST;
				if (mState
						.compareAndSet(ML_STATE_DISCONNECTED, ML_STATE_CONNECTING)) {
					if (mTmsBaseInterface != null)
						mTmsBaseInterface.init(wpsInfo);
				} else {
					AcsLog.e(TAG,"ERROR CONNECTING- In wrong state:" + mState.get());
				}
				break;

			case ML_WIFI_PEERS_AVAILABLE:

				if (mTmsBaseInterface != null)
					mTmsBaseInterface.connect();

				break;

			case 10: // start display request

				AcsLog.d(TAG,"TM_Constants.START_DISPLAY");
				if (mTmsDisplayManager != null) {
					mTmsDisplayManager.startDisplay(mCurrentSettings.getIPAddress(), 7236);
				}
				break;

			// Example: mode 8, state CONNECTING, arg1 5000 gives state CONNECTED, UIBC port 5000,
			// a started display and notifyMLConnected. With arg1 0, error -7 is reported and the
			// case exits, but the state has already become CONNECTED.
			case ML_CLIENT_CONNECTED:
				if (mState.compareAndSet(ML_STATE_CONNECTING,
						ML_STATE_CONNECTED)) {

					if (mMode > ML_OVER_USB_VNC) {
					if(msg.arg1 > 0){
						if (mTmsDisplayManager != null)
							mTmsDisplayManager.setUibcPort(msg.arg1);
						} else{
							if(mDrabefenManager != null)
								mDrabefenManager.notifyMLError(ML_ERR_UIBC_PORT_NOT_FOUND);
							break;
						}
					}
					AcsLog.d(TAG, "mMode" + mMode);
					if (mMode == ML_OVER_WIFI_MIRACAST) {
						AcsLog.d(TAG, "mMode == ML_OVER_WIFI_MIRACAST starting display");
						if (mTmsDisplayManager != null)
							mTmsDisplayManager.startDisplay(
									mCurrentSettings.getIPAddress(), 7236);
					}
					if (mDrabefenManager != null)
						mDrabefenManager.notifyMLConnected();
				} else {
					AcsLog.e(TAG,"ERROR CONNECTED- In wrong state:" + mState.get());
				}

				break;

			case ML_CLIENT_DISCONNECTED:
				AcsLog.d(TAG,"CLIENT_DISCONNECTED");
				// falls through
			case ML_SERVER_DISCONNECT:
				AcsLog.d(TAG,"SERVER DISCONNECT mState.get()" + mState.get());
				// Repeated disconnects are ignored once DISCONNECTED. TM_DEINIT_SERVICE is queued
				// behind this message, while the state is set at once; the interfaces are released
				// and nulled so that later messages skip them.
				if (mState.get() != ML_STATE_DISCONNECTED) {
					JobIntentTmsService.JobIntentAppStateHandler.this.sendMessage(Message.obtain(
							JobIntentTmsService.JobIntentAppStateHandler.this,
							TM_DEINIT_SERVICE));
					mState.set(ML_STATE_DISCONNECTED);
					if (mTmsBaseInterface != null) {
						mTmsBaseInterface.deinit();
						mTmsBaseInterface = null;
					}
					if (mTmsDisplayManager != null) {
						mTmsDisplayManager.deinit();
						mTmsDisplayManager = null;
					}
					if (mDrabefenManager != null)
						mDrabefenManager.notiyMLDisconnected();
				}
				break;

			case ML_ERROR:
				AcsLog.d(TAG,"Got ML_ERROR: " + msg.arg1);
				if (mDrabefenManager != null)
					mDrabefenManager.notifyMLError(msg.arg1);
				// Errors -2 and -4 are reported but leave the session up; any other error while
				// connecting or connected tears it down. Unlike a disconnect, this path does not
				// call notiyMLDisconnected.
				if (mState.get() != ML_STATE_DISCONNECTED && msg.arg1 != ML_ERR_NO_ML_DEV_FOUND && msg.arg1 != ML_ERR_NO_ML_PEER_FOUND) {
					JobIntentTmsService.JobIntentAppStateHandler.this.sendMessage(Message.obtain(
							JobIntentTmsService.JobIntentAppStateHandler.this,
							TM_DEINIT_SERVICE));
					mState.set(ML_STATE_DISCONNECTED);
					if (mTmsBaseInterface != null) {
						mTmsBaseInterface.deinit();
						mTmsBaseInterface = null;
					}
					if (mTmsDisplayManager != null) {
						mTmsDisplayManager.deinit();
						mTmsDisplayManager = null;
					}
				}
				break;

			}
		}
	}


}
