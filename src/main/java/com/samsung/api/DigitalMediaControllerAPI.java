/*
 * Wraps one UPnP control point in a process-wide singleton that finds media servers and renderers
 * on the network and drives their actions. Callers obtain the object through getInstance, start
 * the control point with startDMC, then pick devices from getDMSList or getDMRList. Browsing and
 * searching turn a server's DIDL-Lite Result into ContentItem lists, and createObject sends a new
 * item to a server and returns its import URI. Renderer calls (transport URI, play, pause, stop,
 * seek, volume, mute, position) post one action each and map failure status codes to
 * DMCAPIException codes. The shared state is the static control point, the reused position object
 * and at most one running simple server.
 */
package com.samsung.api;

import com.samsung.net.HostInterface;
import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.ControlPoint;
import com.samsung.upnp.Device;
import com.samsung.upnp.Service;
import com.samsung.upnp.SimpleDevice;
import com.samsung.upnp.UPnP;
import com.samsung.upnp.media.server.action.BrowseAction;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DIDLLite;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Node;
import com.samsung.xml.Parser;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has only a private constructor, so getInstance is the sole way to get an instance.
 */
public class DigitalMediaControllerAPI {

	/**
	 * Returned unchanged by getVersion and never modified.
	 */
	private String mVersion = "libdoa1001svn321";

	/**
	 * Registered as a search target in the constructor and accepted by refreshDeviceList(String),
	 * together with RENDERER.
	 */
	public static final String SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
	public static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

	/**
	 * Created on the first getPosition call and reused afterwards, so every call returns and
	 * overwrites the same object.
	 */
	private ContentPositionInfo mPositionInfo;

	/**
	 * Holds the single simple server started by startSimpleServer; it is non-null only while that
	 * server runs.
	 */
	private SimpleDevice mSimpleDevice = null;
	/**
	 * Static but assigned in the private constructor; getInstance runs that constructor once, so
	 * one control point serves every method.
	 */
	private static ControlPoint mCp;

	/*DMC Instance*/
	private static volatile DigitalMediaControllerAPI mInstance = null;
	/**
	 * Lock held only while the singleton is being created; the calls after creation take no lock.
	 */
	private static Object mMutex = new Object();

	//============================================================================
	// Constructors
	//============================================================================
	private DigitalMediaControllerAPI() {
		// Every device lookup, search and subscription in this class goes through this control
		// point.
		mCp = new ControlPoint();

		// These three targets are what the no-argument refreshDeviceList searches for once the
		// control point is started.
		mCp.addSearchTarget("upnp:rootdevice");
		mCp.addSearchTarget(SERVER);
		mCp.addSearchTarget(RENDERER);
	}

