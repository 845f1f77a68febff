/*
 * Collects camera preview check outcomes for a front item (070201) and a rear item (070202), and
 * turns error codes into grouped error entries. A caller must first pass in a CheckItemImpl
 * through setCheckItemImpl, because every other method reads its proxy. Each cacheFailedResult
 * call marks the current item and records errors into errorMap, keyed by description and error
 * number. It then either reports progress 99 or, when finishing, attaches ErrorData to the two
 * camera results and passes the result list to the user-defined callback. clearCache resets the
 * shared map and list between runs.
 */
package com.oplus.postmanservice.camera.controller

import android.text.TextUtils
import com.oplus.postmanservice.camera.R
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import org.apache.commons.lang3.StringUtils

class CameraPreviewController : IPreviewCheck {
    private lateinit var mCheckItemImpl: CheckItemImpl
    private val errorMap = LinkedHashMap<ErrorParam, ArrayList<String>>()
    private val cameraResults = ArrayList<DiagnosisData>()
    /**
     * Set only by cacheResultByItem, as is the rear field below. Reading either one before its
     * item has been cached throws UninitializedPropertyAccessException.
     */
    private lateinit var mFrontCameraResult: DiagnosisData
    private lateinit var mRearCameraResult: DiagnosisData

    // 错误码 -> 错误描述
    private val errorDescriptions = mapOf(
        0 to ContextUtils.getContext().getString(R.string.result_cannot_preview),
        1 to ContextUtils.getContext().getString(R.string.result_cannot_focus),
        2 to ContextUtils.getContext().getString(R.string.result_color_abnormal),
        3 to ""
    )

    /**
     * One shared instance, created on first access under a lock.
     */
    companion object {
        @JvmStatic
        val instanceLazy: Lazy<CameraPreviewController> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CameraPreviewController() }

        @JvmStatic
        val instance: CameraPreviewController
            get() = instanceLazy.value
    }

    fun setCheckItemImpl(checkItemImpl: CheckItemImpl) {
        mCheckItemImpl = checkItemImpl
    }

    private fun recordError(errorCode: Int, itemNo: String) {
        val itemName = mCheckItemImpl.proxy.diagnosisData.itemName.toString()
        val params: ArrayList<String> = ArrayList<String>().apply { add(itemName) }
        val errorDescription: String =
            errorDescriptions[errorCode].toString()
        // Equality ignores params, so a later error with the same description and number adds its
        // item name to the first entry's list. For example, two rear code 0 errors give [name,
        // name] under t07020212.
        val errorParam = ErrorParam(params, errorDescription, itemNo)
        if (errorMap.containsKey(errorParam)) {
            errorMap[errorParam]?.add(itemName)
        } else {
            errorMap[errorParam] = params
        }
    }

    private fun cacheResultByItem(diagnosisData: DiagnosisData) {
        // Keeps a reference to the camera item and resets it to NORMAL, so markResultAbnormal
        // alone decides whether it turns ABNORMAL. Other item numbers are left untouched.
        when (diagnosisData.itemNo) {
            "070202" -> {
                mRearCameraResult = diagnosisData
                mRearCameraResult.diagnosisResult = DiagnosisResult.NORMAL.code
            }
            "070201" -> {
                mFrontCameraResult = diagnosisData
                mFrontCameraResult.diagnosisResult = DiagnosisResult.NORMAL.code
            }
        }
    }

    @Synchronized
    fun cacheFailedResult(errorCode: Int, isFinish: Boolean, isFontCamera: Boolean) {
        Log.d("CameraPreviewController", "cacheFailedResult $errorCode")
        val diagnosisData: DiagnosisData = mCheckItemImpl.proxy.diagnosisData

        // 错误码为 -1 表示检测正常
        diagnosisData.diagnosisResult =
            if (errorCode == -1) DiagnosisResult.NORMAL.code else DiagnosisResult.ABNORMAL.code
        // For the two camera items this overrides the result set just above.
        cacheResultByItem(diagnosisData)
        // The chosen camera result must already be cached, by this call or an earlier one, or the
        // lateinit access throws.
        if (isFontCamera) {
            markResultAbnormal(errorCode, mFrontCameraResult)
        } else {
            markResultAbnormal(errorCode, mRearCameraResult)
        }
        if (isFinish) {
            buildErrorResults()
            // Skipped when no user-defined callback is set. The list holds the earlier non-camera
            // items, followed by the front and rear results.
            mCheckItemImpl.proxy.getUserDefinedCallback()?.onUserResult("", cameraResults)
        } else {
            if (diagnosisData.itemNo != "070201" && diagnosisData.itemNo != "070202") {
                cameraResults.add(diagnosisData)
            }
            reportResult(99)
        }
    }

    private fun markResultAbnormal(errorCode: Int, diagnosisData: DiagnosisData) {
        var itemNo = ""
        when (errorCode) {
            // Example: code 1 on 070202 gives t07020212. Any code outside 0 to 3, including -1,
            // leaves itemNo empty and returns early.
            0, 1, 2 -> itemNo = "t" + diagnosisData.itemNo + "12"
            3 -> itemNo = "t" + diagnosisData.itemNo + "04"
        }
        if (TextUtils.isEmpty(itemNo)) {
            return
        }
        diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code
        this.recordError(errorCode, itemNo)
    }

    private fun buildErrorResults() {
        for (entry in errorMap.entries) {
            val (errorFormat, value) = entry
            val errorData =
                ErrorData()
            errorData.errorNo = errorFormat.errorNo
            val args: MutableList<String> = ArrayList()
            // The name list prints as [a, b]. Stripping the brackets leaves a, b, which is then
            // formatted into the description.
            args.add(StringUtils.strip(value.toString(), "[]"))
            val errorDesc = String.format(errorFormat.errorDescription, *args.toTypedArray())
            errorData.params = mutableListOf(errorDesc)
            val itemNo = errorFormat.errorNo
            // Error numbers embed the item number, so t07020212 goes to the rear result and
            // anything else to the front.
            if (itemNo.contains(mRearCameraResult.itemNo.toString())) {
                mRearCameraResult.addErrorData(errorData)
            } else {
                mFrontCameraResult.addErrorData(errorData)
            }
        }
        cameraResults.add(mFrontCameraResult)
        cameraResults.add(mRearCameraResult)
    }

    fun clearCache() {
        // Without this, the next finish would rebuild every earlier error and append the results
        // again.
        errorMap.clear()
        cameraResults.clear()
    }

    fun reportResult(progress: Int) {
        mCheckItemImpl.proxy.resultCallback.onResult(progress)
    }

    fun setBackground(isBackground: Boolean) {
        mCheckItemImpl.proxy.setBackground(isBackground)
    }

    fun release() {
        mCheckItemImpl.proxy.finish()
    }

    class ErrorParam(
        val params: List<String>,
        val errorDescription: String,
        val errorNo: String
    ) {
        /**
         * Only description and error number take part in equality and hashing, which matches how
         * recordError groups entries.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorParam) return false
            if (errorDescription != other.errorDescription) return false
            if (errorNo != other.errorNo) return false
            return true
        }

        override fun hashCode(): Int {
            var result = errorDescription.hashCode()
            result = 31 * result + errorNo.hashCode()
            return result
        }

        override fun toString(): String {
            return "ErrorParam(params=$params, errorDescription=$errorDescription, errorNo=$errorNo)"
        }
    }
}
