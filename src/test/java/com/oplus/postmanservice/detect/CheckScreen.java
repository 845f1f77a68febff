package com.oplus.postmanservice.detect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectService;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckTask;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * Test helper: runs foreground items as the self-check does. DetectRepairManager.detect opens the
 * check screen (DetectActivity) and its DetectService; the test then works the screen like a user.
 */
public final class CheckScreen implements AutoCloseable {
    public final TestObserver<DetectResult> observer;
    public final ActivityController<DetectActivity> screen;
    // kept as the system keeps a started service: the service's handler holds it weakly
    private final ServiceController<DetectService> service;

    private CheckScreen(TestObserver<DetectResult> observer, ActivityController<DetectActivity> screen,
            ServiceController<DetectService> service) {
        this.observer = observer;
        this.screen = screen;
        this.service = service;
    }

    public static CheckScreen open(String... ids) throws Exception {
        cancelRunning();
        DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS);
        return shown(DetectRepairManager.getInstance().detect(new DetectCommand(Arrays.asList(ids), null, null)).test());
    }

    /** The check screen that a detect has started; observer is null where the program's own caller asked for it. */
    public static CheckScreen shown(TestObserver<DetectResult> observer) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = await(app::getNextStartedActivity);
        // Robolectric keeps static state from test to test: a plug-in application that an earlier
        // test started tracks the activities of that test's application only.
        if (PluginPartInfoManager.getPluginInfo(CheckScreen.class.getClassLoader()).application
                .getApplicationContext() != RuntimeEnvironment.getApplication()) {
            ActivityUtils.registerActivityLifecycleCallbacks(RuntimeEnvironment.getApplication());
        }
        ActivityController<DetectActivity> screen = Robolectric.buildActivity(DetectActivity.class, intent).setup();
        ServiceController<DetectService> service =
                Robolectric.buildService(DetectService.class, app.getNextStartedService()).create().startCommand(0, 1);
        return new CheckScreen(observer, screen, service);
    }

    /**
     * Ends a check that an earlier test left running, through the program's own cancel, and waits
     * until its check thread has stopped (else its late stop ends the next check).
     */
    public static void cancelRunning() throws InterruptedException {
        CheckCategoryManager manager = CheckCategoryManager.getInstance(RuntimeEnvironment.getApplication());
        if (manager.checkStatus == 0) {
            return;
        }
        CheckTask task = CheckTask.obtain();
        AtomicBoolean cancelled = new AtomicBoolean();
        DetectRepairManager.getInstance().cancelDetect(new DeviceCommand()).subscribe(
                done -> { }, error -> cancelled.set(true), () -> cancelled.set(true));
        await(() -> cancelled.get() && manager.checkStatus == 0 && CheckTask.obtain() != task ? task : null);
    }

    /**
     * Runs the main looper (the engine and the screen post to it), its clock going with the real
     * one so that frames are drawn, until the value is there.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came");
    }

    /** The first view of the type that the activity shows, once it shows one; lists are scrolled to their end. */
    public static <T extends View> T view(Activity activity, Class<T> type) throws InterruptedException {
        return await(() -> {
            RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            if (list != null && list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return find(activity.getWindow().getDecorView(), type);
        });
    }

    public <T extends View> T view(Class<T> type) throws InterruptedException {
        return view(screen.get(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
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

    /** The activity that the screen started next (a check's own screen), created and shown. */
    public <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent intent = await(() -> shadowOf(screen.get()).getNextStartedActivity());
        assertNotNull(intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the answer at the position in the list dialog that shows next. */
    public static void answer(int which) throws InterruptedException {
        AlertDialog dialog = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing()
                    && ((AlertDialog) latest).getListView() != null ? (AlertDialog) latest : null;
        });
        dialog.getListView().performItemClick(null, which, which);
    }

    /** The item's diagnosis data, once the engine has reported it. */
    public DiagnosisData result(String itemNo) throws InterruptedException {
        return await(() -> {
            observer.assertNoErrors();
            // a copy: the engine may add a result meanwhile
            for (DetectResult value : observer.values().toArray(new DetectResult[0])) {
                if (value instanceof DetectResult.Success) {
                    ResultContainer container = new Gson().fromJson(((DetectResult.Success) value).getResult(),
                            ResultContainer.class);
                    for (DiagnosisData data : container.getData()) {
                        if (itemNo.equals(data.getItemNo())) {
                            return data;
                        }
                    }
                }
            }
            return null;
        });
    }

    @Override
    public void close() throws InterruptedException {
        cancelRunning();
        service.destroy();
        DetectFilter.resetIdleStatus();
    }
}
