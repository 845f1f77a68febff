package com.oplus.postmanservice.auxiliary.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.OplusPowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.oplus.postmanservice.auxiliary.view.BreathLampCustomView;
import com.oplus.postmanservice.auxiliary.view.FlashLampCustomView;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectService;
import com.oplus.postmanservice.detectrepairinterface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * The lamp items of the self check as the engine runs them on its check screen: the flash lamp
 * lights the torch and the breathing light cycles its colours, each goes off on the user's answer,
 * and the answers come back to the caller as the items' results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LampItemsTest {

    @After
    public void idle() {
        DetectFilter.resetIdleStatus();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, the clock moving on, until the value shows. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown");
    }

    /** Waits for the item's view on the check screen, checks its lamp is lit, then answers. */
    private static void answer(Activity activity, Class<? extends View> item, BooleanSupplier lit, boolean works)
            throws InterruptedException {
        View view = await(() -> find(activity.getWindow().getDecorView(), item));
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
        DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS);
        // frames only as the clock is moved on: the check screen's animations repeat forever
        ShadowChoreographer.setPaused(true);

        // The plug-in keeps the Application that it was first bound with for the whole process, and
        // binding it again puts that one back into ContextUtils. Robolectric makes an Application a
        // test: the plug-in is bound here first, then ContextUtils holds this test's Application again.
        TestObserver<String> bound = DetectRepairManager.getInstance()
                .request("mobile_detect_self_support_item", "").test();
        await(() -> bound.values().isEmpty() ? null : bound.values().get(0));
        ContextUtils.init(RuntimeEnvironment.getApplication());
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance()
                .detect(new DetectCommand(Arrays.asList("150101", "150102"), null, null)).test();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(DetectActivity.class, await(app::getNextStartedActivity))
                .setup().get();
        ServiceController<DetectService> service =
                Robolectric.buildService(DetectService.class, app.getNextStartedService()).create().startCommand(0, 1);
        answer(activity, FlashLampCustomView.class, () -> shadowOf(cameras).getTorchMode("0"), true);
        answer(activity, BreathLampCustomView.class, () -> OplusPowerManager.getFlashingColor() != 0, false);

        DetectResult.Success result = await(() -> (DetectResult.Success) observer.values().stream()
                .filter(value -> value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted())
                .findFirst().orElse(null));
        Map<String, String> results = new HashMap<>();
        for (DiagnosisData data : new Gson().fromJson(result.getResult(), ResultContainer.class).getData()) {
            results.put(data.getItemNo(), data.getDiagnosisResult());
        }
        assertEquals("0", results.get("150101"));
        assertEquals("1", results.get("150102"));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(0, OplusPowerManager.getFlashingColor());
        service.destroy();
    }
}
