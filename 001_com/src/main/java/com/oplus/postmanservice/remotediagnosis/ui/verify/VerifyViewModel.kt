/*
 * Handles entry of a remote-diagnosis verification code: it checks the code and local consent,
 * then the device identifiers, then sends the code to the server, and on success passes the
 * returned connection info to the diagnosis manager to connect. The outcome of every stage reaches
 * the UI as a string state posted into one LiveData. Because that LiveData is lateinit,
 * getResultLiveData must be called before verify or any listener callback. The view model
 * registers as a diagnosis listener when created and unregisters in onCleared. Server requests are
 * RxJava subscriptions observed on the main thread.
 */
package com.oplus.postmanservice.remotediagnosis.ui.verify

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.oplus.postman.networkconfig.RemoteConfigManager
import com.oplus.postmanservice.baseview.viewmodel.BaseViewModel
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.remotediagnosis.CallEntry
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo
import com.oplus.postmanservice.remotediagnosis.http.HttpConstants
import com.oplus.postmanservice.remotediagnosis.http.RemoteApiService
import com.oplus.postmanservice.remotediagnosis.util.RemoteDiagnosisProperties
import com.oplus.postmanservice.remotediagnosis.util.SystemUtils
import com.oplus.postmanservice.remotediagnosis.util.Utils
import com.oplus.postmanservice.updater.UpdateListenerAdapter
import com.oplus.postmanservice.updater.UpdateManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONException

class VerifyViewModel : BaseViewModel(), RemoteDiagnosisManager.RemoteDiagnosisListener {
    /**
     * Main-thread handler that runs the device-id check and the server request, whatever thread
     * the stdID callback arrives on; onCleared drops any pending posts.
     */
    private val mGetStdIdHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Reading this before getResultLiveData has run throws UninitializedPropertyAccessException;
     * each later call replaces it, so observers of the previous instance stop getting states.
     */
    private lateinit var mResultLiveData: MutableLiveData<String>
    private var mVerifyDisposable: Disposable? = null
    private var mAuthorizationDisposable: Disposable? = null
    private val mRemoteDiagnosisManager = RemoteDiagnosisManager.getInstance()
    private var mRemoteDiagnosticHttp = RemoteApiService.getInstance()

    init {
        mRemoteDiagnosisManager.addRemoteDiagnosisListener(this)
    }

    /**
     * Stores the returned id as the last remote id before connecting, so the value is already set
     * when the manager starts the connection.
     */
    private fun verifyCodeCorrect(code: Int, verifyInfo: ConnectInfo) {
        reportVerify(code, "success")
        RemoteDiagnosisProperties.remoteLastId = verifyInfo.id
        connect(verifyInfo)
        mRemoteDiagnosticHttp.clearCryptor()
    }

    /**
     * The server rejected the code: report the reason and notify the UI.
     */
    private fun verifyCodeError(code: Int) {
        // Only the three server-side codes are reported as server errors, and any other rejected
        // code is reported as invalid; the UI string comes separately from errorReason.
        val stat = if (code == HttpConstants.CODE_ERROR || code == HttpConstants.CODE_INVALID || code == HttpConstants.CODE_SERVER_ERROR) {
            "error_by_server_error"
        } else {
            "error_by_invalid"
        }
        reportVerify(code, stat)
        mResultLiveData.postValue(errorReason(code))
        mRemoteDiagnosticHttp.clearCryptor()
    }

    /**
     * A JSONException is taken as a malformed reply and shown as "invalid" with code 0; every
     * other throwable is shown as the network error "003".
     */
    private fun verifyCodeError(throwable: Throwable) {
        if (throwable is JSONException) {
            reportVerify(0, "error_by_server_error")
            mResultLiveData.postValue(CODE_INVALID)
        } else {
            reportVerify(0, "error_by_network")
            mResultLiveData.postValue(NETWORK_ERROR)
        }
        mRemoteDiagnosticHttp.clearCryptor()
    }

