/*
 * Acts as an invisible relay. On creation it forwards to the remote diagnosis screen when the
 * current detect type is REMOTE_DIAGNOSIS, and to the remote verify screen otherwise, with is_sms
 * set to true. FLAG_ACTIVITY_CLEAR_TOP reuses a target already in the task by closing the
 * activities above it, and finish() removes the relay.
 */
package com.oplus.postmanservice.remotediagnosis.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity;
import com.oplus.postmanservice.remotediagnosis.ui.verify.RemoteVerifyActivity;

public class HtmlActivity extends AppCompatActivity {
    private static final String TAG = "HtmlActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.putExtra("is_sms", true);
        Log.i(TAG, "onCreate, CurrentDetectType is" + DetectFilter.getCurrentDetectType());
        intent.setClass(this,
                (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS ?
                        RemoteDiagnosisActivity.class : RemoteVerifyActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
