package com.samsung.mlupnp.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HostInterface {

	/** The first IPv4 address of an interface that is up and not loopback; "" when none is. */
	public static String getInterface() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean isIPv6Address(String host) {
		return host != null && host.indexOf(':') >= 0;
	}
}