    /**
     * Returns "" when every identifier is present, otherwise a state code. An empty stdID is
     * checked first, so "001" wins over a missing IMEI. Tablets need a serial number and other
     * devices need the slot-0 IMEI, and both failures return "002".
     */
    private fun checkDeviceId(stdID: String): String {
        if (TextUtils.isEmpty(stdID)) {
            return OPENID_IS_EMPTY
        }
        if (JudgeUtils.isTablet()) {
            val sn = DeviceInfoUtils.getSn()
            if (TextUtils.isEmpty(sn)) {
                return IMEI_IS_EMPTY
            }
        } else {
            val imei0 = DeviceInfoUtils.getIMEI(ContextUtils.getContext(), 0)
            if (TextUtils.isEmpty(imei0)) {
                return IMEI_IS_EMPTY
            }
        }
        return ""
    }

    private fun connect(data: ConnectInfo) {
        mRemoteDiagnosisManager.connect(data)
    }

    fun initRemoteConfig() {
        RemoteConfigManager.getInstance().init()
    }

    /**
     * Creates a fresh LiveData on each call, which becomes the one all later states are posted to.
     */
    fun getResultLiveData(): MutableLiveData<String> {
        mResultLiveData = MutableLiveData()
        return mResultLiveData
    }

    /**
     * 将用户对远程诊断授权信息上报到服务端
     */
    fun userAuthorizationCredentials(operation: String) {
        // The previous upload is disposed right away, before the new stdID arrives, so only the
        // latest operation's request stays subscribed.
        mAuthorizationDisposable?.dispose()

        SystemUtils.getStdID(ContextUtils.getContext()) { stdID ->
            mAuthorizationDisposable = mRemoteDiagnosticHttp.sendUserAuthorizationCredentials(operation, stdID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The upload result is only logged and never posted to the result
                        // LiveData.
                        if (it.code == HttpConstants.CODE_CORRECT) {
                            Log.d(TAG, "uploadState: ${it.data}")
                        } else {
                            Log.d(TAG, "uploadState error")
                        }
                    },
                    {
                        Log.d(TAG, "networkError: $it")
                    }
                )
        }
    }

    private fun verifyOverServer(verifyCode: String?) {
        // Overwrites the stored disposable; verify disposes the old one first. A non-correct code
        // goes to verifyCodeError(Int), and a stream error goes to the Throwable overload.
        mVerifyDisposable = mRemoteDiagnosticHttp.sendVerifyCode(verifyCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.code == HttpConstants.CODE_CORRECT) {
                        verifyCodeCorrect(it.code, it.data)
                    } else {
                        verifyCodeError(it.code)
                    }
                },
                {
                    Log.e(TAG, "verify code error: $it")
                    verifyCodeError(it)
                }
            )
    }

    /**
     * Connects to a fixed local address with a fixed id, skipping the code checks, the device-id
     * checks and server verification.
     */
    private fun setAutoTest() {
        val connectInfo = ConnectInfo()
        connectInfo.id = "1234567890123456789"
        connectInfo.address = "ws:\\/\\/127.0.0.1:8080"
        connectInfo.port = 0

        RemoteDiagnosisProperties.remoteLastId = connectInfo.id
        connect(connectInfo)
    }

    override fun remoteCommand(message: CallEntry) {
        // Forwards only the two connection results, as the same strings; other commands are
        // ignored.
        when (message.command) {
            CONNECT_SUCCESS -> {
                Log.d(TAG, "connect onSuccess")
                mResultLiveData.postValue(CONNECT_SUCCESS)
            }
            CONNECT_FAIL -> {
                Log.d(TAG, "connect onFailure")
                mResultLiveData.postValue(CONNECT_FAIL)
            }
        }
    }

    override fun onCleared() {
        // Releases the updater, unregisters the listener, cancels queued stdID work and disposes
        // any in-flight verification request.
        super.onCleared()
        UpdateManager.getInstance().release()
        mRemoteDiagnosisManager.removeRemoteDiagnosisListener(this)
        mGetStdIdHandler.removeCallbacksAndMessages(null)
        mVerifyDisposable?.dispose()
    }

    fun checkDexUpdate() {
        UpdateManager.getInstance().checkUpdate(object : UpdateListenerAdapter() {
            override fun onCompleted() {
            }
        }, false, true, true)
    }

    /**
     * Checks the code locally, then the device ids, before verifying it with the server.
     */
    fun verify(verifyCode: String?) {
        // In the auto-test environment none of the checks below run.
        if (Utils.isAutoTestEnvironment()) {
            Log.e(TAG, "run in remote diagnosis auto test")
            setAutoTest()
            return
        }
        Log.e(TAG, "verifyCode length=${verifyCode?.length ?: 0}")
        // Local failures post their own state and return before CONNECTING; for example "12345"
        // posts "wrong_format" and nothing else.
        if (isVerifyCodeWrong(verifyCode)) {
            Log.e(TAG, "verify code error!")
            return
        }
        mVerifyDisposable?.dispose()
        // CONNECTING is posted before the device-id check, so the UI can get "connecting" followed
        // by "001" or "002" without any server call.
        mResultLiveData.postValue(CONNECTING)

        SystemUtils.getStdID(ContextUtils.getContext()) { stdId ->
            mGetStdIdHandler.post {
                val result = checkDeviceId(stdId)
                if (TextUtils.isEmpty(result)) {
                    verifyOverServer(verifyCode)
                } else {
                    mResultLiveData.postValue(result)
                }
            }
        }
    }

    private fun reportVerify(code: Int, result: String) {
        EventReporter.Builder("start_type", "request_verify")
            .setContext(ContextUtils.getContext())
            .setLogMap("verify_status", result)
            .setLogMap("code", code.toString())
            .report()
    }

    /**
     * Only server code 202 maps to "used"; every other rejected code shows as "invalid".
     */
    private fun errorReason(errorCode: Int): String {
        return if (errorCode == VerifyViewModel.ERROR_CODE_202) {
            CODE_USED
        } else {
            CODE_INVALID
        }
    }

    /**
     * Checks run in order and only the first failure is posted. Length is a lower bound only, so a
     * 7-character code passes while a 5-character one gives "wrong_format".
     */
    private fun isVerifyCodeWrong(verifyCode: String?): Boolean {
        if (verifyCode.isNullOrEmpty()) {
            mResultLiveData.postValue(VERIFY_CODE_STATE_01)
            return true
        }
        if (verifyCode.length < VERITY_CODE_LENGTH) {
            mResultLiveData.postValue(VERIFY_CODE_STATE_02)
            return true
        }
        if (!SharedPrefsUtils.getBoolean("remote_diagnosis_permission", "is_agree")) {
            // 隐私弹窗没有确认
            mResultLiveData.postValue(UNAUTHORIZED_STATE)
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "VerifyViewModel"
        /**
         * Minimum accepted code length; longer codes are not rejected.
         */
        private const val VERITY_CODE_LENGTH = 6

        const val VERIFY_CODE_STATE_01 = "empty"        //验证码为空
        const val CONNECTING = "connecting"             //弹窗提示用户连接中
        const val CONNECT_SUCCESS = "connect_success"   //弹窗提示用户连接成功
        const val CONNECT_FAIL = "connect_fail"         //弹窗提示用户连接失败
        const val CODE_INVALID = "invalid"              //验证码失效
        const val CODE_USED = "used"                    //验证码已使用
        /**
         * Also returned when a tablet has no serial number.
         */
        const val IMEI_IS_EMPTY = "002"                      //未获取到IMEI,手机
        const val NETWORK_ERROR = "003"                 //网络错误，请稍后再试
        const val ERROR_CODE_202 = 202
        const val OPENID_IS_EMPTY = "001"
        const val VERIFY_CODE_STATE_02 = "wrong_format"    //验证码格式错误
        const val UNAUTHORIZED_STATE = "unauthorized"   // 没同意隐私政款
    }
}
