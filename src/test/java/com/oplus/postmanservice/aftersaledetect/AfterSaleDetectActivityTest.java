/*
 * Checks the after-sale flow through the controller and the screen it starts. A finished engine
 * result is handed to the controller, and the test reads the started intent's QR payload, which
 * must match the controller's stored offline result. The screen is then built from that same
 * intent, and the bitmap it draws is decoded back to the payload. The main looper's clock is moved
 * on to check the countdown: expiry clears the stored timestamp, and a newer result restarts the
 * countdown. The inspection buttons must be disabled while the shared detect status names another
 * detection.
 */
package com.oplus.postmanservice.aftersaledetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * The after-sale inspection: the controller takes the engine's finished result, reduces and
 * encrypts it, opens the inspection screen, which shows it as a QR code with its 15-minute countdown
 * and then falls back to the prompt. The inspection can't be started while another detection runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleDetectActivityTest {

    @Test
    public void finishedInspectionIsShownAsQrCodeWithCountdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AfterSaleDetectController controller = AfterSaleDetectController.getInstance();
        // The finished result holds one passed item (result 0, no errors) and one failed item
        // (result 1) with one error, so the payload carries both kinds of report.
        controller.handleDetectResult(new DetectResult.Success("{\"status\":\"FINISH\",\"diag_data\":["
                + "{\"item_no\":\"000001\",\"diag_result\":\"0\"},"
                + "{\"item_no\":\"030102\",\"diag_result\":\"1\",\"errors\":[{\"error_no\":\"t03010201\"}]}]}", true));

        // The controller starts the screen itself, so the test takes that intent from the
        // application's queue of started activities and builds the screen from it rather than from
        // its own intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AfterSaleDetectActivity.class.getName(), started.getComponent().getClassName());
        String payload = started.getStringExtra("qr_content");
        assertFalse(payload.isEmpty());
        // The screen's extra and the controller's stored result are compared, so any change to how
        // the payload is built must reach both.
        assertEquals(payload, controller.getOfflineResult().getResult());

        AfterSaleDetectActivity activity = Robolectric.buildActivity(AfterSaleDetectActivity.class, started)
                .setup().get();
        // Posted work (drawing the code and the first countdown tick) only runs when the paused
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(View.VISIBLE, activity.resultQrImage.getVisibility());
        assertEquals(View.GONE, activity.promptQrImage.getVisibility());
        assertEquals(View.VISIBLE, activity.effectiveTimingView.getVisibility());
        String timing = activity.effectiveTimingView.getText().toString();
        // A fresh result starts with the full period, so right after showing it the text still
        // reads 15:00.
        assertTrue(timing, timing.contains("15:00"));
        // The drawn bitmap is read back pixel by pixel and decoded with ZXing, which proves the
        // image encodes exactly the payload and not just that some image is set.
        Bitmap qr = ((BitmapDrawable) activity.resultQrImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                // the screen draws the code without a quiet zone
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(payload, read);

        // Once the 15 minutes are over, the prompt comes back and the expired result is not shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1));
        assertEquals(View.GONE, activity.resultQrImage.getVisibility());
        assertEquals(View.VISIBLE, activity.promptQrImage.getVisibility());
        // A timestamp of 0 is how the controller marks that no valid result is held, so expiry
        // must reset it as well as swap the images.
        assertEquals(0L, controller.getOfflineResult().getTimeStamp());
    }

    @Test
    public void newerResultGetsItsOwnFullCountdown() {
        Application app = RuntimeEnvironment.getApplication();
        AfterSaleDetectController controller = AfterSaleDetectController.getInstance();
        String finished = "{\"status\":\"FINISH\",\"diag_data\":[{\"item_no\":\"000001\",\"diag_result\":\"0\"}]}";
        controller.handleDetectResult(new DetectResult.Success(finished, true));
        ActivityController<AfterSaleDetectActivity> screen = Robolectric.buildActivity(
                AfterSaleDetectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Ten minutes into the first code's countdown, a newer inspection finishes and is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The second result replaces the stored one and its timestamp at the 10 min 0.2 s mark;
        // the screen is already open, so no new intent is read.
        controller.handleDetectResult(new DetectResult.Success(finished, true));
        // Pausing and resuming is what makes the open screen pick up the controller's newer result
        // and restart its countdown from it.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Six minutes on, the first code has expired but the newer one has nine minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        AfterSaleDetectActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.resultQrImage.getVisibility());
        String timing = activity.effectiveTimingView.getText().toString();
        // 6 min 0.2 s after the second result, its countdown is near nine minutes, so only the
        // 09:0 prefix is matched; the first code, 16 minutes old, would already have hidden the
        // image.
        assertTrue(timing, timing.contains("09:0"));
    }

    @Test
    public void inspectionCannotStartWhileAnotherDetectionRuns() {
        // The detect status is shared static state, so it is reset in the finally block, or every
        // later test would see a running remote diagnosis.
        DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);
        try {
            AfterSaleDetectActivity activity = Robolectric.buildActivity(AfterSaleDetectActivity.class).setup().get();
            assertFalse(activity.findViewById(R.id.btn_inspection_after_repair).isEnabled());
            assertFalse(activity.fieldDiagnosisButton.isEnabled());
        } finally {
            DetectFilter.resetIdleStatus();
        }
    }
}
