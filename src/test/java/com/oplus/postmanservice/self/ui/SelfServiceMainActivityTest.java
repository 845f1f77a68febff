package com.oplus.postmanservice.self.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.self.ui.select.MarkCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher screen from the program's start: the user agreement, then the category screen.
 * A sandbox of its own (an instrumented package that holds no class): the screen's pending request
 * keeps the engine's per-process binding to this test's app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "selfcheck")
public class SelfServiceMainActivityTest {

    @Test
    public void firstRunAsksTheAgreementAndAcceptingItShowsTheCategories() {
        SelfServiceMainActivity activity = Robolectric.buildActivity(SelfServiceMainActivity.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog statement = ShadowDialog.getLatestDialog();
        assertTrue(statement.isShowing());
        assertFalse(activity.isUserAgreementAllowed());

        statement.findViewById(com.support.dialog.R.id.statement_bottom_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(statement.isShowing());
        assertTrue((Boolean) SharedPrefsUtils.get("is_all_agreement", false));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.self_main_container));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.self_main_container)
                instanceof MarkCategoryFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
