// Stand-in for the MBridge SDK's ad frame (com.mbridge.msdk.out.Frame): the app only passes it on
package com.mbridge.msdk.out;

public class Frame {
}
