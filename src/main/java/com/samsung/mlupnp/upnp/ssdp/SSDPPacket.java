package com.samsung.mlupnp.upnp.ssdp;

import com.samsung.mlupnp.http.HTTPPacket;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.SocketAddress;

/** A received SSDP datagram: its start line and headers, and where it came from. */
public class SSDPPacket extends HTTPPacket {

	private SocketAddress remoteAddress;

	public SSDPPacket(DatagramPacket dgmPacket) {
		remoteAddress = dgmPacket.getSocketAddress();
		set(new ByteArrayInputStream(dgmPacket.getData(), dgmPacket.getOffset(),
				dgmPacket.getLength()), true);
	}

	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	/** An M-SEARCH with MAN "ssdp:discover". */
	public boolean isDiscover() {
		return getFirstLineToken(0).equals("M-SEARCH")
				&& getStringHeaderValue("MAN").equals("ssdp:discover");
	}

	public String getST() {
		return getHeaderValue("ST");
	}
}
