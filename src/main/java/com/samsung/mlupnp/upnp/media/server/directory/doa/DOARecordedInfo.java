/*
 * Holds the metadata of one media item of the kind given by FileType: its content Uri, MIME type,
 * size, dimensions, database ids, descriptive text and thumbnail details. Callers fill it through
 * the public fields or the setters, and read it back through the getters. Most setters for free
 * text pass the value through XML.escapeXMLChars before storing it, so the stored strings are
 * ready to be placed inside XML. Uris, ids, sizes and the data path are stored as given.
 */
package com.samsung.mlupnp.upnp.media.server.directory.doa;

import android.net.Uri;

import com.samsung.mlupnp.xml.XML;

  public class DOARecordedInfo
  {
    public Uri uri;
    public FileType type;
    /**
     * Escaping happens only in the setters, so assigning these public fields directly stores the
     * text unchanged.
     */
    public String mimeType = null;
    public String durationTime = null;
    public int width = 0, height = 0;
    public String resolution = null;
    public long size = 0;
    public String dataPath = "";

    /**
     * Starts at -1, as do channels and the thumbnail width and height, while the other numeric
     * fields start at 0.
     */
    public int imageDbId = -1;
    public String audioDbId = "";
    public String description = "";
    public String category = null;
    public String publisher = null;
    public long lastModified = 0;
    public String date = null;
    public int channels = -1;
    public long bitrate = 0;
    public String title = null;
    public String creator = null;
    public String subTitle = null;
    public String artist = null;
    public String album = null;

    public String albumArtUri = null;
    
    public Uri thumbnailsUri = null;
    public long thumbnailsWidth = -1;
    public long thumbnailsHeight = -1;
    public int thumbnailsSize = 0;

    /**
     * Only the media type is set here; every other field keeps its default until a setter or a
     * direct assignment changes it.
     */
    public DOARecordedInfo(FileType type) {
        this.type = type;
    }// End of constructor
 
    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getArtist() {
        return artist;
    }

    public String getAudioDB_ID() {
    	return audioDbId;
    }

    public String getCreator() {
    	return creator;
    }

    public String getDataPath() {
    	return dataPath;
    }
    
    public String getDurationTime() {
    	return durationTime;
    }
    
    public int getHeight(){
    	return height;
    }
    
    public int getImageDB_ID() {
    	return imageDbId;
    }

    public String getMimeType() {
    	return mimeType;
    }

    public String getResolution(){
    	return resolution;
    }

    public long getSize() {
    	return size;
    }

    public String getSubTitle() {
    	return subTitle;
    }

    /**
     * Returns the type given to the constructor, or whatever was later assigned to the public type
     * field.
     */
    public FileType getTYPE() {
    	return type;
    }

    public long getThumbnailsHeight() {
    	return thumbnailsHeight;
    }

    public int getThumbnailsSize() {
    	return thumbnailsSize;
    }

    public Uri getThumbnailsUri() {
    	return thumbnailsUri;
    }

    public long getThumbnailsWidth() {
    	return thumbnailsWidth;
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
        this.album = XML.escapeXMLChars(album);
    }

    public void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public void setArtist(String artist) {
        this.artist = XML.escapeXMLChars(artist);
    }

    /**
     * Stores the value in audioDbId, which getAudioDB_ID returns; unlike the text setters, it does
     * not escape the value.
     */
    public void setAudioAlbum_ID(String audioDbId) {
    	this.audioDbId = audioDbId;
    }

    public void setCategory(String category) {
        this.category = XML.escapeXMLChars(category);
    }

    public void setCreator(String creator) {
        this.creator = XML.escapeXMLChars(creator);
    }
    
    /**
     * The path is stored without XML escaping, unlike the titles and names.
     */
    public void setDataPath(String dataPath) {
    	this.dataPath = dataPath;
    }

    public void setDurationTime(String durationTime) {
    	this.durationTime = XML.escapeXMLChars(durationTime);
    }
    
    public void setImageDB_ID(int imageDbId) {
    	this.imageDbId = imageDbId;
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
 }// End of DOARecordedInfo class
