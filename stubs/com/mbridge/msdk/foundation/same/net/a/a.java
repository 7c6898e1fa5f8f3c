// Stand-in for the MBridge SDK's network error (com.mbridge.msdk.foundation.same.net.a.a): an error code and its message
package com.mbridge.msdk.foundation.same.net.a;

public class a extends Exception {
    public final int a;

    public a(int code, String message) {
        super(message);
        this.a = code;
    }
}
