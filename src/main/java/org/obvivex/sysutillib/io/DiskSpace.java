package org.obvivex.sysutillib.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the external storage.
 */
public class DiskSpace {

    /**
     * Space available to the app on the external storage, in KB.
     */
    public static long sizeofSDCard(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplied as longs before dividing. For example, 1000 blocks of 4096 bytes give 4000
        // KB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }
}
