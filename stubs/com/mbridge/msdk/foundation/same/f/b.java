// Stand-in for the MBridge SDK's thread pool (com.mbridge.msdk.foundation.same.f.b)
package com.mbridge.msdk.foundation.same.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static ExecutorService a() {
        return POOL;
    }
}
