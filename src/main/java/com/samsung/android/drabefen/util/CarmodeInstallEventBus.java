package com.samsung.android.drabefen.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide bus for the car-mode install state: posters publish an event, subscribers get each
 * event posted after they subscribed.
 */
public class CarmodeInstallEventBus {

    public enum CARMODE_INSTALL_EVENT {
        INSTALL_MODE_STARTED(1), INSTALL_FINISHED(2), SETUPWIZARD_FINISHED(0);

        private final int mValue;

        CARMODE_INSTALL_EVENT(int value) {
            mValue = value;
        }

        /** The installing state the native side reads: 0 means not installing. */
        public int convertInt() {
            return mValue;
        }
    }

    private static CarmodeInstallEventBus sInstance;

    private Subject<CARMODE_INSTALL_EVENT> mBus;

    public static synchronized CarmodeInstallEventBus getInstance() {
        if (sInstance == null) {
            sInstance = new CarmodeInstallEventBus();
        }
        return sInstance;
    }

    /** Creates the bus once; subscriptions made before a later init are kept. */
    public synchronized void init() {
        if (mBus == null) {
            mBus = PublishSubject.<CARMODE_INSTALL_EVENT>create().toSerialized();
        }
    }

    public void post(CARMODE_INSTALL_EVENT event) {
        init();
        mBus.onNext(event);
    }

    public Observable<CARMODE_INSTALL_EVENT> getBusObservable() {
        init();
        return mBus;
    }
}
