package com.oplus.postmanservice.detectrepairengine.detect.foreground

import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.DetectSelfCategoryInfo

/**
 * The categories and items the self-check screen may offer, as the request
 * mobile_detect_self_support_item returns them.
 */
data class CallbackResultContainer(
    @SerializedName("item_infos")
    val itemInfos: List<DetectSelfCategoryInfo>
)
