/*
 * Singleton that scans the Android MediaStore for audio, image and video rows through the stored
 * Context's ContentResolver and turns each accepted row into a DOARecordedInfo. Each scan wraps
 * its query in DoaCursor, records the raw row count, drops rows whose MIME type or file path
 * contains any blocked substring, and copies the survivors from a CopyOnWriteArrayList into an
 * array. The video scan also writes JPEG mini thumbnails into
 * ContentDirectory.CONTENT_THUMBNAIL_LOCATION and reuses them on later scans. getThumbnail and
 * getInputStream work from content Uris, the latter through a Uri-to-File cache filled from the
 * _data column. setContext must be called before any scan, thumbnail or stream call, since they
 * all read the resolver through that context.
 */
package com.samsung.upnp.media.server.directory.doa;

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

import com.samsung.api.Debugs;
import com.samsung.upnp.media.server.ContentDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DOADatabase {

	// constant values ///////////
	private static final String DB_NAME = "sat_DMS";

	// static fields ////////////
	private static DOADatabase instance = null;
	
	// private members ///////////
	private Context androidContext = null;

	/**
	 * Per-type counts are set from cursor.getCount() before any row is filtered, so they include
	 * rows the scan later skips; each scan overwrites its own count.
	 */
	private int imageNumOnDB;
	private int videoNumOnDB;
	private int audioNumOnDB;
	
	/**
	 * Maps a content Uri to the File named by its _data column; entries are only added, never
	 * removed, in this class.
	 */
	InputStreamCache isCache = new InputStreamCache();
	
	// constructor ///////////
	private DOADatabase() {
	}
	
	/**
	 * Copies in list order; an empty list yields a zero-length array.
	 */
	private DOARecordedInfo[] arrayListToRecordedInfo(CopyOnWriteArrayList<DOARecordedInfo> list)
	{
		int count = list.size();
		DOARecordedInfo[] recorder = new DOARecordedInfo[count];
		for(int i=0; i<count; i++)
			recorder[i] = (DOARecordedInfo) list.get(i);
		return recorder;
	}
	
	/**
	 * Splits whole seconds into zero-padded fields, e.g. 3725 gives 3725%60=5, (3725%3600)/60=2
	 * and 3725/3600=1, so "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
	 */
	public static String formatTime(int second) {
		if (second == 0) return "00:00:00";
		
		String hourStr, minuteStr, secondStr;
		
		secondStr = toDateString(second % 60);
		minuteStr = toDateString((second%3600) / 60);
		hourStr =toDateString(second / 3600);
		
		return hourStr + ":" + minuteStr + ":" +  secondStr;
	}
	
	private void getAudioMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> list) {
		
		// If the query returns null, the wrapper reports zero rows and moveToNext is false, so the
		// list stays empty and the count becomes 0.
		DoaCursor cur = new DoaCursor(
				androidContext.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null));

		int iZtype=cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int iZdata=cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int iZtitle=cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int iZid=cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int iZduration=cur.getColumnIndex(MediaStore.Audio.Media.DURATION);	
		int iZsize=cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int iZauthor=cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int iZcomposer=cur.getColumnIndex(MediaStore.Audio.Media.COMPOSER);
		int iZalbum=cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int iZalbumID=cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		
		// Recorded before filtering, so this is the MediaStore row count, not the number of
		// entries returned.
		setAudioNumOnDB(cur.getCount());

		while (cur.moveToNext()) {


			DOARecordedInfo audioInfo = new DOARecordedInfo(FileType.Audio);
			String strMimeType = cur.getString(iZtype);

			// These are plain substring tests, so a MIME type or path containing the letters
			// anywhere, including a folder name, excludes the row; an empty column also excludes
			// it because the wrapper turns null into "".
			if (strMimeType == null || strMimeType.length() == 0)	continue;
			if (strMimeType.contains("pyv")==true)	continue;
			if (strMimeType.contains("dcf")==true)	continue;
			if (strMimeType.contains("imelody")==true)	continue;
			if (strMimeType.contains("dm")==true)	continue;
			if (strMimeType.contains("pvv")==true)	continue;
			if (strMimeType.contains("midi")==true)	continue;
			if (strMimeType.contains("amr")==true)	continue;
			if (strMimeType.contains("ogg")==true)	continue;
			if (strMimeType.contains("application")==true)	continue;

			audioInfo.setMimeType(strMimeType);

			String dataPath = cur.getString(iZdata);
			if (dataPath == null || dataPath.length() == 0)	continue;
			if (dataPath.contains("pyv")==true)	continue;
			if (dataPath.contains("dcf")==true)	continue;
			if (dataPath.contains("imelody")==true)	continue;
			if (dataPath.contains("dm")==true)	continue;
			if (dataPath.contains("pvv")==true)	continue;
			if (dataPath.contains("midi")==true)	continue;
			if (dataPath.contains("amr")==true)	continue;
			if (dataPath.contains("ogg")==true)	continue;
			if (dataPath.contains("application")==true)	continue;

			audioInfo.setDataPath(dataPath);

			String title = cur.getString(iZtitle);

			audioInfo.setTitle(title);
			audioInfo.setSubTitle(title);

			// The item Uri is the external audio collection Uri with the row id appended, e.g. id
			// 42 becomes .../audio/media/42.
			int id = cur.getInt(iZid);
			Uri db_Uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,id);
			audioInfo.setUri(db_Uri);

			String duration = cur.getString(iZduration);
			if (duration ==null || duration.equals(""))
				duration = "00:00:00";
			else {
				
				// MediaStore duration is in milliseconds and is truncated to whole seconds, e.g.
				// "185400" becomes 185 and then "00:03:05"; a non-numeric value makes parseInt
				// throw out of the scan.
				duration = formatTime(Integer.parseInt(duration)/1000);
			}
			audioInfo.setDurationTime(duration);

			int nSize = cur.getInt(iZsize);
			audioInfo.setSize(nSize);

			String artist = cur.getString(iZauthor);
			// Missing values and the "<unknown>" placeholder are all normalized to "unknown";
			// composer and album below follow the same rule.
			if ((artist==null) || artist.length()==0 || artist.equals("<unknown>"))	artist = "unknown";
			audioInfo.setArtist(artist);

			String creater = cur.getString(iZcomposer);
			if ((creater==null) || creater.length()==0 || creater.equals("<unknown>"))	creater = "unknown";
			audioInfo.setCreator(creater);

			String album = cur.getString(iZalbum);
			if ((album==null) || album.length()==0 || album.equals("<unknown>"))	album = "unknown";
			audioInfo.setAlbum(album);

			// Kept as the raw string from the cursor, or "" when the column is null.
			String album_ID = cur.getString(iZalbumID);
			audioInfo.setAudioAlbum_ID(album_ID);
			
			list.add(audioInfo);
		}
		
		cur.close();

	}

	// Increases the sample size until the thumbnail fits into 160x160
	private Bitmap getBitmap(long uid) {
		// Sample sizes 3 through 10 are tried in turn, at most 8 fetches, each one decoding the
		// MINI_KIND thumbnail smaller than the last.
		int multiples = 3;
		int MAXSAMPLESIZE = 160;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap photo = null;
		final int MAXREPEATOR = 10;

		do {
			opt.inSampleSize = multiples++;
			if (androidContext != null) {
				photo = MediaStore.Images.Thumbnails.getThumbnail(androidContext.getContentResolver(), uid, MediaStore.Images.Thumbnails.MINI_KIND, opt);
			}
			// A null thumbnail, including when no context is set, ends the search at once instead
			// of retrying with a larger sample size.
			if (photo == null) return photo;
			else if (photo.getWidth() <= MAXSAMPLESIZE && photo.getHeight() <= MAXSAMPLESIZE) return photo;
			else photo.recycle();
		} while (multiples <= MAXREPEATOR);

		// Reached only when even sample size 10 left a side above 160 pixels; each oversized
		// bitmap was already recycled.
		return null;
	}
	
	/**
	 * Accepts rows whose path and MIME type are non-empty and contain none of "application", "gif"
	 * or "bmp", and fills size from the file itself when MediaStore reports 0.
	 */
	private void getImageMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> list) {
		ContentResolver cr = androidContext.getContentResolver();
		
		DoaCursor cur = new DoaCursor(cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null));
		
		int iZname = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		int iZmime = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
		int iZtitle = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
		int iZid = cur.getColumnIndex(MediaStore.Images.Media._ID);
		int iZsize = cur.getColumnIndex(MediaStore.Images.Media.SIZE);
		setImageNumOnDB(cur.getCount());

		while (cur.moveToNext()) {
			
			
			DOARecordedInfo imageInfo = new DOARecordedInfo(FileType.Image);
			final String dataPath = cur.getString(iZname);

			if (dataPath == null || dataPath.length() == 0) {
				continue;
			}
			if (dataPath.contains("application")==true)	continue;
			if (dataPath.contains("gif")==true) continue;
			if (dataPath.contains("bmp")==true) continue;

			imageInfo.setDataPath(dataPath);

			String mimeType = cur.getString(iZmime);

			if (mimeType == null || mimeType.length() == 0) {
				continue;
			}
			if (mimeType.contains("application")==true)	continue;
			if (mimeType.contains("gif")==true)	continue;
			if (mimeType.contains("bmp")==true)	continue;

			imageInfo.setMimeType(mimeType);

			String title = cur.getString(iZtitle);
			imageInfo.setTitle(title);
			imageInfo.setSubTitle(title);
			imageInfo.setCategory("category");

			int id = cur.getInt(iZid);
			// The MediaStore row id is stored separately from the Uri so callers can ask for
			// thumbnails by id.
			imageInfo.setImageDB_ID(id);

			Uri db_Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id);
			imageInfo.setUri(db_Uri);

			// The long size is narrowed to int, so lengths above Integer.MAX_VALUE wrap; the same
			// cast applies to the descriptor length below.
			int size = (int) cur.getLong(iZsize);
			if (size == 0) {
				try {
					
					// When the stored size is 0 the item is opened read-only just to read its
					// length; if opening fails, setSize is never called and the row is still
					// added.
					AssetFileDescriptor fd = cr.openAssetFileDescriptor(db_Uri, "r");
					if (fd != null) {
						imageInfo.setSize((int) fd.getLength());
						fd.close();
					}
						
				} catch (FileNotFoundException e) {
					
					if(Debugs.isOn())e.printStackTrace();
				} catch (IOException e) {
					if(Debugs.isOn())e.printStackTrace();
				}
			} else {
				imageInfo.setSize(size);
			}
			
			list.add(imageInfo);
		}
		
		cur.close();

	}

	
	//////// Singleton /////////////////////
	synchronized public static DOADatabase getInstance() {
		
		// Being synchronized, concurrent first calls all receive the same lazily created instance.
		if (instance == null) {
			instance = new DOADatabase();
		}
		return instance;
	} 

	private void getVideoMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> list) {
				
		BitmapFactory.Options options = new BitmapFactory.Options();		
		// Sample size 1 asks for the mini thumbnail at full decoded size; that bitmap is what gets
		// written to the cache file.
		options.inSampleSize = 1; // scale 1/1	
		
		ContentResolver cr = androidContext.getContentResolver();
		DoaCursor cur =  new DoaCursor(cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null));
		
		int iZtype=cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
		int iZdata=cur.getColumnIndex(MediaStore.Video.Media.DATA);
		int iZtitle=cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		int iZid=cur.getColumnIndex(MediaStore.Video.Media._ID);
		int iResolution = cur.getColumnIndex(MediaStore.Video.Media.RESOLUTION);  
		int iZduration=cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		int iZvideosize=cur.getColumnIndex(MediaStore.Video.Media.SIZE);	
		int iZArtist=cur.getColumnIndex(MediaStore.Video.Media.ALBUM);
		int iZAlbumArtUri=cur.getColumnIndex(MediaStore.Video.Media.MINI_THUMB_MAGIC);
		
		setVideoNumOnDB(cur.getCount());
		// mkdirs returns false when the directory already exists, so in that case the call repeats
		// on each row; once it returns true it is not called again.
		boolean dirCreated = false;

		while (cur.moveToNext()) {

			DOARecordedInfo videoInfo = new DOARecordedInfo(FileType.Video);
			String strMimeType = cur.getString(iZtype);
			// The video filter uses fewer substrings than audio: "imelody", "midi" and "amr" are
			// not blocked here.
			if (strMimeType == null || strMimeType.length() == 0)	continue;
			if (strMimeType.contains("pyv")==true)	continue;
			if (strMimeType.contains("dcf")==true)	continue;
			if (strMimeType.contains("dm")==true)	continue;
			if (strMimeType.contains("pvv")==true)	continue;
			if (strMimeType.contains("ogg")==true)	continue;
			if (strMimeType.contains("application")==true)	continue;
			videoInfo.setMimeType(strMimeType);

			String data = cur.getString(iZdata);
			if (data == null || data.length() == 0)	continue;
			if (data.contains("pyv")==true)	continue;
			if (data.contains("dcf")==true)	continue;
			if (data.contains("dm")==true)	continue;
			if (data.contains("pvv")==true)	continue;
			if (data.contains("ogg")==true)	continue;
			if (data.contains("application")==true)	continue;
			
			videoInfo.setDataPath(data);
			// Unlike audio and image, the subtitle here is the file path, not the title.
			videoInfo.setSubTitle(data);
						
			String name = cur.getString(iZtitle);

			videoInfo.setTitle(name);
			videoInfo.setCategory("category");

			int id = cur.getInt(iZid);
			Uri db_Uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,id);
			videoInfo.setUri(db_Uri);
			
			String resolution = cur.getString(iResolution);
			videoInfo.setResolution(resolution);

			String duration = cur.getString(iZduration);
			if (duration ==null || duration.equals(""))
				duration = "00:00:00";
			else {
				duration = formatTime(Integer.parseInt(duration)/1000);	
			}
			videoInfo.setDurationTime(duration);
			
			long vsize = cur.getLong(iZvideosize);
			// A stored size of 0 is replaced by the descriptor length; the finally block closes
			// the descriptor whether or not reading it succeeded.
			if (vsize == 0) {
				
				AssetFileDescriptor fd = null;
				try {
					fd = cr.openAssetFileDescriptor(db_Uri, "r");
					if (fd != null)
						videoInfo.setSize((int) fd.getLength());
				} catch (FileNotFoundException e) {

					e.printStackTrace();

				} finally {
					if (fd != null) {
						try {
							fd.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				// Non-zero sizes are passed as a long, without the int cast used for the
				// descriptor length.
				videoInfo.setSize(vsize);
			}
			// The value comes from the ALBUM column despite the index variable's name, and is
			// stored as the album.
			String album = cur.getString(iZArtist);
			videoInfo.setAlbum(album);
			// Added before thumbnail work, so the entry is returned even when no thumbnail can be
			// made; album art set below still reaches the listed object.
			list.add(videoInfo);
			
			// The cache file is named after the MINI_THUMB_MAGIC value, or "id" plus the video id
			// when that value is 0, so rows without a magic value do not share one .thumb file.
			int albumArtUri = cur.getInt(iZAlbumArtUri);
			if(!dirCreated){
				File thumbdir = new File(ContentDirectory.CONTENT_THUMBNAIL_LOCATION);
				dirCreated = thumbdir.mkdirs();
			}

			File thumbfile = new File(ContentDirectory.CONTENT_THUMBNAIL_LOCATION+"/"+(albumArtUri != 0 ? Integer.toString(albumArtUri) : "id" + id)+".thumb");
			// An existing cache file is reused as is and never regenerated here.
			if(thumbfile.exists()){
				videoInfo.setAlbumArtUri(thumbfile.getAbsolutePath());
			}  else {
				FileOutputStream thumbstream =null;
				// The thumbnail is only fetched when no cache file exists; a null bitmap leaves
				// the item without album art and creates no file.
				Bitmap photo = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
				if(photo != null){
					try {
						thumbstream= new FileOutputStream(thumbfile);
						// JPEG quality is 80. The album art path is set only after compress
						// succeeds and flush completes without an IOException.
						boolean written = photo.compress(Bitmap.CompressFormat.JPEG, 80, thumbstream);
						// Recycled right after compressing because the bitmap is not used again on
						// any path.
						photo.recycle();
						thumbstream.flush();
						if (written)
							videoInfo.setAlbumArtUri(thumbfile.getAbsolutePath());
						else
							thumbfile.delete();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						// Deleting on a write or close failure removes a partial JPEG, so the next
						// scan regenerates it instead of reusing a broken file.
						thumbfile.delete();
					} finally{
						if(thumbstream != null){
							try {
								thumbstream.close();
							} catch (IOException e) {
								thumbfile.delete();
							}
						}
					}
				}
			}
		}
		
		cur.close();
		
	}
	
	/**
	 * Pads values below 10 with one leading zero, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private static String toDateString(long n) {
		if (n < 10)
			return "0" + Long.toString(n);
		else
			return Long.toString(n);
	}

////////////////////public Methods//////////////////////////////
	
	public void close() {
	}
	
	/**
	 * Each call runs a fresh MediaStore query and updates audioNumOnDB; nothing from earlier calls
	 * is reused.
	 */
	public DOARecordedInfo[] getAudioRecordedInfos() {		
		CopyOnWriteArrayList<DOARecordedInfo> sortedArrayList = new CopyOnWriteArrayList<DOARecordedInfo>();
		getAudioMediFromDB(sortedArrayList);
		return arrayListToRecordedInfo(sortedArrayList);
	}
	
	/**
	 * Returns the row count from the most recent image scan, or 0 before any scan.
	 */
	public int getImageNumOnDB(){
		return imageNumOnDB;
	}

	public DOARecordedInfo[] getImageRecordedInfos() {		
		CopyOnWriteArrayList<DOARecordedInfo> sortedArrayList = new CopyOnWriteArrayList<DOARecordedInfo>();
		getImageMediFromDB(sortedArrayList);
		return arrayListToRecordedInfo(sortedArrayList);
	}
	
	/**
	 * Returns null when the Uri has no row or the file cannot be opened; FileNotFoundException is
	 * an IOException and is caught here. The caller must close a returned stream.
	 */
	public InputStream getInputStream(Uri strFilePath){
		try{
			File f =  isCache.get(strFilePath);
			if(f == null) return null;
			return new FileInputStream(f);
		} catch(IOException e){
			return null;
		}
	}
	
	/**
	 * The id is the Uri's last path segment; MINI_KIND returns the stored mini thumbnail at its
	 * full size, MICRO_KIND goes through getBitmap to keep both sides at or below 160, and other
	 * kinds return null.
	 */
	public Bitmap getThumbnail(Uri uri, int kind) {
		long id = ContentUris.parseId(uri);
		switch (kind) {
		case MediaStore.Images.Thumbnails.MINI_KIND:
			return  (androidContext == null) ? null
					: MediaStore.Images.Thumbnails.getThumbnail(androidContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		case MediaStore.Images.Thumbnails.MICRO_KIND:
			return  getBitmap(id);
		default:
			return null;
		}
	}
	/**
	 * Like the other scans, this queries MediaStore again and may also create thumbnail files.
	 */
	public DOARecordedInfo[] getVideoRecordedInfos() {		
		CopyOnWriteArrayList<DOARecordedInfo> sortedArrayList = new CopyOnWriteArrayList<DOARecordedInfo>();
		getVideoMediFromDB(sortedArrayList);
		return arrayListToRecordedInfo(sortedArrayList);
	}
	
	public boolean open() {
		return true;
	}

// private class //////////
	// Cursor wrapper that tolerates a null cursor and never returns null strings
	private static class DoaCursor implements Cursor
	{
		/**
		 * May be null when the resolver query returns null; every delegating method then returns a
		 * neutral value instead of throwing.
		 */
		private Cursor cursor;
		public DoaCursor(Cursor cursor)
		{
			this.cursor = cursor;
		}

		@Override
		public void close() {
			if(cursor != null)
				cursor.close();
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
			if(cursor != null)
				cursor.copyStringToBuffer(columnIndex, buffer);
		}

		@Override
		public void deactivate() {
			if(cursor != null)
				cursor.deactivate();
		}

		@Override
		public byte[] getBlob(int columnIndex) {
			if(cursor != null)
				return cursor.getBlob(columnIndex);
			return null;
		}

		@Override
		public int getColumnCount() {
			if(cursor != null)
				return cursor.getColumnCount();
			return 0;
		}

		@Override
		public int getColumnIndex(String columnName) {
			if(cursor != null)
				return cursor.getColumnIndex(columnName);
			// Returns 0 rather than -1 when there is no cursor; with no cursor there are no rows,
			// so the index is never used to read data.
			return 0;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
			if(cursor != null)
				return cursor.getColumnIndexOrThrow(columnName);
			return 0;
		}

		@Override
		public String getColumnName(int columnIndex) {
			if(cursor != null)
				return cursor.getColumnName(columnIndex);
			return null;
		}

		@Override
		public String[] getColumnNames() {
			if(cursor != null)
				return cursor.getColumnNames();
			return null;
		}

		@Override
		public int getCount() {
			if(cursor != null)
				return cursor.getCount();
			return 0;
		}

		@Override
		public double getDouble(int columnIndex) {
			if(cursor != null)
				return cursor.getDouble(columnIndex);
			return 0;
		}

		@Override
		public Bundle getExtras() {
			if(cursor != null)
				return cursor.getExtras();
			return null;
		}

		@Override
		public float getFloat(int columnIndex) {
			if(cursor != null)
				return cursor.getFloat(columnIndex);
			return 0;
		}

		@Override
		public int getInt(int columnIndex) {
			if(cursor != null)
				return cursor.getInt(columnIndex);
			return 0;
		}

		@Override
		public long getLong(int columnIndex) {
			if(cursor != null)
				return cursor.getLong(columnIndex);
			return 0;
		}

		@Override
		public Uri getNotificationUri() {
			return null;
		}

		@Override
		public int getPosition() {
			if(cursor != null)
				return cursor.getPosition();
			return 0;
		}

		@Override
		public short getShort(int columnIndex) {
			if(cursor != null)
				return cursor.getShort(columnIndex);
			return 0;
		}

		@Override
		public String getString(int columnIndex) {
			// Null column values come back as "", so the scan code's emptiness checks are what
			// actually reject missing strings.
			if(cursor != null){
				String str = cursor.getString(columnIndex);
				return (str==null) ? "" : str;
			}
			return "";
		}

		@Override
		public int getType(int columnIndex) {
			return 0;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			if(cursor != null)
				return cursor.getWantsAllOnMoveCalls();
			return false;
		}

		@Override
		public boolean isAfterLast() {
			if(cursor != null)
				return cursor.isAfterLast();
			return false;
		}

		@Override
		public boolean isBeforeFirst() {
			if(cursor != null)
				return cursor.isBeforeFirst();
			return false;
		}

		@Override
		public boolean isClosed() {
			if(cursor != null)
				return cursor.isClosed();
			return false;
		}

		@Override
		public boolean isFirst() {
			if(cursor != null)
				return cursor.isFirst();
			return false;
		}

		@Override
		public boolean isLast() {
			if(cursor != null)
				return cursor.isLast();
			return false;
		}

		@Override
		public boolean isNull(int columnIndex) {
			if(cursor != null)
				return cursor.isNull(columnIndex);
			return false;
		}

		@Override
		public boolean move(int offset) {
			if(cursor != null)
				return cursor.move(offset);
			return false;
		}

		@Override
		public boolean moveToFirst() {
			if(cursor != null)
				return cursor.moveToFirst();
			return false;
		}

		@Override
		public boolean moveToLast() {
			if(cursor != null)
				return cursor.moveToLast();
			return false;
		}

		@Override
		public boolean moveToNext() {
			if(cursor != null)
				return cursor.moveToNext();
			return false;
		}

		@Override
		public boolean moveToPosition(int position) {
			if(cursor != null)
				return cursor.moveToPosition(position);
			return false;
		}

		@Override
		public boolean moveToPrevious() {
			if(cursor != null)
				return cursor.moveToPrevious();
			return false;
		}

		@Override
		public void registerContentObserver(ContentObserver observer) {
			if(cursor != null)
				cursor.registerContentObserver(observer);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			if(cursor != null)
				cursor.registerDataSetObserver(observer);
		}

		@Override
		public boolean requery() {
			if(cursor != null)
				return cursor.requery();
			return false;
		}

		@Override
		public Bundle respond(Bundle extras) {
			if(cursor != null)
				return cursor.respond(extras);
			return null;
		}

		@Override
		public void setExtras(Bundle extras) {
			if(cursor != null)
				cursor.setExtras(extras);
		}

		@Override
		public void setNotificationUri(ContentResolver cr, Uri uri) {
			if(cursor != null)
				cursor.setNotificationUri(cr, uri);
		}

	    /**
	     * These update members are not passed to the wrapped cursor; each returns without changing
	     * anything, and the boolean ones report true.
	     */
	    public void abortUpdates() {
	        
	    }
	    
	    public boolean commitUpdates() {
			return true;
	    }
	    
	    public boolean commitUpdates(Map<? extends Long,? extends Map<String, Object>> values) {
	    	return true;
	    }
	    
	    public boolean deleteRow() {   
			return true;
	        
	    }
	    
	    public boolean hasUpdates() {
	        return true;
	    }

		public boolean updateBlob(int columnIndex, byte[] value) {
			return true;
		}

		public boolean updateDouble(int columnIndex, double value) {
			return true;
		}

		public boolean updateFloat(int columnIndex, float value) {
			return true;
		}

		public boolean updateInt(int columnIndex, int value) {
			return true;
		}

		public boolean updateLong(int columnIndex, long value) {
			return true;
		}

		public boolean updateShort(int columnIndex, short value) {
			return true;
		}

		public boolean updateString(int columnIndex, String value) {
			return true;
		}

		public boolean updateToNull(int columnIndex) {
			return true;
		}

		public boolean supportsUpdates() {
			return true;
		}
		
	}
	
	/**
	 * Called by the audio scan with the raw row count; being public, outside code can also
	 * overwrite it.
	 */
	public void setAudioNumOnDB(int audioNumOnDB) {
		this.audioNumOnDB = audioNumOnDB;
	}

	/**
	 * Must be called before any scan, getThumbnail or getInputStream, because they reach the
	 * ContentResolver through this context.
	 */
	public void setContext(Context context) {
		androidContext = context;
	}

	public void setImageNumOnDB(int imageNumOnDB) {
		this.imageNumOnDB = imageNumOnDB;
	}

	public void setVideoNumOnDB(int videoNumOnDB) {
		this.videoNumOnDB = videoNumOnDB;
	}

	/**
	 * Overrides get so a miss triggers a _data lookup and stores the resulting File; a Uri with no
	 * row is not cached and is queried again on the next call.
	 */
	private class InputStreamCache extends ConcurrentHashMap<Uri, File> {
		@Override
		public synchronized File get(Object key) {
			
			// Being synchronized, the miss check, query and put run as one step for other get
			// calls on this cache.
			if( super.get(key) == null){
								
				// cursor를 통해 파일명을 얻기 위함.
				Cursor c = androidContext.getContentResolver().query(
						(Uri)key, new String[] { "_data" }, 
						null, null, null);
				
				// The cursor is closed on both the found and the empty branches.
				if(c != null && c.moveToFirst()){
					String s = c.getString(0);
					c.close();
					
					File f = new File(s);
					super.put((Uri)key, f);					
				}
				else if(c != null)
					c.close();
			}
			
			// Whether the File actually exists is not checked here; a missing file surfaces later
			// as the exception FileInputStream throws in getInputStream.
			return super.get(key);
		}	
	}
	
}
