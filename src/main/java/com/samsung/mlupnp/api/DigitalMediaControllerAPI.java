package com.samsung.mlupnp.api;

import com.samsung.mlupnp.net.HostInterface;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Argument;
import com.samsung.mlupnp.upnp.ControlPoint;
import com.samsung.mlupnp.upnp.Device;
import com.samsung.mlupnp.upnp.Service;
import com.samsung.mlupnp.upnp.SimpleDevice;
import com.samsung.mlupnp.upnp.UPnP;
import com.samsung.mlupnp.upnp.media.server.action.BrowseAction;
import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.ContentProperty;
import com.samsung.mlupnp.upnp.media.server.object.DIDLLite;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.Parser;
import com.samsung.mlupnp.xml.ParserException;
import com.samsung.mlupnp.xml.XML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DigitalMediaControllerAPI {

	public static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final String SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

	public String version = "libdoa1001svn321";

	/**
	 * One ContentPositionInfo is shared by every getPosition call and overwritten each time, so a
	 * result a caller kept earlier changes on the next call.
	 */
	public ContentPositionInfo positionInfo;

	public SimpleDevice simpleDevice = null;

	/**
	 * Control Point Object
	 */
	public static ControlPoint controlPoint;

	public static volatile DigitalMediaControllerAPI instance = null;

	public static Object lock = new Object();
	
	
	public DigitalMediaControllerAPI() {
		// controlPoint is static and every construction replaces it, so a second instance switches
		// all instances to a new, unstarted control point with only these search targets.
		controlPoint = new ControlPoint();
		// Search targets for root devices, media servers and media renderers.
		controlPoint.addSearchTarget("upnp:rootdevice");
		controlPoint.addSearchTarget(SERVER);
		controlPoint.addSearchTarget(RENDERER);
	}

	/**
	 * Double-checked locking. The volatile field keeps other threads from seeing a partly built
	 * instance, and only the thread holding the lock creates it.
	 */
	public static DigitalMediaControllerAPI getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new DigitalMediaControllerAPI();
			}
		}

		return instance;
	}

	/**
	 * set name of device into the HTTP_API
	 * 
	 * @param deviceName
	 */
	public final static void setDeviceName(String deviceName) {
		HTTP_API.setDeviceName(deviceName);
	}

	public final static void setInterface(String ipAddress) {
		HostInterface.setInterface(ipAddress);
	}

	/**
	 * Used only as a format check. Any failure, including null input, gives null. A new
	 * SimpleDateFormat is built per call because the class is not thread-safe.
	 */
	public Date parseTime(String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
		try {
			return dateFormat.parse(str);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * pagination of devicelist
	 * param index: the start index to get devices
	 * param count:  the number of items to be returned
	 * param List<DeviceItem>
	 * return List<DeviceItem>
	 * exception DMCAPIException
	 */
	public final List<DeviceItem> paginateDevices(int index, int count,
			ArrayList<DeviceItem> devices) throws DMCAPIException {
		// index == size passes and gives an empty list, while a larger index throws 1. Negative
		// values are not checked here; the callers check them. The result is a subList view of the
		// list passed in. Example: with 10 devices, index 8 and count 5 give elements 8 and 9.
		if (index > devices.size()) {
			throw new DMCAPIException(1);
		} else {
			if (count > devices.size() - index) {
				return devices.subList(index, devices.size());
			} else {
				return devices.subList(index, index + count);
			}
		}
	}

	/**
	 * browse contents by using ContentDirectory::Browse action
	 * param dmsItem: DMS item to browse
	 * param objectID: objectID value to browse
	 * param index: the start index to browse
	 * param count:  the number of items to be returned
	 * return List<ContentItem>
	 * exception DMCAPIException
	 */
	public final List<ContentItem> browseChildren(DeviceItem dmsItem,
			String objectID, int index, int count) throws DMCAPIException {
		List<ContentItem> contentitems = new ArrayList<ContentItem>();

		// The checks run in a fixed order: missing server (11), bad range (1), empty object ID
		// (17), then device lookup (10). The first failure decides the code.
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		} else if (index < 0 || count < 0) {
			throw new DMCAPIException(1);
		}

		if (objectID == null || objectID.length() == 0) {
			throw new DMCAPIException(17);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}

		Service contentDirectoryService = dmsDevice.getService("urn:schemas-upnp-org:service:ContentDirectory");
		if (contentDirectoryService == null) {
			throw new DMCAPIException(401);
		}

		Action browseAction = BrowseAction
				.createDefaultBrowseAction(contentDirectoryService
						.getServiceNode());
		if (browseAction == null) {
			throw new DMCAPIException(401);
		}

		browseAction.setArgumentValue("ObjectID", objectID);
		browseAction.setArgumentValue("BrowseFlag",
				"BrowseDirectChildren");
		browseAction.setArgumentValue("Filter",
				"*");
		browseAction.setArgumentValue("StartingIndex", index);
		// A count of 0 is passed through unchanged; ContentDirectory treats a RequestedCount of 0
		// as a request for all remaining children.
		browseAction.setArgumentValue("RequestedCount", count);

		// A control status of 410 maps to code 10 and anything else to 501. Both carry the status
		// string and object.
		if (browseAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + browseAction.getName() + "action fail:" + browseAction.getStatusByString());
			if(browseAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(10, browseAction.getStatusByString(), browseAction.getControlStatus());
			else
				throw new DMCAPIException(501, browseAction.getStatusByString(), browseAction.getControlStatus());
		}

		Argument resultArg = browseAction
				.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(7);
		}

		String result = resultArg.getValue();
		if (result == null) {
			throw new DMCAPIException(7);
		}
		// Each direct child of the parsed result becomes one ContentItem. A ParserException is
		// only logged and an empty list is returned. A NullPointerException during parsing or item
		// building becomes code 7.
		Parser parser = UPnP.getXMLParser();
		try {
			Node node = parser.parse(result);
			int nodeCount = node.getNNodes();
			for (int i = 0; i < nodeCount; i++) {
				Node n = node.getNode(i);

				contentitems.add(new ContentItem(n));
			}
		} catch (ParserException e) {
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
		}catch(NullPointerException e1) {
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
			throw new DMCAPIException(7);
		}
		return contentitems;	
	}

	/**
	 * register Callback
	 * param listener : device change listener
	 * return boolean
	 */
	public boolean addDeviceChangeListener(DeviceChangeListener listener) {
		return controlPoint.addDeviceChangeListener(listener);
		
	}

	@Deprecated
	public boolean addDeviceChangeListener(com.samsung.mlupnp.upnp.device.DeviceChangeListener listener) {
		return controlPoint.addDeviceChangeListener(listener);
	}

	/**
	 * register event listener
	 * 
	 * @return
	 */
	public boolean addEventListener(EventListener listener) {
		return controlPoint.addEventListener(listener);
	}

	@Deprecated
	public boolean addEventListener(com.samsung.mlupnp.upnp.event.EventListener listener) {
		return controlPoint.addEventListener(listener);
	}

	/**
	 * A null or unknown UUID does nothing.
	 */
	public final void unsubscribeDevice(String uuid) {
		if (uuid == null)
			return;

		Device dmrDevice = controlPoint.getDevice(uuid);
		if (dmrDevice != null) {
			controlPoint.unsubscribe(dmrDevice);
		}
	}

	/**
	 * browse contents by using ContentDirectory::Browse action
	 * param dmsItem: DMS item to browse
	 * param contentItem: container item to browse
	 * param index: the start index to browse
	 * param count:  the number of items to be returned
	 * return List<ContentItem>
	 * exception DMCAPIException
	 */
	public List<ContentItem> browseItemsDown(DeviceItem dmsItem,
			ContentItem contentItem, int index, int count)
			throws DMCAPIException {

		// Only content type 2 is browsed. Any other type returns an empty list without contacting
		// the server, and then a null server item is not rejected.
		if (contentItem == null) {
			throw new DMCAPIException(17);
		}

		if (contentItem.getContentType() == 2) {
			return browseChildren(dmsItem, contentItem.getObjectId(), index,
					count);
		} else {
			return new ArrayList<ContentItem>();
		}
	}

	/**
	 * Returns the importUri attribute of the first res element in the first child of the Result,
	 * or null when either is absent. Codes in order: bad item 17, unknown server 3, null container
	 * 2, no CreateObject action 401.
	 */
	public String createObject(ContentItem item, String mDmsUdnPostfix, String containerID, String clingID)
			throws DMCAPIException {

		if (item == null || item.getResourceList() == null || item.getDefaultResouce() == null) {
			throw new DMCAPIException(17);
		}
		
		// DMS
		Device mDmsDevice = controlPoint.getDevice(mDmsUdnPostfix);
		if (mDmsDevice == null) {
			throw new DMCAPIException(3);
		}
		if (containerID == null) {
			throw new DMCAPIException(2);
		}
		
		Action createObjectAction = mDmsDevice.getAction("CreateObject");
		if (createObjectAction == null) {
			throw new DMCAPIException(401);
		}
		
		// set Argument values for CreateObject action
		createObjectAction.setArgumentValue("ContainerID", containerID);
		
		// create item
		DIDLLite objectDidlLite = new DIDLLite();
		ContentNode objectNode = new ItemNode();
		
		// The empty ID leaves the ID of the new object to the server.
		objectNode.setID("");
		objectNode.setParentID(containerID);
		objectNode.setRestricted(0);
		
		objectNode.setTitle(XML.escapeXMLChars(item.getName()));

		String objectUpnpClass = "";

		// image songs video
		int contentType = item.getContentType();
		// Only types 3, 4 and 5 get a upnp:class. Any other type sends an empty class string.
		switch (contentType) {
		case 3:
			objectUpnpClass = "object.item.audioItem.musicTrack";
			break;
		case 4:
			objectUpnpClass = "object.item.videoItem.movie";
			break;
		case 5:
			objectUpnpClass = "object.item.imageItem.photo";
			break;
		}
		
		objectNode.setUPnPClass(objectUpnpClass);
		
		//res 
		ContentProperty resNode = new ContentProperty();
		resNode.setName("res");

		ContentResource defaultResource = item.getDefaultResouce();
		if (defaultResource != null)
			resNode.setAttribute("protocolInfo", defaultResource.getCreateObjectProtocolInfo());
		resNode.setAttribute("size", item.getDefaultResourceSize());
		objectNode.addProperty(resNode);
		
		//uploadItemID
		if (defaultResource != null)
			objectNode.setProperty("sec:uploadItemID", "" + defaultResource.getMimeType() + "-" + item.getObjectId());
		
		//uploadDeviceType
		objectNode.setProperty("sec:uploadDeviceType", HTTP_API.DEVICE_TYPE);
		
		//uploadDeviceName
		objectNode.setProperty("sec:uploadDeviceName", "[" + HTTP_API.DEVICE_TYPE + "]" + HTTP_API.FRIENDLYNAME);

		objectDidlLite.setContentNode(objectNode);
		
		createObjectAction.setArgumentValue("Elements", objectDidlLite.toString());
		
		if (createObjectAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + createObjectAction.getName() + "action fail");
			throw new DMCAPIException(501, createObjectAction.getStatusByString(), createObjectAction.getControlStatus());
		}
		
		
		// A missing Result here gives 501, where the browse and search methods give 7.
		Argument resultArg = createObjectAction.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(501);
		}

		String result = resultArg.getValue();
		Parser parser = UPnP.getXMLParser();
		if (parser == null) {
			throw new DMCAPIException(-1);
		}
		
        String importUri = null;
		try {
			// A parse failure gives 501. Any other exception, such as one from an empty or null
			// Result, gives -1.
			Node resultNode = parser.parse(result);
			
			Node didlNode = resultNode.getNode(0);
			
			if (didlNode != null) {
				Node resNode1 = didlNode.getNode("res");
				
				if (resNode1 != null) {
					importUri = resNode1.getAttributeValue("importUri");
				}
			}
		} catch (ParserException e){
			e.printStackTrace();
			throw new DMCAPIException(501);
		} catch (Exception e) {
			throw new DMCAPIException(-1);
		}
		
		return importUri;
	}

	/**
	 * get total count that the DMS has
	 * param dmsItem: DMS item to browse
	 * param contentItem: objectID value to browse
	 * return int
	 * exception DMCAPIException
	 */
	public int getBrowseTotalMatchCount(DeviceItem dmsItem,
			ContentItem contentItem) throws DMCAPIException {

		if (contentItem == null) {
			throw new DMCAPIException(17);
		}
		
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);

		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}

		// if current container item has a child count, return it without browsing
		if(contentItem.getChildCount()>=0)
			return contentItem.getChildCount();

		Service contentDirectoryService = dmsDevice.getService("urn:schemas-upnp-org:service:ContentDirectory");
		if (contentDirectoryService == null) {
			throw new DMCAPIException(401);
		}

		Action browseAction = BrowseAction.createDefaultBrowseAction(contentDirectoryService.getServiceNode());
		if (browseAction == null) {
			throw new DMCAPIException(401);
		}
		
		browseAction.setArgumentValue("ObjectID", contentItem.getObjectId());
		browseAction.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		browseAction.setArgumentValue("Filter", "*");
		browseAction.setArgumentValue("StartingIndex", 0);
		// Only one item is requested, because just TotalMatches is read and the Result is ignored.
		browseAction.setArgumentValue("RequestedCount", 1);
		
		if (browseAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + browseAction.getName() + "action fail:" + browseAction.getStatusByString());
			if(browseAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(10, browseAction.getStatusByString(), browseAction.getControlStatus());
			else
				throw new DMCAPIException(501, browseAction.getStatusByString(), browseAction.getControlStatus());

		}
		
		Argument totalArg = browseAction.getArgument("TotalMatches");
		if (totalArg == null) {
			throw new DMCAPIException(7);
		}
		
		return totalArg.getIntegerValue();
	}

	/**
	 * get DMR
	 * param index: the start index to get devices
	 * param count:  the number of items to be returned
	 * return List<DeviceItem>
	 * exception DMCAPIException
	 */
	public List<DeviceItem> getDMRList(int index, int count)
			throws DMCAPIException {

		// The device list is a CopyOnWriteArrayList, so the loop walks a snapshot and devices
		// added or removed meanwhile do not disturb it. Here count must be at least 1, unlike
		// browse and search, which accept 0.
		CopyOnWriteArrayList<Device> devicelist = controlPoint.getDeviceList();
		ArrayList<DeviceItem> dmrList = new ArrayList<DeviceItem>();

		if (index < 0 || count <= 0) {
			throw new DMCAPIException(1);
		}

		for (Device device : devicelist) {
			String deviceType = device.getDeviceType();
			// Matching is by substring, so any version of the MediaRenderer type is taken.
			// Renderers get device type 2, and the list keeps discovery order.
			if (deviceType.contains("MediaRenderer")) {
				DeviceItem dmrItem = new DeviceItem(device);
				dmrItem.setDeviceType(2);
				dmrList.add(dmrItem);
			}
		}

		return paginateDevices(index, count, dmrList);
	}

	/**
	 * get DMS
	 * param index: the start index to get devices
	 * param count:  the number of items to be returned
	 * return List<DeviceItem>
	 * exception DMCAPIException
	 */
	public List<DeviceItem> getDMSList(int index, int count)
			throws DMCAPIException {

		CopyOnWriteArrayList<Device> devicelist = controlPoint.getDeviceList();
		ArrayList<DeviceItem> dmsList = new ArrayList<DeviceItem>();

		if (index < 0 || count <= 0) {
			throw new DMCAPIException(1);
		}

		for (Device device : devicelist) {
			String deviceType = device.getDeviceType();
			// Servers get device type 1 and, unlike renderers, are sorted by DeviceItem's natural
			// order before paging.
			if (deviceType.contains("MediaServer")) {
				DeviceItem dmsItem = new DeviceItem(device);
				dmsItem.setDeviceType(1);
				dmsList.add(dmsItem);
			}
		}

		Collections.sort(dmsList);
		return paginateDevices(index, count, dmsList);
	}

	/**
	 * get Device
	 * param udn: Device unique Id to find
	 * return DeviceItem, or null if there is no such device
	 */
	public DeviceItem getDevice(String udn) {
		// Each call builds a new DeviceItem, and its device type is not set here, unlike in the
		// list methods.
		Device dmsDevice = controlPoint.getDevice(udn);

		DeviceItem dmsItem;
		if (dmsDevice == null) {
			return null;
		}

		dmsItem = new DeviceItem(dmsDevice);

		return dmsItem;
	}

	/**
	 * get Device
	 * for Device to device from UPnPControlpoint -> DeviceItem: The device object to add to UPnP control point.
	 * return Device: The found device object or null if there is no such device.
	 * 
	 */
	public Device getDevice(DeviceItem dmrItem) {
		return controlPoint.getDevice(dmrItem);
	}

	/**
	 * get MUTE Status
	 * param dmrItem: DMR item to query
	 * return current mute value
	 * exception DMCAPIException
	 */
	public String getMute(DeviceItem dmrItem, int instanceID, String channel) throws DMCAPIException {
		// Null item gives 12, and a missing device or action gives 9. A failure status of 410
		// gives 9, anything else 501, without status details.
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action action = dmrDevice.getAction("GetMute");
		if (action == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		action.setArgumentValue("InstanceID", instanceID);
		action.setArgumentValue("Channel", channel);

		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
			if(action.getControlStatus().getCode()==410)
				throw new DMCAPIException(9);
			else
				throw new DMCAPIException(501);
		}

		return action.getArgumentValue("CurrentMute");
	}

	/**
	 * get position(time, count) information
	 * param dmrItem: DMR item to query
	 * return ContentPositionInfo
	 * exception DMCAPIException
	 */
	public ContentPositionInfo getPosition(DeviceItem dmrItem) throws DMCAPIException {
		// The object is created before the argument check, so it exists even when the call then
		// throws 12.
		if (positionInfo == null) {
			positionInfo = new ContentPositionInfo();
		}
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (getPosition) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action action = dmrDevice.getAction("GetPositionInfo");
		if (action == null) {
			throw new DMCAPIException(9);
		}
		
		action.setArgumentValue("InstanceID", 0);
		
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
			if(action.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, action.getStatusByString(), action.getControlStatus());
			else
				throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
		}
		
		// Any missing out-argument becomes "", so all five fields are overwritten on every
		// successful call and none keep a value from an earlier renderer.
		Argument durationArg = action.getArgument("TrackDuration");
		String duration = durationArg != null?durationArg.getValue():"";
		
		Argument relTimeArg = action.getArgument("RelTime");
		String relTime = relTimeArg!= null?relTimeArg.getValue():"";
		
		Argument absTimeArg = action.getArgument("AbsTime");
		String absTime = absTimeArg != null? absTimeArg.getValue(): "";
		
		Argument relCountArg = action.getArgument("RelCount");
		String relCount = relCountArg != null?relCountArg.getValue():"";
		
		Argument absCountArg = action.getArgument("AbsCount");
		String abdCount = absCountArg != null?absCountArg.getValue(): "";
		
		positionInfo.setTrackDuration(duration);
		positionInfo.setRelTime(relTime);
		positionInfo.setAbsTime(absTime);
		positionInfo.setRelCount(relCount);
		positionInfo.setAbsCount(abdCount);
		
		return positionInfo;
	}

	/**
	 * get system update Id of DMS
	 * param dmsItem: DMS item to browse
	 * return int
	 * exception DMCAPIException
	 */
	public int getSystemUpdateID(DeviceItem dmsItem) throws DMCAPIException {
		List<ContentItem> contentitems = new ArrayList<ContentItem>();

		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}
		
		Action getSystemUpdateIDAction = dmsDevice.getAction("GetSystemUpdateID");
		if (getSystemUpdateIDAction == null) {
			throw new DMCAPIException(401);
		}
		
		if (getSystemUpdateIDAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
			if(getSystemUpdateIDAction.getControlStatus().getCode() == 410)
				throw new DMCAPIException(10);
			else
				throw new DMCAPIException(501);
		}
		int id;
		try {
			// A missing or non-numeric Id gives 501.
			id = Integer.parseInt(getSystemUpdateIDAction.getArgumentValue("Id"));
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}
		
		return id;
	}
	
	/**
	 * get readable groupname of DMS
	 * param dmsItem: DMS item to browse
	 * return String
	 * exception DMCAPIException
	 */
	public String getTakeOutGroupNames(DeviceItem dmsItem)
			throws DMCAPIException {

		if (dmsItem == null) {
			throw new DMCAPIException(12);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			Debugs.error("DLNA : DMC Service (getTakeOutGroupNames) Fail cuz there is no DMS");
			throw new DMCAPIException(10);
		}
		
		// A missing action here gives 10, not 401. A missing GroupNames argument gives an empty
		// string.
		Action action = dmsDevice.getAction("X_GetTakeOutGroupNames");
		if (action == null) {
			throw new DMCAPIException(10);
		}

		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
			if(action.getControlStatus().getCode()==410)
				throw new DMCAPIException(10, action.getStatusByString(), action.getControlStatus());
			else
				throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
		}

		Argument argument = action.getArgument("GroupNames");
		if (argument == null) {
			return "";
		}
		
		return argument.getValue();
	}
	
	/**
	 * get total match count in a play list
	 * param dmsItem: DMS item to browse
	 * param criteria: search string
	 * param index: the start index to browse
	 * param count: the number of items to be browsed
	 * param sort: sort type
	 * return int
	 * exception DMCAPIException
	 */
	public int getTotalMatchesInPlaylist(DeviceItem dmsItem, String criteria, int index,
			int count, String sort) throws DMCAPIException {
		// Unlike searchItem, criteria, index, count and sort are sent unchecked. A TotalMatches
		// value that is missing or not numeric gives 501.
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}

		Action searchAction = dmsDevice.getAction("Search");
		if (searchAction == null) {
			throw new DMCAPIException(401);
		}

		// set Argument values for Search action
		searchAction.setArgumentValue("ContainerID", "0");
		searchAction.setArgumentValue("SearchCriteria", criteria);
		searchAction.setArgumentValue("Filter", "*");

		searchAction.setArgumentValue("StartingIndex", index);
		searchAction.setArgumentValue("RequestedCount", count);
		searchAction.setArgumentValue("SortCriteria", sort);
		
		if (searchAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (SearchItem) action fail");
			if(searchAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(10);
			else
				throw new DMCAPIException(501);
		}
		
		int total;
		try {
			String strTotal =  searchAction.getArgumentValue("TotalMatches");
			total = Integer.parseInt(strTotal);
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}
		return total;
	}

	/**
	 * get DMR TransportInfo
	 * param dmrItem: DMR Item
	 * return Transport state string
	 * exception DMCAPIException
	 */
	public String getTransportInfo(DeviceItem dmrItem) throws DMCAPIException {
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (getTransportInfo) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action action = dmrDevice.getAction("GetTransportInfo");
		if (action == null) {
			throw new DMCAPIException(9);
		}

		action.setArgumentValue("InstanceID", 0);
	
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
			if(action.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, action.getStatusByString(), action.getControlStatus());
			else
				throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
		}
	
		Argument stateArg = action.getArgument("CurrentTransportState");
		if (stateArg == null) {
				throw new DMCAPIException(7);
			}
			
		return stateArg.getValue();
	}
	
	/**
	 * get library version
	 * return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * get VOLUME Status
	 * param dmrItem: DMR item to query
	 * return current volume
	 * exception DMCAPIException
	 */
	public int getVolume(DeviceItem dmrItem, int instanceID, String channel) throws DMCAPIException {
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (getVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action getVolumeAction = dmrDevice.getAction("GetVolume");
		if (getVolumeAction == null) {
			Debugs.error("DLNA : DMC Service (GetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		// set Argument values for GetVolume action
		getVolumeAction.setArgumentValue("InstanceID", instanceID);
		getVolumeAction.setArgumentValue("Channel", channel);
		
		// The channel is checked against the action's allowed values after being set. A rejected
		// channel throws 2 before anything is posted.
		Argument channelArg = getVolumeAction.getArgument("Channel");
		if (channelArg == null || channelArg.isAllowedValue(channel) == false) {
			throw new DMCAPIException(2);
		}
		
		channelArg.setValue(channel);
		
		if (getVolumeAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + getVolumeAction.getName() + "action fail");
			if(getVolumeAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, getVolumeAction.getStatusByString(), getVolumeAction.getControlStatus());
			else
				throw new DMCAPIException(501, getVolumeAction.getStatusByString(), getVolumeAction.getControlStatus());
		}
		
		int volume;
		try {
			// A CurrentVolume that is missing or not numeric gives 501.
			volume =  Integer.parseInt(getVolumeAction.getArgumentValue("CurrentVolume"));
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}
		return volume;
	}

	/**
	 * check whether DMS is searchable
	 * param dmsItem: DMS item to browse
	 * return boolean
	 * exception DMCAPIException
	 */
	public boolean isSearchable(DeviceItem dmsItem) throws DMCAPIException {
		
		// A null item throws 11, but an unknown device only returns false. Only the presence of
		// the Search action is tested.
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			return false;
		}

		Action searchAction = dmsDevice.getAction("Search");
		if (searchAction != null) {
			return true;
		}
			return false;
	}

	/**
	 * check whether DMS is uploadable
	 * param dmsItem: DMS item to browse
	 * return boolean
	 * exception DMCAPIException
	 */
	public boolean isUploaderble(DeviceItem dmsItem) throws DMCAPIException {
		
		// Same pattern as isSearchable, for the CreateObject action.
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			return false;
		}

		Action createObjectAction = dmsDevice.getAction("CreateObject");
		if (createObjectAction != null) {
			return true;
		}
		return false;
	}

	/**
	 * pause DMR
	 * param dmrItem: DMR item to control
	 * exception DMCAPIException
	 */
	public void pauseItem(DeviceItem dmrItem) throws DMCAPIException {

		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}

		Device recorderDevice = controlPoint.getDevice(dmrItem);
		if (recorderDevice == null) {
			Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action pauseAction = recorderDevice.getAction("Pause");
		if (pauseAction == null) {
			Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}
		
		pauseAction.setArgumentValue("InstanceID", 0);

		if (pauseAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + pauseAction.getName() + "action fail");
			if(pauseAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, pauseAction.getStatusByString(), pauseAction.getControlStatus());
			else
				throw new DMCAPIException(501, pauseAction.getStatusByString(), pauseAction.getControlStatus());
		}
	}

	/**
	 * play after transportURI is set.
	 * param dmrItem: DMR item to control
	 * exception DMCAPIException
	 */
	public void play(DeviceItem dmrItem) throws DMCAPIException {
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device recorderDevice = controlPoint.getDevice(dmrItem);
		if (recorderDevice == null) {
			Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action playAction = recorderDevice.getAction("Play");
		if (playAction == null) {
			Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		playAction.setArgumentValue("InstanceID", 0);
		// Speed "1" asks for normal playback. Playback needs a transport URI set earlier by
		// setAvtTransport.
		playAction.setArgumentValue("Speed", "1");

		if (playAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + playAction.getName() + "action fail");
			if(playAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, playAction.getStatusByString(), playAction.getControlStatus());
			else
				throw new DMCAPIException(501, playAction.getStatusByString(), playAction.getControlStatus());
		}
	}
	
	/**
	 * Search again for DMS/DMR devices
	 */
	public void refreshDeviceList() {
		// Searches again with all the targets added in the constructor.
		controlPoint.search();
	}
	/**
	 * remove the devices of the given type and search for them again
	 * param type: MediaRenderer or MediaServer	
	 */
	public void refreshDeviceList(String type) {
		// Only the exact renderer or server URNs act; any other type is ignored without error. Old
		// entries are removed before the new search, so only devices that answer come back.
		if(type==null) return;		
		if(type.equals(RENDERER) || type.equals(SERVER)) {
			// remove devices from the device list
			controlPoint.removeDeviceList(type);
			// broadcast(discovery)
			controlPoint.searchTarget(type);
		}
	}

	/**
	 * remove device
	 * param udn: device unique Id
	 */
	public void removeDevice(String udn) {
		controlPoint.removeDeviceItem(udn);
	}

	/**
	 * remove devicechange listener
	 * param listener: devicechange listener to be removed
	 */
	public boolean removeDeviceChangeListener(DeviceChangeListener listener) {
		return controlPoint.removeDeviceChangeListener(listener);
	}

	@Deprecated
	public boolean removeDeviceChangeListener(com.samsung.mlupnp.upnp.device.DeviceChangeListener listener) {
		return controlPoint.removeDeviceChangeListener(listener);
	}

	/**
	 * remove event listener
	 * param listener: event listener to be removed
	 */
	public boolean removeEventListener(EventListener listener) {
		return controlPoint.removeEventListener(listener);
	}

	@Deprecated
	public boolean removeEventListener(com.samsung.mlupnp.upnp.event.EventListener listener) {
		return controlPoint.removeEventListener(listener);
	}

	/**
	 * search contents by using ContentDirectory::Search action
	 * param dmsItem: DMS item to search
	 * param criteria: search criteria
	 * param index: the start index to search
	 * param count: the number of items to be returned
	 * param sort: sort criteria
	 * return List<ContentItem>
	 * exception DMCAPIException
	 */
	public List<ContentItem> searchItem(DeviceItem dmsItem, String criteria, int index,
			int count, String sort) throws DMCAPIException {
		List<ContentItem> contentitems = new ArrayList<ContentItem>();

		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}
		
		// criteria must be non-empty (2) and index and count non-negative (1); a count of 0 is
		// allowed. A null sort is sent as an empty string.
		if (criteria == null || criteria.length() == 0) {
			throw new DMCAPIException(2);
		} else if (index < 0 || count < 0) {
			throw new DMCAPIException(1);
		}
		
		if (sort == null) {
			sort = "";
		}

		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}

		// Find Search action in the content directory service object
		Action searchAction = dmsDevice.getAction("Search");
		if (searchAction == null) {
			throw new DMCAPIException(401);
		}

		// set Argument values for Search action
		searchAction.setArgumentValue("ContainerID", "0");
		searchAction.setArgumentValue("SearchCriteria", criteria);
		searchAction.setArgumentValue("Filter", "*");

		searchAction.setArgumentValue("StartingIndex", index);
		searchAction.setArgumentValue("RequestedCount", count);
		searchAction.setArgumentValue("SortCriteria", sort);
		
		if (searchAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (SearchItem) action fail");
			if(searchAction.getControlStatus().getCode()==410)
					throw new DMCAPIException(10);
				else
					throw new DMCAPIException(501);
		}

		Argument resultArg = searchAction
				.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(7);
		}

		String result = resultArg.getValue();

		Parser parser = UPnP.getXMLParser();
		try {
			// A null parse result throws 501 out of the try block, since only ParserException is
			// caught. A ParserException is logged and an empty list is returned.
			Node node = parser.parse(result);
			if (node == null) {
				throw new DMCAPIException(501);
			}
			int nodeCount = node.getNNodes();

			for (int i = 0; i < nodeCount; i++) {
				Node n = node.getNode(i);

				contentitems.add(new ContentItem(n));
			}
		} catch (ParserException e) {
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
			e.printStackTrace();
		}
		return contentitems;
	}

	/**
	 * seek DMR
	 * param dmrItem device to control
	 * param instanceID
	 * param target relative target time (hh:mm:ss)
	 * exception DMCAPIException
	 */
	public void seek(DeviceItem dmrItem, int instanceID, String target) 
			throws DMCAPIException {
		
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}

		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		// The target is checked after the device lookup but before the action lookup. A target
		// that does not parse as hh:mm:ss throws 2 and nothing is sent.
		if (parseTime(target) == null) {
			throw new DMCAPIException(2);
		}
		
		Action seekAction = dmrDevice.getAction("Seek");
		if (seekAction == null) {
			Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		seekAction.setArgumentValue("InstanceID", instanceID);
		seekAction.setArgumentValue("Unit", "REL_TIME");
		seekAction.setArgumentValue("Target", target);

		if (seekAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + seekAction.getName() + "action fail");
			if(seekAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, seekAction.getStatusByString(), seekAction.getControlStatus());
			else
				throw new DMCAPIException(501, seekAction.getStatusByString(), seekAction.getControlStatus());
		}
	
		
	}

	/**
	 * send X Message
	 * param dmsItem: DMS item to send to
	 * param message: X message
	 * return boolean
	 * exception DMCAPIException
	 */
	public boolean sendXMessage(DeviceItem dmsItem, String message) throws DMCAPIException{
		if (dmsItem == null) {
			throw new DMCAPIException(11);
		}
		
		Device dmsDevice = controlPoint.getDevice(dmsItem);
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}
		
		Action attributedAction = dmsDevice.getAction("X_SendMessage");
		if (attributedAction == null) {
			throw new DMCAPIException(401);
		}
		
		attributedAction.setArgumentValue("Message", message);
		
		if (attributedAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
			if(attributedAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(10);
			else
				throw new DMCAPIException(501);
		}
		// The result is always true; every failure is thrown instead.
		return true;
	}

	/**
	 * set transportURI
	 * param dmrItem: DMR Item to control
	 * param contentItem: item to play
	 * exception DMCAPIException
	 */
	public void setAvtTransport(DeviceItem dmrItem, ContentItem contentItem) throws DMCAPIException {
		// The content item is checked before the renderer item, so a call with both null fails
		// with 17 rather than 12.
		if (contentItem == null) {
			Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no selected contents");
			throw new DMCAPIException(17);
		}

		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device recorderDevice = controlPoint.getDevice(dmrItem);
		if (recorderDevice == null) {
			Debugs.error("DLNA : DMC Service (setAVTransportURI) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action setAVTransportAction = recorderDevice.getAction("SetAVTransportURI");
		if (setAVTransportAction == null) {
			Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		setAVTransportAction.setArgumentValue("InstanceID" , 0);
		// The URL of the first resource is sent as the transport URI, so the item's resource list
		// must hold at least one ContentResource.
		setAVTransportAction.setArgumentValue("CurrentURI", ((ContentResource) contentItem.getResourceList().get(0)).getResourceUrl());
		
		setAVTransportAction.setArgumentValue("CurrentURIMetaData", contentItem.toString());

		// up to three attempts; only error 705 is retried
		for (int retry = 0; retry < 3; retry++) {
			if (setAVTransportAction.postControlAction()) {
				break;
			}

			Debugs.error("DLNA : DMC Service" + setAVTransportAction.getName() + "action fail");
			if(setAVTransportAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, setAVTransportAction.getStatusByString(), setAVTransportAction.getControlStatus());
			else if (setAVTransportAction.getControlStatus().getCode()!=705 || retry == 2)
				throw new DMCAPIException(501, setAVTransportAction.getControlStatus().getCode()+":"+setAVTransportAction.getControlStatus().getDescription(), setAVTransportAction.getControlStatus());

			// The logged number is the attempt about to be made. After the first failure it logs
			// 2, and after the second it logs 3.
			Debugs.error("DLNA : DMC Service Retry setAVTranport Action!!!" + (retry + 2));
			// The wait grows linearly, 200 * (retry + 1): 200 ms after the first failure and 400 ms
			// after the second.
			long sleepTime = 200 * (retry + 1);
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException interruptedException) {
				// The interrupt is consumed here and the loop carries on with the next attempt.
				Thread.yield();
			}
		}
	}

	/**
	 * set MUTE Status
	 * 
	 */
	public void setMute(DeviceItem dmrItem, int instanceID, String channel, boolean isMute) throws DMCAPIException {
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action setMuteAction = dmrDevice.getAction("SetMute");
		if (setMuteAction == null) {
			Debugs.error("DLNA : DMC Service (SetMute) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}
		
		setMuteAction.setArgumentValue("InstanceID", instanceID);
		setMuteAction.setArgumentValue("Channel", channel);
		// The mute flag is sent as the string "true" or "false".
		setMuteAction.setArgumentValue("DesiredMute", isMute? "true" : "false");
		
		
		if (setMuteAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + setMuteAction.getName() + "action fail");
			if(setMuteAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9);
			else
				throw new DMCAPIException(501);
		}
		
		return;
	}

	/**
	 * set VOLUME
	 * param dmrItem: DMR item to control
	 * param value: new volume value
	 * exception DMCAPIException
	 */
	public void setVolume(DeviceItem dmrItem, int instanceID, String channel, int value) throws DMCAPIException{
		
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if (dmrDevice == null) {
			Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		// A null or empty channel defaults to "Master" before validation; getVolume has no such
		// default.
		if (channel == null || channel.length() == 0) {
			channel = "Master";
		}
		
		Action setVolumeAction = dmrDevice.getAction("SetVolume");
		if (setVolumeAction == null) {
			Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}
		
		// Channel and volume are both checked against the action's allowed values before any
		// argument is set, so a rejected value throws 2 and nothing is sent.
		Argument channelArg = setVolumeAction.getArgument("Channel");
		if (channelArg == null || channelArg.isAllowedValue(channel) == false) {
			throw new DMCAPIException(2);
		}
		
		Argument volumeArg = setVolumeAction.getArgument("DesiredVolume");
		if (volumeArg== null || volumeArg.isAllowedValue(value) == false) {
			throw new DMCAPIException(2);
		}
		
		setVolumeAction.setArgumentValue("InstanceID", instanceID);
		setVolumeAction.setArgumentValue("Channel", channel);
		setVolumeAction.setArgumentValue("DesiredVolume", value);
		
		if (setVolumeAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + setVolumeAction.getName() + "action fail");
			if(setVolumeAction.getControlStatus().getCode() == 410)
				throw new DMCAPIException(9, setVolumeAction.getStatusByString(), setVolumeAction.getControlStatus());
			else
				throw new DMCAPIException(501, setVolumeAction.getStatusByString(), setVolumeAction.getControlStatus());
		}
	}
	
	/**
	 * start DMC ControlPoint
	 * exception DMCAPIException
	 */
	public void startDMC() throws DMCAPIException {
		// A failed start gives code 4; terminateDMC uses the same code for a failed stop.
		if (controlPoint.start() == false) {
			throw new DMCAPIException(4);
		}
		
		return;
	}
	
	/**
	 * start the simple server, replacing a running one
	 * @param simpleServerParams parameters for the SimpleDevice
	 * @return content item of the served item
	 */
	public ContentItem startSimpleServer(HashMap<String, String> simpleServerParams) {
		// Any running SimpleDevice is stopped first, so at most one runs at a time.
		if (simpleDevice != null) {
			simpleDevice.stop();
			simpleDevice = null;
		}

		simpleDevice = new SimpleDevice(simpleServerParams);
		simpleDevice.start();
		
		return new ContentItem(simpleDevice.getItemNode());
	}
	
	public void stopItem(DeviceItem dmrItem) throws DMCAPIException {
		if (dmrItem == null) {
			throw new DMCAPIException(12);
		}
		
		Device callerDevice = controlPoint.getDevice(dmrItem);
		if (callerDevice == null) {
			Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}
		
		Action stopAction = callerDevice.getAction("Stop");
		if (stopAction == null) {
			Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}
		
		stopAction.setArgumentValue("InstanceID", 0);
		
		if (stopAction.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + stopAction.getName() + "action fail");
			if(stopAction.getControlStatus().getCode()==410)
				throw new DMCAPIException(9, stopAction.getStatusByString(), stopAction.getControlStatus());
			else
				throw new DMCAPIException(501, stopAction.getStatusByString(), stopAction.getControlStatus());
		}
	}
	
	/**
	 * stop the simple server
	 */
	public void stopSimpleServer() {
		if (simpleDevice != null) {
			simpleDevice.stop();
			simpleDevice = null;
		}
	}

	/**
	 * subscribe DMR
	 * param dmrItem DMR to subscribe
	 */
	public boolean subscribePlayer(DeviceItem dmrItem) {
		// A null item counts as success because there is nothing to subscribe. Only the first
		// service whose type contains "AVTransport" is subscribed. The method returns false if the
		// device is unknown, has no such service, or the subscription fails.
		if(dmrItem == null)
			return true;
		Device dmrDevice = controlPoint.getDevice(dmrItem);
		if(dmrDevice!=null){
			for (Service service : (Iterable<Service>) (Iterable) dmrDevice.getServiceList()) {
				if(service.getServiceType().contains("AVTransport")){
					if(controlPoint.subscribe(service)==false)
					{
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * switch DMR
	 * param oldDmrItem : former DMR to be unsubcribed
	 * param newDmrItem : new DMR to be subscribed
	 */
	public boolean switchPlayer(DeviceItem oldDMRItem, DeviceItem newDMRItem) {
		// The old device is looked up before the type checks. A null item passes its type check,
		// and a non-null one must be a renderer (type 2). The old renderer is unsubscribed before
		// the new one is subscribed, so if the new subscription fails the old one stays
		// unsubscribed.
		Device oldDMRDevice = controlPoint.getDevice(oldDMRItem);
		if(oldDMRItem!=null && oldDMRItem.getDeviceType()!=2)
			return false;
		else if(newDMRItem!=null && newDMRItem.getDeviceType()!=2)
			return false;
		
		if(oldDMRDevice!=null)
			unsubscribeDevice(oldDMRDevice.getUDN());
		return subscribePlayer(newDMRItem);
	}

	/**
	 * terminate DMC ControlPoint
	 * exception DMCAPIException
	 */
	public void terminateDMC() throws DMCAPIException{
		if (controlPoint.stop() == false) {
			throw new DMCAPIException(4);
		}
		
		return;
	}
}
