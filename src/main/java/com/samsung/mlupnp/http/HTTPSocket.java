package com.samsung.mlupnp.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HTTPSocket {

	private Socket socket;
	private InputStream sockIn;

	public HTTPSocket(Socket socket) {
		this.socket = socket;
		try {
			sockIn = socket.getInputStream();
		} catch (IOException e) {
			sockIn = null;
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public InputStream getInputStream() {
		return sockIn;
	}

	/** Writes the status line, the headers and the content of the response. */
	public boolean post(HTTPResponse httpRes) {
		return post(httpRes.getStatusLineString(), httpRes);
	}

	/** Writes the start line (with its CRLF), the headers and the content of the packet. */
	public boolean post(String startLine, HTTPPacket packet) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write((startLine + packet.getHeaderString() + "\r\n").getBytes("UTF-8"));
			InputStream in = packet.getContent();
			byte[] buf = new byte[8192];
			for (int len; in != null && (len = in.read(buf)) > 0;)
				out.write(buf, 0, len);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
