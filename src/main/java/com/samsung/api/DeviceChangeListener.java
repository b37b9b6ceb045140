package com.samsung.api;

/**
 * 
 * The DeviceChangeListener interface gets callback when some device is added to or removed from the DMS/DMR discovery list.
 * DeviceChangeListener must be implemented and registered into setDeviceChangeListener() of the DMC.
 *<pre>public void deviceAdded (DeviceItem device);
 *public void deviceRemoved(DeviceItem device);
 *</pre>
 *
 **/
public interface DeviceChangeListener
{
    /**
     * DMC API will call this function when some device is added to the discovery list. 
     * DMC API gives the new DeviceItem newly found in DMS/DMR discovery.
     * 
     * @param device The new device added in the DMS/DMR discovery list.
     * @see DeviceItem
     */    
    void deviceAdded(DeviceItem device);

    /**
     * DMC API will call this function when some device is to be removed from the discovery list. 
     * DMC API gives the DeviceItem to be removed from the above list. 
     * 
     * @param device The new device to be removed from the DMS/DMR discovery list.
     * @see DeviceItem
     */
    void deviceRemoved(DeviceItem device);
}
