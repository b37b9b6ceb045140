package com.samsung.api;

import com.samsung.upnp.media.server.object.DLNAProfileParser;

public class ContentResource
{

    /**
     * Fields start as "" so getters return "" for anything never set. Size and resolution are the
     * exception, because their setters store null as given.
     */
    private String mResuUrl = "";
    private String mProtocolInfo = "";
    private String mSize = "";
    private String mResolutionInfo = "";
    private String mDuration = "";
    private String mMimeType = "";
    private String mMediaProfile = "";

    ContentResource()
    {
    }

    /**
     * create object protocol info from protocol info of contentResource
     * 
     * @return create object protocol info from protocol info of contentResource
     */
    public String getCreateObjectProtocolInfo()
    {
        String newProtocolInfo = "";

        /* Replace service id with '*' */
        String[] token = mProtocolInfo.split(":");

        newProtocolInfo += "*"; // serviceID
        for (int i = 1; i < token.length; i++)
        {
            newProtocolInfo += ":" + token[i];
        }

        return newProtocolInfo;
    }

    /**
     * get duration
     */
    public String getDuration()
    {
        return mDuration;
    }

    /**
     * get file extension of media data
     */
    public String getFileExtension()
    {
	// The extension is derived from the MIME type alone, so an empty MIME type depends on the
	// parser's lookup result.
	return DLNAProfileParser.getParser().getPostfixByMimetype(mMimeType);
    }

    /**
     * get media profile.
     * 
     * @return media profile of the resource.
     */
    public String getMediaProfile()
    {
        return mMediaProfile;
    }
    
    /**
     * get mime type of resource.
     * 
     * @return mime type of the resource.
     */
    public String getMimeType()
    {
        return mMimeType;
    }

    /**
     * get protocol info of resource
     */
    public String getProtocolInfo()
    {
        return mProtocolInfo;
    }

    /**
     * get resolution of resource
     */
    public String getResolutionInfo()
    {
        return mResolutionInfo;
    }

    /**
     * get uri of resource
     */
    public String getResourceUrl()
    {
        return mResuUrl;
    }

    /**
     * get size of resource
     */
    public String getSize()
    {
        return mSize;
    }

    void setDuration(String duration)
    {
        if ((duration == null) || (duration.equals("")))
            mDuration = "00:00:00";
        else
            mDuration = duration;
    }

    /**
     * Expects a non-null value in "protocol:network:mime:profile" form, where field 3 is the MIME
     * type and field 4 the profile. If fields are missing, the earlier values are kept.
     */
    void setProtocolInfo(String protocolInfo)
    {
        String[] token = protocolInfo.split(":");

        if (token.length > 2)
            mMimeType = token[2];

        if (token.length > 3)
            mMediaProfile = token[3];

        mProtocolInfo = protocolInfo;
    }

    void setResolutionInfo(String resolutionInfo)
    {
        mResolutionInfo = resolutionInfo;
    }

    void setResourceUrl(String resUrl)
    {
        if (resUrl == null)
            mResuUrl = "";
        else
            mResuUrl = resUrl;
    }

    void setSize(String fileSize)
    {
        mSize = fileSize;
    }
}
