package org.obvivex.photoselector.service;

/** Result of a media scan, on the main thread: the buckets, or null when the media store could not be read. */
public interface OnMediaDbScanListener {
    /**
     * Implementations must accept null buckets, which a failed query gives.
     */
    void onMediaDbScanFinish(MediaBucket buckets);
}
