/*
 * Drives one voucher upload screen: init parses JSON with presigned URLs and a record id, upload
 * encrypts and sends the chosen images through VoucherUploadHelper, and the outcome goes to
 * mLiveData and RemoteDiagnosisManager. init must run before upload, since the fields it sets are
 * lateinit.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager
import com.oplus.postmanservice.remotediagnosis.protocol.ProofUploadUrl
import com.oplus.postmanservice.remotediagnosis.protocol.ProofUploadUrls
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class VoucherUploadViewModel : ViewModel() {
    private lateinit var mUrls: List<ProofUploadUrl>

    private lateinit var mRecordId: String
    val mLiveData = MutableLiveData<Result>()

    private var mUploadDisposable: Disposable? = null


    fun init(data: String) {
        val napsterVouchers = Gson().fromJson(data, ProofUploadUrls::class.java)
        mUrls = napsterVouchers.urls
        mRecordId = napsterVouchers.recordId
    }

    /**
     * A null disposable means no upload was subscribed, so a cancel is reported; otherwise the
     * running upload is disposed.
     */
    override fun onCleared() {
        super.onCleared()
        if (mUploadDisposable == null) {
            RemoteDiagnosisManager.getInstance().sendVoucherUploadCancel()
        }
        mUploadDisposable?.dispose()
    }


    fun upload(fileUris: List<Uri>) {
        // Wait is posted before the empty check, so an empty list leaves observers on Wait.
        mLiveData.postValue(Result.Wait)
        if (fileUris.isEmpty()) {
            Log.e(TAG, "upload fileUris is null")
            return
        }
        val uploadUrls = mutableListOf<ProofUploadUrl>()
        // Pairs by index: 3 files and 2 URLs give 2 uploads, and the third file is skipped.
        for (i in fileUris.indices) {
            if (i < mUrls.size) {
                uploadUrls.add(mUrls[i])
            }
        }
        val key = VoucherUploadHelper.generateKey()
        val iv = VoucherUploadHelper.generateIv()
        val urlList by lazy {
            ArrayList<String>(uploadUrls.size).apply {
                uploadUrls.forEach {
                    add(it.preSignUrl)
                }
            }
        }

        // Without observeOn the callbacks run on an io thread, hence postValue; per-file Success
        // items are ignored.
        mUploadDisposable = VoucherUploadHelper.upload(urlList, fileUris, key, iv)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                },
                {
                    Log.i(TAG, "error:$it")
                    // key + iv is one 48-character string, sent with the URLs actually used and
                    // the record id.
                    RemoteDiagnosisManager.getInstance().sendVoucherUploadError(
                        key + iv,
                        uploadUrls, mRecordId
                    )
                    mLiveData.postValue(Result.Error(0, ""))
                }
                ,

                {
                    RemoteDiagnosisManager.getInstance().sendVoucherUploadSuccess(
                        key + iv,
                        uploadUrls, mRecordId
                    )
                    mLiveData.postValue(Result.Success)
                }
            )
    }

    companion object {
        private const val TAG = "VoucherUploadViewModel"
    }
}
