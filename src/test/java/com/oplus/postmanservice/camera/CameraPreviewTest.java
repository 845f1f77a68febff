package com.oplus.postmanservice.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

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

    @Test
    public void rearCameraPreviewReportsTheUsersAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", rear);

        try (CheckScreen check = CheckScreen.open("070202")) {
            // The category's permission is declared first; the user allows it.
            CheckScreen.<View>await(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() ? dialog.findViewById(
                        com.oplus.postmanservice.detectrepairengine.R.id.permission_dialog_confirm) : null;
            }).performClick();
            CameraPreviewActivity preview = check.started(CameraPreviewActivity.class);
            assertEquals(0, preview.getIntent().getIntExtra(CameraPreviewActivity.KEY_CAMERA_ID, -1));
            // The user sees no picture.
            preview.findViewById(R.id.negative_button).performClick();

            assertEquals("1", check.result("070202").getDiagnosisResult());
        }
    }
}
