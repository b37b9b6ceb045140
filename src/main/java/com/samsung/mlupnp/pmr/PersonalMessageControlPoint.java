/*
 * Discovers devices over SSDP, keeps the root node of each parsed description document, and tells
 * listeners when devices appear or go away. start() opens the notify sockets and the search
 * response sockets, sends a search and starts a Disposer thread built with this control point. The
 * socket lists call back notifyReceived and searchResponseReceived with packets. For packets whose
 * isPMRDevice() is true and whose UDN is neither pending nor known, addDeviceFromPacket fetches
 * the description from the packet's location, stores its root node and fires deviceAdded. A byebye
 * packet removes the matching root device and fires deviceRemoved. Device objects are rebuilt from
 * the stored nodes on every lookup; deviceNodes and pendingUdns are each guarded by their own
 * monitor.
 */
package com.samsung.mlupnp.pmr;

import app.device.log.DeviceLogListener;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.api.DeviceChangeListener;
import com.samsung.mlupnp.api.DeviceItem;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Device;
import com.samsung.mlupnp.upnp.DeviceList;
import com.samsung.mlupnp.upnp.IControlPoint;
import com.samsung.mlupnp.upnp.UPnP;
import com.samsung.mlupnp.upnp.device.Disposer;
import com.samsung.mlupnp.upnp.device.NotifyListener;
import com.samsung.mlupnp.upnp.device.SearchResponseListener;
import com.samsung.mlupnp.upnp.device.USN;
import com.samsung.mlupnp.upnp.ssdp.SSDPNotifySocketList;
import com.samsung.mlupnp.upnp.ssdp.SSDPPacket;
import com.samsung.mlupnp.upnp.ssdp.SSDPSearchRequest;
import com.samsung.mlupnp.upnp.ssdp.SSDPSearchResponseSocketList;
import com.samsung.mlupnp.util.ListenerList;
import com.samsung.mlupnp.util.ThreadCore;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.NodeList;
import com.samsung.mlupnp.xml.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class PersonalMessageControlPoint implements IControlPoint
{

	/**
	 * Port the search response sockets bind to; start() raises it while binding fails, so after a
	 * successful start it holds the port actually bound.
	 */
	public int ssdpPort = 0;
	
	/**
	 * Root XML nodes of the fetched description documents, in insertion order; this is the only
	 * record of known devices.
	 */
	public NodeList deviceNodes;
	
	/**
	 * UDNs whose description fetch is in progress, so a second packet for the same UDN does not
	 * start another fetch; ArrayList.remove(Object) drops one occurrence and does nothing if the
	 * UDN is absent.
	 */
	public ArrayList<String> pendingUdns;
	
	////////////////////////////////////////////////
	// Member
	////////////////////////////////////////////////
	
	public ListenerList previousNotifyListeners;
	public ListenerList searchResponseListeners;
	public ListenerList deviceChangeListeners;
	
	////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////
	
	public PersonalMessageControlPoint() {
		// Default search response port 8008.
		this(8008);
	}

	/**
	 * Only builds the lists; no socket is opened and no thread started until start(), and the
	 * disposer stays null until then.
	 */
	public PersonalMessageControlPoint(int ssdpPort) {
		deviceNodes = new NodeList();
		pendingUdns = new ArrayList<String>();
		previousNotifyListeners = new ListenerList();
		searchResponseListeners = new ListenerList();
		deviceChangeListeners = new ListenerList();
		
		notifySocketList = new SSDPNotifySocketList();
		searchResponseSocketList = new SSDPSearchResponseSocketList();
			
		setSSDPPort(ssdpPort);
		setDeviceDisposer(null);
		setExpiredDeviceMonitoringInterval(60L);
		setNMPRMode(false);
	}

	////////////////////////////////////////////////
	// Static Initializer
	////////////////////////////////////////////////
	
	static 
	{
		// Runs once when the class is loaded, before any constructor or main.
		UPnP.initialize();
	}
	
	////////////////////////////////////////////////
	// Test Code
	////////////////////////////////////////////////
	
	public static void main( String[] args ) {
		// Interactive test loop: each chunk read from stdin is checked for "q" (stop and exit),
		// then "search", then "send", independently, so "search\n" sends a search, while any chunk
		// containing "q" exits first.
		Debugs.off();
		
		final  PersonalMessageControlPoint sampleI = new PersonalMessageControlPoint();
		sampleI.start();
		sampleI.addDeviceChangeListener(new DeviceLogListener());
		
		final InputStreamReader reader = new InputStreamReader(System.in);
		char[] buf = new char[256];
		
		while(true)
		{
			System.out.println(">");
			try 
			{
				int readChar = reader.read(buf);
				Debugs.debug("PersonalMessageControlPoint","read : " +readChar);
				// A negative count means end of input; exiting here also keeps new String from
				// being given a negative length.
				if(readChar < 0)
				{
					sampleI.stop();
					System.exit(0);
				}
				String str = new String(buf, 0, readChar);
				System.out.println(str);
				if(str.contains("q"))
				{
					sampleI.stop();
					System.exit(0);
				}
				if(str.contains("search"))
				{
					sampleI.search("urn:samsung.com:device:PersonalMessageReceiver:1");
				}
				if( str.contains("send"))
				{
					System.out.println( "hello world" );
					// getDeviceList returns only root devices, so actions of embedded devices are
					// not tried.
					Iterator<Device> iter = sampleI.getDeviceList().iterator( );
					while( iter.hasNext( ) )
					{
						Device device = iter.next( );
						String actionName = "AddMessage";
						Action action = device.getAction(actionName);
						if(action != null)
						{
							action.setArgumentValue("MessageID", "1111");
							action.setArgumentValue("MessageType", "text/xml; charset=&quot;utf-8&quot;");
							action.setArgumentValue("Message", "<Message><Category>SMS</Category><DisplayType>Minimum</DisplayType><ReceiveTime><Date>2008-01-30</Date><Time>23:10:00</Time></ReceiveTime><Receiver><Name>hhh</Name><Number>1111</Number></Receiver><Sender><Name>aaaa</Name><Number>2222</Number></Sender></Message>");
							action.postControlAction();
						}
					}
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	////////////////////////////////////////////////
	//	Notify socket
	////////////////////////////////////////////////

	public SSDPNotifySocketList notifySocketList;

	public final SSDPNotifySocketList getNotifySocketList() {
		return notifySocketList;
	}

	////////////////////////////////////////////////
	//	removeDevice
	////////////////////////////////////////////////
	
	public final void removeDevice( Device dev )
	{
		if (dev == null)
			return;
		removeDeviceNode(dev.getRootNode());
	}

	////////////////////////////////////////////////
	//	addDeviceFromPacket
	////////////////////////////////////////////////
	
	public final synchronized void addDeviceFromPacket(SSDPPacket packet) 
	{
		// The UDN taken from the USN is marked pending before anything else, so concurrent lookups
		// skip it while this fetch runs.
		String udn = USN.getUDN(packet.getUSN());
	
		// add pending udn
		addPendingUdn(udn);
		
		// not load device again.
		
		Device foundDevice = getDevice(udn);
		// getDevice matches the UDN against root and embedded devices; a known device only gets
		// its packet refreshed and no HTTP request is made.
		if ( foundDevice != null)
		{
			foundDevice.setSSDPPacket(packet);
			removePendingUdn(udn);
			return;
		}
		
		String location = packet.getLocation();
		InputStream in = null;
		
		try {
			URL url = new URL(location);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Both timeouts are 3000 ms; the method is synchronized on this, so the notify and
			// search threads wait on one another for as long as a fetch takes.
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", "SEC_HHP_01099990000/1.0");
			
			in = con.getInputStream();	
			Node rootNode = UPnP.getXMLParser().parse(in);
			Device device = createDevice(rootNode);
			
			// The connection is released here; the stream itself is closed in finally.
			con.disconnect();
			
			// createDevice returns null when the document has no "device" child, and then the root
			// node is not stored and no listener runs.
			if(device == null) {
				removePendingUdn(udn);
				return;
			}
			
			device.setSSDPPacket(packet);
			
			removePendingUdn(udn);
			
			addDeviceNode(rootNode);
			
			// Listeners run inside this synchronized method, so a slow deviceAdded handler delays
			// the handling of other packets.
			performAddDeviceListener(device);
			
		} catch ( IOException e ) {
			// On an IO or parse failure nothing is stored and no listener runs; since finally
			// clears the pending UDN, the next alive or response packet for it triggers a new
			// fetch.
			e.printStackTrace( );
		} catch (ParserException e) {
			Debugs.warning(packet.toString());
			Debugs.warning(e);
		}   
		finally
		{
			try 
			{
				if(in != null)
				{
					in.close();
					in = null;
				}
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			// Clears the pending mark on every path, including exceptions; repeating a removal
			// already done above has no effect.
			removePendingUdn(udn);
		}
	}

	////////////////////////////////////////////////
	// ControlPoint
	////////////////////////////////////////////////

	public final void addDeviceNode( Node rootNode ) 
	{
		// No duplicate check here; callers test getDevice first.
		synchronized (deviceNodes) {
			deviceNodes.add(rootNode);
		}
	}
	
	//////////////////////////////////////////////
	// addPendingUdn / removePendingUdn / hasPendingUdn
	//////////////////////////////////////////////
	
	public final void addPendingUdn( String udn ) {
		// Duplicates are not rejected; each add needs its own removePendingUdn.
		synchronized (pendingUdns) {
			pendingUdns.add(udn);
		}
	}
	
	public void addDeviceChangeListener(DeviceChangeListener listener) {
		deviceChangeListeners.add(listener);
	}

	public void addNotifyListener(NotifyListener listener) {
		previousNotifyListeners.add(listener);
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		searchResponseListeners.add(listener);
	}

	/**
	 * Wraps the root node and its "device" child in a new Device; called for each stored node on
	 * every lookup, so each call returns a new object.
	 */
	public final Device createDevice( Node rootNode )
	{
		if (rootNode == null)
			return null;

		Node deviceNode = rootNode.getNode("device");
		if (deviceNode == null)
			return null;
		return new Device(rootNode, deviceNode);
	}

	////////////////////////////////////////////////
	// SearchResponseSocket
	////////////////////////////////////////////////

	public SSDPSearchResponseSocketList searchResponseSocketList;

	public final SSDPSearchResponseSocketList getSearchResponseSocketList() {
		return searchResponseSocketList;
	}

	/**
	 * Ignores anything that is not a byebye; getDeviceByUdn looks only at root devices, so a UDN
	 * of an embedded device removes nothing.
	 */
	public final void handleByeBye(SSDPPacket packet) {
		if (packet.isByeBye() == false)
			return;

		String udn = USN.getUDN(packet.getUSN());
		
		Debugs.info("remove udn: "+udn);
		removeDeviceByUdn(udn);
	}

	//////////////////////////////////////////////
	// hasPendingUdn
	//////////////////////////////////////////////
	
	public final boolean hasPendingUdn( String udn )
	{
		synchronized (pendingUdns) {
			return pendingUdns.contains(udn);
		}
	}

	//////////////////////////////////////////////
	// removeDeviceNode
	//////////////////////////////////////////////

	public final void removeDeviceNode( Node rootNode )
	{
		// deviceRemoved fires only for a root device and before its node is taken out of the list;
		// listeners run outside the deviceNodes lock.
		Device dev = createDevice(rootNode);
		if (dev != null && dev.isRootDevice())
		{
			performRemoveDeviceListener(dev);
		}
		synchronized (deviceNodes) {
			deviceNodes.remove(rootNode);
		}
	}

	//////////////////////////////////////////////
	// removePendingUdn
	//////////////////////////////////////////////

	public final void removePendingUdn( String udn )
	{
		synchronized (pendingUdns) {
			pendingUdns.remove(udn);
		}
	}	
	
	//////////////////////////////////////////////
	// removeDeviceByUdn
	//////////////////////////////////////////////

	public final void removeDeviceByUdn( String udn )
	{
		// removeDevice returns at once on null, so an unknown UDN is a no-op.
		Device dev = getDeviceByUdn(udn);
		removeDevice(dev);
	}

	/**
	 * Returns the first match in insertion order, testing each root device before its embedded
	 * devices.
	 */
	public Device getDevice( String name )
	{
		synchronized (deviceNodes) {
			int nRoots = deviceNodes.size();
			for (int n=0; n<nRoots; n++) 
			{
				Node node = deviceNodes.getNode(n);
				Device rootDev = createDevice(node);
				if (rootDev != null)
				{
					if(rootDev.isDevice(name)) return rootDev;
					else
					{
						Device embedDevice = rootDev.getDevice(name);
						if(embedDevice != null) return embedDevice;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Looks only at root devices; udn must not be null, since equals is called on it.
	 */
	public Device getDeviceByUdn( String udn )
	{
		synchronized (deviceNodes) {
			Iterator i = deviceNodes.iterator();
			while (i.hasNext()) 
			{
				Node node = (Node)i.next();
				Device rootDev = createDevice(node);
				if (rootDev != null && udn.equals(rootDev.getUDN()))
					return rootDev;
			}
		}
		return null;
	}

	public Disposer getDeviceDisposer() {
		return deviceDisposer;
	}

	/**
	 * Builds a new list of fresh root Device objects under the lock; later changes to deviceNodes
	 * do not affect the returned list.
	 */
	public DeviceList getDeviceList() {
		DeviceList devList = new DeviceList();

		synchronized (deviceNodes) {
			int nRoots = deviceNodes.size();
			for (int n=0; n<nRoots; n++) 
			{
				Node node = deviceNodes.getNode(n);
				Device rootDev = createDevice(node);
				if (rootDev != null)
					devList.add(rootDev);
			}
		}
		return devList;
	}

	//////////////////////////////////////////////
	// MONITORING TIMER
	//////////////////////////////////////////////
	
	public long expiredDeviceMonitoringInterval;

	@Override
	public long getExpiredDeviceMonitoringInterval() {
		return expiredDeviceMonitoringInterval;
	}

	//////////////////////////////////////////////
	// Member
	//////////////////////////////////////////////

	public boolean nmprMode;
	public int searchMx = 3;
	
	public int getSSDPPort() {
		return ssdpPort;
	}
	
	public int getSearchMx() {
		return searchMx;
	}

	//////////////////////////////////////////////
	// hasDevice/getDevice
	//////////////////////////////////////////////

	public boolean hasDevice(String name)
	{
		return getDevice(name) != null;
	}

	//////////////////////////////////////////////
	// NMPRMode
	//////////////////////////////////////////////

	public boolean isNMPRMode() {
		return nmprMode;
	}
	
	//////////////////////////////////////////////
	// isValidAlivePacket
	//////////////////////////////////////////////
	
	public boolean isValidAlivePacket( SSDPPacket packet )
	{
		// The result is just isPMRDevice().
		if (packet.isPMRDevice() == false)
			return false;
		return true;
	}
	

	/**
	 *
	 * @param packet received SSDP notify packet
	 */
	public void notifyReceived( SSDPPacket packet ) 
	{	
		// Alive packets with a new UDN are fetched synchronously, so by the time notify listeners
		// see such a packet the device has already been added or the fetch has failed; listeners
		// receive every packet, including those for which isPMRDevice() is false.
		String udn = USN.getUDN(packet.getUSN());
		
		if (packet.isPMRDevice())
		{
			if (packet.isAlive() && hasPendingUdn(udn) == false && getDevice(udn) == null) {
				addDeviceFromPacket(packet);
			}

			if (packet.isByeBye()) {
				handleByeBye(packet);
			}
		}

		performNotifyListener(packet);
	}

	public void performAddDeviceListener(Device dev)
	{
		// The size is read once, and each listener gets its own new DeviceItem for the same
		// device.
		int listenerSize = deviceChangeListeners.size();
		for (int n=0; n<listenerSize; n++)
			((DeviceChangeListener)deviceChangeListeners.get(n)).deviceAdded(new DeviceItem(dev));
	}
	
	public void performNotifyListener(SSDPPacket packet)
	{
		int listenerSize = previousNotifyListeners.size();
		for (int n=0; n<listenerSize; n++)
			((NotifyListener)previousNotifyListeners.get(n)).deviceNotifyReceived(packet);		
	}
	
	public void performRemoveDeviceListener(Device dev)
	{
		int listenerSize = deviceChangeListeners.size();
		for (int n=0; n<listenerSize; n++)
		{
			DeviceChangeListener listener = (DeviceChangeListener) deviceChangeListeners.get(n);
			listener.deviceRemoved(new DeviceItem(dev));
		}
	}

	
	/**
	 * Every search response reaches these listeners, whether or not it added a device.
	 */
	public void performSearchResponseListener(SSDPPacket packet)
	{
		int listenerSize = searchResponseListeners.size();
		for (int n=0; n<listenerSize; n++) 
		{
			SearchResponseListener listener = (SearchResponseListener)searchResponseListeners.get(n);
			listener.deviceSearchResponseReceived(packet);
		}
	}
	
	public void print( )
	{
		// Logs friendly name, lease time and elapsed time of each root device.
		DeviceList dList = getDeviceList( );
		int mySize = dList.size();
		Debugs.info("Device Num = "+mySize);
		
		for (int i=0; i<mySize; i++)
		{
			Device device = dList.getDevice(i);
			Debugs.info("["+i+"] "+device.getFriendlyName()+", "+device.getLeaseTime()+", "+device.getElapsedTime());
		}
	}
	
	public void removeDeviceChangeListener(DeviceChangeListener listener)
	{
		deviceChangeListeners.remove(listener);
	}
	

	/**
	 * Copies the devices into an array first, so removals during the second loop do not disturb
	 * the listing; each expired one goes through removeDevice and so fires deviceRemoved when it
	 * is a root device.
	 */
	public void removeExpiredDevices() 
	{
		DeviceList dList = getDeviceList();
		int mySize = dList.size();
		Device[] removeDevice = new Device[mySize];
		
		for (int i=0; i<mySize; i++)
			removeDevice[i] = dList.getDevice(i);

		for (int z=0 ;z<mySize; z++)
			if (removeDevice[z].isExpired()) 
			{
				Debugs.info("Expired device = "+removeDevice[z].getFriendlyName());
				removeDevice(removeDevice[z]);
			}
	}

	public void removeNotifyListener(NotifyListener listener)
	{
		previousNotifyListeners.remove(listener);
	}
	
	public void removeSearchResponseListener(SearchResponseListener listener)
	{
		searchResponseListeners.remove(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.samsung.mlupnp.upnp.IControlPoint#renewSubscriberService()
	 */
	@Override
	public void renewSubscriberService() {
	}
	
	//////////////////////////////////////////////
	// search
	//////////////////////////////////////////////

	public void search()
	{
		// Default target with an MX of 3.
		search("urn:samsung.com:device:PersonalMessageReceiver:1", 3);
	}

	public void search( String target )
	{
		search(target, 3);
	}
	
	public void search( String target, int mx )
	{
		// The request goes out through the search response sockets, so answers arrive on them and
		// come back through searchResponseReceived.
		SSDPSearchRequest req = new SSDPSearchRequest(target, mx);
		getSearchResponseSocketList().post(req);
	}

	
	public void searchResponseReceived( SSDPPacket packet ) 
	{
		String udn = USN.getUDN(packet.getUSN());
		// Unlike notifyReceived there is no alive or byebye check; a response with isPMRDevice()
		// true and a new UDN is fetched.
		if (packet.isPMRDevice() && hasPendingUdn(udn) == false && getDevice(udn) == null) {
			addDeviceFromPacket(packet);
		}				

		performSearchResponseListener(packet);
	}
	
	////////////////////////////////////////////////
	// Disposer
	////////////////////////////////////////////////
	
	public Disposer deviceDisposer;

	public void setDeviceDisposer(Disposer deviceDisposer) {
		this.deviceDisposer = deviceDisposer;
	}
	
	public void setExpiredDeviceMonitoringInterval(long expiredDeviceMonitoringInterval) {
		this.expiredDeviceMonitoringInterval = expiredDeviceMonitoringInterval;
	}

	public void setNMPRMode(boolean mode) {
		nmprMode = mode;
	}
	public void setSSDPPort(int port)
	{
		ssdpPort = port;
	}
	
	public void setSearchMx(int mx)
	{
		searchMx = mx;
	}
	
	//////////////////////////////////////////////
	// start
	//////////////////////////////////////////////

	public boolean start()
	{
		// Default target and MX of 3.
		return start("urn:samsung.com:device:PersonalMessageReceiver:1", 3);
	}
	
	public boolean start(String target)
	{
		return start(target, 3);
	}
	
	public boolean start(String target, int mx)
	{
		// Stopping first lets start be called again: previous sockets are closed and any previous
		// disposer is stopped before new ones open.
		stop();
		
		////////////////////////////////////////
		// NotifySocket
		////////////////////////////////////////

		SSDPNotifySocketList ssdpNotifySocketList = getNotifySocketList();
		// If the notify sockets cannot open, start reports failure.
		if (ssdpNotifySocketList.open() == false)
			return false;
		ssdpNotifySocketList.setPersonalMessageCP(this);
		ssdpNotifySocketList.start();
				
		////////////////////////////////////////
		// SearchResponseSocket
		////////////////////////////////////////

		int bindPort = getSSDPPort();
		SSDPSearchResponseSocketList ssdpSearchResponseSocketList = getSearchResponseSocketList();
		// Tries ports upward from ssdpPort, storing each new port; from 8008, a busy 8008 and a
		// free 8009 leave ssdpPort at 8009. The count fails the start on the 101st failed open,
		// after ports 8008 to 8108, with ssdpPort left at 8108.
		for (int cnt = 0; ssdpSearchResponseSocketList.open(bindPort) == false; bindPort = getSSDPPort()) 
		{
			if (100 < ++cnt)
			{
				stop();
				return false;
			}
			bindPort++;
			setSSDPPort(bindPort);
		}
		ssdpSearchResponseSocketList.setPersonalMessageCP(this);
		ssdpSearchResponseSocketList.start();
		
		////////////////////////////////////////
		// Search
		////////////////////////////////////////

		search(target, mx);
		
			////////////////////////////////////////
		// Disposer
		////////////////////////////////////////

		Disposer deviceDisposer = new Disposer(this);
		// The disposer is stored before it starts, so stop() can find and stop it.
		deviceDisposer.setName("Device Disposer");
		setDeviceDisposer(deviceDisposer);
		deviceDisposer.start();
		
		return true;
	}

	//////////////////////////////////////////////
	// stop
	//////////////////////////////////////////////

	public boolean stop()
	{
		////////////////////////////////////////
		// NotifySocket
		////////////////////////////////////////
				
		SSDPNotifySocketList ssdpNotifySocketList = getNotifySocketList();
		// Each socket list is stopped, closed and cleared; known device nodes are not cleared, so
		// devices stay listed across stop and restart.
		ssdpNotifySocketList.stop();
		ssdpNotifySocketList.close();
		ssdpNotifySocketList.clear();
		
		////////////////////////////////////////
		// SearchResponseSocket
		////////////////////////////////////////
		
		SSDPSearchResponseSocketList ssdpSearchResponseSocketList = getSearchResponseSocketList();
		ssdpSearchResponseSocketList.stop();
		ssdpSearchResponseSocketList.close();
		ssdpSearchResponseSocketList.clear();

		////////////////////////////////////////
		// DeviceDisposer
		////////////////////////////////////////
		
		ThreadCore deviceDisposer = getDeviceDisposer();
		if ( deviceDisposer != null ) 
		{
			// Resetting the field to null makes a later stop skip the disposer; stop always
			// returns true.
			deviceDisposer.stop();
			setDeviceDisposer(null);
		}

		return true;
	}
}
