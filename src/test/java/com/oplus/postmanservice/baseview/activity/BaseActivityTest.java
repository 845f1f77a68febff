/*
 * Builds a minimal screen on top of BaseActivity and checks what BaseActivity sets up from it. The
 * toolbar becomes the action bar with an up arrow, the status bar gets dark icons under a light
 * theme, and choosing up finishes the screen.
 */
package com.oplus.postmanservice.baseview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.postmanservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen as the parts write them: a NoActionBar theme and a layout with the toolbar. */
    public static class ToolbarScreen extends BaseActivity {
        /**
         * The theme is set before super.onCreate, so BaseActivity runs under it. A NoActionBar
         * theme leaves no window action bar, so the toolbar can take that role.
         */
        @Override
        public void onCreate(Bundle bundle) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(bundle);
            COUIToolbar toolbar = new COUIToolbar(this);
            // The toolbar gets R.id.toolbar, the id this test expects BaseActivity to turn into
            // the support action bar.
            toolbar.setId(R.id.toolbar);
            setContentView(toolbar);
        }
    }

    @Test
    public void toolbarBecomesTheActionBarAndUpGoesBack() {
        ToolbarScreen screen = Robolectric.buildActivity(ToolbarScreen.class).setup().get();
        ActionBar actionBar = screen.getSupportActionBar();
        assertNotNull(actionBar);
        // The display options are a bit mask, so only the home-as-up bit is tested, and other
        // options set by BaseActivity are ignored.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Light theme: the status bar gets dark icons.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                screen.getWindow().getInsetsController().getSystemBarsAppearance()
                        & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

        // The up arrow arrives as the android.R.id.home menu item, and handling it must finish the
        // activity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