	//============================================================================
	// Privates
	//============================================================================
	private List<ContentItem> browseItemByObjectId(DeviceItem deviceItem, String objectId, int startingIndex, int requestedCount) throws DMCAPIException {
		// Posts a ContentDirectory Browse for the direct children of objectId and turns each child
		// element of the returned DIDL-Lite root into a ContentItem. browseItemsDown is the caller
		// shown here.
		List<ContentItem> contentItems = new ArrayList<ContentItem>();
		Service service = null;
		Action action = null;
		String xmlResultStr = null;

		// ---------------------------------------------------------------------------------------------------------
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		// A requestedCount of zero passes this check and is sent to the server unchanged.
		if (startingIndex < 0 || requestedCount < 0) {
			throw new DMCAPIException(1);
		}

		if (objectId == null || objectId.length() == 0) {
			throw new DMCAPIException(17);
		}

		// The device is resolved only after all arguments are checked, so argument errors are
		// reported without a device lookup.
		Device device = mCp.getDevice(deviceItem);
		// ---------------------------------------------------------------------------------------------------------
		if (device == null) {
			throw new DMCAPIException(10);
		}
		// ---------------------------------------------------------------------------------------------------------
		service = device.getService("urn:schemas-upnp-org:service:ContentDirectory");
		// The ContentDirectory service is required to build the Browse action from its service
		// description.
		if (service == null) {
			throw new DMCAPIException(401);
		}

		//==========================================================================================================
		action = BrowseAction.createDefaultBrowseAction(service.getServiceNode());
		if (action == null) {
			throw new DMCAPIException(401);
		}

		// BrowseDirectChildren lists the contents of objectId rather than its own metadata, and
		// the filter "*" asks for all properties.
		action.setArgumentValue("ObjectID", objectId);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", startingIndex);
		action.setArgumentValue("RequestedCount", requestedCount);

		// On failure a control status code of 410 becomes exception code 10 and every other
		// failure becomes 501; both carry the status text and control status.
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail:" + action.getStatusByString());
			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10, action.getStatusByString(), action.getControlStatus());
			}
			throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
		}

		// Result carries the DIDL-Lite document as a string that is parsed below.
		Argument resultArg = action.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(7);
		}

		xmlResultStr = resultArg.getValue();
		if (xmlResultStr == null) {
			throw new DMCAPIException(7);
		}

		Parser parser = UPnP.getXMLParser();
		try {
			// Children are added in the order the server lists them; a Result whose root holds two
			// containers and one item yields a list of three ContentItems.
			Node didlNode = parser.parse(xmlResultStr);
			int containerListCnt = didlNode.getNNodes();
			for (int i = 0; i < containerListCnt; i++) {
				Node node = didlNode.getNode(i);
				contentItems.add(new ContentItem(node));
			}
		} catch (ParserException e) {
			/* Invalid XML is only logged; the items parsed so far are returned */
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
		} catch (NullPointerException e) {
			// If parse returns null, the call on didlNode throws NullPointerException, which ends
			// here as code 7 with no items returned.
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
			throw new DMCAPIException(7);
		}
		return contentItems;
	}
	//============================================================================
	// Static APIs
	//============================================================================
	/**
	 * Gets DigitalMediaControllerAPI instance. It is Singleton Pattern.
	 * 
	 */
	public static DigitalMediaControllerAPI getInstance() {
		// First check without the lock so calls made after creation avoid synchronization.
		if (mInstance == null) {
			synchronized (mMutex) {
				// Second check under the lock stops two threads that both passed the first check
				// from building two instances.
				if (mInstance == null) {
					// The field is volatile, so other threads see either null or a fully
					// constructed instance.
					mInstance = new DigitalMediaControllerAPI();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns a view of totalList from startingIndex, at most requestedCount entries long. With 5
	 * devices, start 1 and count 2 give indexes 1 to 2; start 3 and count 10 give indexes 3 to 4.
	 */
	private List<DeviceItem> makeRequestedList(int startingIndex, int requestedCount, ArrayList<DeviceItem> totalList) throws DMCAPIException {

		// A startingIndex equal to the list size is accepted and yields an empty list.
		if (startingIndex > totalList.size()) {
			throw new DMCAPIException(1);
		}

		// Comparing against the remaining length instead of adding startingIndex and
		// requestedCount keeps a huge count such as Integer.MAX_VALUE from overflowing; it just
		// takes the tail.
		if (requestedCount > totalList.size() - startingIndex) {
			return totalList.subList(startingIndex, totalList.size());
		} else {
			return totalList.subList(startingIndex, startingIndex + requestedCount);
		}

	}

	/**
	 * Passes the name to HTTP_API; createObject reads HTTP_API.FRIENDLYNAME when it builds the
	 * upload device name.
	 */
	public static final void setDeviceName(String friendly) {
		HTTP_API.setDeviceName(friendly);
	}

	/**
	 * Selects the network interface through HostInterface for the networking layer.
	 */
	public static final void setInterface(String ifaceName) {
		HostInterface.setInterface(ifaceName);
	}

	/**
	 * UnSubscribe Device Service.
	 * 
	 */
	private void unsubscribeDevice(String udn) {
		if (udn == null) {
			/* if udn contains null, do ignore this un-subscribe request, no exception is needed */
			return;
		}

		// An unknown UDN is ignored quietly, the same as a null one.
		Device device = mCp.getDevice(udn);

		if (device != null) {
			mCp.unsubscribe(device);
		}
	}


	/**
	 * Add the Device Change Listener.
	 * 
	 */
	public boolean addDeviceChangeListener(DeviceChangeListener deviceChangeListener) {
		// Returns the control point's result for the registration unchanged.
		return mCp.addDeviceChangeListener(deviceChangeListener);
	}

	/**
	 * Add the Device Change Listener. deprecated use {@link #addDeviceChangeListener(DeviceChangeListener)} instead
	 * 
	 */
	@Deprecated
	public boolean addDeviceChangeListener(com.samsung.upnp.device.DeviceChangeListener deviceChangeListener) {
		// Both overloads register with the same control point, so listeners of either type receive
		// its device changes.
		return mCp.addDeviceChangeListener(deviceChangeListener);
	}

	/**
	 * Add the Event Listener.
	 * 
	 */
	public boolean addEventListener(EventListener eventListener) {
		// Listeners are held by the control point, not by this class.
		return mCp.addEventListener(eventListener);
	}
	
	/**
	 * Add the Event Listener. deprecated use {@link #addEventListener(EventListener)} instead
	 * 
	 */
	@Deprecated
	public boolean addEventListener(com.samsung.upnp.event.EventListener eventListener) {
		return mCp.addEventListener(eventListener);
	}

	/**
	 * Browse ContentItem in a directory.
	 * 
	 */
	public List<ContentItem> browseItemsDown(DeviceItem deviceItem, ContentItem contentItem, int startingIndex, int requestedCount) throws DMCAPIException {
		// A null item is rejected before the device is looked at.
		if (contentItem == null) {
			throw new DMCAPIException(17);
		}
		// Only content type 2 is browsed; any other type returns a new empty list without
		// contacting the device or checking deviceItem.
		if (contentItem.getContentType() != 2) {
			return new ArrayList<ContentItem>();
		}
		return browseItemByObjectId(deviceItem, contentItem.getObjectId(), startingIndex, requestedCount);
	}

	/**
	 * Parses an hh:mm:ss time string, returns null if it cannot be parsed.
	 */
	Date convertStringToDate(String dateString) {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(dateString);
		} catch (Exception e) {
			// Any exception thrown while parsing, null input included, becomes a null return that
			// callers treat as an invalid time.
			return null;
		}
		return date;
	}

	/**
	 * Creates new Item on selected contentDirectory
	 *
	 * @param selectedItem Selected item to upload
	 * @param deviceUDN UDN of the media server
	 * @param venderID Reserved, not being used
	 * @param directoryObjectID Object ID of the container to create the item in
	 * @return String ImportUri, Return null if fail
	 */
	public String createObject(
			ContentItem selectedItem,
			String deviceUDN,
			String venderID, /*Reserved, not being used*/
			String directoryObjectID
			) throws DMCAPIException {

		// 0. prepare
		if (selectedItem == null
				|| selectedItem.getResourceList() == null
				|| selectedItem.getDefaultResouce() == null) {
			// The item must have a resource list and a default resource, because the res element
			// and the upload ID are built from them.
			throw new DMCAPIException(17);
		}

		// 1. get device (via UDN)
		Device dmsDevice = mCp.getDevice(deviceUDN);
		if (dmsDevice == null) {
			// A UDN the control point does not know gives code 3.
			throw new DMCAPIException(3);
		}

		// 1. check parent id.
		// 1.1 if Parent id is null -> finished
		if (directoryObjectID == null) {
			// The container ID is checked after the device lookup, so an unknown device is
			// reported first.
			throw new DMCAPIException(2);
		}

		// 2. Get Action (CreateObject)
		Action createObject = dmsDevice.getAction("CreateObject");

		if (createObject == null) {
			// A server without CreateObject gives 401; isUploaderble tests for the same action.
			throw new DMCAPIException(401);
		}

		// 3. Set arguments
		//
		// 3.1 ContainerID
		createObject.setArgumentValue("ContainerID", directoryObjectID);

		// 3.2 Elements - DIDLLite
		DIDLLite didlLite = new DIDLLite();
		ItemNode node = new ItemNode();

		node.setID(""); /* ID is left empty for the new item */
		// The new item is placed under the container it is uploaded to.
		node.setParentID(directoryObjectID);
		// Written as 0 in the item node.
		node.setRestricted(0);

		// The name goes into XML text, so characters with meaning in XML are escaped first.
		node.setTitle(XML.escapeXMLChars(selectedItem.getName()));

		String upnpClass = "";
		// Content types 5, 4 and 3 map to photo, movie and music track classes; any other type
		// leaves the class as an empty string.
		switch(selectedItem.getContentType()) {
		case 5:
			upnpClass = "object.item.imageItem.photo";
			break;
		case 4:
			upnpClass = "object.item.videoItem.movie";
			break;
		case 3:
			upnpClass = "object.item.audioItem.musicTrack";
			break;
		default:
			break;
		}
		node.setUPnPClass(upnpClass);

		// Add resource
		ContentProperty resProperty = new ContentProperty();
		resProperty.setName("res");

		ContentResource defaultResource = selectedItem.getDefaultResouce();

		if (defaultResource != null) {
			// The protocol info comes from the default resource's CreateObject form.
			resProperty.setAttribute("protocolInfo", defaultResource.getCreateObjectProtocolInfo());
		}

		// The size attribute comes from the item's default resource size.
		resProperty.setAttribute("size",selectedItem.getDefaultResourceSize());

		node.addProperty(resProperty);

		if (defaultResource != null) {
			// The upload ID joins the MIME type and the object ID with a hyphen; a type image/jpeg
			// with object ID 12 gives image/jpeg-12.
			node.setProperty("sec:uploadItemID", defaultResource.getMimeType() + "-" + selectedItem.getObjectId());
		}
		node.setProperty("sec:uploadDeviceType", HTTP_API.DEVICE_TYPE);
		// The upload name puts the device type in brackets before the friendly name; type T and
		// name N give [T]N.
		node.setProperty("sec:uploadDeviceName", "[" + HTTP_API.DEVICE_TYPE + "]" + HTTP_API.FRIENDLYNAME);

		didlLite.setContentNode(node);
		// The whole DIDL-Lite document is sent as the Elements argument in string form.
		createObject.setArgumentValue("Elements", didlLite.toString());

		// 4. POST action
		if (createObject.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + createObject.getName() + "action fail");
			// Unlike the browse and renderer calls, a failed CreateObject is not checked for
			// status 410; every failure becomes 501.
			throw new DMCAPIException(501, createObject.getStatusByString(), createObject.getControlStatus());
		}

		// 5. get result argument & parsing
		Argument resultArg = createObject.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(501);
		}

		String resultStr = resultArg.getValue();
		String importUri = null;
		Parser parser = UPnP.getXMLParser();
		if (parser == null) {
			// Without a parser the reply cannot be read, which gives code -1.
			throw new DMCAPIException(-1);
		}

		try {
			Node didlNode = parser.parse(resultStr);
			// The first child of the DIDL-Lite root is taken as the created object, and its res
			// child carries the importUri attribute.
			Node containerNode = didlNode.getNode(0);
			if (containerNode != null) {
				Node resNode = containerNode.getNode("res");
				if (resNode != null) {
					importUri = resNode.getAttributeValue("importUri");
				}
			}
		} catch (ParserException pe) {
			pe.printStackTrace();
			// Malformed reply XML gives 501.
			throw new DMCAPIException(501);
		} catch (Exception ex) {
			// Any other exception while reading the reply gives -1.
			throw new DMCAPIException(-1);
		}

		// Null when the reply has no child, no res element or no importUri attribute.
		return importUri;
	}


	/**
	 * Gets number of BrowseTotalMatchCount.
	 * 
	 * @param contentItem
	 *             If container
	 * @return Total Match Count
	 */
	public int getBrowseTotalMatchCount(DeviceItem deviceItem, ContentItem contentItem) throws DMCAPIException {
		// The content item is checked before the device item, so with both null the code is 17.
		if (contentItem == null) {
			throw new DMCAPIException(17);
		}

		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		// 1. get device
		Device dmsDevice = mCp.getDevice(deviceItem);
		// The device must be known even when a stored child count exists.
		if (dmsDevice == null) {
			throw new DMCAPIException(10);
		}

		// 2. return the known child count, if any
		if (contentItem.getChildCount() >= 0) {
			// A child count of zero or more is returned without any network request; only a
			// negative count leads to a Browse.
			return contentItem.getChildCount();
		}

		// 3. Get Browse action

		Service service = dmsDevice.getService("urn:schemas-upnp-org:service:ContentDirectory");
		if (service == null) {
			throw new DMCAPIException(401);
		}

		// The Browse below asks for a single child starting at index 0, which keeps the reply
		// small; only TotalMatches is read from it.
		Action action = BrowseAction.createDefaultBrowseAction(service.getServiceNode());
		if (action == null) {
			throw new DMCAPIException(401);
		}

		// 4. Set arguments
		//
		// 4.1 ObjectID

		action.setArgumentValue("ObjectID", contentItem.getObjectId());

		// 4.2 BrowseFlag
		
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");

		// 4.3 Filter
		action.setArgumentValue("Filter", "*");

		// 4.4 StartingIndex
		action.setArgumentValue("StartingIndex", 0);

		// 4.5 RequestedCount
		action.setArgumentValue("RequestedCount", 1);

		// 5. POST action
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail:" + action.getStatusByString());
			// Same failure mapping as browseItemByObjectId: 410 gives 10, anything else 501.
			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10, action.getStatusByString(), action.getControlStatus());
			}
			throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
		}
		
		// 6. get result argument & parsing
		Argument totalMatchCountArg = action.getArgument("TotalMatches");
		// A reply without TotalMatches gives code 7; otherwise its integer value is returned.
		if (totalMatchCountArg == null) {
			throw new DMCAPIException(7);
		}

		// 7. return result..
		return totalMatchCountArg.getIntegerValue();

	}

	/**
	 * Gets list of DMR.
	 * 
	 * @param startingIndex
	 *             begin count
	 * @param requestedCount
	 *             number of requested count
	 * @return device list
	 */
	public List<DeviceItem> getDMRList(int startingIndex, int requestedCount) throws DMCAPIException {
		Device device;
		DeviceItem deviceItem;

		// The device list is read before the arguments are checked.
		Iterable deviceList = mCp.getDeviceList();
		ArrayList<DeviceItem> dmrList = new ArrayList<DeviceItem>();
		List<DeviceItem> sublist;

		// Unlike the browse and search calls, a requestedCount of zero is rejected here.
		if (startingIndex < 0 || requestedCount <= 0) {
			throw new DMCAPIException(1);
		}

		// The raw Iterable is cast to Device elements for iteration.
		for (Iterator<Device> i = ((Iterable<Device>) deviceList).iterator(); i.hasNext();) {
			device = i.next();
			// A substring test, so any device type string containing MediaRenderer matches
			// whatever its version suffix.
			if (device.getDeviceType().contains("MediaRenderer")) {
				deviceItem = new DeviceItem(device);
				// Type 2 marks a renderer; switchPlayer rejects items of any other type.
				deviceItem.setDeviceType(2);
				dmrList.add(deviceItem);
			}
		}
		// Renderers keep the control point's order; unlike getDMSList they are not sorted.
		sublist = makeRequestedList(startingIndex, requestedCount, dmrList);
		return sublist;
	}

	/**
	 * Gets List of DMS
	 * 
	 * @param startingIndex
	 *             begin count
	 * @param requestedCount
	 *             number of requested count
	 * @return device list
	 */
	public List<DeviceItem> getDMSList(int startingIndex, int requestedCount) throws DMCAPIException {
		Device device;
		DeviceItem deviceItem;

		Iterable deviceList = mCp.getDeviceList();
		ArrayList<DeviceItem> dmsList = new ArrayList<DeviceItem>();
		List<DeviceItem> sublist;

		if (startingIndex < 0 || requestedCount <= 0) {
			throw new DMCAPIException(1);
		}

		for (Iterator<Device> i = ((Iterable<Device>) deviceList).iterator(); i.hasNext();) {
			device = i.next();
			if (device.getDeviceType().contains("MediaServer")) {
				deviceItem = new DeviceItem(device);
				// Type 1 marks a media server.
				deviceItem.setDeviceType(1);
				dmsList.add(deviceItem);
			}
		}

		// Sorted with DeviceItem's natural ordering, so paging over servers uses a stable order.
		Collections.sort(dmsList);

		sublist = makeRequestedList(startingIndex, requestedCount, dmsList);
		return sublist;
	}

	/**
	 * Gets Device of DMS or DMR
	 * 
	 * @param UDN
	 *             UDN of device
	 * @return device item, null if not found
	 */
	public DeviceItem getDevice(String UDN) {
		// Returns null instead of throwing when the UDN is unknown.
		Device device = mCp.getDevice(UDN);
		if(device == null) {
			return null;
		}
		// A new DeviceItem is built on each call and no device type is set on it here.
		DeviceItem deviceItem = new DeviceItem(device);
		return deviceItem;
	}

	public Device getDevice(DeviceItem deviceItem) {
		// Gives callers the underlying Device object for an item, or whatever the control point
		// returns when it finds none.
		return mCp.getDevice(deviceItem);
	}

	/**
	 * Gets Mute
	 * 
	 * @param deviceItem
	 *             device item
	 * @param instanceID
	 *             currently 0 value is allowed
	 * @param channel
	 *             currently only Master value is allowed
	 * @return current mute state
	 */
	public String getMute(DeviceItem deviceItem, int instanceID, String channel) throws DMCAPIException {
		if (deviceItem == null) {
			// Renderer calls use code 12 for a null item and 9 for an unknown device.
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action getMute = device.getAction("GetMute");
		if (getMute == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		// Instance ID and channel are sent as given, without checking them against allowed values.
		getMute.setArgumentValue("InstanceID", instanceID);
		getMute.setArgumentValue("Channel", channel);

		if (getMute.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + getMute.getName() + "action fail");
			// Unlike most renderer calls, these exceptions carry no status text or control status.
			if (getMute.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9);
			} else {
				throw new DMCAPIException(501);
			}
		}

		// The mute state is returned as the text the renderer sent.
		return getMute.getArgumentValue("CurrentMute");
	}

	/**
	 * Gets Position Info 
	 * 
	 * @param deviceItem
	 *             device item
	 * @return ContentPositionInfo
	 */
	public ContentPositionInfo getPosition(DeviceItem deviceItem) throws DMCAPIException {
		// Created before the argument check, so even a call that then throws leaves the shared
		// object in place.
		if (mPositionInfo == null) {
			mPositionInfo = new ContentPositionInfo();
		}

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getPosition) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action action = device.getAction("GetPositionInfo");
		if (action == null) {
			throw new DMCAPIException(9);
		}

		// Instance 0 is always queried; there is no parameter for it.
		action.setArgumentValue("InstanceID", 0);

		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, action.getStatusByString(), action.getControlStatus());
			} else {
				throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
			}
		}
		String trackDuration = "";
		String relTime = "";
		String absTime = "";
		String relCount = "";
		String absCount = "";
		Argument arg = null;

		// Each output the reply lacks is stored as an empty string rather than null.
		arg = action.getArgument("TrackDuration");
		if (arg != null) {
			trackDuration = arg.getValue();
		}
		arg = action.getArgument("RelTime");
		if (arg != null) {
			relTime = arg.getValue();
		}
		arg = action.getArgument("AbsTime");
		if (arg != null) {
			absTime = arg.getValue();
		}
		arg = action.getArgument("RelCount");
		if (arg != null) {
			relCount = arg.getValue();
		}
		arg = action.getArgument("AbsCount");
		if (arg != null) {
			absCount = arg.getValue();
		}

		// The fields of the shared object are overwritten, so a result held from an earlier call
		// changes too.
		mPositionInfo.setTrackDuration(trackDuration);
		mPositionInfo.setRelTime(relTime);
		mPositionInfo.setAbsTime(absTime);
		mPositionInfo.setRelCount(relCount);
		mPositionInfo.setAbsCount(absCount);

		return mPositionInfo;
	}

	/**
	 * Gets systemUpdateID
	 * 
	 * @param deviceItem
	 *             device item
	 * @return systemUpdateID
	 */
	public int getSystemUpdateID(DeviceItem deviceItem) throws DMCAPIException {
		List<ContentItem> contentsList = new ArrayList<ContentItem>();
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			throw new DMCAPIException(10);
		}

		Action action = device.getAction("GetSystemUpdateID");
		if (action == null) {
			throw new DMCAPIException(401);
		}
		// Same failure mapping as the other server calls: 410 gives 10, anything else 501, without
		// status detail.
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10);
			}
			throw new DMCAPIException(501);
		}

		int intIDValue;

		try {
			// A missing or non-numeric Id makes parseInt throw, which becomes 501.
			intIDValue = Integer.parseInt(action.getArgumentValue("Id"));
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}
		return intIDValue;
	}

	/**
	 * Gets TakeOutGroup Names.
	 * 
	 * @param deviceItem
	 *             device item
	 * @return takeout group names
	 */
	public String getTakeOutGroupNames(DeviceItem deviceItem) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getTakeOutGroupNames) Fail cuz there is no DMS");
			throw new DMCAPIException(10);
		}

		Action getTakeOutGroupNames = device.getAction("X_GetTakeOutGroupNames");
		// A missing X_GetTakeOutGroupNames action gives 10 here instead of 401.
		if (getTakeOutGroupNames == null) {
			throw new DMCAPIException(10);
		}

		if (getTakeOutGroupNames.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + getTakeOutGroupNames.getName() + "action fail");
			if (getTakeOutGroupNames.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10, getTakeOutGroupNames.getStatusByString(), getTakeOutGroupNames.getControlStatus());
			}
			throw new DMCAPIException(501, getTakeOutGroupNames.getStatusByString(), getTakeOutGroupNames.getControlStatus());
		}

		Argument groupNamesArg = getTakeOutGroupNames.getArgument("GroupNames");
		if (groupNamesArg == null) {
			// A reply without GroupNames yields an empty string instead of an exception.
			return "";
		}

		return groupNamesArg.getValue();
	}

	/**
	 * Gets Number of Search Match Count.
	 * 
	 * @param deviceItem
	 *             device item
	 * @param searchCriteria
	 *             specify searchCriteria
	 * @param startingIndex
	 *             begin count
	 * @param requestedCount
	 *             number of requested count
	 * @param sortCriteria
	 *             sort criteria
	 * 
	 * @return count
	 */
	public int getTotalMatchesInPlaylist(DeviceItem deviceItem, String searchCriteria, int startingIndex, int requestedCount, String sortCriteria) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			throw new DMCAPIException(10);
		}

		Action action = device.getAction("Search");
		if (action == null) {
			throw new DMCAPIException(401);
		}
		// The search starts at container "0"; criteria and sort strings are sent as given, nulls
		// included.
		action.setArgumentValue("ContainerID", "0");
		action.setArgumentValue("SearchCriteria", searchCriteria);
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", startingIndex);
		action.setArgumentValue("RequestedCount", requestedCount);
		action.setArgumentValue("SortCriteria", sortCriteria);
		if (action.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (SearchItem) action fail");

			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10);
			}
			throw new DMCAPIException(501);
		}

		int intMatchValue;

		try {
			// Only TotalMatches is read; the result list the server sends is not parsed.
			intMatchValue = Integer.parseInt(action.getArgumentValue("TotalMatches"));
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}
		return intMatchValue;
	}

	/**
	 * Gets Transport Info
	 * 
	 * @param deviceItem
	 *             device item
	 * @return currentTransportState
	 */
	public String getTransportInfo(DeviceItem deviceItem) throws DMCAPIException {

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getTransportInfo) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action getTransportInfo = device.getAction("GetTransportInfo");
		if (getTransportInfo == null) {
			throw new DMCAPIException(9);
		}

		// Instance 0 is queried.
		getTransportInfo.setArgumentValue("InstanceID", 0);

		if (getTransportInfo.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + getTransportInfo.getName() + "action fail");
			if (getTransportInfo.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, getTransportInfo.getStatusByString(), getTransportInfo.getControlStatus());
			}
			throw new DMCAPIException(501, getTransportInfo.getStatusByString(), getTransportInfo.getControlStatus());
		}

		Argument currentTransportStateArg = getTransportInfo.getArgument("CurrentTransportState");
		if (currentTransportStateArg == null) {
			// A reply without CurrentTransportState gives code 7.
			throw new DMCAPIException(7);
		}

		return currentTransportStateArg.getValue();

	}

	/**
	 * Gets Version
	 * 
	 * @return DOA library version
	 */
	public String getVersion() {
		// Needs no started control point or device.
		return mVersion;
	}

	/**
	 * Gets Volume
	 * 
	 * @param deviceItem
	 *             device item
	 * @param instanceID
	 *             specify 0 value
	 * @param channel
	 * 		       specify Master value
	 * @return volume value
	 */
	public int getVolume(DeviceItem deviceItem, int instanceID, String channel) throws DMCAPIException {

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action getVolume = device.getAction("GetVolume");
		if (getVolume == null) {
			Debugs.error("DLNA : DMC Service (GetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		getVolume.setArgumentValue("InstanceID", instanceID);
		getVolume.setArgumentValue("Channel", channel);
		// The channel is checked against the allowed values of the action's Channel argument
		// before anything is posted; a null argument or a value not allowed gives code 2 without a
		// network request.
		Argument currentChannelArg = getVolume.getArgument("Channel");
		if(!(currentChannelArg != null && currentChannelArg.isAllowedValue(channel))){
			throw new DMCAPIException(2);
		}
		currentChannelArg.setValue(channel);

		if (getVolume.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + getVolume.getName() + "action fail");
			if (getVolume.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, getVolume.getStatusByString(), getVolume.getControlStatus());
			} else {
				throw new DMCAPIException(501, getVolume.getStatusByString(), getVolume.getControlStatus());
			}
		}

		int volume = 0;
		try {
			// A missing or non-numeric CurrentVolume becomes 501.
			volume = Integer.parseInt(getVolume.getArgumentValue("CurrentVolume"));
		} catch (Exception e) {
			throw new DMCAPIException(501);
		}

		return volume;
	}

	/**
	* To check, is this device searchable or not 
	* 
	* @param deviceItem
	*             deviceItem
	* @return TRUE : searchable, FALSE : not searchable
	*/
	public boolean isSearchable(DeviceItem deviceItem) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		// Unlike most methods, an unknown device gives false instead of an exception.
		Device device = mCp.getDevice(deviceItem);

		// returns true if the device supports the Search action.
		if (device != null
				&& device.getAction("Search") != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	* To check, is this device uploadable or not 
	* 
	* @param deviceItem
	*             deviceItem
	* @return TRUE : uploadable, FALSE : not uploadable
	*/
	public boolean isUploaderble(DeviceItem deviceItem) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		// Tests for CreateObject, the action createObject posts.
		Device device = mCp.getDevice(deviceItem);

		// returns true if the device supports the CreateObject action.
		if (device != null
				&& device.getAction("CreateObject") != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pause TransportItem
	 * 
	 * @param deviceItem
	 *             device item
	 */
	public void pauseItem(DeviceItem deviceItem) throws DMCAPIException {

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action pauseItem = device.getAction("Pause");
		if (pauseItem == null) {
			Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		// Instance 0 is paused.
		pauseItem.setArgumentValue("InstanceID", 0);

		if (pauseItem.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + pauseItem.getName() + "action fail");
			if (pauseItem.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, pauseItem.getStatusByString(), pauseItem.getControlStatus());
			} else {
				throw new DMCAPIException(501, pauseItem.getStatusByString(), pauseItem.getControlStatus());
			}
		}
	}

	/**
	 * Play TransportItem
	 * 
	 * @param deviceItem
	 *             device item
	 */
	public void play(DeviceItem deviceItem) throws DMCAPIException {

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action playItem = device.getAction("Play");
		if (playItem == null) {
			Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		playItem.setArgumentValue("InstanceID", 0);
		// Speed is sent as the string "1".
		playItem.setArgumentValue("Speed", "1");

		if (playItem.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + playItem.getName() + "action fail");
			if (playItem.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, playItem.getStatusByString(), playItem.getControlStatus());
			} else {
				throw new DMCAPIException(501, playItem.getStatusByString(), playItem.getControlStatus());
			}
		}
	}

	/**
	 * Refresh the List of DLNA Devices.
	 * 
	 */
	public void refreshDeviceList() {
		// Searches for the targets registered in the constructor without clearing known devices
		// first.
		mCp.search();
	}

	/**
	 * Refresh the List of DLNA Devices.
	 * 
	 */
	public void refreshDeviceList(String deviceType) {
		// A null type is ignored.
		if (deviceType == null) {
			return;
		}
		if (deviceType.equals(DigitalMediaControllerAPI.RENDERER)
				|| deviceType.equals(DigitalMediaControllerAPI.SERVER)) {
			// The known devices of that type are dropped before the new search, so only devices
			// that answer again reappear; any other type string does nothing.
			mCp.removeDeviceList(deviceType);
			mCp.searchTarget(deviceType);
		}
	}

	/**
	 * Remove device
	 * 
	 * @param UDN
	 *             UDN of device
	 */
	public void removeDevice(String UDN) {
		// Delegates removal by UDN straight to the control point.
		mCp.removeDeviceItem(UDN);
	}

	/**
	 * Remove the Device Change Listener.
	 * 
	 * @return the successful return code.
	 */
	public boolean removeDeviceChangeListener(DeviceChangeListener deviceChangeListener) {
		// Returns the control point's result for the removal.
		return mCp.removeDeviceChangeListener(deviceChangeListener);
	}

	/**
	 * Remove the DeviceChange Listener. deprecated use {@link #removeDeviceChangeListener(DeviceChangeListener)} instead
	 * 
	 * @return the successful return code.
	 */
	@Deprecated
	public boolean removeDeviceChangeListener(com.samsung.upnp.device.DeviceChangeListener deviceChangeListener) {
		return mCp.removeDeviceChangeListener(deviceChangeListener);
	}

	/**
	 * Remove the Event Listener.
	 * 
	 * @return the successful return code.
	 */
	public boolean removeEventListener(EventListener eventListener) {
		return mCp.removeEventListener(eventListener);
	}

	/**
	 * Remove the Event Listener. deprecated use {@link #removeEventListener(EventListener)} instead
	 * 
	 * @return the successful return code.
	 */
	@Deprecated
	public boolean removeEventListener(com.samsung.upnp.event.EventListener eventListener) {
		return mCp.removeEventListener(eventListener);
	}

	/**
	 * Search ContentItem by keyword.
	 * 
	 * 
	 * 
	 * @param deviceItem
	 *             
	 * @param searchCriteria
	 *             
	 * @param startingIndex
	 *             
	 * @param requestedCount
	 *             
	 * @param sortCriteria
	 *             
	 * 
	 * @return List<ContentItem>
	 */
	public List<ContentItem> searchItem(DeviceItem deviceItem, String searchCriteria, int startingIndex, int requestedCount, String sortCriteria) throws DMCAPIException {

		ArrayList<ContentItem> contentsList = new ArrayList<ContentItem>();
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}
		
		if (searchCriteria != null) {
			/* If search criteria string is empty, do not search and return error */
			if(searchCriteria.length() == 0) {
				throw new DMCAPIException(2);
			}
		} else {
			throw new DMCAPIException(2);
		}

		// Zero is accepted for requestedCount here.
		if (startingIndex < 0 || requestedCount < 0) {
			throw new DMCAPIException(1);
		}
		
		if (sortCriteria == null) {
			sortCriteria = ""; // To avoid null
		}
		
		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			throw new DMCAPIException(10);
		}

		Action action = device.getAction("Search");
		if (action == null) {
			throw new DMCAPIException(401);
		}

		//==========================================================================================================
		action.setArgumentValue("ContainerID", "0"); 
		action.setArgumentValue("SearchCriteria", searchCriteria); 
		action.setArgumentValue("Filter", "*"); 
		action.setArgumentValue("StartingIndex", startingIndex); 
		action.setArgumentValue("RequestedCount", requestedCount); 
		action.setArgumentValue("SortCriteria", sortCriteria);  

		if (action.postControlAction() == false) { // communication error
			Debugs.error("DLNA : DMC Service (SearchItem) action fail");

			// Same mapping as the browse path: 410 gives 10, anything else 501, without status
			// detail.
			if (action.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10);
			}
			throw new DMCAPIException(501);
		}
		//==========================================================================================================

		Argument resultArg = action.getArgument("Result");
		if (resultArg == null) {
			throw new DMCAPIException(7);
		}

		String msg = resultArg.getValue();
		Parser parser = UPnP.getXMLParser();
		try {
			Node node = parser.parse(msg);
			if(node == null) {
				// This exception is not a ParserException, so it leaves the method instead of
				// reaching the catch below.
				throw new DMCAPIException(501);
			}
			int containerListCnt = node.getNNodes();

			// Every direct child of the DIDL-Lite root becomes one ContentItem, in reply order.
			for (int i = 0; i < containerListCnt; i++) {
				Node containerNode = node.getNode(i);
				contentsList.add(new ContentItem(containerNode));
			}
		} catch (ParserException e) {
			// Malformed XML is logged and the items parsed so far are returned.
			Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
			e.printStackTrace();
		}

		return contentsList;
	}

	/**
	 * Seeks to a relative time position.
	 * 
	 * @param deviceItem
	 *             device item
	 * @param instanceID
	 *             instanceID
	 * @param target
	 *             target time (hh:mm:ss)
	 */

	public void seek(DeviceItem deviceItem, int instanceID, String target) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		// The target is validated before the Seek action is looked up, so an invalid time gives
		// code 2 even on a renderer without Seek; "00:01:30" passes, "abc" does not.
		Date date = convertStringToDate(target);
		if (date == null) {
			throw new DMCAPIException(2);
		}

		Action seek = device.getAction("Seek");
		if (seek == null) {
			Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		seek.setArgumentValue("InstanceID", instanceID);
		//==========================================================================================================
		seek.setArgumentValue("Unit", "REL_TIME");

		// The original target string is sent; the parsed Date serves only as a format check.
		seek.setArgumentValue("Target", target);
		if (seek.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + seek.getName() + "action fail");
			if (seek.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, seek.getStatusByString(), seek.getControlStatus());
			} else {
				throw new DMCAPIException(501, seek.getStatusByString(), seek.getControlStatus());
			}
		}
	}

	/**
	 * Send GUI Message 
	 * 
	 * @param deviceItem
	 *             device item
	 * @param message
	 * 			   gui message
	 * 
	 * @return Send result
	 */
	public boolean sendXMessage(DeviceItem deviceItem, String message) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(11);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			throw new DMCAPIException(10);
		}

		Action xSendMessageItem = device.getAction("X_SendMessage");
		if (xSendMessageItem == null) {
			throw new DMCAPIException(401);
		}

		// The message is sent as given, with no null or length check.
		xSendMessageItem.setArgumentValue("Message", message);

		if (xSendMessageItem.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
			if (xSendMessageItem.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(10);
			}
			throw new DMCAPIException(501);
		}

		// Returns true or throws; false is never returned.
		return true;
	}

	/**
	 * Sets AvTransportURI.
	 * 
	 * @param deviceItem
	 *             device item
	 * @param contentItem
	 *             contentItem
	 */
	public void setAvtTransport(DeviceItem deviceItem, ContentItem contentItem) throws DMCAPIException {
		// Content is checked before the device item, so with both null the code is 17.
		if (contentItem == null) {
			Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no selected contents");
			throw new DMCAPIException(17);
		}

		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (setAVTransportURI) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action setAVTransportURI = device.getAction("SetAVTransportURI");
		if (setAVTransportURI == null) {
			Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		setAVTransportURI.setArgumentValue("InstanceID", 0);
		// The first resource in the item's list supplies the URI played by the renderer, so the
		// list must hold at least one ContentResource.
		setAVTransportURI.setArgumentValue("CurrentURI", ((ContentResource) contentItem.getResourceList().get(0)).getResourceUrl());
		// The item's string form is sent as the URI metadata.
		setAVTransportURI.setArgumentValue("CurrentURIMetaData", contentItem.toString());

		// At most three posts are made. Only a control status of 705 is retried; 410 and every
		// other failure throw at once. After three 705 failures the loop ends and error 501 is
		// thrown.
		int iRetry = 0;

		// At most three attempts; only error 705 is retried
		while (iRetry < 3 && setAVTransportURI.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + setAVTransportURI.getName() + "action fail");
			if (setAVTransportURI.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, setAVTransportURI.getStatusByString(), setAVTransportURI.getControlStatus());
			}
			if (setAVTransportURI.getControlStatus().getCode() != 705) {
				// The message is built from the numeric code and description rather than the
				// status string.
				throw new DMCAPIException(501, setAVTransportURI.getControlStatus().getCode() + ":" + setAVTransportURI.getControlStatus().getDescription(), setAVTransportURI.getControlStatus());
			}
			iRetry++;
			// The number logged is that of the attempt about to be made, 2 after the first
			// failure.
			Debugs.error("DLNA : DMC Service Retry setAVTranport Action!!!" + (iRetry + 1));
			// The pause grows with each failure: 200 ms after the first 705, 400 ms after the
			// second, 600 ms after the third.
			long time = (long)( iRetry * 200);
			try {
				Thread.sleep(time);
			} catch (InterruptedException t) {
				// An interrupted pause is cut short and the loop goes on.
				Thread.yield();
			}
		}
		// Reached with 3 only when all three posts failed with 705; a success on the third post
		// leaves the counter at 2 and returns normally.
		if (iRetry == 3) {
			throw new DMCAPIException(501, setAVTransportURI.getStatusByString(), setAVTransportURI.getControlStatus());
		}
	}

	/**
	 * Sets Mute
	 * 
	 * @param deviceItem
	 *             device item
	 * @param instanceID
	 *             instanceID (Only 0 value is allowed currently)
	 * @param channel
	 *             channel string (Only 'Master' value is allowed currently)
	 * @param desiredMute
	 *             desired mute (true or false)
	 */
	public void setMute(DeviceItem deviceItem, int instanceID, String channel, boolean desiredMute) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action setMute = device.getAction("SetMute");
		if (setMute == null) {
			Debugs.error("DLNA : DMC Service (SetMute) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		setMute.setArgumentValue("InstanceID", instanceID);
		setMute.setArgumentValue("Channel", channel);
		// The boolean is sent as the strings "true" and "false".
		setMute.setArgumentValue("DesiredMute", (desiredMute) ? ("true") : ("false"));

		if (setMute.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + setMute.getName() + "action fail");
			if (setMute.getControlStatus().getCode() == 410) {
				// Like getMute, these exceptions carry no status text or control status.
				throw new DMCAPIException(9);
			} else {
				throw new DMCAPIException(501);
			}
		}
	}

	/**
	 * Sets Volume
	 * 
	 * @param deviceItem
	 *             device item
	 * @param instanceID
	 *             instanceID (Only 0 value is allowed currently)
	 * @param channel
	 *             channel string (Only 'Master' value is allowed currently)
	 * @param volume
	 *             desired volume
	 */
	public void setVolume(DeviceItem deviceItem, int instanceID, String channel, int volume) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		if (channel == null || channel.length() == 0) {
			// A null or empty channel falls back to "Master".
			channel = "Master";
		}

		Action setVolume = device.getAction("SetVolume");
		if (setVolume == null) {
			Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		Argument currentChannelArg = setVolume.getArgument("Channel");
		// Channel and volume are both checked against the action's argument definitions before
		// posting; either check failing gives code 2 with no request sent.
		if(currentChannelArg == null || !(currentChannelArg.isAllowedValue(channel))) {
			throw new DMCAPIException(2);
		}

		Argument currentVolumeArg = setVolume.getArgument("DesiredVolume");
		if(currentVolumeArg == null || !(currentVolumeArg.isAllowedValue(volume)))  {
			throw new DMCAPIException(2);
		}

		// Values are set only after both checks pass.
		setVolume.setArgumentValue("InstanceID", instanceID);
		setVolume.setArgumentValue("Channel", channel);
		setVolume.setArgumentValue("DesiredVolume", volume);

		if (setVolume.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + setVolume.getName() + "action fail");
			if (setVolume.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, setVolume.getStatusByString(), setVolume.getControlStatus());
			} else {
				throw new DMCAPIException(501, setVolume.getStatusByString(), setVolume.getControlStatus());
			}
		}
	}

	/**
	 * Start DMC Service
	 * 
	 */
	public void startDMC() throws DMCAPIException {
		// Must succeed before lookups and searches can find devices; failure gives code 4.
		if (mCp.start() == false) {
			throw new DMCAPIException(4);
		}
	}

	/**
	 * Starts a simple server sharing the given source
	 * @param source source description
	 * @return ContentItem of the shared item
	 */
	public ContentItem startSimpleServer(HashMap<String, String> source) {
		// Any running simple server is stopped first, so at most one runs at a time.
		if (mSimpleDevice != null) {
			mSimpleDevice.stop();
			mSimpleDevice = null;
		}

		mSimpleDevice = new SimpleDevice(source);
		mSimpleDevice.start();
		Node node = mSimpleDevice.getItemNode();

		// The returned item describes what the new server shares, built from its item node.
		return new ContentItem(node);
	}

	/**
	 * Stop TransportItem
	 * 
	 * @param deviceItem
	 *             device item
	 */

	public void stopItem(DeviceItem deviceItem) throws DMCAPIException {
		if (deviceItem == null) {
			throw new DMCAPIException(12);
		}

		Device device = mCp.getDevice(deviceItem);
		if (device == null) {
			Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
			throw new DMCAPIException(9);
		}

		Action stopItem = device.getAction("Stop");
		if (stopItem == null) {
			Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
			throw new DMCAPIException(401);
		}

		// Instance 0 is stopped.
		stopItem.setArgumentValue("InstanceID", 0);
		if (stopItem.postControlAction() == false) {
			Debugs.error("DLNA : DMC Service" + stopItem.getName() + "action fail");
			if (stopItem.getControlStatus().getCode() == 410) {
				throw new DMCAPIException(9, stopItem.getStatusByString(), stopItem.getControlStatus());
			} else {
				throw new DMCAPIException(501, stopItem.getStatusByString(), stopItem.getControlStatus());
			}
		}
	}

	/**
	 * Stop Simple Server
	 * 
	 */
	public void stopSimpleServer() {
		// Safe to call repeatedly; with no server running it does nothing.
		if (mSimpleDevice != null) {
			mSimpleDevice.stop();
			mSimpleDevice = null;
		}
	}

	/**
	 * Subscribe State Variable For DMR
	 * 
	 * @param deviceItem
	 *             device item if exist
	 */
	public boolean subscribePlayer(DeviceItem deviceItem) {
		if (deviceItem == null) {
			// A null item returns true with nothing subscribed, which lets switchPlayer accept a
			// null new device.
			return true;
		}

		Device device = mCp.getDevice(deviceItem);
		if (device != null) {
			for (Iterator<Service> i = device.getServiceList().iterator(); i.hasNext();) {
				Service service = i.next();
				// Only the first service whose type contains AVTransport is subscribed, and its
				// result is returned at once.
				if (service.getServiceType().contains("AVTransport")) {
					if (mCp.subscribe(service) == false) {
						return false;
					} else {
						return true;
					}
				}
			}
		} else if (device == null) {
			// An unknown device gives false; a known device without an AVTransport service falls
			// through to false below.
			return false;
		}
		return false;
	}

	/**
	 * Switch Player
	 * 
	 * @param oldDevice
	 *             old device item
	 * @param newDevice
	 *             new device item
	 */
	public boolean switchPlayer(DeviceItem oldDevice, DeviceItem newDevice) {
		// The old device is looked up before the type checks below.
		Device selectedDevice = mCp.getDevice(oldDevice);
		// Non-null items must carry renderer type 2, as set by getDMRList; otherwise false is
		// returned and no subscription changes.
		if (oldDevice != null && oldDevice.getDeviceType() != 2) {
			return false;
		}

		if (newDevice != null && newDevice.getDeviceType() != 2) {
			return false;
		}
		// The old renderer is unsubscribed by UDN before the new one is subscribed.
		if (selectedDevice != null) {
			unsubscribeDevice(selectedDevice.getUDN());
		}
		// The result is that of subscribing the new renderer alone.
		return subscribePlayer(newDevice);
	}

	/**
	 * Terminate DMC Service
	 * 
	 */
	public void terminateDMC() throws DMCAPIException {
		// Stops the control point; failure gives code 4, the same code startDMC uses.
		if (mCp.stop() == false) {
			throw new DMCAPIException(4);
		}
	}

}
