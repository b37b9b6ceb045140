package com.samsung.api;

import com.samsung.upnp.UPnPStatus;

/**
 * 
 * The DMCAPIException class defines a set of error codes used by
 * DMC(Digital Media Controller) API.
 *
 **/

public class DMCAPIException extends Exception
{

    private int mErrorCode = 0;
    private String mMsg;
    private UPnPStatus mStatus = null;
    private static final long SERIALVERSIONUID = -5718559530005774283L;
    private static final long serialVersionUID = SERIALVERSIONUID;
    
    
    /**
     * Builds a NOERROR exception with an empty UPnPStatus.
     */
    public DMCAPIException()
    {
        this(DLNAErrorCode.NOERROR, "No Error", new UPnPStatus());
    }

    /**
     * Construct a new Exception with specific value as a numeric error code.
     *
     * @param errorCode a numeric error code
     */
    @Deprecated
    public DMCAPIException(int errorCode)
    {
        this(errorCode, "Error with Value: " + errorCode, new UPnPStatus());
    }

    /**
     * Construct a  new exception with this information as a message.
     *
     * @param errorCode a numeric error code
     * @param ErrorMsg the error message
     * @param status UPnP Status code and Description
     */
    @Deprecated
    public DMCAPIException(int errorCode, String ErrorMsg,
            UPnPStatus status)
    {
        // The Throwable message is the numeric code as text, for example "2". The given ErrorMsg
        // is only available through getMsg().
        super(String.valueOf(errorCode));

        mErrorCode = errorCode;
        // Each mismatch sets UNKNOWN, and a match restores the code and stops the loop. For
        // example, code 999 is stored as -1 while the super message still reads "999".
        for (int i = 0; i < DLNAErrorCode.ERROR_TYPES.length; i++)
        {
            if (errorCode == DLNAErrorCode.ERROR_TYPES[i])
            {
                mErrorCode = errorCode;
                break;
            }
            mErrorCode = DLNAErrorCode.UNKNOWN;
        }
        mMsg = ErrorMsg;
        mStatus = status;
    }

    /**
     * Returns an error code.
     * 
     * @return a numeric error code.
     */
    public int getErrorCode()
    {
        return mErrorCode;
    }

    /**
     * Returns the error message.
     * 
     * @return the error message.
     */
    public String getMsg()
    {
        return mMsg;
    }

    /**
     * Returns the detailed information about the UPnP Error.
     * 
     * @return the detailed information about Error Code, Msg. 
     */
    public UPnPStatus getUPnPStatus()
    {
        return mStatus;
    }

}
