/*
 * Prints a console line with the device's friendly name each time the listener is told a device
 * was added or removed, keeping no state of its own.
 */
package app.device.log;

import com.samsung.mlupnp.api.DeviceChangeListener;
import com.samsung.mlupnp.api.DeviceItem;

public final class DeviceLogListener implements DeviceChangeListener {

    @Override
    public void deviceAdded(DeviceItem deviceItem) {
        System.out.println("device added : " + deviceItem.getFriendlyName());
    }

    @Override
    public void deviceRemoved(DeviceItem deviceItem) {
        System.out.println("device remvoed : " + deviceItem.getFriendlyName());
    }
}
