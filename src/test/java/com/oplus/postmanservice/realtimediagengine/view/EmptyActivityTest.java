/*
 * Marks the app as in background on the CheckCategoryManager singleton, then builds EmptyActivity
 * through its full lifecycle setup, which includes resume. The test then checks that the flag is
 * cleared and the activity is finishing.
 */
package com.oplus.postmanservice.realtimediagengine.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's empty screen brings the check back to the front and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void resumingClearsTheBackgroundFlagAndFinishes() {
        CheckCategoryManager manager = CheckCategoryManager.getInstance(RuntimeEnvironment.getApplication());
        // The flag is set first so that the activity's effect shows as a change from true to
        // false.
        manager.setAppBackground(true);

        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();

        assertFalse(manager.isAppInBackground());
        assertTrue(activity.isFinishing());
    }
}
