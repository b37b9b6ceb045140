/*
 * Serves an image's micro thumbnail as JPEG bytes. It builds them on the first call to
 * getContentLength or getInputStream and keeps them in memory. Every access is synchronized, so
 * concurrent requests build the thumbnail only once.
 */
package com.samsung.upnp.media.server.object.item.sat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.AttributeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DOAThumbnailProperty extends ResourceProperty {
	
	private Uri media_store_uri = null;
	private ByteArrayOutputStream array = null;
	private boolean isThumbnailCreated = false;

	public DOAThumbnailProperty(String exportUrl, String protocol, Uri media_store_uri, AttributeList attrs) {
		super(exportUrl, protocol, attrs);
		this.media_store_uri = media_store_uri;
	}
	
	private synchronized void buildThumbnail() {
		if (isThumbnailCreated)
			return;
		
		DOADatabase db = DOADatabase.getInstance();
		Bitmap bit = db.getThumbnail(media_store_uri, Images.Thumbnails.MICRO_KIND);
		// A missing bitmap leaves isThumbnailCreated false, so a later call tries again.
		if (bit == null)
			return;
		
		try {
			array = new ByteArrayOutputStream(10000);
			bit.compress(Bitmap.CompressFormat.JPEG, 80, array);
			bit.recycle();
		} catch (Exception e) {
			array = null;
		} finally {
			try {
				if (array != null)
					array.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		isThumbnailCreated = true;
		return;
	}
	
	@Override
	public void deleteContent() {
	}

	@Override
	public synchronized long getContentLength() {
		if (!isThumbnailCreated)
			buildThumbnail();
		
		if (array == null)
			return 0;
		
		return array.size();
	}

	@Override
	public synchronized InputStream getInputStream() {
		if (!isThumbnailCreated)
			buildThumbnail();
		
		if (array == null)
			return null;
		
		// Each caller gets its own stream over a fresh copy of the bytes.
		return new ByteArrayInputStream(array.toByteArray());
	}

}
