package com.oplus.postmanservice.multimedia.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.audio.detect.ItemHeadsetCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The audio items on the check screen, worked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AudioItemsTest {

    @Test
    public void headsetCardFollowsThePlugAndReportsTheUsersAnswer() throws Exception {
        // The device's plug broadcast carries the permission that the item asks of its sender.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        try (CheckScreen check = CheckScreen.open("080401")) {
            // The audio category asks first for the phone and microphone permissions: the user agrees.
            CheckScreen.<View>await(() -> ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_confirm)).performClick();
            ItemHeadsetCheck.HeadsetCustomView card = check.view(ItemHeadsetCheck.HeadsetCustomView.class);
            TextView tip = card.findViewById(R.id.headset_tip);
            String plugged = RuntimeEnvironment.getApplication().getString(R.string.headset_check_state_plugged);
            CheckScreen.await(() -> {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
                return plugged.equals(tip.getText().toString()) ? tip : null;
            });
            card.findViewById(R.id.positive_view).performClick();

            DiagnosisData data = check.result("080401");
            assertEquals("0", data.getDiagnosisResult());
        }
    }
}
