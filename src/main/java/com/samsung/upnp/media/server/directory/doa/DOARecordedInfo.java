/*
 * Holds metadata for one media record of a fixed kind (audio, video or image), filled by setters
 * and read back by getters. Descriptive text fields pass through XML.escapeXMLChars when set, so
 * they are stored and returned already escaped for XML. Paths, URIs, ids and numbers are stored as
 * given. The kind is chosen at construction and has no setter.
 */
package com.samsung.upnp.media.server.directory.doa;

import android.net.Uri;

import com.samsung.xml.XML;

public class DOARecordedInfo {
	
	/**
	 * The kind is fixed here and cannot be changed later.
	 */
	public DOARecordedInfo (FileType fileType) {
		this.TYPE = fileType;
	}
	
	private FileType TYPE;	
	
	private Uri uri;
	private String mimeType = null;
	private String durationTime = null;
	private int width = 0;
	private int height = 0;
	private String resolution = null;
	private long size = 0L;
	/**
	 * Path, album id and date start as empty strings rather than null, so their getters return ""
	 * before any value is set.
	 */
	private String path = "";
	/**
	 * -1 is the value getImageDB_ID returns until setImageDB_ID is called.
	 */
	private int imageDB_id = -1;
	private String audioAlbum_id = "";
	private String date = "";
	private String category = null;
	private String description = null;
	private long endTime = 0L;
	private String recGroup = null;
	private int recordID = -1;
	private long startTime = 0L;
	private String title = null;
	private String creator = null;
	private String subTitle = null;	
	private String artist = null;	
	private String album = null;	
	private String albumArtUri = null;
	private Uri thumbnailUri = null;
	private long thumbnailWidth = -1;
	private long thumbnailHeight = -1;
	private int thumbnailSize = 0;
		
	public String getAlbumArtUri() {
		return albumArtUri;
	}
 
	public String getArtist() {
		return artist;
	}
	 
	/**
	 * Returns the value stored by setAudioAlbum_ID.
	 */
	public String getAudioDB_ID() {
		return audioAlbum_id;
	}
 
	public String getCreator() {
		return creator;
	}
	 
	public String getDataPath() {
		return path;
	}
	 
	public String getDurationTime() {
		return durationTime;
	}
	 
	public int getHeight() {
		return height;
	}
	 
	public int getImageDB_ID() {
		return imageDB_id;
	}
	 
	public String getMimeType() {
		return mimeType;
	}
	 
	public String getResolution() {
		return resolution;
	}
	 
	public long getSize() {
		return size;
	}
	 
	public String getSubTitle() {
		return subTitle;
	}
	 
	public FileType getTYPE() {
		return TYPE;
	}
	 
	public long getThumbnailsHeight() {
		return thumbnailHeight;
	}
	 
	public int getThumbnailsSize() {
		return thumbnailSize;
	}
	 
	public Uri getThumbnailsUri() {
		return thumbnailUri;
	}
	 
	public long getThumbnailsWidth() {
		return thumbnailWidth;
	}
	 
	public String getTitle() {
		return title;
	}
	 
	public Uri getUri() {
		return uri;
	}
	 
	public int getWidth() {
		return width;
	}
	 
	public void setAlbum(String album) {
		// The value is escaped on the way in, as in every setter that calls XML.escapeXMLChars, so
		// escaping the getter's result again when writing XML would double-escape it.
		this.album = XML.escapeXMLChars(album);
	}
	 
	public void setAlbumArtUri(String albumArtUri) {
		// Stored as given: the URI is not escaped, unlike the descriptive text fields.
		this.albumArtUri = albumArtUri;
	}
	 
	public void setArtist(String artist) {
		this.artist = XML.escapeXMLChars(artist);
	}
	 
	public void setAudioAlbum_ID(String audioAlbum_id) {
		this.audioAlbum_id = audioAlbum_id;
	}
	 
	public void setCategory(String category) {
		this.category = XML.escapeXMLChars(category);
	}
	 
	public void setCreator(String creator) {
		this.creator = XML.escapeXMLChars(creator);
	}
	 
	public void setDataPath(String path) {
		this.path = path;
	}
	 
	public void setDurationTime(String durationTime) {
		// Duration is escaped like free text even though it is a time string.
		this.durationTime = XML.escapeXMLChars(durationTime);
	}
	 
	public void setImageDB_ID(int imageDB_id) {
		this.imageDB_id = imageDB_id;
	}
	 
	public void setMimeType(String mimeType) {
		this.mimeType = XML.escapeXMLChars(mimeType);
	}
	 
	public void setResolution(String resolution) {
		this.resolution = XML.escapeXMLChars(resolution);
	}
	 
	public void setSize(long size) {
		this.size = size;
	}
	 
	public void setSubTitle(String subTitle) {
		this.subTitle = XML.escapeXMLChars(subTitle);
	}
	 
	public void setTitle(String title) {
		this.title = XML.escapeXMLChars(title);
	}
	 
	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
