/*
 * Relays remote diagnosis commands from RemoteDiagnosisManager to the UI through one LiveData, and
 * passes user actions back to that manager. It registers as a listener in init and unregisters in
 * onCleared, so it receives commands only while the view model lives. It also posts values of its
 * own: null after a log-capture answer to clear the handled command, and a locally built
 * "switch_connected" entry.
 */
package com.oplus.postmanservice.remotediagnosis.ui.diagnosis

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.remotediagnosis.CallEntry
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager
import com.oplus.postmanservice.remotediagnosis.util.LiveDataUtils

class DiagnosisViewModel : ViewModel(), RemoteDiagnosisManager.RemoteDiagnosisListener {

    private val mDiagnosisLiveData = MutableLiveData<CallEntry?>()

    init {
        RemoteDiagnosisManager.getInstance().addRemoteDiagnosisListener(this)
    }

    private fun reportDisconnect(reason: String) {
        EventReporter.Builder("start_type", "request_disconnect")
            .setContext(ContextUtils.getContext())
            .setLogMap("detect_Type", DetectTypeEnum.REMOTE_DIAGNOSIS.ordinal.toString())
            .setLogMap("reason", reason)
            .report()
    }

    fun disconnectSocket(reason: String) {
        Log.d(TAG, "stop_connect")
        // The disconnect event and its reason are reported before the connection is closed.
        reportDisconnect(reason)
        RemoteDiagnosisManager.getInstance().disconnect()
    }

    fun getLiveData() = mDiagnosisLiveData

    override fun onCleared() {
        super.onCleared()
        RemoteDiagnosisManager.getInstance().removeRemoteDiagnosisListener(this)
        LiveDataUtils.clearValue()
    }

    override fun remoteCommand(message: CallEntry?) {
        Log.d(TAG, "notify: ${message?.data}")
        LiveDataUtils.setValue(mDiagnosisLiveData, message)
    }

    fun sendLogCatchConfirm(result: String) {
        // The send runs on the shared thread pool, but the null is posted at once. Observers may
        // therefore see the cleared value before the confirmation has gone out.
        TaskThreadPoolUtils.getInstance().execute {
            RemoteDiagnosisManager.getInstance().sendLogCatchConfirm(result)
        }
        mDiagnosisLiveData.postValue(null)
    }

    fun switch2Connected() {
        // Not received from the manager; this entry is built here and delivered through the same
        // LiveData as remote commands.
        mDiagnosisLiveData.postValue(CallEntry("switch_connected"))
    }

    companion object {
        private const val TAG = "DiagnosisViewModel"
    }
}
