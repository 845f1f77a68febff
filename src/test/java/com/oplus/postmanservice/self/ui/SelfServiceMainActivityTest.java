package com.oplus.postmanservice.self.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.ForegroundDetectManager;
import com.oplus.postmanservice.self.bean.DetectResultBean;
import com.oplus.postmanservice.self.bean.DiagDataBean;
import com.oplus.postmanservice.self.ui.select.MarkCategoryFragment;
import com.oplus.postmanservice.sensor.view.KeypadCustomView;
import com.oplus.postmanservice.sensor.view.VibrateCustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen from the program's start: the user agreement, then the category screen; a
 * self check started from it; its link.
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

    /**
     * A self check of the keys alone, as the user starts it: each key item shows its own card in
     * turn (the keys, then the vibration), and the result screen opens with both results.
     */
    @Test
    public void selfCheckOfTheKeysShowsEachCardInTurnAndOpensTheResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putBoolean("is_all_agreement", true);
        SelfServiceMainActivity activity = Robolectric.buildActivity(SelfServiceMainActivity.class).setup().get();
        MarkCategoryFragment list = (MarkCategoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.self_main_container);
        CheckScreen.await(() -> ((PreferenceCategory) list.findPreference("key_category_manu_cat"))
                .getPreferenceCount() > 0 ? list : null);
        for (String group : new String[] {"key_category_auto_cat", "key_category_manu_cat"}) {
            PreferenceCategory categories = list.findPreference(group);
            for (int i = 0; i < categories.getPreferenceCount(); i++) {
                if (!"cat_key".equals(categories.getPreference(i).getKey())) {
                    categories.getPreference(i).performClick();
                }
            }
        }
        activity.findViewById(R.id.mark_complete_check_button).performClick();

        try (CheckScreen check = CheckScreen.shown(null)) {
            KeypadCustomView keypad = check.view(KeypadCustomView.class);
            OplusKeyEventManager keys = OplusKeyEventManager.getInstance();
            CheckScreen.await(() -> keys.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) ? keys : null);
            keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            keypad.findViewById(com.oplus.postmanservice.sensor.R.id.positive_view).performClick();
            check.view(VibrateCustomView.class).findViewById(com.oplus.postmanservice.sensor.R.id.positive_view)
                    .performClick();

            Intent results = CheckScreen.await(shadowOf(app)::getNextStartedActivity);
            assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
            List<String> checked = new ArrayList<>();
            for (DiagDataBean item : ((DetectResultBean) results.getSerializableExtra("result_detect")).getDiagData()) {
                checked.add(item.getItemNo() + "=" + item.getDiagResult());
            }
            assertEquals(Arrays.asList("110101=0", "120201=0"), checked);
        }
    }

    /**
     * The main screen's link by sub-category ids (idType 2) runs at once just the items of those
     * sub-categories (here the vibration of Keys and the grey scale of Screen); an unknown id answers
     * that the check is not supported.
     */
    @Test
    public void linkBySubCategoryIdsRunsJustTheirItemsAndAnUnknownIdIsNotSupported() throws Exception {
        SharedPrefsUtils.putBoolean("is_all_agreement", true);
        // frames only as the clock is moved on: the check screen's animations repeat forever
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SelfServiceMainActivity.class, link("1106,0901")).setup();
        try (CheckScreen check = CheckScreen.shown(null)) {
            check.view(VibrateCustomView.class);
            assertEquals(Arrays.asList("120201", "090101"), ForegroundDetectManager.getInstance().getPendingDetectItems());
        }

        SelfServiceMainActivity unknown = Robolectric.buildActivity(SelfServiceMainActivity.class, link("9999"))
                .setup().get();
        TextView answer = CheckScreen.await(() -> unknown.findViewById(R.id.not_support_text).getVisibility()
                == View.VISIBLE ? (TextView) unknown.findViewById(R.id.not_support_text) : null);
        assertEquals("This check item is not supported on this phone.", answer.getText().toString());
    }

    private static Intent link(String ids) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("postmanservice://selfcheck?idType=2&ids=" + ids));
    }
}
