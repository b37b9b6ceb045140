/*
 * Accepts TCP connections on one bound address and hands each connection to an HTTPServerThread
 * running in a fixed pool of 32 worker threads. open() must succeed before start(), which runs
 * run() on a daemon thread. run() loops only while that thread is still the current
 * httpServerThread, so stop() ends it once the pending accept returns, for example when close()
 * makes it fail. The shared counter HTTPServerThread.usedServerSocket is checked before each
 * accept, and the server waits while it exceeds 100. Two listener lists fan request and received
 * events out to callbacks, and HTTPPacket calls performReceivedListener while reading.
 */
package com.samsung.mlupnp.http;

import android.util.Log;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.util.ListenerList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HTTPServer implements Runnable {

    ////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////

    public static final int DEFAULT_PORT = 80;
    public static final String NAME = "DoaHTTP";
    public static final String VERSION = "1.1";

    ////////////////////////////////////////////////
    // Member
    ////////////////////////////////////////////////

    private  static int faultCount = 0;
    
    private ServerSocket serverSock;

    private InetAddress bindAddr;

    private int bindPort;

    private ListenerList httpRequestListenerList;

    private ListenerList httpReceivedListenerList;
    
    
    private Thread httpServerThread;

    ////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////

    public HTTPServer() {
        serverSock = null;

        bindAddr = null;
        bindPort = 0;

        httpRequestListenerList = new ListenerList();
        httpReceivedListenerList = new ListenerList();
        httpServerThread = null;
    }

    /**
     * Joins os.name, os.version and NAME, for example "Linux/3.4 DoaHTTP".
     */
    public static String getName() {
        return (System.getProperty("os.name") + "/" + System
                .getProperty("os.version")) + " " + HTTPServer.NAME;
    }

    public static String getName(String mlVersion) {
        return (System.getProperty("os.name") + "/" + System
                .getProperty("os.version")) + " " + HTTPServer.NAME + " " + "Samsung DrabeFen/" + mlVersion;
    }

    /**
     * Returns null when not open or on any failure, closing a partly set-up socket. Accepted
     * sockets get a 35 s read timeout, 307200-byte buffers and a 30 s linger.
     */
    public Socket accept() {
        if (serverSock == null)
            return null;
        Socket sock = null;
        try {
            sock = serverSock.accept();
            sock.setSoTimeout(35000);
            sock.setReceiveBufferSize(307200);
            sock.setSendBufferSize(307200);
            sock.setSoLinger(true, 30);
            Debugs.debug("HTTPServer", String.valueOf(sock.getSendBufferSize()));
        } catch (Exception e) {
            if (sock != null)
                try {
                    sock.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            Debugs.info(e.getMessage());
            return null;
        }
        return sock;
    }

    public void addReceivedListener(HTTPReceivedListener listener) {
        httpReceivedListenerList.add(listener);
    }

    public void addRequestListener(HTTPRequestListener httpReqListener) {
        httpRequestListenerList.add(httpReqListener);
    }

    /**
     * The fields are reset in every case, so the server counts as closed even when close() throws
     * and false is returned; an already closed server returns true.
     */
    public boolean close() {
        if (serverSock == null)
            return true;
        try {
            serverSock.close();
        } catch (Exception e) {
            Debugs.warning(e);
            return false;
        } finally {
            serverSock = null;
            bindAddr = null;
            bindPort = 0;
        }
        return true;
    }

    public String getBindAddress() {
        if (bindAddr == null)
            return "";
        return bindAddr.toString();
    }

    public boolean isOpened() {
        return ((serverSock != null) ? true : false);
    }

    /**
     * Returns true without rebinding if already open; resolution or bind failures are logged and
     * give false. The backlog is 512.
     */
    public boolean open(String addr, int port) {
        if (serverSock != null)
            return true;

        try {
            bindAddr = InetAddress.getByName(addr);
            bindPort = port;
            serverSock = new ServerSocket(bindPort, 512, bindAddr);
            serverSock.setReuseAddress(true);
        } catch (IOException ioe) {
            Debugs.error("HTTPServer", addr + ":" + ioe.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Listeners run in list order on the caller's thread, which for HTTPPacket is the reading
     * thread.
     */
    public void performReceivedListener(String info) {
        int listenerSize = httpReceivedListenerList.size();
        for (int i = 0; i < listenerSize; i++) {
            HTTPReceivedListener listener = (HTTPReceivedListener) httpReceivedListenerList
                    .get(i);
            listener.httptRecieved(info);
        }
    }

    public void performRequestListener(HTTPRequest httpReq) {
        int listenerSize = httpRequestListenerList.size();
        for (int i = 0; i < listenerSize; i++) {
            HTTPRequestListener listener = (HTTPRequestListener) httpRequestListenerList
                    .get(i);
            listener.httpRequestRecieved(httpReq);
        }
    }

    public void removeReceivedListener(HTTPReceivedListener listener) {
        httpReceivedListenerList.remove(listener);
    }

    public void removeRequestListener(HTTPRequestListener httpReqListener) {
        httpRequestListenerList.remove(httpReqListener);
    }



    /**
     * Runs the accept loop until stop() or start() replaces httpServerThread, then closes the
     * remaining accepted sockets and shuts the pool down.
     */
    public void run() {
        ThreadPoolExecutor threadPool = null;
        if (isOpened() == false) {
            return;
        }

        // With 32 threads and a queue of 10, at most 42 connections can be pending in the pool;
        // beyond that execute throws RejectedExecutionException.
        int coreCount = 32;
        threadPool = new ThreadPoolExecutor(coreCount, coreCount, 35,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
        
        ArrayList<Socket> sockList = new ArrayList<Socket>();

        Thread thisThread = Thread.currentThread();

        Debugs.info("http server started!!!!");
        Log.d("UPNP", "http server started!!!!");

        while (httpServerThread == thisThread) {
        	Thread.yield();
            
            Socket sock = null;
            try {
                Debugs.info("accept ...");

                // wait until the number of sockets in use drops
                while (HTTPServerThread.usedServerSocket.get() > 100) {
                	Thread.yield();
				}
                sock = accept();

                if (sock != null) {
                    // Counted before hand-off; the rejection path below takes the count back and
                    // closes the socket.
                    HTTPServerThread.usedServerSocket.incrementAndGet();
                    // Drops closed sockets so the list holds only those that may still need
                    // closing at shutdown.
                    for (Iterator<Socket> it = sockList.iterator(); it.hasNext();) {
                        if (it.next().isClosed())
                            it.remove();
                    }
                    sockList.add(sock);

                    Debugs.info("Accept success : "
                            + HTTPServerThread.usedServerSocket);
                    try {
                        threadPool.execute(new HTTPServerThread(this,sock));
                    } catch (RejectedExecutionException ree) {
                        HTTPServerThread.usedServerSocket.decrementAndGet();
                        try {
                            sock.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    Debugs.info("httpServThread ...");
                }

                if (sock == null) {
                    Debugs.error("HTTPServer class", "accept return socket is null!!!!");
                }
            } catch (Exception ioe) {
            }
        }

        // Closes every socket still tracked before the pool is shut down.
        for(Socket sock : sockList) {
           
            try {
                sock.close();
            } catch (Exception e1) {
                return;
            }
        }
        
        Log.d("UPNP", "shutting down now");
        threadPool.shutdownNow();
        
        Log.d("UPNP", "http server stopped!!!");
        Debugs.info("http server stopped!!!!");
    }
  
    /**
     * Each call creates a new thread and makes it current, so an earlier accept thread leaves its
     * loop. The thread is named only when debugging is on, and it is a daemon so it does not keep
     * the process alive.
     */
    public synchronized boolean start() {
        httpServerThread = new Thread(this);
        if (Debugs.isOn())
            httpServerThread.setName("HTTP Accept Thread"
                    + getBindAddress() + ":" + bindPort);
        httpServerThread.setDaemon(true);
        httpServerThread.setPriority(Thread.MAX_PRIORITY);
        httpServerThread.start();
        return true;
    }

    /**
     * Only clears the field; run() notices this after its current accept returns.
     */
    public synchronized boolean stop() {
        httpServerThread = null;
        return true;
    }
}
