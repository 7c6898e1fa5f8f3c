package org.obvivex.photoselector.service;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image of the media store (id, file path, bucket, date added), the camera tile that heads a
 * bucket in the grid, or a photo just taken with the camera (its own path and file Uri).
 */
public class ImageMediaItem {
    /**
     * The camera tile and a camera photo are separate flags; only cameraPhoto changes getData and
     * getImgUri.
     */
    private boolean camera;
    private String data;
    private String imgId;
    private String buketId;
    private String buketDisplayName;
    private long dateAdded;
    private String cameraPicPathname;
    private Uri cameraPic;
    private boolean cameraPhoto;

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    /** File path of the image; a camera photo gives the path it was taken to. */
    public String getData() {
        // For a camera photo, the value from setData is never returned.
        return cameraPhoto ? cameraPicPathname : data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getBuketId() {
        return buketId;
    }

    public void setBuketId(String buketId) {
        this.buketId = buketId;
    }

    public String getBuketDisplayName() {
        return buketDisplayName;
    }

    public void setBuketDisplayName(String buketDisplayName) {
        this.buketDisplayName = buketDisplayName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** The media store Uri of the image, or the file Uri of a camera photo. */
    public Uri getImgUri() {
        if (cameraPhoto) {
            return cameraPic;
        }
        // imgId must be the numeric media store id. An item with a null or non-numeric id that is
        // not a camera photo throws NumberFormatException here.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(imgId));
    }

    public void setCameraPicPathname(String cameraPicPathname) {
        this.cameraPicPathname = cameraPicPathname;
    }

    public void setCameraPic(Uri cameraPic) {
        this.cameraPic = cameraPic;
    }

    public void setCameraPhoto(boolean cameraPhoto) {
        this.cameraPhoto = cameraPhoto;
    }
}
