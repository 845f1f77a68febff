/*
 * Checks that the device's IMEI, or both slots' IMEIs when the multi-SIM property says so, passes
 * the Luhn check digit, and records the outcome on a DiagnosisData. diagnose calls isImeiValid,
 * which reads the IMEIs and passes each to isImeiChecksumValid. That method in turn computes the
 * expected last digit with calculateImeiCheckDigit. The dual-SIM flag is read once, when the
 * companion object is initialized.
 */
package com.oplus.postmanservice.basicinfo.detect

import android.text.TextUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.wrapper.os.SystemProperties

class DetectImei {
    fun isImeiValid(): Boolean {
        var isValid = false
        val imei = DeviceInfoUtils.getIMEI(ContextUtils.getContext(), 0)
        if (!TextUtils.isEmpty(imei)) {
            var imei2: String? = imei
            // On a single-SIM device imei2 stays equal to slot 0's IMEI, so that one value is
            // checked twice.
            if (isDualSim) {
                imei2 = DeviceInfoUtils.getIMEI(ContextUtils.getContext(), 1)
            }
            if (!TextUtils.isEmpty(imei2)) {
                isValid = isImeiChecksumValid(imei) && isImeiChecksumValid(imei2)
            }
        } else {
            Log.e(TAG, "get device info is null")
        }
        return isValid
    }

    fun diagnose(diagnosisData: DiagnosisData) {
        // Wi-Fi-only devices get UNSUPPORTED and no error data.
        if (JudgeUtils.isWifiOnly(ContextUtils.getContext())) {
            diagnosisData.diagnosisResult = DiagnosisResult.UNSUPPORTED.code
            return
        }
        val errorData = ErrorData()
        if (isImeiValid()) {
            diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code
            errorData.errorNo = "t1"
        } else {
            diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code
            errorData.errorNo = "t00020101"
        }
        diagnosisData.addErrorData(errorData)
    }

    fun calculateImeiCheckDigit(imei: String?): String? {
        var total: String? = null
        if (imei == null || imei.length != 14) {
            return null
        }
        val code = imei.toCharArray()
        var result = 0
        for (i in code.indices step 2) {
            // Digits at even indexes are added as they are. Digits at odd indexes are doubled, and
            // a two-digit product is reduced by subtracting 9. Example: 49015420323751 sums to 52,
            // 52 % 10 = 2, so the check digit is 10 - 2 = 8.
            result += code[i].toString().toInt() + run {
                var j = code[i + 1].toString().toInt() * 2
                if (j >= 10) {
                    j -= 9
                }
                j
            }
        }
        var mok = result % 10 // 求和的余数
        mok = if (mok == 0) mok else 10 - mok // 总和对10取余等于0则检验位为0，否则为10减去余数得到检验位
        total = "" + mok
        return total
    }

    fun isImeiChecksumValid(imei: String?): Boolean {
        // Any length other than 15 is rejected, and so is a leading zero, before the check digit
        // is computed.
        if (imei == null || imei.length != 15 || imei.startsWith("0")) {
            return false
        }
        val lastChar = imei.substring(imei.length - 1)
        val pre14Char = imei.substring(0, 14)
        val lastCharByCheckDigit = calculateImeiCheckDigit(pre14Char)
        Log.d(TAG, "imei last char = $lastChar, Calculate last char:$lastCharByCheckDigit")
        return lastCharByCheckDigit != null && lastCharByCheckDigit == lastChar
    }

    companion object {
        val TAG = DetectImei::class.java.simpleName

        /**
         * 是否是双卡双待
         */
        private val isDualSim = isMultiSim

        /**
         * 是否是多卡多待
         */
        private val isMultiSim: Boolean
            get() {
                // True only for one of the three listed property values; an empty or other value
                // gives false.
                val value = SystemProperties.get("persist.radio.multisim.config")
                return value != null && (value == "dsds" || value == "dsda" || value == "tsts")
            }
    }
}
