package com.samsung.android.drabefen.uibc;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

/**
 * Reads and writes the ML UIBC header. All multi-byte fields are big-endian, the ByteBuffer
 * default.
 */
public class UibcMsgHdrParserBuilder {
    private static final String TAG = "UibcMsgHdrParserBuilder";
    private static final int UIBC_HDR_LEN = 10;
    private static final int WFD_HDR_LEN = 3;
    private static final int UIBC_INPUT_CAT = 0x0f;
    private static final int CCC_OUI = 0x04df6900;
    private static final int TIME_STAMP = 0x0010;
    public static final int INVALID_MSG_ERROR = -1;
    public static final int INCOMPLETE_MSG_ERROR = -2;
    UibcMLUtility mUibcMLUtility = UibcMLUtility.getInstance();


    /*
     CCC OUI format is as follows :
            0050f226 04df6900
             0                                   1
        0   1   2   3   4   5      6   7   8  9 0   1
       +----------------------- -------------------+
    0  |     Oui_Length         |     Input_Type    |
       +---------------------- --------------------+
    4  |                       OUI_VALUE           |
       +--------------- ----------------------------+
    8  |      Parm_Type         |      Length       |
       +------------------ -----------------------+
    10 |                Body                      |
       *   variable length                         *
    */


  /* Builds the header of an outgoing ML UIBC message of the given type:
   * 4 bytes WFD header + 3 bytes CCC OUI + type + 2 bytes length. The
   * buffer is sized for the header, uLen and addBodyLen.
   */
    public ByteBuffer buildOutputMsgHdr(byte inputType, int uLen,
                                        int addBodyLen) {
        // The WFD length field counts the whole message: uLen 4 and addBodyLen 6 give 20. The
        // buffer comes back with its position at 10, so the caller appends the body and flips it
        // before sending.
        ByteBuffer buffer = ByteBuffer.allocate(UIBC_HDR_LEN +
                 uLen + addBodyLen);
        //WFD Header
        buffer.put((byte) 0x00);
        // The low nibble 0x0F marks the vendor-specific input category that processInputMsgHdr
        // checks for.
        buffer.put((byte) UIBC_INPUT_CAT);
        buffer.putShort((short) (UIBC_HDR_LEN + uLen + addBodyLen));
        //OUI Header
        buffer.put((byte) 0x04);       //OUI : 0x04DF 6900 (CCC OUI)
        buffer.put((byte) 0xDF);       //OUI : 0x04DF 6900 (CCC OUI)
        buffer.put((byte) 0x69);       //OUI : 0x04DF 6900
        buffer.put((byte) inputType);  //OuiType
        buffer.putShort((short) uLen); //This length is for the ML UIBC Hdr.
        return buffer;
    }

    /**
     * Returns the OUI input type (0 to 255) with the buffer positioned after the ML length field,
     * or a negative error code. Bytes already read are not put back on error, so a caller retrying
     * with more data must reset the position.
     */
    public int processInputMsgHdr(ByteBuffer recBuf) {
       /*
       *    +----------------------- -------------------+
       *  0 |      reserved         |     Input_Type    |
       *    +---------------------- --------------------+
       *  2 |           Length      |
       *    +---------------- ---------------------------+
       */
        int recLen = recBuf.remaining();
        int uLen;
        int inputType;
        boolean hasTimeStamp = false;
        AcsLog.d(TAG,"processInputMsgHd:recLen " + recLen);

        /* UIBC input has to be greater than the WFD_HDR_LEN
         * else return error and wait for more data from the buffer.
         */
        if (recLen <= WFD_HDR_LEN) {
            AcsLog.d(TAG, "processInputMsgHd:Incomplete msg received");
            return INCOMPLETE_MSG_ERROR;
        }
        if (mUibcMLUtility != null) {
            int first  = mUibcMLUtility.unsignedIntFromByte(recBuf.get());
            int second = mUibcMLUtility.unsignedIntFromByte(recBuf.get());
            // Bit 0x10 of the first byte says a 2-byte timestamp follows the length field.
            AcsLog.d(TAG, "first:" + first + " second" + second);
            if ((first & TIME_STAMP) > 0) {
               hasTimeStamp = true;
            }
            if ((first & TIME_STAMP) == 0) {
                AcsLog.d(TAG,"this has no timestamp");
            }
            if ((second & 0x0f) == UIBC_INPUT_CAT) {
                AcsLog.d(TAG,"This is ML Uibc Client: vendor specific "
                     + "input category");
                // Unsigned total message length, compared next against everything received so far.
                uLen = mUibcMLUtility.unsignedIntFromShort(
                        recBuf.getShort());
                //check to see if more data needs to be read from socket

                if (recLen < uLen) {
                    AcsLog.d(TAG,"processInputMsgHd:Incomplete msg received");
                    return INCOMPLETE_MSG_ERROR;
                }
                // Timestamp (optional, 2 bytes), OUI (4 bytes), length (2 bytes)
                int hdrBytesNeeded = (hasTimeStamp ? 2 : 0) + 4 + 2;
                if (recBuf.remaining() < hdrBytesNeeded) {
                    AcsLog.d(TAG,"processInputMsgHd:Incomplete msg received");
                    return INCOMPLETE_MSG_ERROR;
                }
                AcsLog.d(TAG,"This is ML Uibc Client: uLength: " + uLen);
                if (hasTimeStamp) {
                    //Skip this 2 bytes
                    short timeStamp = (short) (recBuf.get() << 8
                            | (recBuf.get() & 0XFF));
                    AcsLog.d(TAG, "TimeStamp is: " + timeStamp);
                 }
            } else {
                return INVALID_MSG_ERROR;
            }
            /*Next 4 byte read which is CCC OUI
              4  |                       OUI_VALUE           |
            *     +--------------- ----------------------------+
            */

            int cccOui = recBuf.getInt();
            // The upper three bytes must match the OUI exactly; the low byte is left free to carry the type.
            if ((cccOui & 0xffffff00) == CCC_OUI)  {
              AcsLog.d(TAG,"Got the ML Specific OUI id in uibc input body");
            } else {
                return INVALID_MSG_ERROR;
            }
            // For example, 0x04DF6902 gives type 2, TOUCH_EVENT.
            inputType = cccOui & 0x0000ff;
            AcsLog.d(TAG,"typeID:" + inputType);
            // Read to move past the ML length field; the value is only logged.
            uLen = recBuf.getShort();

            AcsLog.d(TAG,"length: " + uLen + "remaining: " + recBuf.remaining());
          }
          else {
            AcsLog.d(TAG,"uibcMLUtility is null");
            return INVALID_MSG_ERROR;
                  }
         return inputType;
    }
}
