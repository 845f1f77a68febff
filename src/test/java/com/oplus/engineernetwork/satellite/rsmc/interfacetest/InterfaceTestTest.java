/*
 * Opens the RSMC interface activity and pushes a three-byte response into a fresh instance of its
 * inner callback. The length passed equals the array size. After the main looper runs, the test
 * reads the result text view.
 */
package com.oplus.engineernetwork.satellite.rsmc.interfacetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineernetwork.satellite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The RSMC interface test screen opens and shows a readback whose length fills its buffer. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceTestTest {

    @Test
    public void screenOpensAndShowsAReadbackThatFillsTheBuffer() {
        InterfaceTest activity = Robolectric.buildActivity(InterfaceTest.class).setup().get();
        byte[] data = "A,2".getBytes(StandardCharsets.US_ASCII);

        // Passing data.length makes the readback exactly fill its buffer; the idle below lets any
        // main-thread update the callback queued reach the view.
        activity.new BdCallback().onRsmcResponse(data.length, data);
        shadowOf(Looper.getMainLooper()).idle();

        TextView result = activity.findViewById(R.id.test_result_tv);
        assertEquals("回读成功: A,2", result.getText().toString());
    }
}
