/*
 * Runs a non-blocking TCP server for a single client on its own thread. openSocket binds the
 * listening channel and opens the selector. runServer then starts serverLoop, which accepts one
 * connection, passes readable events to the ITcpListener and drains queued writes. stopServer sets
 * mQuit and wakes the selector so the loop can close everything. Data can be sent either with
 * sendData, which writes straight to the client channel from the caller's thread, or through the
 * per-client output queue that doWrite drains.
 */
package com.samsung.android.drabefen.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TcpServer {

    public static final String TAG = "TcpServer";

    public ServerSocketChannel mServer;

    public Selector mSelector;

    public ServerSocket mServerSocket;

    /**
     * The one accepted client. doAccept sets it, sendData writes to it directly, and the finally
     * block of serverLoop closes it.
     */
    public SocketChannel mClientChannel;

    /**
     * Set once, by stopServer. After that, runServer starts no thread, and serverLoop exits the
     * next time it checks the flag after a select pass.
     */
    public AtomicBoolean mQuit = new AtomicBoolean(false);

    public SelectionKey mClientKey;

    /**
     * If this is true at the end of a select pass, serverLoop adds OP_WRITE to the client key.
     * doWrite clears it once the output queue is empty.
     */
    public AtomicBoolean mAddWrite = new AtomicBoolean(false);

    public ITcpListener mListener;

    public TcpServer(ITcpListener listener) {
        mListener=listener;
    }

    /**
     * Both callbacks run on the server thread. onClientAdded runs once, after the client key is
     * registered with a TcpMLClient attached. onRead runs on each pass in which the client key is
     * readable, and it must read the channel itself.
     */
    public interface ITcpListener {
        void onClientAdded(SelectionKey selectionKey);

        void onRead(SelectionKey selectionKey);
    }


    /**
     * Accepts the connection, registers it for reads, attaches an empty TcpMLClient queue and
     * notifies the listener. It then cancels the server key, so the selector reports no further
     * accept events.
     */
    private void doAccept(final SelectionKey key) {
        Log.d(TAG,"doAccept");
        ServerSocketChannel server = (ServerSocketChannel) key.channel();
        try {
            mClientChannel = server.accept();
            // Linger enabled with a zero timeout makes close reset the connection and discard
            // unsent data, instead of waiting for it to drain.
            mClientChannel.socket().setSoLinger(true, 0);
            // The channel must be non-blocking before register, which otherwise throws
            // IllegalBlockingModeException.
            mClientChannel.configureBlocking(false);
            mClientChannel.socket().setTcpNoDelay(true);

            mClientKey = mClientChannel.register(mSelector, SelectionKey.OP_READ);

            TcpMLClient client = new TcpMLClient();
            mClientKey.attach(client);
            if (mListener!=null) {
                mListener.onClientAdded(mClientKey);
            }
            Log.d(TAG, "Accepted connection from " + mClientChannel.socket().getInetAddress().getHostAddress());
            // only a single client is accepted
            key.cancel();
        }  catch (Exception e) {
            // The catch takes any exception. A null from accept, when no connection is pending,
            // also ends here, before key.cancel, so the server key stays registered for a later
            // accept.
            Log.e(TAG, "Failed to accept new client.");
            e.printStackTrace();
        }
    }

    /**
     * Writes queued buffers in FIFO order. For example, with two 100-byte buffers and a write that
     * accepts 150 bytes, the first buffer is polled and the second keeps 50 bytes at the head, so
     * the method returns with OP_WRITE still set. Only a fully drained queue clears mAddWrite and
     * drops interest back to OP_READ.
     */
    private void doWrite(SelectionKey key) throws IOException {
        TcpMLClient client = (TcpMLClient) key.attachment();
        LinkedList<ByteBuffer> queue = client.getOutputQueue();
        while (!queue.isEmpty()) {
            ByteBuffer bb = queue.peek();
            ((SocketChannel) key.channel()).write(bb);
            if (bb.hasRemaining()) {
                return;
            }
            queue.poll();
        }
        mAddWrite.set(false);
        key.interestOps(SelectionKey.OP_READ);
    }

    private void closeServer() {
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Blocks in select and dispatches each ready key. It first registers the server channel for
     * OP_ACCEPT, so openSocket must have succeeded before this runs.
     */
    private void serverLoop() {

        try {
            Log.d(TAG, "TCP Server thread started : startServer ");

            mServer.register(mSelector,
                    SelectionKey.OP_ACCEPT);
            while (true) {
                mSelector.select();
                Iterator<SelectionKey> selectionKeys = mSelector.selectedKeys().iterator();
                while (selectionKeys.hasNext()) {
                    SelectionKey key = selectionKeys.next();
                    // The selector never removes keys from its selected set by itself; without
                    // this, the same key would be handled again on the next pass.
                    selectionKeys.remove();

                    if (key.isAcceptable()) {
                        doAccept(key);
                    }
                    // isValid skips keys cancelled earlier in this pass, such as the server key
                    // after doAccept, because readiness tests on a cancelled key throw
                    // CancelledKeyException.
                    if (key.isValid() && key.isReadable()) {
                        if (mListener != null) {
                            mListener.onRead(key);
                        }
                    }
                    if (key.isValid() && key.isWritable()) {
                        doWrite(key);
                    }

                }
                // mQuit is checked only after the whole batch of keys is handled. stopServer's
                // wakeup makes select return so this check is reached.
                if (mQuit.get()) {
                    Log.d(TAG, "Quitting Tcp Server thread");

                    if (mClientKey!=null) {
                        TcpMLClient client = (TcpMLClient) mClientKey.attachment();
                        client.getOutputQueue().clear();
                        mClientKey.attach(null);
                        mClientKey.channel().close();
                        mClientKey=null;
                    }
                    break;
                }
                if (mAddWrite.get()) {
                    mClientKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                }
            }
        } catch (ClosedChannelException e) {
            Log.e(TAG, "ClosedChannelException for selector register()");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException for selector select()");
            e.printStackTrace();
        } catch (CancelledKeyException e) {
            Log.e(TAG, "CancelledKeyException for selector select()");
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including exceptions, and closes the client, the selector
            // and both views of the listening socket.
            try {
                if (mClientChannel != null) {
                    mClientChannel.close();
                }
                mSelector.close();
                mServerSocket.close();
                mServer.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException selector close()");
                e.printStackTrace();
            }
        }
    }

    static class TcpMLClient {
        public final LinkedList<ByteBuffer> outq = new LinkedList<ByteBuffer>();

        public LinkedList<ByteBuffer> getOutputQueue() {
            return outq;
        }
    }



    /**
     * Returns the bound port, or -1 if opening or binding fails. Passing port 0 binds an ephemeral
     * port, which is why the caller gets getLocalPort rather than the requested value.
     */
    public int openSocket(String name, int port, boolean blocking, boolean reuseAddress) {
        Log.d(TAG,"openSocket addr:"+name+":"+port);
        try {

            mServer = ServerSocketChannel.open();
            mServer.configureBlocking(blocking);
            mServerSocket = mServer.socket();
            mServerSocket.setReuseAddress(reuseAddress);
            // The second argument, 5, is the connection backlog.
            mServerSocket.bind(new InetSocketAddress(port), 5);
            int local_port = mServerSocket.getLocalPort();

            mSelector = Selector.open();
            Log.d(TAG, "openSocket addr:" + mServerSocket.getInetAddress() + ":" + local_port );
            return local_port;
        } catch (IOException e) {
            Log.e(TAG, "IOException in opening tcp socket");
            closeServer();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in opening tcp socket");
            closeServer();
        }
        return -1;

    }

    /**
     * Starts serverLoop on a new named thread unless stopServer has already set mQuit.
     */
    public void runServer(String threadName) {
        if (!mQuit.get()) {
            Thread th = new Thread(()->this.serverLoop(), threadName);
            th.start();
        } else {
            Log.e(TAG, "TCP Thread already running");
        }

    }

    /**
     * Sends the whole buffer from the caller's thread and loops until write reports nothing
     * remaining. It bypasses the output queue and the selector.
     */
    public void sendData(ByteBuffer bb) {
        if ((mClientChannel!=null) && mClientChannel.isConnected()) {
            Log.d(TAG, "bb.pos:"+bb.position());
            // Rewinding sends the buffer from index 0 to its limit whatever its current position.
            // For example, a buffer with limit 10 and position 10 still sends 10 bytes.
            bb.rewind();
            try {
                while (bb.remaining()>0) {
                    Log.d(TAG, "Bytes written: " + mClientChannel.write(bb));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client not yet connected");
        }

    }

    /**
     * compareAndSet lets only the first call close the sockets and clear the listener. Clearing
     * the listener stops any further callbacks.
     */
    public void stopServer() {
        if (mQuit.compareAndSet(false, true)) {
            Log.d(TAG, "stopServer Quitting Tcp Server thread");
            try {
                mServerSocket.close();
                mServer.close();
                mListener=null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Wakes the selector so a serverLoop blocked in select sees mQuit and shuts down.
            mSelector.wakeup();
        } else {
            Log.d(TAG, "Tcp Server not running");
        }

    }
}
