/*
 * Runs the two LCD screen items through the check screen under Robolectric. Each test opens the
 * item and clicks the start control in the item's custom view. It then takes the LCDCheckActivity
 * that the click starts, clicks its LCDCheckView, answers, and reads the item's diagnosis data.
 * The activity is fetched only after the start click, and the result is read only after the
 * answer.
 */
package com.oplus.postmanservice.multimedia.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.display.view.LCDCheckActivity;
import com.oplus.postmanservice.multimedia.display.view.LCDCheckView;
import com.oplus.postmanservice.multimedia.display.view.LCDGrayScaleCustomView;
import com.oplus.postmanservice.multimedia.display.view.LCDRGBCustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen items on the check screen: the user opens the LCD test, taps through it and answers. */
@RunWith(RobolectricTestRunner.class)
public class LCDCheckTest {

    @Test
    public void greyScaleCheckReportsTheAnswerTheUserPicks() throws Exception {
        // The same item number is used to open the screen and to read its result.
        try (CheckScreen check = CheckScreen.open("090101")) {
            check.view(LCDGrayScaleCustomView.class).findViewById(R.id.screen_check_start).performClick();
            LCDCheckActivity lcd = check.started(LCDCheckActivity.class);
            CheckScreen.view(lcd, LCDCheckView.class).performClick();
            // Answer index 1 is the choice this test expects to become result "1" with error
            // t09010101.
            CheckScreen.answer(1);

            DiagnosisData data = check.result("090101");
            assertEquals("1", data.getDiagnosisResult());
            assertEquals("t09010101", data.getErrors().get(0).getErrorNo());
        }
    }

    @Test
    public void rgbCheckShowsThreeColoursAndPassesOnTheFirstAnswer() throws Exception {
        try (CheckScreen check = CheckScreen.open("090201")) {
            check.view(LCDRGBCustomView.class).findViewById(R.id.screen_check_start).performClick();
            LCDCheckView colours = CheckScreen.view(check.started(LCDCheckActivity.class), LCDCheckView.class);
            // Three taps, each followed by draining the main looper so the view's posted work runs
            // before the next tap.
            for (int tap = 0; tap < 3; tap++) {
                colours.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Answer index 0 is expected to give result "0" with error "t1".
            CheckScreen.answer(0);

            DiagnosisData data = check.result("090201");
            assertEquals("0", data.getDiagnosisResult());
            assertEquals("t1", data.getErrors().get(0).getErrorNo());
        }
    }
}
