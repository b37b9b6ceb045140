/*
 * Runs one daemon thread per device that reads the SSDP group with a one-second timeout. It hands
 * discovery M-SEARCHes to Device.searchReceived and calls Device.announce whenever the announce
 * interval has passed. Sending goes through a second socket bound to the interface's own address,
 * which post uses for both group and unicast messages. open must succeed before start, and close
 * ends the loop by clearing thread and closing both sockets.
 */
package com.samsung.mlupnp.upnp.ssdp;

import com.samsung.mlupnp.upnp.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * The SSDP side of a device on one interface: receives the M-SEARCHes sent to the SSDP group on
 * that interface, sends from the interface's address, and re-announces the device periodically.
 */
public class SSDPSocket implements Runnable {

	private final static int RECEIVE_TIMEOUT = 1000;

	private Device device;
	private long announceInterval;
	private InetSocketAddress groupAddr = new InetSocketAddress(SSDP.ADDRESS, SSDP.PORT);
	// Bound to the group address, so that nothing but the group's datagrams reach it.
	private MulticastSocket groupSock;
	private MulticastSocket sendSock;
	private Thread thread;

	public SSDPSocket(Device device, long announceInterval) {
		this.device = device;
		this.announceInterval = announceInterval;
	}

	public boolean open(String bindAddr) {
		try {
			InetAddress addr = InetAddress.getByName(bindAddr);
			NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
			// Port 0 takes any free port, and binding to the address makes datagrams leave from
			// that interface's address.
			sendSock = new MulticastSocket(new InetSocketAddress(addr, 0));
			sendSock.setNetworkInterface(ni);
			// A TTL of 4 limits how many router hops the multicast can cross.
			sendSock.setTimeToLive(SSDP.TTL);
			groupSock = new MulticastSocket(groupAddr);
			// Joining on the named interface means only that interface's group traffic is read.
			groupSock.joinGroup(groupAddr, ni);
			// The timeout lets the loop check for close, and for the announce time, at least once
			// a second even when no datagram arrives.
			groupSock.setSoTimeout(RECEIVE_TIMEOUT);
			return true;
		} catch (IOException e) {
			// Closes whichever socket was already created, so a partial open leaves nothing open.
			close();
			return false;
		}
	}

	public synchronized void close() {
		// Clearing thread ends run's loop; closing the sockets also wakes a blocked receive with
		// an IOException.
		thread = null;
		if (groupSock != null)
			groupSock.close();
		if (sendSock != null)
			sendSock.close();
		groupSock = null;
		sendSock = null;
	}

	/** Sends the message to the SSDP group. */
	public void post(String message) {
		post(message, groupAddr);
	}

	public synchronized void post(String message, SocketAddress to) {
		if (sendSock == null)
			return;
		// Send failures are dropped, so that message is simply not sent.
		try {
			byte[] data = message.getBytes("UTF-8");
			sendSock.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
		}
	}

	public void start() {
		thread = new Thread(this, "SSDP " + SSDP.ADDRESS);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		MulticastSocket sock = groupSock;
		byte[] buf = new byte[2048];
		// The first periodic announce comes one interval after start; after that, announceTime
		// advances by whole intervals.
		long announceTime = System.currentTimeMillis() + announceInterval;
		while (thread == thisThread) {
			try {
				DatagramPacket dgmPacket = new DatagramPacket(buf, buf.length);
				sock.receive(dgmPacket);
				SSDPPacket packet = new SSDPPacket(dgmPacket);
				if (packet.isDiscover())
					device.searchReceived(packet);
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				break;
			}
			// Checked after every datagram or timeout, so an announce can be up to about a second
			// late.
			if (System.currentTimeMillis() >= announceTime) {
				device.announce();
				announceTime += announceInterval;
			}
		}
	}
}
