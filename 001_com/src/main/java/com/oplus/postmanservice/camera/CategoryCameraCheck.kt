/*
 * Builds the camera preview check items for a real-time check category. check makes sure the
 * shared CameraCheckHelper singleton holds camera info, initializing or reinitializing it as
 * needed. Then addCameraPreviews registers one ItemCameraPreview for each front and rear camera.
 * Because the helper's state is shared, its initialized flag decides whether a fresh
 * initialization runs.
 */
package com.oplus.postmanservice.camera

import com.oplus.postmanservice.camera.bean.CameraInfo
import com.oplus.postmanservice.camera.detect.ItemCameraPreview
import com.oplus.postmanservice.camera.utils.CameraCheckHelper
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl

class CategoryCameraCheck : CheckCategoryImpl() {
    private val cameraCheckHelper: CameraCheckHelper = CameraCheckHelper.getInstance()

    override fun check() {
        var isMultiCamerasSupport = false
        var isSensorSupport = false
        val rearCameraInfos = cameraCheckHelper.isInitialized
        Log.w(TAG, "multi cameras check isSupport $rearCameraInfos")
        // A fresh initialization runs when the helper has no info yet or the detect type is
        // SELF_DIAGNOSIS. If initCameraInfo fails while sensor checking is enabled, the
        // all-sensors-invalid path is used instead.
        if (!rearCameraInfos || DetectFilter.getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS) {
            isMultiCamerasSupport = cameraCheckHelper.initCameraInfo()
            isSensorSupport = cameraCheckHelper.isSensorCheckEnabled
            Log.w(TAG, "sensor check 2 isSupport $isSensorSupport")
            if (!isMultiCamerasSupport && isSensorSupport) {
                cameraCheckHelper.initCameraInfoWhenAllSensorInvalid()
            }
        }
        // Reached when the helper was already initialized and both flags are false. For example,
        // an initialized helper outside self-diagnosis skips the first block, so both flags stay
        // false.
        if (!isMultiCamerasSupport && rearCameraInfos && !isSensorSupport) {
            cameraCheckHelper.reInitialize()
        }
        addCameraPreviews()
    }

    fun addCameraPreviews() {
        val realFacingCameraInfos: MutableList<CameraInfo> =
            ArrayList<CameraInfo>()
        // Front cameras come first, so index 0, the item built with the true flag, is the first
        // front camera if there is one. With a single camera that item is also the one marked
        // finishPreview. With no cameras, nothing is added.
        realFacingCameraInfos.addAll(cameraCheckHelper.frontCameraInfos)
        realFacingCameraInfos.addAll(cameraCheckHelper.rearCameraInfos)
        val size = realFacingCameraInfos.size
        for (i in 0 until size) {
            val itemCameraPreview = ItemCameraPreview(
                realFacingCameraInfos.get(i).cameraType,
                realFacingCameraInfos.get(i).cameraId, i == 0
            )
            // The last camera's preview finishes the preview sequence
            if (i == realFacingCameraInfos.size - 1) itemCameraPreview.finishPreview = true
            addCheckItem(realFacingCameraInfos.get(i).diagnosisId, itemCameraPreview)
            // The item is registered under its diagnosisId first; its mode, name and number are
            // filled in afterwards.
            itemCameraPreview.setMode(1)

            itemCameraPreview.proxy.diagnosisData.itemName = itemCameraPreview.getTitle().toString()
            itemCameraPreview.proxy.diagnosisData.itemNo = itemCameraPreview.proxy.itemNo
            Log.d(
                TAG,
                "add itemName=" + itemCameraPreview.proxy.diagnosisData.itemName + " itemNo=" + itemCameraPreview.proxy.diagnosisData
                    .itemNo
            )
        }
    }

    companion object {
        const val TAG = "CategoryCameraCheck"
    }
}
