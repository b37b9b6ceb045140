package com.samsung.android.app.drabefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SemStatusBarManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.samsung.android.drabefen.acms.provider.DrabeFenProvider;
import com.samsung.android.drabefen.engine.BaseState;
import com.samsung.android.drabefen.service.TmsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The part of the Android system that Robolectric leaves to its user: the program's services that
 * are started get created and their start commands, a bind to the running TmsService gets its
 * binder, services that stop are destroyed, and the main looper runs with the clock. As on the
 * phone, the app holds the permissions it asks for, its calls to its own provider carry its
 * package, there is Samsung's status bar service, a Bluetooth adapter with an address and a
 * connected data network.
 */
public class AndroidSystem {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> mRunning = new HashMap<>();
    private int mStartId;

    public AndroidSystem() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        giveProviderTheCallingPackage();
        shadowOf(app).setSystemService("sem_statusbar", new SemStatusBarManager(app));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:01");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * On the phone an in-process call to the app's own DrabeFenProvider carries the app's package,
     * which the provider requires; Robolectric hands it none.
     */
    public static void giveProviderTheCallingPackage() {
        DrabeFenProvider provider = Robolectric.buildContentProvider(DrabeFenProvider.class)
                .create(DrabeFenProvider.AUTHORITY).get();
        shadowOf(provider).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mRunning.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Where the running engine's UPnP device is described; null before it has started. */
    public static String location() {
        return BaseState.mEngine == null || BaseState.mEngine.getmTMSServrDevc() == null ? null
                : BaseState.mEngine.getmTMSServrDevc().getLocation();
    }

    /** Runs for at most ms (of real time, and the clock with it) until done holds. */
    public boolean runUntil(BooleanSupplier done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(mRunning.keySet())) {
            if (shadowOf(mRunning.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = mRunning.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class),
                    intent).create();
            mRunning.put(name, controller);
            if (controller.get() instanceof TmsService) {
                Intent bind = new Intent(app, TmsService.class)
                        .setAction(TmsService.DRABEFEN_TM_SERVICE_INTENT);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName(app, TmsService.class), controller.get().onBind(bind));
            }
        }
        controller.withIntent(intent).startCommand(0, ++mStartId);
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = mRunning.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }
}
