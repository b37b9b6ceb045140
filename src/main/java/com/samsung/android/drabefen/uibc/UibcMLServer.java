package com.samsung.android.drabefen.uibc;

import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.util.AcsLog;

import java.io.IOException;
import java.net.InetAddress;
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
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UIBC TCP server for one client. All socket I/O runs on one selector thread; other threads only
 * queue output through sendMsg and wake the selector.
 */
public class UibcMLServer implements UibcMLServerMsgListener {
    private static final String TAG = "UibcMLServer";
    ServerSocketChannel mUibcServerChannel;
    // Selector for events on the UIBC server and client channels
    Selector mSelector;
    ServerSocket mUibcServerSocket;
    private SelectionKey mClientKey;
    private AtomicBoolean mQuit = null;
    private AtomicBoolean mAddWrite = null;
    UibcMLEventsHandler mUibcMLEvents;
    AcsDeviceMngr mAcsDeviceMngr;
    private static final int INPUT_BUF_SIZE = 1024;
    SocketChannel clientChannel;

    public UibcMLServer(AcsDeviceMngr deviceMgr) {
        try {
            mUibcServerChannel = ServerSocketChannel.open();
            mUibcServerChannel.configureBlocking(false);
            mUibcServerSocket = mUibcServerChannel.socket();
            // A null address binds an ephemeral port with a backlog of 5. getUibcServerPort
            // reports the port that was chosen.
            mUibcServerSocket.bind(null, 5);
            mUibcServerSocket.setReuseAddress(true);
            mSelector = Selector.open();
            mAcsDeviceMngr = deviceMgr;
            mUibcMLEvents = new UibcMLEventsHandler(mAcsDeviceMngr);

        } catch (IOException e) {
            // Failures are only printed, so any channel, socket or selector not yet opened stays
            // null.
            e.printStackTrace();
        }
        // Created outside the try so the flags exist even when opening the sockets failed.
        mAddWrite = new AtomicBoolean(false);
        mQuit = new AtomicBoolean(false);
    }

    private void disconnect(SelectionKey key) {
        SocketChannel client =
                (SocketChannel) key.channel();
        InetAddress addr = client.socket().getInetAddress();
        if (addr != null) {
            AcsLog.e(TAG, addr.getHostAddress() + " disconnected.");
        }
        try {
            client.close();
        } catch (IOException e) {
            AcsLog.e(TAG, "Failed to close client socket channel.");
            e.printStackTrace();
        }
    }

    /**
     * Called while holding the outq lock, so the lock order is outq first, then this object.
     */
    private synchronized void setWriteFlag(boolean val) {
        mAddWrite.set(val);
    }

    /**
     * Body of the server thread. It runs until mQuit is seen set or a channel error escapes. In
     * every case the selector, sockets and client channel are closed on the way out.
     */
    private void startUibcConnection() {
        try {
            AcsLog.d(TAG, "UIBC thread started : startServer ");
            // Wait for server connection to register inbound connection
            // over socket channel
            mUibcServerChannel.register(mSelector, SelectionKey.OP_ACCEPT);

            while(true) {
                //Block wait for an event to happen and then process it
                mSelector.select();
                // Get keys
                Set<SelectionKey> keys =
                        mSelector.selectedKeys();
                Iterator<SelectionKey> it =
                        keys.iterator();
                // Process all events one by one
                while (it.hasNext()) {
                    // Get a key representing one of bits of I/O for
                    // which the Selector has detected an event
                    SelectionKey key = (SelectionKey) it.next();
                    // Once operation is processed get rid of it so that
                    // we dont process it again
                    it.remove();
                    // Check what event is available and deal with it
                    if (key.isAcceptable()) {
                        /* Accept new incoming connection */
                        uibcDoAccept(key);
                    }
                    // A read may have closed the channel and cancelled the key. Checking isValid
                    // first stops isReadable and isWritable from throwing CancelledKeyException.
                    if (key.isValid() && key.isReadable()) {
                        uibcDoRead(key);
                    }
                    if (key.isValid() && key.isWritable()) {
                        uibcDoWrite(key);
                    }
                }
                // mQuit is only checked after select() returns; stopUibcServer wakes the selector
                // for it.
                if (mQuit.get()) {
                    AcsLog.d(TAG, "Quitting Uibc Server thread");
                    break;
                }
                //Check if we have something to write now
                if (mAddWrite.get() && mClientKey.isValid()) {
                    // Write interest is added here on the selector thread. enqueueForWrite only
                    // sets the flag and wakes the selector. A disconnected client's key is
                    // cancelled and skipped.
                    mClientKey.interestOps(SelectionKey.OP_READ |
                            SelectionKey.OP_WRITE);
                }
            }
        } catch (ClosedChannelException e) {
            AcsLog.e(TAG,"ClosedChannelException for selector register()");
            e.printStackTrace();
        } catch (IOException e) {
            AcsLog.e(TAG,"IOException for selector select()");
            e.printStackTrace();
        } catch (CancelledKeyException e) {
            AcsLog.e(TAG,"IOException for selector select()");
            e.printStackTrace();
        } finally {
            //Cleanup resouces before exiting
            try {
                mSelector.close();
                mUibcServerSocket.close();
                mUibcServerChannel.close();
                if (clientChannel != null) {
                    clientChannel.close();
                }
            } catch (IOException e) {
                AcsLog.e(TAG, "IOException selector close()");
                e.printStackTrace();
            }
            mAcsDeviceMngr = null;
        }
    }

