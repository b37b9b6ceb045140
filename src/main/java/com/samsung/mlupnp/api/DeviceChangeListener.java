package com.samsung.mlupnp.api;

/**
 * 네트워크상의 디바이스 변화를 감지하기 위한 리스너.
 */
public interface DeviceChangeListener {

    /**
     * Called with the device item when a device appears on or leaves the network.
     */
    public void deviceAdded(DeviceItem device);

    public void deviceRemoved(DeviceItem device);
}
