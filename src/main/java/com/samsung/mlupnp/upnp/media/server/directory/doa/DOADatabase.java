/*
 * Reads the device's external MediaStore image, video and audio tables into DOARecordedInfo
 * records, with one collect method per media kind. Each get*RecordedInfos method collects into a
 * fresh CopyOnWriteArrayList and then copies it into an array. Every query goes through
 * CursorWrapper, which turns a null cursor into an empty result and null strings into "". The
 * shared instance from getInstance holds the Context, and setContext must run before any collect
 * call, because those calls use it without a null check. The class also serves image thumbnails,
 * opens media files through a cache that maps each Uri to a File, and writes video thumbnails as
 * JPEG files under ContentDirectory.CONTENT_THUMBNAIL_LOCATION.
 */
package com.samsung.mlupnp.upnp.media.server.directory.doa;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.upnp.media.server.ContentDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DOADatabase {

	/**
	 * Source of the ContentResolver for every query in this class; it stays null until setContext
	 * is called.
	 */
	public Context context = null;  
	/**
	 * Created lazily by getInstance under the class lock, so every caller shares one context, one
	 * file cache and one set of counters.
	 */
	public static DOADatabase instance = null;
	 
	/**
	 * Each counter holds the raw row count of the last query for its media kind, taken before any
	 * rows are filtered out, so it can exceed the number of records returned.
	 */
	public int audioNumOnDB = 0;
	public int imageNumOnDB = 0;	
	public int videoNumOnDB = 0;
	
	/**
	 * Upper bounds that loadThumbnail keeps raising the sample size to fit; both sides must be
	 * within them.
	 */
	final private int MAX_THUMBNAIL_WIDTH = 160;
	final private int MAX_THUMBNAIL_HEIGHT = 160;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Shared by every getInputStream call, so a path looked up once is reused for later requests
	 * on the same Uri.
	 */
	public FileUriCache fileCache = new FileUriCache();
	/**
	 * On a miss, get queries the "_data" column of the Uri and caches a File for the first row's
	 * path. When the query gives no cursor or no rows, it returns the stored value without caching
	 * anything, which is null on a first miss. The lookup and store run under the method lock, so
	 * two threads missing on the same Uri do not both query.
	 */
	private class FileUriCache extends ConcurrentHashMap<Uri, File> {
		@Override
		public synchronized File get(Object uri) {
			// ConcurrentHashMap does not allow null values, so a null result here always means the
			// Uri is not cached yet.
			if (super.get(uri) == null) {
				ContentResolver contentResolver = context.getContentResolver();
				// The key arrives as Object because get overrides the Map signature, and it is
				// cast to Uri; a key of any other type throws ClassCastException.
				Cursor cursor = contentResolver.query((Uri)uri, new String[] { "_data" }, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null)
						cursor.close();					
					return super.get(uri);
				}
				String path = cursor.getString(0);
				cursor.close();
				File file = new File(path);
				super.put((Uri)uri, file);
			}
			return super.get(uri);
		}
	}
		
	/**
	 * Forwards every Cursor call to a cursor that may be null. With no cursor, moves and tests
	 * return false, counts and numbers return 0, strings return "", and other objects return null.
	 * As a result, the collect loops run zero times when the provider returns no cursor.
	 * getNotificationUri and getType ignore the wrapped cursor altogether.
	 */
	private static class CursorWrapper implements Cursor {
		private Cursor cursor;
		
		public CursorWrapper(Cursor cursor) {
			this.cursor = cursor;
		}
		public void close() {
			if (cursor != null) {
				cursor.close();
			}
		}
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
			if (cursor != null) {
				cursor.copyStringToBuffer(columnIndex, buffer);
			}
		}
		public void deactivate() {
			if (cursor != null) {
				cursor.deactivate();
			}
		}
		public byte[] getBlob(int columnIndex) {
			if (cursor != null) {
				return cursor.getBlob(columnIndex);
			}
			return null;
		}
		public int getColumnCount() {
			if (cursor != null) {
				return cursor.getColumnCount();
			}
			return 0;
		}
		/**
		 * With a real cursor, a missing column still comes back as -1 from the wrapped call; 0 is
		 * returned only when there is no cursor at all.
		 */
		public int getColumnIndex(String columnName) {
			if (cursor != null) {
				return cursor.getColumnIndex(columnName);
			}
			return 0;
		}
		public int getColumnIndexOrThrow(String columnName) {
			if (cursor != null) {
				return cursor.getColumnIndexOrThrow(columnName);
			}
			return 0;
		}
		public String getColumnName(int columnIndex) {
			if (cursor != null) {
				return cursor.getColumnName(columnIndex);
			}		
			return null;
		}
		public String[] getColumnNames() {
			if (cursor != null) {
				return cursor.getColumnNames();
			}
			return null;
		}
		public int getCount() {
			if (cursor != null) {
				return cursor.getCount();
			}
			return 0;
		}
		public double getDouble(int columnIndex) {
			if (cursor != null) {
				return cursor.getDouble(columnIndex);
			}
			return 0;
		}
		@SuppressLint("NewApi")
		public Bundle getExtras() {
			if (cursor != null) {
				return cursor.getExtras();
			}		
			return null;
		}
		public float getFloat(int columnIndex) {
			if (cursor != null) {
				return cursor.getFloat(columnIndex);
			}		
			return 0;	
		}
		public int getInt(int columnIndex) {
			if (cursor != null) {
				return cursor.getInt(columnIndex);
			}
			return 0;
		}
		public long getLong(int columnIndex) {
			if (cursor != null) {
				return cursor.getLong(columnIndex);
			}
			return 0;
		}
		/**
		 * Always returns null, even when a wrapped cursor has a notification Uri.
		 */
		@SuppressLint("NewApi")
		public Uri getNotificationUri() {
			return null;
		}
		public int getPosition() {
			if (cursor != null) {
				return cursor.getPosition();
			}
			return 0;
		}
		public short getShort(int columnIndex) {
			if (cursor != null) {
				return cursor.getShort(columnIndex);
			}		
			return 0;
		}
		public String getString(int columnIndex) {
			if (cursor != null) {
				String value = cursor.getString(columnIndex);
				// A null column value comes back as an empty string, so callers test for ""
				// as well as null.
				if (value == null) return "";
				return value;
			}
			return "";
		}
		/**
		 * Returns 0 for every column, which is Cursor.FIELD_TYPE_NULL, whatever the wrapped cursor
		 * holds.
		 */
		public int getType(int columnIndex) {
			return 0;
		}
		public boolean getWantsAllOnMoveCalls() {
			if (cursor != null) {
				return cursor.getWantsAllOnMoveCalls();
			}
			return false;
		}
		public boolean isAfterLast() {			
			if (cursor != null) {
				return cursor.isAfterLast();
			}
			return false;
		}
		public boolean isBeforeFirst() {
			if (cursor != null) {
				return cursor.isBeforeFirst();
			}
			return false;		
		}
		public boolean isClosed() {
			if (cursor != null) {
				return cursor.isClosed();
			}
			return false;
		}
		public boolean isFirst() {
			if (cursor != null) {
				return cursor.isFirst();
			}
			return false;
		}
		public boolean isLast() {
			if (cursor != null) {
				return cursor.isLast();
			}		
			return false;
		}
		public boolean isNull(int columnIndex) {
			if (cursor != null) {
				return cursor.isNull(columnIndex);
			}		
			return false;
		}
		public boolean move(int offset) {
			if (cursor != null) {
				return cursor.move(offset);
			}
			return false;
		}
		public boolean moveToFirst() {
			if (cursor != null) {
				return cursor.moveToFirst();
			}
			return false;
		}
		public boolean moveToLast() {
			if (cursor != null) {
				return cursor.moveToLast();
			}
			return false;
		}
		public boolean moveToNext() {	
			if (cursor != null) {
				return cursor.moveToNext();
			}			
			return false;
		}
		public boolean moveToPosition(int position) {
			if (cursor != null) {
				return cursor.moveToPosition(position);
			}
			return false;
		}
		public boolean moveToPrevious() {
			if (cursor != null) {
				return cursor.moveToPrevious();
			}
			return false;
		}
		public void registerContentObserver(ContentObserver observer) {
			if (cursor != null) {
				cursor.registerContentObserver(observer);
			}
		}
		public void registerDataSetObserver(DataSetObserver observer) {
			if (cursor != null) {
				cursor.registerDataSetObserver(observer);
			}
		}
		public boolean requery() {
			if (cursor != null) {
				return cursor.requery();
			}
			return false;
		}
		@SuppressLint("NewApi")
		public Bundle respond(Bundle extras) {
			if (cursor != null) {
				return cursor.respond(extras);
			}
			return null;
		}
		@SuppressLint("NewApi")
		public void setExtras(Bundle extras) {
			if (cursor != null) {
				cursor.setExtras(extras);
			}
		}
		@SuppressLint("NewApi")
		public void setNotificationUri(ContentResolver cr, Uri uri) {
			if (cursor != null) {
				cursor.setNotificationUri(cr, uri);
			}
		}
		public void unregisterContentObserver(ContentObserver observer) {
			if (cursor != null) {
				cursor.unregisterContentObserver(observer);
			}
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (cursor != null) {
				cursor.unregisterDataSetObserver(observer);
			}
		}
	};
	
	/**
	 * Adds a leading "0" below 10 only; for example, 7 gives "07" and 42 gives "42". Values of 100
	 * or more keep all their digits.
	 */
	public static String padTwoDigits(long num) {
		if (num < 10) {
			return "0" + Long.toString(num);
		}
		else {
			return Long.toString(num);
		}
	}
	
	/**
	 * Splits a second count into hours, minutes and seconds. For example, 3725 gives 3725/3600 =
	 * 1, then (3725%3600)/60 = 125/60 = 2, then 3725%60 = 5, so the result is "01:02:05". Hours
	 * are not capped at 24, so 90000 gives "25:00:00".
	 */
	public static String formatTime(int second) {
		if (second == 0)
			return "00:00:00";
		String sec = padTwoDigits(second % 60);
		String minute = padTwoDigits((second % 3600) / 60);
		String hour = padTwoDigits(second / 3600);
		return hour + ":" + minute + ":" + sec;
	}
		
	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized DOADatabase getInstance() {
		if (instance == null) {
			instance = new DOADatabase();
		}		
		return instance;
	}

	/**
	 * Holds no connection: open always reports success and close does nothing, so callers may skip
	 * both.
	 */
	public boolean open() {
		return true;
	}

	public void close() {
		
	}

	/**
	 * Fetches the MINI_KIND thumbnail of an image id, starting with inSampleSize 3 and raising it
	 * by one after each oversized result. The loop stops once both sides are at most 160, or after
	 * the pass at sample size 10. It returns null when there is no context or the provider yields
	 * no bitmap.
	 */
	public final Bitmap loadThumbnail(long id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int scale = 3;
		Bitmap bitmap = null;
		// Raise the sample size until the thumbnail fits the maximum size
		do{
			options.inSampleSize = scale;
			// Without a context, bitmap stays null on the first pass, so the check below returns
			// null at once.
			if(context != null){
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
			}
			if(bitmap == null){
				return null;
			}
			if(bitmap.getWidth() <= MAX_THUMBNAIL_WIDTH && bitmap.getHeight() <= MAX_THUMBNAIL_HEIGHT){
				break;
			}
			scale++;
			// The bitmap is recycled only when another pass follows. If even sample size 10 is too
			// large, scale reaches 11, the loop ends, and that last oversized bitmap is returned
			// still usable.
			if(scale <= 10){
				bitmap.recycle();
			}
		}while(scale <= 10);
	    return bitmap;
	}

	/**
	 * The id is parsed from the Uri's last path segment, and both branches treat it as an image
	 * id. Type 1 returns the MINI_KIND thumbnail at the provider's own size, type 3 goes through
	 * loadThumbnail's 160-pixel bound, and any other type returns null.
	 */
	public Bitmap getThumbnail(Uri uri, int type) {
		long imageDbId = ContentUris.parseId(uri);
		switch(type){
		case 1:
			if(context == null){
				return null;
			}
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageDbId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		case 3:
			return loadThumbnail(imageDbId);
		}
		return null;
	}

	/**
	 * Resolves the Uri to a File through fileCache and opens it for reading. It returns null when
	 * no path is known or the file cannot be opened, since FileNotFoundException is an
	 * IOException. The caller owns the stream and must close it.
	 */
	public InputStream getInputStream(Uri uri) {
		InputStream is = null;				
		try {
			File file = fileCache.get(uri);
			if(file == null)
				return null;
			is = new FileInputStream(file);
		} 
		catch (IOException e) {
			return null;
		}
		return is;
	}

	/**
	 * Copies the records in list order into an array sized to the list at the start of the call.
	 */
	public final DOARecordedInfo[] toArray(CopyOnWriteArrayList<DOARecordedInfo> collection) {
		int size = collection.size();
		DOARecordedInfo resArray[] = new DOARecordedInfo[size];
		for(int index = 0; index < size; index++){
			resArray[index] = (DOARecordedInfo)collection.get(index);
		}
		return resArray;
	}

	/**
	 * Queries all columns of the external image table and appends one record per row that has a
	 * non-empty path and MIME type. Rows are skipped when either value contains "application",
	 * "gif" or "bmp" anywhere. Because the match is a substring test, a folder name containing
	 * "gif" also excludes its files.
	 */
	public final void collectImageInfos(CopyOnWriteArrayList<DOARecordedInfo> array) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		CursorWrapper cursorWrapper = new CursorWrapper(cursor);
		int columnIndex_filePath = cursorWrapper.getColumnIndex(Images.Media.DATA);
		int columnIndex_mimeType = cursorWrapper.getColumnIndex(Images.Media.MIME_TYPE);
		int columnIndex_title = cursorWrapper.getColumnIndex(Images.Media.TITLE);
		int columnIndex_id = cursorWrapper.getColumnIndex(Images.Media._ID);
		int columnIndex_size = cursorWrapper.getColumnIndex(Images.Media.SIZE);
		
		// Recorded before filtering, so it counts skipped rows too.
		setImageNumOnDB(cursorWrapper.getCount());
		while(cursorWrapper.moveToNext()){
			DOARecordedInfo record = new DOARecordedInfo(FileType.Image);
			String file_path = cursorWrapper.getString(columnIndex_filePath);
			if( file_path == null || file_path.length() == 0 || ( file_path.contains("application") || file_path.contains("gif") || file_path.contains("bmp") )) {
				continue;
			}
			record.setDataPath(file_path);
			
			String mime_type = cursorWrapper.getString(columnIndex_mimeType);
			if( mime_type == null || mime_type.length() == 0 || ( mime_type.contains("application") || mime_type.contains("gif") || mime_type.contains("bmp") )) {
				continue;
			}
			record.setMimeType(mime_type);
			
			String title = cursorWrapper.getString(columnIndex_title);
			record.setTitle(title);			
			record.setSubTitle(title);
			record.setCategory("category");					
			// The same id builds the content Uri, which getThumbnail and getInputStream later
			// parse back into an id.
			int imageID = cursorWrapper.getInt(columnIndex_id);
			record.setImageDB_ID(imageID);
			
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID);
			record.setUri(uri);
			// The 64-bit size is cast to int, so a file above Integer.MAX_VALUE bytes wraps to a
			// negative value.
			int size = ((int)cursorWrapper.getLong(columnIndex_size));
			// A MediaStore size of 0 falls back to the descriptor length. If opening the
			// descriptor fails, no size is set, and the record is still added to the list.
			if(size == 0){			
				AssetFileDescriptor assetFileDescriptor = null;
				try {
					assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
					if(assetFileDescriptor != null){
						size = (int)assetFileDescriptor.getLength();
						record.setSize(size);
					}	
				} 
				catch (FileNotFoundException fnfe) {
					if(Debugs.isOn())
						fnfe.printStackTrace();
				}
				catch (IOException ioe) {
					if(Debugs.isOn())
						ioe.printStackTrace();
				}		
				finally{
					if(assetFileDescriptor != null)
						try {
							assetFileDescriptor.close();
						} 
						catch (IOException e) {
							if(Debugs.isOn())
								e.printStackTrace();
						}
				}
			 }
			else{
				record.setSize(size);
			}
			array.add(record);
		}
		cursorWrapper.close();
	}
	
	/**
	 * Builds video records with the same pattern as images, but with a wider substring filter on
	 * both the MIME type and the path. For example, any path containing "dm", "ogg" or "dcf"
	 * anywhere is skipped. Each kept video also gets a cached JPEG thumbnail file when one can be
	 * made.
	 */
	public final void collectVideoInfos(CopyOnWriteArrayList<DOARecordedInfo> array) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 keeps video thumbnails at the full MINI_KIND size before they are
		// written to disk.
		options.inSampleSize = 1;
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		CursorWrapper cursorWrapper = new CursorWrapper(cursor);
		int columnIndex_mimeType = cursorWrapper.getColumnIndex(Video.Media.MIME_TYPE);
		int columnIndex_filePath = cursorWrapper.getColumnIndex(Video.Media.DATA);
		int columnIndex_name = cursorWrapper.getColumnIndex(Video.Media.TITLE);
		int columnIndex_id = cursorWrapper.getColumnIndex(Video.Media._ID);
		int columnIndex_resolution = cursorWrapper.getColumnIndex(Video.Media.RESOLUTION);
		int columnIndex_Duration = cursorWrapper.getColumnIndex(Video.Media.DURATION);
		// Images.Media.SIZE and Video.Media.SIZE both name the shared MediaColumns size column, so
		// this index still points at the video table's size.
		int columnIndex_size = cursorWrapper.getColumnIndex(Images.Media.SIZE);
		int columnIndex_album = cursorWrapper.getColumnIndex(Video.Media.ALBUM);		
		int columnIndex_albumart = cursorWrapper.getColumnIndex(Video.Media.MINI_THUMB_MAGIC);
		
		setVideoNumOnDB(cursorWrapper.getCount());
		// mkdirs returns false when the directory already exists, so in that case it is tried
		// again on each row without harm.
		boolean dirCreated = false;
		while(cursorWrapper.moveToNext()){
			DOARecordedInfo record = new DOARecordedInfo(FileType.Video);
			String mime_type = cursorWrapper.getString(columnIndex_mimeType);
			if( mime_type == null || mime_type.length() == 0 || ( mime_type.contains("pyv") || mime_type.contains("dcf") )) 
				continue;
			if( mime_type != null && ( mime_type.contains("dm") || mime_type.contains("pvv") || mime_type.contains("ogg") )) 
				continue;
			if( mime_type != null && ( mime_type.contains("application") ) ) 
				continue;
			record.setMimeType(mime_type);
			
			String file_path = cursorWrapper.getString(columnIndex_filePath);
			
			if( file_path == null || file_path.length() == 0 || ( file_path.contains("pyv") || file_path.contains("dcf") ) ) 
				continue;
			if( file_path != null && ( file_path.contains("dm") || file_path.contains("pvv") || file_path.contains("ogg") ) ) 
				continue;
			if( file_path != null && file_path.contains("application") ) 
				continue;
				
			record.setDataPath(file_path);
			// Unlike images and audio, the subtitle here is the file path rather than the title.
			record.setSubTitle(file_path);
			String title = cursorWrapper.getString(columnIndex_name);
			record.setTitle(title);
			record.setCategory("category");					
			int imageID = cursorWrapper.getInt(columnIndex_id);
			Uri uri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, imageID);
			record.setUri(uri);
			record.setResolution( cursorWrapper.getString(columnIndex_resolution) );
			
			int size = 0;
			// The duration is stored in milliseconds. For example, "125000" becomes 125 seconds
			// and then "00:02:05". A non-numeric value throws NumberFormatException out of the
			// method.
			String durationtime = cursorWrapper.getString(columnIndex_Duration);
			if(durationtime == null || durationtime.equals("")) {
				record.setDurationTime("00:00:00");
			} else {
				size = Integer.parseInt(durationtime) / 1000;
				record.setDurationTime(formatTime(size));
			}
			
			long fileSize = 0;
			fileSize = cursorWrapper.getLong(columnIndex_size);
			// Only FileNotFoundException is caught here; a zero MediaStore size with a failed open
			// leaves the record without a size.
			if(fileSize == 0) {			
				AssetFileDescriptor assetFileDescriptor = null;
				try {
					assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
					if(assetFileDescriptor != null){
						fileSize = assetFileDescriptor.getLength();
						record.setSize((int)fileSize);
					}	
				} 
				catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				}
				finally{
					if(assetFileDescriptor != null)
						try {
							assetFileDescriptor.close();
						}
						catch (IOException e) {
							
						}
				}
			}
			else {
				record.setSize(fileSize);
			}
			
			// The record is added before the thumbnail step, so the continue on a null bitmap only
			// skips the thumbnail and never drops the record.
			record.setAlbum(cursorWrapper.getString(columnIndex_album));
			array.add(record);
			
			int albumArtID = cursorWrapper.getInt(columnIndex_albumart);
			File file = new File(ContentDirectory.CONTENT_THUMBNAIL_LOCATION);
			if(!dirCreated) {
				dirCreated = file.mkdirs();
			}
			// Cache files are named after the MINI_THUMB_MAGIC column value, or the video id when
			// that value is 0, with the ".thumb" suffix. An existing file is reused without decoding again.
			String thumbName = (albumArtID != 0) ? Integer.toString(albumArtID) : "id" + imageID;
			file = new File(ContentDirectory.CONTENT_THUMBNAIL_LOCATION + "/" + thumbName + ".thumb"); 
			if(file.exists()) {
				record.setAlbumArtUri(file.getAbsolutePath());
			}
			else {
				// A thumbnail is decoded and written only when no cached file exists for this
				// name.
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, imageID, Video.Thumbnails.MINI_KIND, options);
				if(bitmap == null)
					continue;
				FileOutputStream os = null;
				boolean written = false;
				try {	
				    os = new FileOutputStream(file);
				    // JPEG quality 80. The bitmap is recycled right after compressing, and the
				    // record gets the uri only once the write has succeeded.
				    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				    bitmap.recycle();
				    os.flush();
				    if(compressed) {
				    	written = true;
				    	record.setAlbumArtUri(file.getAbsolutePath());
				    }
				} 
			 	catch(IOException ioe){

			 	}
				finally{
					if(os != null){
						try {
							os.close();
						} 
						catch (IOException e) {

						}
					}
					// A failed or false compress deletes the partial file, so a later exists()
					// check never reuses a broken thumbnail.
					if(!written) {
						file.delete();
					}
				}
			}
		}
		cursorWrapper.close();
	}
	
	/**
	 * Builds audio records with the video filter plus "imelody", "midi" and "amr". An empty or
	 * "<unknown>" artist, composer or album is replaced by "unknown", and the composer is stored
	 * as the creator.
	 */
	public final void collectAudioInfos(CopyOnWriteArrayList<DOARecordedInfo> array) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		CursorWrapper cursorWrapper = new CursorWrapper(cursor);
		int columnIndex_mimeType = cursorWrapper.getColumnIndex(Audio.Media.MIME_TYPE);
		int columnIndex_filePath = cursorWrapper.getColumnIndex(Audio.Media.DATA);
		int columnIndex_name = cursorWrapper.getColumnIndex(Audio.Media.TITLE);
		int columnIndex_id = cursorWrapper.getColumnIndex(Audio.Media._ID);
		int columnIndex_duration = cursorWrapper.getColumnIndex(Audio.Media.DURATION);
		int columnIndex_size = cursorWrapper.getColumnIndex(Audio.Media.SIZE);
		int columnIndex_artist = cursorWrapper.getColumnIndex(Audio.Media.ARTIST);
		int columnIndex_composer = cursorWrapper.getColumnIndex(Audio.Media.COMPOSER);
		int columnIndex_album = cursorWrapper.getColumnIndex(Audio.Media.ALBUM);				
		int columnIndex_album_id = cursorWrapper.getColumnIndex(Audio.Media.ALBUM_ID);

		// As with the other kinds, this is the unfiltered row count.
		setAudioNumOnDB(cursorWrapper.getCount());
		while(cursorWrapper.moveToNext()){
			DOARecordedInfo record = new DOARecordedInfo(FileType.Audio);
			String mime_type = cursorWrapper.getString(columnIndex_mimeType);
			if( mime_type == null || mime_type.length() == 0 || ( mime_type.contains("pyv") || mime_type.contains("dcf") )) 
				continue;
			if( mime_type != null && ( mime_type.contains("imelody") || mime_type.contains("dm") ) ) 
				continue;
			if( mime_type != null && ( mime_type.contains("pvv") || mime_type.contains("midi")  || mime_type.contains("amr") || mime_type.contains("ogg") )) 
				continue;
			if( mime_type != null && ( mime_type.contains("application") ) ) 
				continue;
			record.setMimeType(mime_type);
			
			String file_path = cursorWrapper.getString(columnIndex_filePath);
			if( file_path == null || file_path.length() == 0 || ( file_path.contains("pyv") || file_path.contains("dcf") )) 
				continue;
			if( file_path != null && ( file_path.contains("imelody") || file_path.contains("dm") ) ) 
				continue;
			if( file_path != null && ( file_path.contains("pvv") || file_path.contains("midi")  || file_path.contains("amr") || file_path.contains("ogg") )) 
				continue;
			if( file_path != null && ( file_path.contains("application") ) ) 
				continue;
						
			record.setDataPath(file_path);
						
			String title = cursorWrapper.getString(columnIndex_name);			
			record.setTitle(title);			
			record.setSubTitle(title);
			int audioID =  cursorWrapper.getInt(columnIndex_id);
			Uri uri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, audioID);
			record.setUri(uri);
			String durationtime = cursorWrapper.getString(columnIndex_duration);
			int size = 0;
			if(durationtime == null || durationtime.equals("")) {
				record.setDurationTime("00:00:00");
			} else {
				size = Integer.parseInt(durationtime) / 1000;
				record.setDurationTime( formatTime(size) );
			}
			// The size is read straight from the column with no descriptor fallback, so a stored 0
			// stays 0.
			record.setSize(cursorWrapper.getInt(columnIndex_size));

			String info = cursorWrapper.getString(columnIndex_artist);
			if(info == null || info.equals("") || info.equals("<unknown>"))
				info = "unknown";
			record.setArtist(info);
			info = cursorWrapper.getString(columnIndex_composer);
			if(info == null || info.equals("") || info.equals("<unknown>")) 
				info = "unknown";
			record.setCreator(info);
			info = cursorWrapper.getString(columnIndex_album);
			if(info == null || info.equals("") || info.equals("<unknown>")) 
				info = "unknown";
			record.setAlbum(info);
			
			// The album id is kept as the raw column string; CursorWrapper turns a missing value
			// into "".
			record.setAudioAlbum_ID(cursorWrapper.getString(columnIndex_album_id));
		
			array.add(record);
		}
		cursorWrapper.close();
	}
	
	/**
	 * Each call queries the provider again and updates the matching counter as a side effect;
	 * nothing is cached between calls.
	 */
	public DOARecordedInfo[] getAudioRecordedInfos(){
		CopyOnWriteArrayList<DOARecordedInfo> array = new CopyOnWriteArrayList<DOARecordedInfo>();
		collectAudioInfos(array);
		DOARecordedInfo recordInfoArray[] = toArray(array);
		return recordInfoArray;
	}

	public DOARecordedInfo[] getImageRecordedInfos() {
		CopyOnWriteArrayList<DOARecordedInfo> array = new CopyOnWriteArrayList<DOARecordedInfo>();
		collectImageInfos(array);
		DOARecordedInfo recordInfoArray[] = toArray(array);		
		return recordInfoArray;
	}

	public DOARecordedInfo[] getVideoRecordedInfos() {
		CopyOnWriteArrayList<DOARecordedInfo> array = new CopyOnWriteArrayList<DOARecordedInfo>();
		collectVideoInfos(array);
		DOARecordedInfo recordInfoArray[] = toArray(array);
		return recordInfoArray;
	}

	/**
	 * @param audioNumOnDB the audioNumOnDB to set
	 */
	public void setAudioNumOnDB(int audioNumOnDB) {
		this.audioNumOnDB = audioNumOnDB;
	}
	
	/**
	 * @return the imageNumOnDB
	 */
	public int getImageNumOnDB() {
		// The raw image row count from the last collectImageInfos call, which can exceed the
		// length of the array that getImageRecordedInfos returns.
		return imageNumOnDB;
	}

	/**
	 * @param imageNumOnDB the imageNumOnDB to set
	 */
	public void setImageNumOnDB(int imageNumOnDB) {
		this.imageNumOnDB = imageNumOnDB;
	}

	/**
	 * @param videoNumOnDB the videoNumOnDB to set
	 */
	public void setVideoNumOnDB(int videoNumOnDB) {
		this.videoNumOnDB = videoNumOnDB;
	}
}
