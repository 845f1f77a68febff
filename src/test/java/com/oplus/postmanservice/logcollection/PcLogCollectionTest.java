package com.oplus.postmanservice.logcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oplus.postmanservice.ConnectionService;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.logcapture.LogCaptureHelper;
import com.oplus.postmanservice.logcapture.OlcHelper;
import com.oplus.postmanservice.logcapture.OlcManager;
import com.oplus.postmanservice.logcapture.RemoteLogCaptureTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

/**
 * Log collection for the PC, as far as it runs without the PC's signature: the PC's log commands
 * (prepare_log, get_logfile, log_channel and the log channel's capture commands) are signed ones,
 * refused while no signature is verified (ConnectionServiceTest), and no key for them exists here.
 * What the PC session does unsigned: its start drops the collection state of an earlier session,
 * and a USB unplug gives up the field-diagnosis capture that the app runs on the log service and
 * deletes its logs.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLogCollectionTest {

    @Test
    public void sessionStartDropsOldStateAndUnplugGivesUpTheFieldCapture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteLogCaptureTest.bindLogService(app);
        LogCollector.setEarlyPrepared(app);
        LogCollector.setLogReady(app, "1");

        ServiceController<ConnectionService> session = Robolectric.buildService(ConnectionService.class,
                new Intent("oplus.intent.action.START_OPLUS_ASSIST_SERVER").putExtra("client_version", "1.0"))
                .create().startCommand(0, 1);
        assertFalse(LogCollector.isEarlyPrepared(app));
        assertEquals("", LogCollector.getLogReadyState(app));

        // a field-diagnosis capture started on the log service as the PC's start_catch_log starts it
        OlcManager.connectService(app);
        shadowOf(Looper.getMainLooper()).idle();
        File fieldLogs = new File(LogCaptureHelper.getFieldDiagnosisLogDir());
        assertTrue(OlcHelper.sendLogCatch("field_diagnosis", "other", fieldLogs.getPath(), app.getPackageName()));
        Files.write(new File(fieldLogs, "olc.log").toPath(), new byte[] {1});
        assertEquals(1, LogCaptureHelper.getOlcLogStatus());

        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        // the unplug also ends the check engine's session, binding the engine first if no test has:
        // the bind is let finish, so that it doesn't hang over into a later test
        for (int i = 0; i < 500 && DetectRepairManager.getInstance().mDetectRepairController == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, LogCaptureHelper.getOlcLogStatus());
        assertFalse(fieldLogs.exists());
        session.destroy();
    }
}
