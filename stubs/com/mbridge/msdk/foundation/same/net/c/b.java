// Stand-in for the MBridge SDK's reply list entry (com.mbridge.msdk.foundation.same.net.c.b): the app only passes it on
package com.mbridge.msdk.foundation.same.net.c;

public class b {
}
