/*
 * Holds message data taken from Android Bundles and turns it into big-endian byte buffers for the
 * uid requested. getBufferFromBundle picks one of two long-lived objects, a MessageList or a
 * single NewMessage, has it read the bundle, and returns its serialized bytes. The same two
 * instances serve every call, so a field that a later bundle does not mention keeps the value from
 * an earlier call. MessageList writes the NewMessage encodings into its own buffer one after
 * another, after a count.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Set;

public class MessageMetaInfoSourceService extends SbpSource {

    public static final String TAG = "MessageMetaInfo";
    public final int mServiceId;

    public MessageList mMsgList = new MessageList();
    public NewMessage mNewMsg = new NewMessage();

    public MessageMetaInfoSourceService(int id) {
        mServiceId = id;
    }

    @Override
    public void initializeHandler(Looper looper) {
        super.initializeHandler(looper);
    }

    @Override
    public ByteBuffer getBufferFromBundle(int uid, Bundle b) {
        IObjInterface obj;
        switch (uid) {
            case MessageList.messageListUID:
                obj = mMsgList;
                break;
            case NewMessage.newMessageUID:
                obj = mNewMsg;
                break;
            // An unmatched uid is logged in hex and yields null instead of a buffer.
            default:
                AcsLog.e(TAG, "ERROR couldn't find object uid:" + Integer.toHexString(uid));
                return null;
        }
        // Parsing must come before serializeData, which encodes whatever the object holds at that
        // moment, including values left over from earlier bundles.
        obj.parseBundle(b);

        ByteBuffer data = obj.serializeData();
        return data;
    }

    /**
     * Wire form is an app-id block, then a list block with a count and the concatenated message
     * encodings, then a filter block.
     */
    static class MessageList implements IObjInterface {
        public static final String messageAppIdString = "0x1111FFFF";
        public static final String filteredMsgTypeStirng = "0x4EE044AE";
        public NewMessage[] messageList = new NewMessage[0];
        public static final int messageListUID = 586107584;
        public int messageAppId;
        public static final int messageAppIdUID = 0x1111FFFF;
        public static final int filteredMessageTypesUID = 0x4EE044AE;
        public int filteredMessageTypes;

        public MessageList() {}

        @Override
        public void parseBundle(Bundle bundle) {
            Bundle temp;
            Set<String> bundleKeys = bundle.keySet();
            // Each top-level key names a field and maps to a nested Bundle whose "VALUE" entry
            // holds the value. Keys are compared case-insensitively, and unknown keys are ignored.
            for (String key : bundleKeys) {
                temp = bundle.getBundle(key);
                if (temp != null) {
                    if (key.equalsIgnoreCase(messageAppIdString)) {
                        messageAppId = temp.getInt("VALUE");
                    } else if (key.equalsIgnoreCase(NewMessage.newMessageString)) {
                        // The new-message entry carries COUNT plus one sub-bundle per index, keyed
                        // "0", "1" and so on. A missing COUNT reads as 0 and gives an empty array.
                        // A missing sub-bundle is logged, but its slot keeps a default NewMessage,
                        // so COUNT 2 with only "0" present still yields two entries, the second
                        // serializing to 9 bytes.
                        int count = temp.getInt("COUNT");
                        messageList = new NewMessage[count];
                        Bundle temp2;
                        for (int index = 0; index < count; index++) {
                            messageList[index] = new NewMessage();
                            temp2 = temp.getBundle(Integer.toString(index));
                            if (temp2 != null) {
                                messageList[index].parseBundle(temp2);
                            } else {
                                AcsLog.e(TAG, "ERROR temp2 bundle is NULL");
                            }
                        }
                    } else if (key.equalsIgnoreCase(filteredMsgTypeStirng)) {
                        filteredMessageTypes = temp.getInt("VALUE");
                    }
                } else {
                    AcsLog.d(TAG, "temp bundle is NULL:" + key);
                }
            }
        }

        @Override
        public ByteBuffer serializeData() {
            // Fixed 8100-byte capacity: content beyond it throws BufferOverflowException.
            // messageList starts empty and is replaced only when a bundle carries the new-message
            // key.
            ByteBuffer mMessageList = ByteBuffer.allocate(8100);
            // messageAppID
            mMessageList.putInt(messageAppIdUID);
            // Each block is a UID, one fixed byte, then a 4-byte int. The fixed parts total 28
            // bytes: 9 for the app id, 9 for the list header, and 10 for the filter block
            // including its extra leading byte.
            mMessageList.put((byte) -123);
            mMessageList.putInt(messageAppId);
            // array of messages
            mMessageList.putInt(NewMessage.newMessageUID);
            mMessageList.put((byte) -94);
            mMessageList.putInt(messageList.length);
            for (NewMessage message : messageList) {
                // put(ByteBuffer) copies the message bytes from position to limit, and
                // NewMessage's flip makes that exactly what it wrote.
                mMessageList.put(message.serializeData());
            }
            // filteredMessageTypes
            mMessageList.put((byte) -127);
            mMessageList.putInt(filteredMessageTypesUID);
            mMessageList.put((byte) -123);
            mMessageList.putInt(filteredMessageTypes);
            // flip sets the limit to the bytes written and rewinds to 0, so readers see only the
            // encoded content, not the 8100-byte capacity.
            mMessageList.flip();
            return mMessageList;
        }

        @Override
        public int getLength() {
            return 0;
        }
    }

    static class NewMessage implements IObjInterface {
        public static final String newMessageString = "0x97D62D4C";
        public static final String textMessageTypeString = "0xC4536E2F";
        public static final String messagePreviewString = "0xA360FC6B";
        public static final String messageSenderString = "0x443D5672";
        public static final int newMessageUID = 0x97D62D4c;
        public int textMessageType;
        public static final int textMessageTypeUID = 0xC4536E2F;
        public static final int messagePreviewUID = 0xA360FC6B;
        public String messagePreview;
        public static final int messageSenderUID = 0x443D5672;
        public String messageSender;

        public NewMessage() {}

        @Override
        public void parseBundle(Bundle bundle) {
            Bundle temp;
            Set<String> bundleKeys = bundle.keySet();
            for (String key : bundleKeys) {
                temp = bundle.getBundle(key);
                if (temp != null) {
                    if (key.equalsIgnoreCase(textMessageTypeString)) {
                        textMessageType = temp.getInt("VALUE");
                    } else if (key.equalsIgnoreCase(messagePreviewString)) {
                        messagePreview = temp.getString("VALUE");
                    } else if (key.equalsIgnoreCase(messageSenderString)) {
                        messageSender = temp.getString("VALUE");
                    }
                } else {
                    AcsLog.d(TAG, "temp bundle is NULL:" + key);
                }
            }

        }

        @Override
        public ByteBuffer serializeData() {
            // The base 9 bytes cover the type block: a 4-byte UID, one byte and a 4-byte int. Each
            // present string adds 9 header bytes plus its UTF-16 bytes, and Java's UTF-16 charset
            // prepends a 2-byte byte-order mark. For example, preview "Hi" adds 9 + 6, for a total
            // of 24.
            int totSize = 9;
            if (messagePreview != null) {
                totSize += (9 + messagePreview.getBytes(Charset.forName("UTF-16")).length);
            }
            if (messageSender != null) {
                totSize += (9 + messageSender.getBytes(Charset.forName("UTF-16")).length);
            }

            ByteBuffer message = ByteBuffer.allocate(totSize);
            message.putInt(textMessageTypeUID);
            message.put((byte) -123);
            message.putInt(textMessageType);
            if (messagePreview != null) {
                message.putInt(messagePreviewUID);
                message.put((byte) -111);
                // The length field holds the string's char count, not the encoded byte count that
                // follows it; "Hi" writes 2 here, then 6 bytes.
                message.putInt(messagePreview.length());
                message.put(messagePreview.getBytes(Charset.forName("UTF-16")));
            }
            if (messageSender != null) {
                message.putInt(messageSenderUID);
                message.put((byte) -111);
                message.putInt(messageSender.length());
                message.put(messageSender.getBytes(Charset.forName("UTF-16")));
            }

            message.flip();

            return message;
        }

        @Override
        public int getLength() {
            return 0;
        }
    }
}
