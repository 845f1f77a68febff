package com.oplus.rftoolkitlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The PA aging pre-conditions: a check pass tells its callbacks each result and when it ends. */
@RunWith(RobolectricTestRunner.class)
public class PreConditionCheckServiceTest {

    @Test
    public void checkWithNoTargetsPassesAndEndsThePass() throws Exception {
        PreConditionCheckService service =
                new PreConditionCheckService(RuntimeEnvironment.getApplication());
        LinkedBlockingQueue<ConditionDetails> results = new LinkedBlockingQueue<>();
        service.registerCallback(results::add);
        service.start();
        try {
            service.check();
            ConditionDetails first = results.poll(5, TimeUnit.SECONDS);
            assertNotNull("the check pass reported nothing", first);
            assertEquals(ConditionCheckStatus.PASS, first.staus);
            assertTrue(first.quit);

            // Once the pass has ended, a second check runs again. The result is told just before
            // the pass ends on the service's thread, so a check() in between is ignored: ask again.
            ConditionDetails second = null;
            for (int tries = 0; tries < 50 && second == null; tries++) {
                service.check();
                second = results.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull("the second check pass reported nothing", second);
            assertTrue(second.quit);
        } finally {
            service.quit();
        }
    }
}