    /**
     * Each accept replaces clientChannel and mClientKey, so output goes only to the most recent
     * client.
     */
    private void uibcDoAccept(SelectionKey key) {
        ServerSocketChannel server;
        server = (ServerSocketChannel) key.channel();
        try {
            clientChannel = server.accept();
            clientChannel.configureBlocking(false);
            mClientKey = clientChannel.register(mSelector,
                    SelectionKey.OP_READ);
            // We can now use this register sockets to do R/W
            // To keep track of data in buffers to and from socket
            UibcClient client = new UibcClient();
            // The attached UibcClient holds this connection's output queue, and uibcDoWrite reads
            // it back from the key.
            mClientKey.attach(client);
            // Get the client address
            InetAddress clientAddress = clientChannel.socket()
                    .getInetAddress();
            if (clientAddress != null) {
                AcsLog.d(TAG, "Accepted connection from " +
                        clientAddress.getHostAddress() + ".");
                // Event subscriptions start only once a client exists to receive them.
                registerEvents();
            }
        } catch (IOException e) {
            AcsLog.e(TAG, "Failed to accept new client.");
            e.printStackTrace();
        }
    }

    /**
     * Each readiness event gets a fresh 1024-byte buffer that goes straight to the handler.
     * Nothing is carried over between reads.
     */
    private void uibcDoRead(SelectionKey key) {
        if (!mQuit.get()) {
            AcsLog.d(TAG, "doRead()");
            SocketChannel channel = (SocketChannel) key.channel();
            ByteBuffer buffer = ByteBuffer.allocate(INPUT_BUF_SIZE);
            try {
                //Read bytes into the buffer
                int numRead = channel.read(buffer);
                if (numRead < 0) {
                    // End of stream reached, close the client channel
                    AcsLog.e(TAG, "Error in UIBC Read");
                    disconnect(key);
                    return;
                }
            } catch (IOException e) {
                AcsLog.e(TAG, "Failed to read from client.");
                e.printStackTrace();
                disconnect(key);
                return;
            }
            // Readying the buffer for processing
            buffer.flip();
            //Process received message
            mUibcMLEvents.processInputMsg(buffer);
        }
    }

    /**
     * The queue is FIFO: enqueueForWrite adds at the head, so the oldest buffer is the last one. A
     * partly written buffer stays in place and resumes on the next OP_WRITE.
     */
    private void uibcDoWrite(SelectionKey key) {
        AcsLog.d(TAG, "doWrite()");
        SocketChannel channel = (SocketChannel) key.channel();
        UibcClient client = (UibcClient) key.attachment();
        LinkedList<ByteBuffer> outq = client.getOutputQueue();
        ByteBuffer bb;
        synchronized (outq) {
            try {
                bb = outq.getLast();
            } catch (NoSuchElementException e) {
                // Nothing is queued for this client, e.g. a new client accepted while the write
                // flag was still set.
                AcsLog.e(TAG,"NoSuchElementException");
                e.printStackTrace();
                key.interestOps(SelectionKey.OP_READ);
                setWriteFlag(false);
                return;
            }
        }
        try {
            int numWritten = channel.write(bb);
            if (numWritten == -1) {
                AcsLog.e(TAG, "Error in UIBC Write");
                disconnect(key);
                return;
            }
            if (bb.remaining() == 0) {
                synchronized (outq) {
                    outq.removeLast();
                }
            }
        } catch (IOException e) {
            AcsLog.e(TAG, "Failed to write to client.");
            e.printStackTrace();
            disconnect(key);
            return;
        }
        // enqueueForWrite adds and sets the flag under this same lock. So a buffer queued at the
        // same time either makes the size check fail or sets the flag again after it is cleared
        // here.
        synchronized (outq) {
            if (outq.size() == 0) {
                key.interestOps(SelectionKey.OP_READ);
                setWriteFlag(false);
            }
        }
    }

