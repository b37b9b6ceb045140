/*
 * Wraps a UPnP control point in a single shared instance that finds media renderers and servers
 * and drives them with standard control actions. Callers get the instance from getInstance and
 * start the control point with startAPI. They list renderers with getDMRList and pass the returned
 * DeviceItem objects back in. Each action method looks the device up again in the control point,
 * fills in arguments, posts the action, and turns failure into a DMCAPIException code, where a 410
 * control status maps to the same code as a missing device. startSimpleServer publishes local
 * files as a ContentItem that setAvtTransport can hand to a renderer.
 */
package com.samsung.api;

import com.samsung.net.HostInterface;
import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.ControlPoint;
import com.samsung.upnp.Device;
import com.samsung.upnp.Service;
import com.samsung.upnp.SimpleDevice;
import com.samsung.xml.Node;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DigitalMediaAddinControllerAPI {

    /**
     * Created lazily by getPosition and then reused, so every getPosition call returns this same
     * object with its fields overwritten.
     */
    private ContentPositionInfo positionInfo;
    /**
     * Volatile so that a thread reading a non-null value in getInstance's unlocked first check
     * also sees the fully constructed object.
     */
    private static volatile DigitalMediaAddinControllerAPI instance = null;
    /**
     * Lock object guarding the one-time construction in getInstance.
     */
    private static Object mMutex = new Object();
    /**
     * Control point used by every public method for device lookup, action posting, search,
     * listeners and subscriptions.
     */
    private ControlPoint mCp;
    /**
     * Local server from the latest startSimpleServer call, or null; at most one is kept running by
     * this class.
     */
    private SimpleDevice mSimpleDevice;

    /**
     * Returns a view of totalList from startingIndex, cut to requestedCount items or fewer. A
     * start equal to the size gives an empty list, and only a start past the end throws. Example:
     * size 5, start 3, count 10 takes the first branch and returns subList(3, 5), two items.
     */
    private List<DeviceItem> makeRequestedList(int startingIndex, int requestedCount, ArrayList<DeviceItem> totalList) throws DMCAPIException {
        if (startingIndex > totalList.size())
            throw new DMCAPIException(1);

        List<DeviceItem> subList;
        // Comparing against the remaining count, rather than computing startingIndex +
        // requestedCount first, keeps a large requestedCount from overflowing the end index.
        if (requestedCount > totalList.size() - startingIndex)
            subList = totalList.subList(startingIndex, totalList.size());
        else
            subList = totalList.subList(startingIndex, startingIndex + requestedCount);

        return subList;
    }

    /**
     * Forwards to HTTP_API, so it affects the shared HTTP setting rather than this instance.
     */
    public static final void setDeviceName(String deviceName) {
        HTTP_API.setDeviceName(deviceName);
    }

    /**
     * Forwards to HostInterface, which selects the network interface by name.
     */
    public static final void setInterface(String netIf) {
        HostInterface.setInterface(netIf);
    }

    /**
     * Drops every subscription the control point holds for the device with this UDN; a null or
     * unknown id does nothing.
     */
    private void unsubscribeDevice(String uuid) {
        if (uuid == null)
            return;
        Device mDevice = mCp.getDevice(uuid);
        if (mDevice != null) {
            mCp.unsubscribe(mDevice);
        }
    }

    /**
     * Only configures the control point; nothing is started until startAPI. Searches look for root
     * devices and version 1 media renderers.
     */
    private DigitalMediaAddinControllerAPI() {
        mSimpleDevice = null;
        mCp = new ControlPoint();
        mCp.addSearchTarget("upnp:rootdevice");
        mCp.addSearchTarget("urn:schemas-upnp-org:device:MediaRenderer:1");
    }

    /**
     * Double-checked locking: the common path reads the volatile field without locking, and the
     * second check inside the lock keeps two racing threads from both constructing.
     */
    public static DigitalMediaAddinControllerAPI getInstance() {
        if (instance == null) {
            synchronized (mMutex) {
                if (instance == null)
                    instance = new DigitalMediaAddinControllerAPI();
            }
        }
        return instance;
    }

    public boolean addDeviceChangeListener(DeviceChangeListener deviceChangeListener) {
        return mCp.addDeviceChangeListener(deviceChangeListener);
    }

    public boolean addEventListener(EventListener eventListener) {
        return mCp.addEventListener(eventListener);
    }

    /**
     * Serves only as a format check for seek, which sends the original string, not this Date. A
     * new formatter per call avoids sharing a SimpleDateFormat between threads. Any parse failure,
     * including null input, yields null.
     */
    Date convertStringToDate(String aTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
        Date res;
        try {
            res = formatter.parse(aTime);
        } catch (Exception e) {
            res = null;
        }

        return res;
    }

    /**
     * Builds the full list of known renderers on each call, then slices it, so indexes refer to
     * the control point's current device order. Example: with 4 renderers, (2, 10) returns the
     * last two and (5, 1) throws.
     */
    public List<DeviceItem> getDMRList(int startingIndex, int requestedCount) throws DMCAPIException {
        Iterator<Device> i;
        Iterable devList = mCp.getDeviceList();
        Device d;
        DeviceItem di;
        ArrayList<DeviceItem> totalDeviceList = new ArrayList();
        // Validation runs before the scan, so a bad range is reported even when there are no
        // devices.
        if (startingIndex < 0 || requestedCount <= 0)
            throw new DMCAPIException(1);
        for (i = devList.iterator(); i.hasNext(); ) {
            d = i.next();
            // A device counts as a renderer when its type string contains "MediaRenderer"; other
            // devices the control point found are skipped.
            if (d.getDeviceType().contains("MediaRenderer")) {
                di = new DeviceItem(d);
                // Tags the item with type 2, the value switchPlayer requires of both its
                // arguments.
                di.setDeviceType(2);
                totalDeviceList.add(di);
            }
        }
        return makeRequestedList(startingIndex, requestedCount, totalDeviceList);
    }

    /**
     * Returns null rather than throwing for an unknown id. Unlike getDMRList it does not call
     * setDeviceType on the new item.
     */
    public DeviceItem getDevice(String deviceID) {
        DeviceItem deviceItem;
        Device d = mCp.getDevice(deviceID);
        if (d == null)
            return null;
        deviceItem = new DeviceItem(d);

        return deviceItem;
    }

    /**
     * Returns the CurrentMute output exactly as the renderer sent it, without converting it to a
     * boolean.
     */
    public String getMute(DeviceItem deviceItem, String channel) throws DMCAPIException {
        if (deviceItem == null)
            throw new DMCAPIException(12);
        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action currentAction = currentDMRDevice.getAction("GetMute");
        if (currentAction == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // An empty or null channel falls back to "Master" before it is checked against the
        // argument's allowed values.
        if (channel == null || channel.length() == 0) {
            channel = "Master";
        }

        Argument channelArgument = currentAction.getArgument("Channel");
        // The channel must be one the renderer's action description allows, so an invalid channel
        // is rejected locally and nothing is posted.
        if (channelArgument == null || !channelArgument.isAllowedValue(channel))
            throw new DMCAPIException(2);

        channelArgument.setValue(channel);
        currentAction.setArgumentValue("InstanceID", 0);
        if (currentAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + currentAction.getName() + "action fail");
            // Only status 410 is reported like a missing renderer; every other failure becomes
            // 501, without the status details that some other methods attach.
            if (currentAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9);
            throw new DMCAPIException(501);
        }
        return currentAction.getArgumentValue("CurrentMute");
    }

    /**
     * Fills the shared positionInfo from the renderer's GetPositionInfo reply and returns it.
     */
    public ContentPositionInfo getPosition(DeviceItem deviceItem) throws DMCAPIException {
        // Created before the argument check, so the cached object exists even when this call then
        // throws.
        if (positionInfo == null) {
            positionInfo = new ContentPositionInfo();
        }

        if (deviceItem == null) {
            throw new DMCAPIException(12);
        }

        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (getPosition) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action GetPositionInfoAct = currentDMRDevice.getAction("GetPositionInfo");
        if (GetPositionInfoAct == null) {
            throw new DMCAPIException(9);
        }
        // Instance 0 is always queried here.
        GetPositionInfoAct.setArgumentValue("InstanceID", 0);

        if (GetPositionInfoAct.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + GetPositionInfoAct.getName() + "action fail");
            if (GetPositionInfoAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, GetPositionInfoAct.getStatusByString(), GetPositionInfoAct.getControlStatus());
            throw new DMCAPIException(501, GetPositionInfoAct.getStatusByString(), GetPositionInfoAct.getControlStatus());
        }

        String trackDuration;
        // Each of the five outputs is read the same way: a missing argument becomes an empty
        // string, so the setters below never get a value from an absent argument.
        Argument trackduration = GetPositionInfoAct.getArgument("TrackDuration");
        if (trackduration == null) {
            trackDuration = "";
        } else {
            trackDuration = trackduration.getValue();
        }

        String relTime;
        Argument reltime = GetPositionInfoAct.getArgument("RelTime");
        if (reltime == null) {
            relTime = "";
        } else {
            relTime = reltime.getValue();
        }

        String absTime;
        Argument abstime = GetPositionInfoAct.getArgument("AbsTime");
        if (abstime == null) {
            absTime = "";
        } else {
            absTime = abstime.getValue();
        }

        String relCount;
        Argument relcount = GetPositionInfoAct.getArgument("RelCount");
        if (relcount == null) {
            relCount = "";
        } else {
            relCount = relcount.getValue();
        }

        String absCount;
        Argument abscount = GetPositionInfoAct.getArgument("AbsCount");
        if (abscount == null) {
            absCount = "";
        } else {
            absCount = abscount.getValue();
        }

        // All five fields are overwritten together, so a caller's earlier reference to the
        // returned object now shows this reply.
        positionInfo.setTrackDuration(trackDuration);
        positionInfo.setRelTime(relTime);
        positionInfo.setAbsTime(absTime);
        positionInfo.setRelCount(relCount);
        positionInfo.setAbsCount(absCount);

        return positionInfo;
    }

    /**
     * Posts GetProtocolInfo without setting any input and parses every comma-separated entry from
     * both the Sink and Source lists into one list, sink entries first.
     */
    public List<ProtocolInfo> getProtocolInfo(DeviceItem deviceItem) throws DMCAPIException {
        StringTokenizer st;

        if (deviceItem == null)
            throw new DMCAPIException(12);

        Device connectionManagerDevice = mCp.getDevice(deviceItem);
        if (connectionManagerDevice == null)
            throw new DMCAPIException(9);

        Action GetProtocolInfoAct = connectionManagerDevice.getAction("GetProtocolInfo");
        if (GetProtocolInfoAct == null)
            throw new DMCAPIException(401);

        if (GetProtocolInfoAct.postControlAction() == false) {
            if (GetProtocolInfoAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, GetProtocolInfoAct.getStatusByString(), GetProtocolInfoAct.getControlStatus());
            throw new DMCAPIException(501, GetProtocolInfoAct.getStatusByString(), GetProtocolInfoAct.getControlStatus());
        }

        String sinkValue = GetProtocolInfoAct.getArgumentValue("Sink");
        String srcValue = GetProtocolInfoAct.getArgumentValue("Source");
        // StringTokenizer skips empty tokens, so an empty sink or source adds nothing: sink "a,b"
        // with source "" gives "a,b," and exactly two entries.
        st = new StringTokenizer(sinkValue + "," + srcValue, ",", false);
        ArrayList<ProtocolInfo> proInfoList = new ArrayList();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            proInfoList.add(ProtocolInfo.ParseProtocolInfo(token));
        }

        return proInfoList;
    }

    /**
     * Reads the server's Id output as an int; a reply that is not a decimal integer is reported as
     * 501 like a failed action.
     */
    public int getSystemUpdateID(DeviceItem deviceItem) throws DMCAPIException {
        Action getSysUpdateAct;
        ArrayList<ContentItem> itemList = new ArrayList();

        // The server methods use codes 11 and 10 where the renderer methods use 12 and 9.
        if (deviceItem == null)
            throw new DMCAPIException(11);

        Device mediaServerDevice = mCp.getDevice(deviceItem);
        if (mediaServerDevice == null)
            throw new DMCAPIException(10);

        getSysUpdateAct = mediaServerDevice.getAction("GetSystemUpdateID");
        if (getSysUpdateAct == null)
            throw new DMCAPIException(401);

        if (getSysUpdateAct.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            if (getSysUpdateAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(10);
            throw new DMCAPIException(501);
        }

        String resultIDs = getSysUpdateAct.getArgumentValue("Id");
        try {
            return Integer.parseInt(resultIDs);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }
    }

    /**
     * Runs a Search on the root container "0" and returns only the TotalMatches count; the result
     * list in the reply is not read.
     */
    public int getTotalMatchesInPlaylist(DeviceItem currentMSDevice, String searchCriteria, int startingIndex, int requestedCount, String sortCriteria) throws DMCAPIException {
        Device mediaServerDevice;
        Action getSearchAct;

        if (currentMSDevice == null)
            throw new DMCAPIException(11);

        if (searchCriteria == null || searchCriteria.length() == 0)
            throw new DMCAPIException(2);

        // Unlike getDMRList, a requestedCount of zero is accepted here and passed on.
        if (startingIndex < 0 || requestedCount < 0)
            throw new DMCAPIException(1);

        // A null sort order is sent as an empty string.
        if (sortCriteria == null)
            sortCriteria = "";

        mediaServerDevice = mCp.getDevice(currentMSDevice);
        if (mediaServerDevice == null)
            throw new DMCAPIException(10);

        getSearchAct = mediaServerDevice.getAction("Search");
        if (getSearchAct == null)
            throw new DMCAPIException(401);

        getSearchAct.setArgumentValue("ContainerID", "0");
        getSearchAct.setArgumentValue("SearchCriteria", searchCriteria);
        // The filter "*" asks for all properties.
        getSearchAct.setArgumentValue("Filter", "*");
        getSearchAct.setArgumentValue("StartingIndex", startingIndex);
        getSearchAct.setArgumentValue("RequestedCount", requestedCount);
        getSearchAct.setArgumentValue("SortCriteria", sortCriteria);

        if (getSearchAct.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (SearchItem) action fail");
            if (getSearchAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(10);
            throw new DMCAPIException(501);
        }

        String totalMatchString = getSearchAct.getArgumentValue("TotalMatches");
        try {
            return Integer.parseInt(totalMatchString);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }
    }

    /**
     * Returns the CurrentTransportState string from the reply as sent; a reply without that
     * argument throws code 7.
     */
    public String getTransportInfo(DeviceItem deviceItem) throws DMCAPIException {
        if (deviceItem == null)
            throw new DMCAPIException(12);

        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (getTransportInfo) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action GetTransportInfoAct = currentDMRDevice.getAction("GetTransportInfo");
        if (GetTransportInfoAct == null) {
            throw new DMCAPIException(9);
        }
        GetTransportInfoAct.setArgumentValue("InstanceID", 0);

        if (GetTransportInfoAct.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + GetTransportInfoAct.getName() + "action fail");
            if (GetTransportInfoAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, GetTransportInfoAct.getStatusByString(), GetTransportInfoAct.getControlStatus());
            throw new DMCAPIException(501, GetTransportInfoAct.getStatusByString(), GetTransportInfoAct.getControlStatus());
        }

        Argument currentTransportState = GetTransportInfoAct.getArgument("CurrentTransportState");
        if (currentTransportState == null) {
            throw new DMCAPIException(7);
        } else {
            return currentTransportState.getValue();
        }
    }

    /**
     * The channel gets no "Master" default here, so callers must pass a value the action's Channel
     * argument allows.
     */
    public int getVolume(DeviceItem deviceItem, int instanceID, String channel) throws DMCAPIException {
        if (deviceItem == null) {
            throw new DMCAPIException(12);
        }
        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (getVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action getVolumeAction = currentDMRDevice.getAction("GetVolume");
        if (getVolumeAction == null) {
            Debugs.error("DLNA : DMC Service (GetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // Both values are written before the channel check; a rejected channel still throws before
        // anything is posted.
        getVolumeAction.setArgumentValue("InstanceID", instanceID);
        getVolumeAction.setArgumentValue("Channel", channel);

        Argument channelArgument = getVolumeAction.getArgument("Channel");
        if (channelArgument == null || !channelArgument.isAllowedValue(channel))
            throw new DMCAPIException(2);
        channelArgument.setValue(channel);

        if (getVolumeAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + getVolumeAction.getName() + "action fail");
            if (getVolumeAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, getVolumeAction.getStatusByString(), getVolumeAction.getControlStatus());
            throw new DMCAPIException(501, getVolumeAction.getStatusByString(), getVolumeAction.getControlStatus());
        }

        // The volume comes back as text; a value that is not an integer is reported as 501.
        String resultVolume = getVolumeAction.getArgumentValue("CurrentVolume");
        try {
            return Integer.parseInt(resultVolume);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }
    }

    /**
     * Pauses instance 0. A missing Pause action throws 401, not the 9 used for a missing renderer.
     */
    public void pauseItem(DeviceItem currentDMRDevice) throws DMCAPIException {
        if (currentDMRDevice == null) {
            throw new DMCAPIException(12);
        }
        Device rendererDevice = mCp.getDevice(currentDMRDevice);
        if (rendererDevice == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action PauseAction = rendererDevice.getAction("Pause");
        if (PauseAction == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        PauseAction.setArgumentValue("InstanceID", 0);

        if (PauseAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + PauseAction.getName() + "action fail");
            if (PauseAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, PauseAction.getStatusByString(), PauseAction.getControlStatus());
            throw new DMCAPIException(501, PauseAction.getStatusByString(), PauseAction.getControlStatus());
        }
    }

    /**
     * Starts instance 0 at speed "1"; a renderer without a Play action is reported with 9, the
     * same code as a missing renderer.
     */
    public void play(DeviceItem currentDMRDevice) throws DMCAPIException {

        if (currentDMRDevice == null) {
            throw new DMCAPIException(12);
        }
        Device rendererDevice = mCp.getDevice(currentDMRDevice);

        if (rendererDevice == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action PlayAction = rendererDevice.getAction("Play");
        if (PlayAction == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        PlayAction.setArgumentValue("InstanceID", 0);
        PlayAction.setArgumentValue("Speed", "1");

        if (PlayAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + PlayAction.getName() + "action fail");
            if (PlayAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, PlayAction.getStatusByString(), PlayAction.getControlStatus());
            throw new DMCAPIException(501, PlayAction.getStatusByString(), PlayAction.getControlStatus());
        }
    }

    /**
     * Starts a new search for the two targets added in the constructor; it returns without waiting
     * for any replies.
     */
    public void refreshDeviceList() {
        mCp.search();
    }

    /**
     * Removes the device from the control point's list by id.
     */
    public void removeDevice(String deviceID) {
        mCp.removeDeviceItem(deviceID);
    }

    public boolean removeDeviceChangeListener(DeviceChangeListener deviceChangeListener) {
        return mCp.removeDeviceChangeListener(deviceChangeListener);
    }

    public boolean removeEventListener(EventListener eventListener) {
        return mCp.removeEventListener(eventListener);
    }

    /**
     * Seeks by relative time even though the parameter is named absTime. The string must first
     * parse as hh:mm:ss; it is then sent unchanged as the target. Example: "00:01:30" passes the
     * check and is sent as "00:01:30".
     */
    public void seek(DeviceItem deviceItem, int instanceID, String absTime) throws DMCAPIException {
        if (deviceItem == null) {
            throw new DMCAPIException(12);
        }
        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // The format check comes before the action lookup, so a malformed time throws 2 even on a
        // renderer without a Seek action.
        Date seekTime = convertStringToDate(absTime);
        if (seekTime == null) {
            throw new DMCAPIException(2);
        }
        Action SeekAction = currentDMRDevice.getAction("Seek");
        if (SeekAction == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        SeekAction.setArgumentValue("InstanceID", instanceID);
        SeekAction.setArgumentValue("Unit", "REL_TIME");
        SeekAction.setArgumentValue("Target", absTime);

        if (SeekAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + SeekAction.getName() + "action fail");
            if (SeekAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, SeekAction.getStatusByString(), SeekAction.getControlStatus());
            throw new DMCAPIException(501, SeekAction.getStatusByString(), SeekAction.getControlStatus());
        }
    }

    /**
     * Posts X_SendMessage with the given text to a server device. It only ever returns true,
     * because every failure path throws.
     */
    public boolean sendXMessage(DeviceItem currentMSDevice, String strMsg) throws DMCAPIException {

        if (currentMSDevice == null)
            throw new DMCAPIException(11);

        Device mediaServerDevice = mCp.getDevice(currentMSDevice);
        if (mediaServerDevice == null)
            throw new DMCAPIException(10);

        Action getSysUpdateAct = mediaServerDevice.getAction("X_SendMessage");
        if (getSysUpdateAct == null)
            throw new DMCAPIException(401);

        getSysUpdateAct.setArgumentValue("Message", strMsg);

        if (getSysUpdateAct.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            if (getSysUpdateAct.getControlStatus().getCode() == 410)
                throw new DMCAPIException(10);
            throw new DMCAPIException(501);
        }

        return true;
    }

    /**
     * Loads the first resource of selectedContent into instance 0 of the renderer, using the
     * item's toString() as metadata; a 705 status is retried with waits.
     */
    public void setAvtTransport(DeviceItem currentDMRDevice, ContentItem selectedContent) throws DMCAPIException {

        if (selectedContent == null) {
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no selected contents");
            throw new DMCAPIException(17);
        }

        if (currentDMRDevice == null) {
            throw new DMCAPIException(12);
        }

        Device rendererDevice = mCp.getDevice(currentDMRDevice);
        if (rendererDevice == null) {
            Debugs.error("DLNA : DMC Service (setAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action SetAVTransportURIAction = rendererDevice.getAction("SetAVTransportURI");
        if (SetAVTransportURIAction == null) {
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        SetAVTransportURIAction.setArgumentValue("InstanceID", 0);
        // The content must have at least one resource, since get(0) on an empty list throws before
        // any action is posted.
        SetAVTransportURIAction.setArgumentValue("CurrentURI", ((ContentResource) selectedContent.getResourceList().get(0)).getResourceUrl());
        SetAVTransportURIAction.setArgumentValue("CurrentURIMetaData", selectedContent.toString());

        // A third failure with 705 throws 501 like any other failure. The delays grow as 200 and
        // 400 ms, and an interrupt during a sleep only yields before the next try.
        boolean retryCall = false;
        int retryCount = 0;
        // up to three attempts; only error 705 is retried, with a growing delay
        do {
            retryCall = false;
            // A successful post leaves retryCall false and ends the loop; a 410 status throws at
            // once without retrying.
            if (retryCount < 3 && SetAVTransportURIAction.postControlAction() == false) {
                Debugs.error("DLNA : DMC Service" + SetAVTransportURIAction.getName() + "action fail");
                if (SetAVTransportURIAction.getControlStatus().getCode() == 410)
                    throw new DMCAPIException(9, SetAVTransportURIAction.getStatusByString(), SetAVTransportURIAction.getControlStatus());
                if (SetAVTransportURIAction.getControlStatus().getCode() == 705 && retryCount < 2) {
                    retryCount = retryCount + 1;
                    // The logged number is the upcoming attempt, 2 or 3.
                    Debugs.error("DLNA : DMC Service Retry setAVTranport Action!!!" + (retryCount + 1));
                    long sleepTime = retryCount * 200;
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        Thread.yield();
                    }
                    retryCall = true;
                } else {
                    throw new DMCAPIException(501, SetAVTransportURIAction.getControlStatus().getCode() + ":" + SetAVTransportURIAction.getControlStatus().getDescription(),
                            SetAVTransportURIAction.getControlStatus());
                }
            }
        } while (retryCall == true);

    }

    /**
     * Sends DesiredMute as the text "true" or "false" to instance 0 after the same channel
     * defaulting and checking as getMute.
     */
    public void setMute(DeviceItem deviceItem, String channel, boolean isMute) throws DMCAPIException {
        if (deviceItem == null) {
            throw new DMCAPIException(12);
        }
        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        Action setMuteAction = currentDMRDevice.getAction("SetMute");
        if (setMuteAction == null) {
            Debugs.error("DLNA : DMC Service (SetMute) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        // An empty or null channel falls back to "Master", as in getMute.
        if (channel == null || channel.length() == 0)
            channel = "Master";

        setMuteAction.setArgumentValue("InstanceID", 0);

        Argument channelArgument = setMuteAction.getArgument("Channel");
        if (channelArgument == null || !channelArgument.isAllowedValue(channel))
            throw new DMCAPIException(2);

        channelArgument.setValue(channel);
        setMuteAction.setArgumentValue("DesiredMute", isMute ? "true" : "false");

        // Failures here carry no status details in the exception.
        if (setMuteAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + setMuteAction.getName() + "action fail");
            if (setMuteAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9);
            throw new DMCAPIException(501);
        }
    }

    /**
     * Both the channel and the volume are checked against the allowed values in the action's
     * argument descriptions before any argument is set, so an out-of-range volume throws 2 and
     * nothing is sent.
     */
    public void setVolume(DeviceItem deviceItem, int instanceID, String channel, int desiredVolume) throws DMCAPIException {
        if (deviceItem == null) {
            throw new DMCAPIException(12);
        }

        Device currentDMRDevice = mCp.getDevice(deviceItem);
        if (currentDMRDevice == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // Defaults to "Master" after the renderer lookup but before the action lookup.
        if (channel == null || channel.length() == 0)
            channel = "Master";

        Action setVolumeAction = currentDMRDevice.getAction("SetVolume");
        if (setVolumeAction == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        Argument channelArgument = setVolumeAction.getArgument("Channel");
        if (channelArgument == null || !channelArgument.isAllowedValue(channel))
            throw new DMCAPIException(2);

        Argument desiredVolumeArgument = setVolumeAction.getArgument("DesiredVolume");
        if (desiredVolumeArgument == null || !desiredVolumeArgument.isAllowedValue(desiredVolume))
            throw new DMCAPIException(2);

        setVolumeAction.setArgumentValue("InstanceID", instanceID);
        setVolumeAction.setArgumentValue("Channel", channel);
        setVolumeAction.setArgumentValue("DesiredVolume", desiredVolume);


        if (setVolumeAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + setVolumeAction.getName() + "action fail");
            if (setVolumeAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, setVolumeAction.getStatusByString(), setVolumeAction.getControlStatus());
            throw new DMCAPIException(501, setVolumeAction.getStatusByString(), setVolumeAction.getControlStatus());
        }
    }

    /**
     * A control point that fails to start is reported as code 4; stopAPI uses the same code for a
     * failed stop.
     */
    public void startAPI() throws DMCAPIException {
        if (!mCp.start())
            throw new DMCAPIException(4);
    }

    /**
     * Serves the given files from a new local server and returns the ContentItem built from its
     * item node, in the form setAvtTransport takes, or null when the server gives no node.
     */
    public ContentItem startSimpleServer(HashMap<String, String> fileList) {
        // Any earlier server is stopped first, so content returned by an earlier call is no longer
        // served by this class.
        if (mSimpleDevice != null) {
            mSimpleDevice.stop();
            mSimpleDevice = null;
        }
        mSimpleDevice = new SimpleDevice(fileList);
        mSimpleDevice.start();
        Node node = mSimpleDevice.getItemNode();
        ContentItem contentItem;
        if (node != null)
            contentItem = new ContentItem(node);
        else
            contentItem = null;

        return contentItem;
    }

    public void stopAPI() throws DMCAPIException {
        if (!mCp.stop()) {
            throw new DMCAPIException(4);
        }
    }

    public void stopItem(DeviceItem currentDMRDevice) throws DMCAPIException {
        if (currentDMRDevice == null) {
            throw new DMCAPIException(12);
        }

        Device rendererDevice;
        rendererDevice = mCp.getDevice(currentDMRDevice);
        if (rendererDevice == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action StopAction = rendererDevice.getAction("Stop");
        if (StopAction == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        StopAction.setArgumentValue("InstanceID", 0);

        if (StopAction.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + StopAction.getName() + "action fail");
            if (StopAction.getControlStatus().getCode() == 410)
                throw new DMCAPIException(9, StopAction.getStatusByString(), StopAction.getControlStatus());
            throw new DMCAPIException(501, StopAction.getStatusByString(), StopAction.getControlStatus());
        }
    }

    /**
     * Subscribes to events of the first service whose type contains "AVTransport", and only that
     * service. A null item returns true, while an unknown device or a device without such a
     * service returns false.
     */
    public boolean subscribePlayer(DeviceItem currentDMRDevice) {
        Service mAvTransport = null;
        boolean result = false;
        Device device;

        if (currentDMRDevice == null)
            return true;

        device = mCp.getDevice(currentDMRDevice);
        if (device != null) {
            Iterator iterator = device.getServiceList().iterator();
            while (iterator.hasNext()) {
                Service service = (Service) iterator.next();
                if (service.getServiceType().contains("AVTransport")) {
                    mAvTransport = service;
                    result = mCp.subscribe(mAvTransport);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Moves the event subscription from the current renderer to the new one. Either argument may
     * be null, but a non-null item must carry type 2, as set by getDMRList; otherwise it returns
     * false without touching any subscription.
     */
    public boolean switchPlayer(DeviceItem currentDMRDevice, DeviceItem newDMRDevice) {
        boolean result = true;
        // The lookup runs before the type checks, so it happens even when the method returns
        // false.
        Device dmcDevice = mCp.getDevice(currentDMRDevice);

        if ((currentDMRDevice != null) && (currentDMRDevice.getDeviceType() != 2))
            return false;

        if ((newDMRDevice != null) && (newDMRDevice.getDeviceType() != 2))
            return false;

        // Unsubscribes the old renderer by its UDN, dropping all of its subscriptions rather than
        // just AVTransport.
        if (dmcDevice != null)
            unsubscribeDevice(dmcDevice.getUDN());

        // With a null new renderer this returns true after only unsubscribing the old one.
        result = subscribePlayer(newDMRDevice);
        return result;
    }
}
