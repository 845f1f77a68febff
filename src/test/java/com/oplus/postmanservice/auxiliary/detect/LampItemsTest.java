package com.oplus.postmanservice.auxiliary.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.OplusPowerManager;
import android.view.View;

import com.google.gson.Gson;
import com.oplus.postmanservice.auxiliary.view.BreathLampCustomView;
import com.oplus.postmanservice.auxiliary.view.FlashLampCustomView;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.detectrepairinterface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * The lamp items of the self check as the engine runs them on its check screen: the flash lamp
 * lights the torch and the breathing light cycles its colours, each goes off on the user's answer,
 * and the answers come back to the caller as the items' results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LampItemsTest {

    /** Waits for the item's view on the check screen, checks its lamp is lit, then answers. */
    private static void answer(CheckScreen screen, Class<? extends View> item, BooleanSupplier lit, boolean works)
            throws InterruptedException {
        View view = screen.view(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(item.getSimpleName(), lit.getAsBoolean());
        view.findViewById(works ? R.id.positive_view : R.id.negative_view).performClick();
    }

    @Test
    public void lampsLightUpAndReportTheUsersAnswers() throws Exception {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", withFlash);
        ShadowPackageManager features = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        features.setSystemFeature("android.hardware.camera.flash", true);
        features.setSystemFeature("oplus.misc.lights.support", true);
        // frames only as the clock is moved on: the check screen's animations repeat forever
        ShadowChoreographer.setPaused(true);

        // The plug-in keeps the Application that it was first bound with for the whole process, and
        // binding it again puts that one back into ContextUtils. Robolectric makes an Application a
        // test: the plug-in is bound here first, then ContextUtils holds this test's Application again.
        TestObserver<String> bound = DetectRepairManager.getInstance()
                .request("mobile_detect_self_support_item", "").test();
        CheckScreen.await(() -> bound.values().isEmpty() ? null : bound.values().get(0));
        ContextUtils.init(RuntimeEnvironment.getApplication());
        try (CheckScreen screen = CheckScreen.open("150101", "150102")) {
            answer(screen, FlashLampCustomView.class, () -> shadowOf(cameras).getTorchMode("0"), true);
            answer(screen, BreathLampCustomView.class, () -> OplusPowerManager.getFlashingColor() != 0, false);

            DetectResult.Success result = CheckScreen.await(() -> (DetectResult.Success) screen.observer.values()
                    .stream().filter(value -> value instanceof DetectResult.Success
                            && ((DetectResult.Success) value).getCompleted())
                    .findFirst().orElse(null));
            Map<String, String> results = new HashMap<>();
            for (DiagnosisData data : new Gson().fromJson(result.getResult(), ResultContainer.class).getData()) {
                results.put(data.getItemNo(), data.getDiagnosisResult());
            }
            assertEquals("0", results.get("150101"));
            assertEquals("1", results.get("150102"));
            assertFalse(shadowOf(cameras).getTorchMode("0"));
            assertEquals(0, OplusPowerManager.getFlashingColor());
        }
    }
}