    /**
     * Like the other send methods, this does nothing until a client has connected.
     */
    public void UpdateMicVoiceSourceStatus(boolean voiceInput,boolean micInput) {
        if (mClientKey != null) {
            mUibcMLEvents.UpdateMicVoiceSourceStatus(voiceInput, micInput);
        }
    }

    /**
     * Returns 0 when the socket was never created.
     */
    public int getUibcServerPort() {
        if (mUibcServerSocket != null) {
            return mUibcServerSocket.getLocalPort();
        }
        return 0;
    }

    /* API to register UI, Audio and Video for sending event update to source.*/
    public void registerEvents() {
        mUibcMLEvents.registerEvents();
    }

    public void sendAudioContextEvent(int audioCategorySupport,int appIDs[],
                                      int refID,int numberOfEvents) {
        if (mClientKey != null) {
            mUibcMLEvents.sendAudioContextEvent(audioCategorySupport, appIDs,
                                              refID, numberOfEvents);
        }
    }

    /* Send data to client on UIBC control */
    @Override
    public void sendMsg(ByteBuffer buf) {
        // This only queues the buffer; the write happens later on the selector thread. Before the
        // first accept, the message is dropped.
        if (mClientKey != null) {
            UibcClient client = (UibcClient) mClientKey.attachment();
            client.enqueueForWrite(buf);
        } else  {
            AcsLog.e(TAG, "mClientKey is null");
        }
    }

    public void sendSourceCutTextEvent(String clipboardText) {
        if (mClientKey != null) {
            mUibcMLEvents.sendSourceCutTextEvent(clipboardText);
        }
    }

    public void sendTextOutputEvent(String clipboardText, int refID) {
        if (mClientKey != null) {
            mUibcMLEvents.sendTextOutputEvent(clipboardText, refID);
        }

    }

    /**
     * mQuit never goes back to false, so once stopped this server cannot be started again and a
     * new instance is needed.
     */
    public void startUibcServer() {
        mUibcMLEvents.registerListener(this);
        AcsLog.d(TAG, "startUibcServer");
        if (!mQuit.get()) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    startUibcConnection();
                }
            });
            t.start();
        } else {
            AcsLog.e(TAG, "UIBC Thread already running");
        }
    }

    public void stopUibcServer() {
        // Stop Listening to server
       if (mUibcMLEvents != null) {
           mUibcMLEvents.unRegisterListener();
       }
        // compareAndSet means only the first stop logs quitting; later calls change nothing.
        if (mQuit.compareAndSet(false, true)) {
            AcsLog.d(TAG,"QUitting UIBC thread");
            // The selector thread checks mQuit only after select() returns.
            if (mSelector != null) {
                mSelector.wakeup();
            }
        } else {
            AcsLog.d(TAG,"UIBC not running");
        }
    }

    public void unregisterEvents() {
        mUibcMLEvents.unregisterEvents();
    }

    public void updateCtxInfo(UibcEventsClassDef.UiContextEventList eventList,
                              boolean sendEvent) {
        if (mClientKey != null) {
            mUibcMLEvents.sendUiContextEvent(eventList, sendEvent);
        }
    }

    /**
     * Output state for one connection, reached through the client key's attachment.
     */
    class UibcClient {
        private LinkedList<ByteBuffer> outq = new LinkedList<ByteBuffer>();

        public void enqueueForWrite(ByteBuffer buf) {
                synchronized (outq) {
                    outq.addFirst(buf);
                    setWriteFlag(true);
                    // wakeup() makes the blocked select() return, so the selector thread sees
                    // mAddWrite and adds OP_WRITE.
                    if (mSelector.isOpen()) {
                        mSelector.wakeup();
                    }
                }
        }

        public LinkedList<ByteBuffer> getOutputQueue() {
            return outq;
        }
    }


}
