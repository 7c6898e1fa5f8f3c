// Stand-in for the MBridge SDK's request listener base (com.mbridge.msdk.foundation.same.net.f_2): the network layer calls it back
package com.mbridge.msdk.foundation.same.net;

public abstract class f_2<T> {
    private long startTime;
    private long requestTime;

    public void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    public void onSuccess(k<T> response) {
    }

    public abstract void onError(com.mbridge.msdk.foundation.same.net.a.a error);

    protected void calcRequestTime(long now) {
        requestTime = now - startTime;
    }

    // the stand-in keeps no request statistics
    protected void saveRequestTime(int count) {
    }
}
