/*
 * Gathers string request names for disconnecting, resetting the detect type, self-supported and
 * removed mobile detect items, IoT mobile info, engineer results and fault tree IDs.
 */
package com.oplus.postmanservice.detectrepair.api.requst

object RequestConstant {

    const val REQUEST_DISCONNECT = "disconnect"
    const val REQUEST_RESET_DETECT_TYPE = "reset_detect_type"
    const val REQUEST_MOBILE_DETECT_SELF_SUPPORT_ITEM = "mobile_detect_self_support_item"
    const val REQUEST_MOBILE_DETECT_REMOVE_ITEM = "mobile_detect_remove_item"
    const val REQUEST_IOT_MOBILE_INFO = "iot_mobile_info"
    const val REQUEST_ENGINEER_RESULT = "engineer_result"
    const val REQUEST_FAULT_TREE_ID = "fault_tree_id"
    
}
