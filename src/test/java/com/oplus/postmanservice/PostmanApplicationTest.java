/*
 * Checks that Robolectric creates the app's own Application class and that three static accessors
 * return that same instance. It also checks that exactly one launcher activity, of a fixed class
 * name, resolves within the package.
 */
package com.oplus.postmanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.oplus.postmanservice.common.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostmanApplicationTest {

    @Test
    public void applicationStartsAndHoldsItsContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PostmanApplication);
        assertSame(app, PostmanApplication.getInstance());
        assertSame(app, PostmanApplication.getAppContext());
        // assertSame compares identity, so an accessor returning a wrapper or base context of the
        // application would fail here.
        assertSame(app, ContextUtils.getContext());
    }

    @Test
    public void launcherActivityIsDeclaredAndResolvable() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Restricting the intent to this package keeps other launchers out of the count, so
        // exactly one match is required.
        assertEquals(1, found.size());
        assertEquals("com.oplus.postmanservice.self.ui.SelfServiceMainActivity",
                found.get(0).activityInfo.name);
    }
}
