package org.obvivex.sysutillib.bitmap.output.save;

/**
 * Where SaveToSD puts an image: Pictures/&lt;folder&gt;, DCIM/camera or the app's own Pictures folder.
 */
public enum SaveDIR {
    /**
     * Passed unchanged to SaveToSD.getSaveToSDUri together with the folder.
     */
    PICTURES, DCIM, APPPICTURES
}
