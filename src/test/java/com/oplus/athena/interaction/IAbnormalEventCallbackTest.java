/*
 * Checks that an AIDL stub, asked for its interface through its own binder, comes back as itself
 * rather than a proxy, so a call runs straight in the local implementation.
 */
package com.oplus.athena.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An abnormal-event callback handed on as a binder within the same process. */
@RunWith(RobolectricTestRunner.class)
public class IAbnormalEventCallbackTest {

    @Test
    public void localCallbackIsCalledDirectly() {
        List<Integer> types = new ArrayList<>();
        IAbnormalEventCallback.Stub callback = new IAbnormalEventCallback.Stub() {
            @Override
            public void onAbnormalEvent(int type, List<Bundle> events) {
                types.add(type);
            }
        };

        // asInterface finds the local interface on the binder, so no marshalling is involved.
        IAbnormalEventCallback found = IAbnormalEventCallback.Stub.asInterface(callback.asBinder());
        found.onAbnormalEvent(4, Collections.singletonList(new Bundle()));

        // assertSame shows no proxy wraps the stub; the list shows type 4 arrived exactly once.
        assertSame(callback, found);
        assertEquals(Collections.singletonList(4), types);
    }
}
