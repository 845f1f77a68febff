/*
 * Checks camera preview items on the check screen. Cameras are registered on the shadow camera
 * manager with their lens facing, the check screen is opened for the preview items, and the
 * category's own permission dialog is confirmed. The test then drives the preview screen it starts
 * and reads each item's result from the user's answer. With two items, one preview screen shows
 * the front camera first, then switches to the rear camera, and finishes after the last answer.
 */
package com.oplus.postmanservice.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.camera.utils.CameraCheckHelper;
import com.oplus.postmanservice.camera.view.CameraPreviewActivity;
import com.oplus.postmanservice.detect.CheckScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/** The camera category on the check screen: one preview item per camera of the phone. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    /**
     * Only the lens facing is set, which is the property the items use to match a camera to an
     * item.
     */
    private static void addCamera(Application app, String id, int facing) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, camera);
    }

    /** The category's camera permission is declared first; the user allows it. */
    private static void allowCategoryPermission() throws InterruptedException {
        // The dialog appears asynchronously, so the await keeps polling until a dialog is showing
        // and has its confirm button, then clicks it.
        CheckScreen.<View>await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(
                    com.oplus.postmanservice.detectrepairengine.R.id.permission_dialog_confirm) : null;
        }).performClick();
    }

    @Test
    public void rearCameraPreviewReportsTheUsersAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system camera permission is granted up front. The category still shows its own
        // permission dialog, which is confirmed separately.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK);

        try (CheckScreen check = CheckScreen.open("070202")) {
            allowCategoryPermission();
            CameraPreviewActivity preview = check.started(CameraPreviewActivity.class);
            // The preview is told which camera to open by the camera id extra; here that is the
            // only camera, 0, the rear one.
            assertEquals(0, preview.getIntent().getIntExtra(CameraPreviewActivity.KEY_CAMERA_ID, -1));
            // The user sees no picture.
            preview.findViewById(R.id.negative_button).performClick();

            // A negative answer records result 1 for the item.
            assertEquals("1", check.result("070202").getDiagnosisResult());
        }
    }

    @Test
    public void onePreviewScreenShowsTheFrontThenTheRearCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT);

        try (CheckScreen check = CheckScreen.open("070201", "070202")) {
            allowCategoryPermission();
            CameraPreviewActivity preview = check.started(CameraPreviewActivity.class);
            // Camera 1 is the front camera, so the preview starts with item 070201 even though
            // both items are open.
            assertEquals(1, preview.getIntent().getIntExtra(CameraPreviewActivity.KEY_CAMERA_ID, -1));
            // Robolectric draws no frame: the preview's surface is handed to its view as drawing does.
            CheckScreen.view(preview, TextureView.class).setSurfaceTexture(new SurfaceTexture(false));
            // A positive answer on the front camera gives 070201 result 0 and moves the screen on
            // to the next item.
            preview.findViewById(R.id.positive_button).performClick();

            // The rear camera's item switches the same screen to its camera.
            String rear = app.getString(R.string.checking_camera,
                    app.getString(CameraCheckHelper.getInstance().getCameraNameResId(0)));
            TextView title = preview.findViewById(R.id.camera_preview_top_label);
            // The switch to the rear camera happens asynchronously, so the test waits for the
            // title to change before answering.
            CheckScreen.await(() -> rear.contentEquals(title.getText()) ? title : null);
            preview.findViewById(R.id.negative_button).performClick();

            assertEquals("0", check.result("070201").getDiagnosisResult());
            assertEquals("1", check.result("070202").getDiagnosisResult());
            // After the last item is answered, the shared preview screen finishes itself.
            assertTrue(preview.isFinishing());
        }
    }
}
