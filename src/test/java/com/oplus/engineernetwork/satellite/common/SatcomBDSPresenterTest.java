/*
 * Builds the BDS presenter on a main-looper Handler that keeps only message 906. It starts a
 * calibration power read and lets fifteen simulated seconds pass with no answer. It then issues a
 * TX parameter read and feeds a response into the presenter's callback, expecting the UI to
 * receive that reply as plain text.
 */
package com.oplus.engineernetwork.satellite.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The BDS presenter hands each read to the UI in the form of the request it answers. */
@RunWith(RobolectricTestRunner.class)
public class SatcomBDSPresenterTest {

    @Test
    public void txParamResultAfterATimedOutCalDataReadIsShownAsText() {
        AtomicReference<Object> txParamResult = new AtomicReference<>();
        Handler ui = new Handler(Looper.getMainLooper(), msg -> {
            // Only the payload of 906 is kept; every other message the presenter posts is consumed
            // and ignored by returning true.
            if (msg.what == 906) {
                txParamResult.set(msg.obj);
            }
            return true;
        });
        SatcomBDSPresenter presenter = new SatcomBDSPresenter(RuntimeEnvironment.getApplication(), ui);
        presenter.initBdClient();

        presenter.getBdsCalPwrCode();
        // Advancing the looper clock by fifteen seconds lets any delayed work posted for the
        // unanswered read fire before the next read is issued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        presenter.getBdsTxParamResult();
        byte[] data = "A,2".getBytes(StandardCharsets.US_ASCII);
        // The response goes straight into a new instance of the inner callback; the length passed
        // is that of the array, three bytes for "A,2".
        presenter.new BdCallback().onRsmcResponse(data.length, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("A,2", txParamResult.get());
    }
}
