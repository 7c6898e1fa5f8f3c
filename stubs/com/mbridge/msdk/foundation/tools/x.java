// Stand-in for the MBridge SDK's log helper (com.mbridge.msdk.foundation.tools.x)
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class x {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
