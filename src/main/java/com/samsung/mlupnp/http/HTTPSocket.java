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
		try {
			OutputStream out = socket.getOutputStream();
			out.write((httpRes.getStatusLineString() + httpRes.getHeaderString() + "\r\n")
					.getBytes("UTF-8"));
			InputStream in = httpRes.getContent();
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
