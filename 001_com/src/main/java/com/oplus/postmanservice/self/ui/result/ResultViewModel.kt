/*
 * Holds the state of the detection result screen: whether detection is atomic, a LiveData signal
 * telling the activity to close, and a map from item id to its service page data. initServicePage
 * first checks that a member app for the device brand is installed and shows its icon. Only then
 * does it mark every id of the abnormal items as unsupported and ask the server which of them have
 * a page, writing the answers into the map on the main thread. getSpecialServicePageUrl reads that
 * map, so it returns an empty string until a successful response arrives. jumpToSpecialServicePage
 * and startDiagnostics can each raise needCloseActivity.
 */
package com.oplus.postmanservice.self.ui.result

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.self.bean.DetectTypeBean
import com.oplus.postmanservice.self.request.SelfServiceRequest
import com.oplus.postmanservice.self.request.ServicePageRequest
import com.oplus.postmanservice.self.request.servicepage.ServicePageResult
import com.oplus.postmanservice.self.request.servicepage.ServicePageResultData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.HashMap

class ResultViewModel : ViewModel() {

    companion object {
        private const val TAG = "ResultViewModel"
        private const val OPPO_PACKAGE_NAME = "com.oplus.member"
        private const val ONE_PLUS_PACKAGE_NAME = "com.oneplus.member"
    }

    var isAtomicDetect: Boolean = false
        private set

    val needCloseActivity = MutableLiveData<Boolean>()
    /**
     * Entries start unsupported with an empty url. A successful response overwrites them by id,
     * and ids the server leaves out stay unsupported.
     */
    private val mSpecialPageUriMap: HashMap<String, ServicePageResultData> = HashMap()

    fun setIsAtomicDetect(isAtomic: Boolean) {
        isAtomicDetect = isAtomic
    }

    /**
     * Returns true only when the brand matches and that brand's member package is installed and
     * shows its icon. Otherwise no request is made.
     */
    private fun hasSpecialServicePage(): Boolean {
        val context = ContextUtils.getContext()
        val packageManager = context.packageManager

        if (JudgeUtils.isOppo() && CommonUtils.isAppInstalled(context, OPPO_PACKAGE_NAME)
            && JudgeUtils.isAppShowIcon(packageManager, OPPO_PACKAGE_NAME)) {
            return true
        }

        if (JudgeUtils.isOnePlus() && CommonUtils.isAppInstalled(context, ONE_PLUS_PACKAGE_NAME)
            && JudgeUtils.isAppShowIcon(packageManager, ONE_PLUS_PACKAGE_NAME)) {
            return true
        }

        return false
    }

    /**
     * Returns an empty string for an unknown id or an entry with isSupported false. For example, a
     * seeded id asked for before the response arrives gives "".
     */
    fun getSpecialServicePageUrl(id: String): String {
        return if (mSpecialPageUriMap[id] == null ||
            mSpecialPageUriMap[id]?.isSupported == false) { "" } else { mSpecialPageUriMap[id]!!.url }
    }

    @SuppressLint("CheckResult")
    fun initServicePage(mAbnormalArraylist: ArrayList<DetectTypeBean>) {
        Log.d(TAG, "initServicePage")
        val CHECK_SUCCESS = "1"
        // Either an empty list or no member app skips both the seeding and the request, so the map
        // stays empty.
        if (!hasSpecialServicePage() || mAbnormalArraylist.size <= 0) {
            return
        }

        val requestIdList = ArrayList<String>()
        for (command in mAbnormalArraylist) {
            // An id shared by two abnormal items keeps one map key but is added to requestIdList
            // twice.
            for (id in command.itemNo) {
                mSpecialPageUriMap[id] = ServicePageResultData(id, "", false)
                requestIdList.add(id)
            }
        }
        val servicePageRequest = ServicePageRequest
        // The request runs on the io scheduler and results are observed on the main thread, so the
        // map is only written from the main thread.
        servicePageRequest.getSupportServicePage(requestIdList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { (errorCode, _, data) ->
                            if (errorCode == CHECK_SUCCESS) {
                                Log.d(TAG, "request result: ${data.toJson()}")
                                for (res in data) {
                                    mSpecialPageUriMap[res.id] = res
                                }
                            } else {
                                Log.d(TAG, "get Support Service Page error, response code: $errorCode")
                            }
                        },
                        { e: Throwable ->
                            Log.e(TAG, "handle e:$e")
                        }
                )
    }

    fun jumpToSpecialServicePage(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ContextUtils.getContext().startActivity(intent)
        // Uses value, which LiveData only allows on the main thread. Closing is requested only for
        // atomic detection.
        if (isAtomicDetect) {
            needCloseActivity.value = true
        }
    }

    fun startDiagnostics(detectItems: List<String>) {
        SelfServiceRequest.startDiagnostics(detectItems, isAtomicDetect) { result ->
            if (result is DetectResult.Success && result.completed) {
                needCloseActivity.postValue(true)
            }
        }
    }

}
