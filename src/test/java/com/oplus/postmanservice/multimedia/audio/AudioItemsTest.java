/*
 * Drives four audio items on the check screen as a user would: speaker 080201, receiver 080101,
 * microphone 080301 and headset 080401. Each test opens the item's screen, confirms the permission
 * dialog and waits for the item to enable its play button. It then taps the button, waits for the
 * first created MediaPlayer to be playing and answers with the positive ("0") or negative ("1")
 * view. Around that flow the tests check what the items leave behind: stream volume, audio mode,
 * speakerphone and the recording file. setUp makes every media source last 5000 ms and collects
 * each player created. The microphone tests install DeviceAudioManager so that parameter strings
 * behave as on a device.
 */
package com.oplus.postmanservice.multimedia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.audio.detect.ItemHeadsetCheck;
import com.oplus.postmanservice.multimedia.audio.detect.ItemReceiverCheck;
import com.oplus.postmanservice.multimedia.audio.detect.ItemSpeakerCheck;
import com.oplus.postmanservice.multimedia.audio.view.MicrophoneCustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/** The audio items on the check screen, worked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AudioItemsTest {
    /**
     * The tests set state on this audio manager before opening a screen and read it afterwards to
     * see what the item changed.
     */
    private final AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    /**
     * Filled in creation order by the create listener; play() and the microphone tests only look
     * at the first entry. The list is a fresh instance for each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The test sound lasts five seconds; the test keeps each player that the items create.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The audio category asks first for the phone and microphone permissions: the user agrees. */
    private static void agreeToPermissions() throws InterruptedException {
        // Polled until the latest dialog exists and holds the confirm button; that button is then
        // clicked.
        CheckScreen.<View>await(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_confirm)).performClick();
    }

    /** Taps the card's play button once the item has enabled it, and waits for the test sound. */
    private MediaPlayer play(View card) throws InterruptedException {
        // The tappable button sits inside the audio_button container.
        View button = card.findViewById(R.id.audio_button).findViewById(R.id.progress_button);
        CheckScreen.await(() -> button.isEnabled() ? button : null).performClick();
        // Returns only when the first player exists and is playing. For the microphone item this
        // is the playback of the recording.
        return CheckScreen.await(() -> players.isEmpty() || !players.get(0).isPlaying() ? null : players.get(0));
    }

    @Test
    public void speakerPlaysTheTestSoundLoudAndRestoresTheUsersVolume() throws Exception {
        // The user's volume is 5. While playing, the item raises it to 14, and it must come back
        // to 5 afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        try (CheckScreen check = CheckScreen.open("080201")) {
            agreeToPermissions();
            play(check.view(ItemSpeakerCheck.SpeakerCustomView.class));
            assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            check.view(ItemSpeakerCheck.SpeakerCustomView.class).findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("080201").getDiagnosisResult());
            // the item restores the volume as it stops playing, which may come after its result
            CheckScreen.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5 ? true : null);
        }
    }

    @Test
    public void receiverPlaysTheTestSoundInACallWithTheSpeakerOff() throws Exception {
        // The speaker starts on. During play the item turns it off and enters
        // MODE_IN_COMMUNICATION; after the answer both must be restored.
        audio.setSpeakerphoneOn(true);
        try (CheckScreen check = CheckScreen.open("080101")) {
            agreeToPermissions();
            ItemReceiverCheck.ReceiverCustomView card = check.view(ItemReceiverCheck.ReceiverCustomView.class);
            play(card);
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
            assertFalse(audio.isSpeakerphoneOn());
            // The negative answer makes the item's result "1".
            card.findViewById(R.id.negative_view).performClick();

            assertEquals("1", check.result("080101").getDiagnosisResult());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
            assertTrue(audio.isSpeakerphoneOn());
        }
    }

    /**
     * The device's audio manager: it takes key=value pairs without the closing ';' that Robolectric's
     * asks for, and reads a key back as key=value.
     */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String pairs) {
            // Adds the ';' the shadow needs, so "mictype=main" is stored as "mictype=main;".
            super.setParameters(pairs.endsWith(";") ? pairs : pairs + ";");
        }

        @Implementation
        @Override
        protected String getParameters(String key) {
            // An unknown key reads back as "", and a known one as, for example, "mictype=main".
            return getParameter(key) == null ? "" : key + "=" + getParameter(key);
        }
    }

    @Test
    @Config(shadows = DeviceAudioManager.class)
    public void microphoneRecordsFiveSecondsFromTheMainMicAndPlaysTheRecordingBack() throws Exception {
        // Storage is marked mounted, and the recording is expected as temp.3gp in the app's
        // external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        audio.setParameters("mictype=main");
        File recording = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "temp.3gp");
        try (CheckScreen check = CheckScreen.open("080301")) {
            agreeToPermissions();
            MicrophoneCustomView card = check.view(MicrophoneCustomView.class);
            MediaPlayer player = play(card);
            // The player's source is the recording's path, which shows that the playback is of
            // what was recorded.
            assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), shadowOf(player).getDataSource());
            // With mictype main set, the item is expected to set SingleMicTest to "false".
            assertEquals("false", shadowOf(audio).getParameter("SingleMicTest"));
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("080301").getDiagnosisResult());
            // After the answer, the recording file is gone.
            assertFalse(recording.exists());
        }
    }

    @Test
    @Config(shadows = DeviceAudioManager.class)
    public void microphoneGivesBackTheButtonAndTheVolumeWhenTheRecordingWillNotPlay() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        audio.setParameters("mictype=main");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        File recording = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "temp.3gp");
        // Setting the recording as a data source throws this IOException, so the playback can
        // never start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording.getAbsolutePath()), new IOException("unplayable"));
        try (CheckScreen check = CheckScreen.open("080301")) {
            agreeToPermissions();
            View button = check.view(MicrophoneCustomView.class).findViewById(R.id.audio_button).findViewById(R.id.progress_button);
            CheckScreen.await(() -> button.isEnabled() ? button : null).performClick();
            // Waits only for the player to be created, since it will never play.
            CheckScreen.await(() -> players.isEmpty() ? null : players.get(0));

            // the user can record again, at the volume they had
            CheckScreen.await(() -> button.isEnabled() && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5 ? button : null);
            // The failed playback also removes the recording.
            assertFalse(recording.exists());
        }
    }

    @Test
    public void headsetCardFollowsThePlugAndReportsTheUsersAnswer() throws Exception {
        // The device's plug broadcast carries the permission that the item asks of its sender.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        try (CheckScreen check = CheckScreen.open("080401")) {
            agreeToPermissions();
            ItemHeadsetCheck.HeadsetCustomView card = check.view(ItemHeadsetCheck.HeadsetCustomView.class);
            TextView tip = card.findViewById(R.id.headset_tip);
            String plugged = RuntimeEnvironment.getApplication().getString(R.string.headset_check_state_plugged);
            CheckScreen.await(() -> {
                // The broadcast is sent again on every poll, so the tip still changes if the item
                // registers its receiver after the first send.
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
                return plugged.equals(tip.getText().toString()) ? tip : null;
            });
            // The positive answer gives result "0".
            card.findViewById(R.id.positive_view).performClick();

            DiagnosisData data = check.result("080401");
            assertEquals("0", data.getDiagnosisResult());
        }
    }
}
