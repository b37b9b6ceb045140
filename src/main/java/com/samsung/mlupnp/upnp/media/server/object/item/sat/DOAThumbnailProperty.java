package com.samsung.mlupnp.upnp.media.server.object.item.sat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.mlupnp.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.xml.AttributeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The Class DOA Thumbnail Data.
 */
public class DOAThumbnailProperty extends ResourceProperty {

    /**
     * The image URI.
     */
    public Uri uri = null;

    /**
     * Compressed JPEG bytes. Null until loaded, or when compression failed.
     */
    public ByteArrayOutputStream thumbnailData = null;

    /**
     * Once true, loading is never retried, even when thumbnailData ended up null.
     */
    public boolean thumbnailLoaded = false;

    /**
     * Instantiates a new DOA thumbnail property.
     *
     * @param contentURI the content URI
     * @param contentFeaturesHeader the content features header
     * @param uri the image URI
     * @param attributes the resource attributes
     */
    public DOAThumbnailProperty(String contentURI, String contentFeaturesHeader, Uri uri,
            AttributeList attributes) {
        super(contentURI, contentFeaturesHeader, attributes);
        this.uri = uri;
    }

    /**
     * Loads the micro thumbnail as JPEG data.
     */
    public final synchronized void loadThumbnail() {
        if (thumbnailLoaded == true) {
            return;
        }
        DOADatabase db = DOADatabase.getInstance();
        Bitmap bitmap = db.getThumbnail(uri, MediaStore.Images.Thumbnails.MICRO_KIND);

        // no thumbnail yet: leave unloaded so a later call retries
        if (bitmap == null) {
            // thumbnailLoaded stays false here, so the next length or stream request asks the
            // database again.
            return;
        }

        try {
            // MICRO Thumbnail
            thumbnailData = new ByteArrayOutputStream(10000);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, thumbnailData);

            // Skipped if compress throws, because the exception jumps straight to the catch.
            bitmap.recycle();
        } catch (Exception ex) {
            thumbnailData = null;
        } finally {
            try {
                if (thumbnailData != null) {
                    // Closing a ByteArrayOutputStream has no effect; size() and toByteArray()
                    // still work afterwards.
                    thumbnailData.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Also reached after a compression failure, so that failure is remembered as length 0 and
        // a null stream.
        thumbnailLoaded = true;
    }

    @Override
    public synchronized long getContentLength() {
        if (thumbnailLoaded == false) {
            loadThumbnail();
        }
        return (thumbnailData == null) ? 0 : thumbnailData.size();
    }

    @Override
    public synchronized InputStream getInputStream() {
        if (thumbnailLoaded == false) {
            loadThumbnail();
        }
        return (thumbnailData == null) ? null : new ByteArrayInputStream(
                thumbnailData.toByteArray());
    }

    @Override
    public void deleteContent() {

    }

}
