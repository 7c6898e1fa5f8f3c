// Stand-in for the MBridge SDK's network error text helper (com.mbridge.msdk.foundation.same.net.f.a)
package com.mbridge.msdk.foundation.same.net.f;

public class a {
    public static String a(com.mbridge.msdk.foundation.same.net.a.a error) {
        return error.getMessage();
    }
}
