/*
 * Feeds canned JSON replies into c through a recording subclass and checks which callback each
 * reply reaches, with what values, and on which thread. Caller.reply sets the unit id, calls
 * onPreExecute, then onSuccess with the parsed JSON and a list, and blocks on a one-shot latch
 * until some callback reports. Ad replies are expected on another thread. Error statuses and
 * onError are expected to report on the calling thread.
 */
package com.mbridge.msdk.reward.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.a.a;
import com.mbridge.msdk.foundation.same.net.c.b;
import com.mbridge.msdk.foundation.same.net.k;
import com.mbridge.msdk.out.Frame;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardReplyTest {

    /** Stands in for the SDK's caller of c: records the one report it gets. */
    static class Caller extends c {
        /**
         * A count of one means the first callback releases reply's await. Any later report finds
         * the latch already open.
         */
        final CountDownLatch done = new CountDownLatch(1);
        List<b> list;
        CampaignUnit unit;
        Integer code;
        String msg;
        Thread thread;

        @Override
        public void b(int code, String msg) {
            this.code = code;
            this.msg = msg;
            report();
        }

        @Override
        public void a(List<Frame> frames) {
            report();
        }

        @Override
        public void a(List<b> list, CampaignUnit unit) {
            this.list = list;
            this.unit = unit;
            report();
        }

        private void report() {
            // The thread is stored before countDown, so the test thread sees it once await
            // returns.
            thread = Thread.currentThread();
            done.countDown();
        }

        Caller reply(String json, List<b> list) throws Exception {
            // The first test reads this id back from the CampaignUnit. If no callback fires within
            // ten seconds, the assertTrue below fails the test instead of letting it hang.
            a("unit-7");
            onPreExecute();
            onSuccess(new k<>(new JSONObject(json), list));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void campaignsReachTheCallerFromTheWorker() throws Exception {
        List<b> list = Collections.singletonList(new b());
        // org.json's parser accepts the unquoted keys and single-quoted strings. The reply carries
        // two ads, so the unit must hold two.
        Caller caller = new Caller().reply("{status:1,version:'v5',data:{ads:[{id:1},{id:2}]}}", list);
        assertSame(list, caller.list);
        assertEquals("unit-7", caller.unit.getUnitId());
        assertEquals(2, caller.unit.getAds().size());
        assertNull(caller.code);
        // Ad results come back on a different thread from the one that called onSuccess.
        assertNotSame(Thread.currentThread(), caller.thread);
    }

    @Test
    public void noCampaignsReachBWithTheUnitsMessageElseTheReplys() throws Exception {
        List<b> list = Collections.emptyList();
        // With status 1 but an empty ads array, the message inside data is reported. The next
        // reply has no data at all, so its top-level message is reported instead.
        Caller caller = new Caller().reply("{status:1,msg:'reply',data:{ads:[],msg:'no fill'}}", list);
        assertEquals(1, (int) caller.code);
        assertEquals("no fill", caller.msg);
        assertNull(caller.unit);
        caller = new Caller().reply("{status:1,msg:'no data'}", list);
        assertEquals(1, (int) caller.code);
        assertEquals("no data", caller.msg);
    }

    @Test
    public void otherStatusAndNetworkErrorReachB() throws Exception {
        Caller caller = new Caller().reply("{status:-1,msg:'bad unit',data:{ads:[{id:1}]}}", Collections.<b>emptyList());
        assertEquals(-1, (int) caller.code);
        assertEquals("bad unit", caller.msg);
        assertNull(caller.unit);
        // Unlike the ad path, an error status is reported on the calling thread, even though ads
        // are present. So the latch was already open when reply awaited.
        assertSame(Thread.currentThread(), caller.thread);

        caller = new Caller();
        // Nothing waits here, so the assertions below require onError to report before it returns.
        caller.onError(new a(-3, "timeout"));
        assertEquals(-3, (int) caller.code);
        assertEquals("timeout", caller.msg);
    }
}
