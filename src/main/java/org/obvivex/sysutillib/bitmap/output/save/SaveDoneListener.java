package org.obvivex.sysutillib.bitmap.output.save;

import android.net.Uri;

/**
 * Result of a save, called on the main thread.
 */
public interface SaveDoneListener {
    void onSaveDone(Uri fileUri);

    /**
     * Gets any exception from the save, not only IOException.
     */
    void onSavingException(Exception e);
}
