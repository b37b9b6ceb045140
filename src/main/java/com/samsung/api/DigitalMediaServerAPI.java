package com.samsung.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.upnp.media.server.MediaServer;
import com.samsung.upnp.media.server.directory.doa.DOACategoryDirectory;
import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.object.format.DefaultFormat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Provide the basic interfaces of media server.
 * 
 * <p>
 * Audio, video and image directories are shared through {@link #addDirectory(int)}.
 * */

public class DigitalMediaServerAPI {

	private static final String TAG = "Samsung DMS";
	
	/**
	 * Category values must stay distinct, since getDirectory switches on them and each one is also
	 * given to its directory.
	 */
	public static final int				 IMAGE_CATEGORY = 0;
	public static final String			 IMAGE_DIR_NAMe = "Image";
	
	public static final int			 AUDIO_CATEGORY = 1;
	public static final String			 AUDIO_DIR_NAME = "Audio";

	public static final int			 VIDEO_CATEOGRY = 2;
	public static final String			 VIDEO_DIR_NAME = "Video";
	
	/**
	 * Icon kinds are 0 and 1 for macro icons and 2 and 3 for small icons; setServerIcon accepts
	 * only these four values.
	 */
	public static final int SMALLICON_JPEG = 2;
	public static final int SMALLICON_PNG = 3;
	public static final int MACROICON_JPEG = 0;
	public static final int MACROICON_PNG = 1;

	/**
	 * volatile is required for the double-checked locking in getInstance; without it another
	 * thread could see a reference to a partly constructed instance.
	 */
	private static volatile DigitalMediaServerAPI mInstance = null;
	private static Object mMutex = new Object();
	
	private MediaServer mServer = null;
	private DOACategoryDirectory mImageDir = null;
	private DOACategoryDirectory mAudioDir = null;
	private DOACategoryDirectory mVideoDir = null;
	
	private DigitalMediaServerAPI(Context context) {
		mServer = MediaServer.getMediaServerInstatnce(context);
		mAudioDir = new DOACategoryDirectory(AUDIO_DIR_NAME, AUDIO_CATEGORY);
		mVideoDir = new DOACategoryDirectory(VIDEO_DIR_NAME, VIDEO_CATEOGRY);
		mImageDir = new DOACategoryDirectory(IMAGE_DIR_NAMe, IMAGE_CATEGORY);
	}
	
	/**
	 * Maps a category constant to its directory; any other value yields null, which every public
	 * caller treats as failure or a no-op.
	 */
	private DOACategoryDirectory getDirectory(int category){
		DOACategoryDirectory dir = null;

		switch(category){
		case IMAGE_CATEGORY:
			dir = mImageDir;
			break;
		case AUDIO_CATEGORY:
			dir = mAudioDir;
			break;
		case VIDEO_CATEOGRY:
			dir = mVideoDir;
			break;
		default : 
			dir = null;
		}
		
		return dir;
	}
	
	/**
	 * Only the first caller's context builds the singleton; contexts passed on later calls are
	 * ignored.
	 */
	public static DigitalMediaServerAPI getInstance(Context context) {
	    if (mInstance == null) {
	        synchronized (mMutex) {
	            if (mInstance == null)
	            	mInstance = new DigitalMediaServerAPI(context);
	        }
	    }  
		return mInstance;
	}
	
	/**
	 * Add Directory in ContentDirectory Service
	 * @param category category of directory
	 * @return true if directory add to main directory, otherwise, false
	 */
	public boolean addDirectory(int category) {
		if(mServer == null)
			return false;
		
		DOACategoryDirectory dir = getDirectory(category);
		if( dir == null)
			return false;
		
		return this.addDirectory(dir);
	}

	/**
	 * Add Directory in ContentDirectory Service
	 * @param dir DOACategoryDirectory
	 * @return true if directory add to main directory, otherwise, false
	 * @deprecated It's not opened to user.
	 */
	@Deprecated
	public boolean addDirectory(DOACategoryDirectory dir) {
		if( mServer == null)
			return false;
		
		if( dir == null)
			return false;
		
		return this.mServer.addContentDirectory(dir);
	}

	/**
	 * Manufacturer Definition. 
	 * @return return friendly name
	 * */
	public String getFriendlyName() {
		return mServer != null ? mServer.getFriendlyName() : "";
	}
	
	/**
	 * Return UUID
	 * @return String representation of UUID
	 * */
	public String getUDN()
	{
		return mServer != null? mServer.getUDN() : "";
	}
	
	/**
	 * Return CONTENT_DIRECTORY Upload Path. 
	 * @return return upload path
	 * */
	public String getUploadPath() {
		if( mServer == null)
			return "";
		return mServer.getUploadPath();
	}
	
	/**
	 * Check this Directory shared in Contnet Service. It means available DLNA. 
	 * @return true if directory shared, otherwise, false
	 * */
	public boolean isDirectoryShared(int category)
	{
		if(mServer == null)
			return false;
		
		DOACategoryDirectory dir = getDirectory(category);
		if( dir == null)
			return false;
		
		// Shared means the directory is currently contained in the server's content directory.
		return this.mServer.getContentDirectory().isContainedDirectory(dir);		
	}

	/**
	 * Check this Directory shared in Contnet Service. It means available DLNA. 
	 * @param dir
	 * @return true if directory shared, otherwise, false
	 * @deprecated It's not opened to user.
	 */
	@Deprecated
	public boolean isDirectoryShared(DOACategoryDirectory dir)
	{
		if( mServer == null)
			return false;
		
		if( dir == null)
			return false;
		
		return this.mServer.getContentDirectory().isContainedDirectory(dir);		
	}
		
	/**
	 * Check media server start or not. 
	 * @return true if server is already started, otherwise, false.
	 * */
	public boolean isServerStarted() {
		if( mServer == null)
			return false;
		
		return mServer.isServerStarted();
	}
	
	/**
	 * Remove Directory from ContentDirectory Service
	 * @param category category of directory
	 * @return false if directory mServer error
	 */
	public boolean removeDirectory(int category)
	{
		if(mServer == null)
			return false;
		
		DOACategoryDirectory dir = getDirectory(category);
		if(dir == null)
			return false;
			
		return this.removeDirectory(dir);
	}
		
	/**
	 * Remove Directory from ContentDirectory Service
	 * @param dir DOACategoryDirectory
	 * @return false if directory mServer error
	 * @deprecated It's not opened to user.
	 */
	@Deprecated
	public boolean removeDirectory(DOACategoryDirectory dir)
	{
		if( mServer == null)
			return false;
		
		if( dir == null)
			return false;
		
		return mServer.removeContentDirectory(dir);
	}
		
	/**
	 * If mediaserver accepts CreateObject request, we will notice through
	 * the CreateObjectReceived listener.
	 * @param listener listener to assign.
	 * @return true if successfully assigned, otherwise, false.
	 * */
	public boolean setCreateObjectReceivedListener(CreateObjectReceived listener){
		if( mServer == null)
			return false;
		if(listener == null )
			return false;
		mServer.setCreateObjectReceivedListener(listener);
		return true;
	}
	
	/**
	 * Set the directory name when rootcontainer request to ContentDirectory.
	 * @param category category of directory
	 * @param name name of directory
	 * */
	public void setDirectoryName(int category, String name) {
		if( mServer == null)
			return;
		
		if( name == null)
			return;
		
		// An empty name is ignored, so the directory keeps its current title.
		if(name.length() == 0)
			return;
		
		DOACategoryDirectory dir = getDirectory(category);
		if( dir == null)
			return;
			
		dir.setTitle(name);
	}
	
	/**
	 * Manufacturer Definition. 
	 * @param friendlyName friendlyname to publish
	 * @return true if sucesfully modified, otherwise, false
	 * */
	public boolean setFriendlyName(String friendlyName) {
		if( mServer == null)
			return false;
		
		if( friendlyName == null)
			return false;
		
		// if running server, then should update. 
		return mServer.setFriendlyName(friendlyName, this.isServerStarted());
	}
	
	public void setIcon(Bitmap smallIcon, Bitmap macroIcon)
	{
		this.mServer.setIcon(smallIcon, macroIcon);
	}

	/**
	 * Set the icon of server for generate upnp descriptions.
	 * @param icon ByteArrayOutputStream to set as icon.
	 * @param category category of icon. 
	 * @return true if this operation completes, otherwise, false
	 * */
	public boolean setServerIcon(ByteArrayOutputStream icon, int category) {
		if( mServer == null)
			return false;
		
		if( icon == null)
			return false;
		
		// -1 marks a category that matches none of the four icon constants, which then makes the
		// call return false.
		int icon_category = -1;
		
		switch(category){
			case SMALLICON_JPEG:
				icon_category = SMALLICON_JPEG;
				break;
			case SMALLICON_PNG :
				icon_category = SMALLICON_PNG; 
				break;
			case MACROICON_JPEG :
				icon_category = MACROICON_JPEG;
				break;
			case MACROICON_PNG :
				icon_category = MACROICON_PNG;
				break;
		}
		
		if( icon_category < 0) 
			return false;
		
		this.mServer.setIcon(icon, icon_category);
		return true;
	}
	
	/**
	 * When upload finished
	 * @param listener return the upload result (succ or faile) and new uploaded object
	 * */
	public void setUploadFinishedListener(UploadFinished listener){
		mServer.setUploadFinishedListener(listener);
	}
	
	/**
	 * Client upload the file on this path. the path should be a local directory. 
	 * @param path upload path to set
	 * @return true if this operation completes, otherwise, false
	 */
	public boolean setUploadPath(String path) {
		if( mServer == null)
			return false;
		
		if( path == null)
			return false;
		
		return mServer.setUploadPath(path);
	}
	
	/**
	 * Initialize and start the media server.
	 * @param context context given to the content database
	 * @param descFile description file
	 * @param serviceFile service file
	 * @param connFile connection file
	 * @param friendlyName friendly name
	 * @param modelName model name
	 * @param UUID serial number
	 * 
	 * @return true if this operation completes, otherwise, false
	 */
	public boolean startMediaServer(Context context, 
			InputStream descFile, InputStream serviceFile, InputStream connFile, 
			String friendlyName, String modelName, String UUID) {
		
		if( mServer == null)
			return false;
		
		// A running server is never re-initialized; stop it first, or this returns false.
		if( isServerStarted() == true)
			return false;
		
		 try{
			 mServer.initailize(descFile, serviceFile, connFile,
			 					friendlyName, modelName, UUID);		 
			 // The plug-in is added only after initialize succeeds; if it throws, nothing is added
			 // and the server is not started.
			 mServer.addPlugIn(new DefaultFormat());
			 
		 } catch (InvalidDescriptionException e) {
			 e.printStackTrace();
				Debugs.error(TAG, "there is some error in initialize " + e.getMessage());
			 return false;
		 }
		
		
		// The database context is set only after initialization succeeds and before start(), so a
		// failed initialize leaves it unchanged.
		DOADatabase.getInstance().setContext(context);
		return mServer.start();
	}
	
	/**
	 * Stop the already started media server
	 */
	public boolean stopMediaServer() {
		if( mServer == null)
			return false;
		
		// Stopping a server that is not running returns false without calling stop().
		if( isServerStarted() == false)
			return false;
		
		
		return mServer.stop();
	}

	/**
	 * Update SystemUpdateID and ContainerUpdateID. it will publish
	 * @param category  category to update
	 * */
	public void updateDirectory(int category) {
		if( mServer == null)
			return;
		
		DOACategoryDirectory dir = getDirectory(category);
		if(dir == null)
			return;

		dir.update();
	}
}
