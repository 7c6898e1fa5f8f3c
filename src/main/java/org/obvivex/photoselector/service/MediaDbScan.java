package org.obvivex.photoselector.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/** Reads the images of the media store, newest first, into their folder buckets and the all-photos bucket. */
public class MediaDbScan {

    /**
     * The order of these columns is the index used by the getString and getLong calls below; keep
     * the two in step.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    /** Returns null when the media store cannot be queried; an empty bucket set when it has no images. */
    public MediaBucket scan(Context context) {
        Cursor c;
        try {
            // Newest first, so the first item of every bucket is its newest photo, the one shown
            // as its cover.
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (c == null) {
            return null;
        }
        MediaBucket bucket = new MediaBucket(context);
        try {
            while (c.moveToNext()) {
                // Rows without a file path are left out, since items are identified to the user by
                // their path.
                if (c.isNull(1)) {
                    continue;
                }
                ImageMediaItem item = new ImageMediaItem();
                item.setImgId(c.getString(0));
                item.setData(c.getString(1));
                item.setBuketId(c.getString(2));
                item.setBuketDisplayName(c.getString(3));
                item.setDateAdded(c.getLong(4));
                bucket.addMediaItem(item);
                bucket.addAllItem(item);
            }
        } finally {
            // Closed even when building a bucket throws.
            c.close();
        }
        return bucket;
    }
}
