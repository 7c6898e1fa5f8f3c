// Stand-in for the MBridge SDK's network response (com.mbridge.msdk.foundation.same.net.k): the parsed body and the reply it came in
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.c.b;

import java.util.List;

public class k<T> {
    public final T a;
    public final Reply c;

    public k(T body, List<b> list) {
        this.a = body;
        this.c = new Reply(list);
    }

    public static final class Reply {
        public final List<b> d;

        Reply(List<b> list) {
            this.d = list;
        }
    }
}
