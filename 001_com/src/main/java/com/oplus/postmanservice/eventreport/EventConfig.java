/*
 * String constants for event reporting, grouped into four nested holders: groups, event ids, keys
 * of the logged map, and values placed in that map. EventReporter passes a group and an event id
 * to OplusTrack together with a map whose keys come from EventKey and whose values often come from
 * EventValue. Every member is a static final String set from a literal, so Java inlines the value
 * into each class that uses it, and changing a value requires recompiling those callers too.
 */
package com.oplus.postmanservice.eventreport;

public final class EventConfig {

    /**
     * Group names, passed as the group argument of a report. EventReporter uses action_event for
     * its two-argument report and life_type for the app start and stop events; a Builder accepts
     * any group.
     */
    public static final class EventGroup {
        /**
         * The same text start_type is also EventKey.KEY_START_TYPE, where it serves as a map key.
         * The two constants are independent, so changing one does not change the other.
         */
        public static final String LOG_TAG_START = "start_type";
        public static final String LOG_TAG_DIAG = "diag_type";
        public static final String LOG_TAG_LOG = "log_type";
        public static final String LOG_TAG_WLAN = "wlan_type";
        public static final String LOG_TAG_SCAN = "scan_type";
        public static final String LOG_TAG_REPAIR = "repair_type";
        public static final String LOG_TAG_LIFE = "life_type";
        public static final String LOG_TAG_UPLOAD = "upload_type";
        public static final String LOG_TAG_UPDATE = "update_type";
        //上报事件（字符串
        public static final String LOG_TAG_ACTION = "action_event";
        public static final String LOG_TAG_PREVENT_SMUGGLING = "prevent_smuggling";
    }

    /**
     * Event ids, the second argument of each report. Only the string values reach the tracking
     * call, and they can differ from the constant names, e.g. EVENT_START_UPLOAD_DIAG is
     * start_upload_diag_result.
     */
    public static final class EventId {
        //进入界面
        public static final String EVENT_START_TYPE = "diagnosis_start_type";
        //启动服务
        public static final String EVENT_START_SERVICE = "start_service";
        public static final String EVENT_CONNECT_SERVICE = "connect_service";
        // 开始wlan连接
        public static final String EVENT_START_WLAN = "start_wlan";
        // 用户连接wlan
        public static final String EVENT_CONNECT_WIFI = "connect_wifi";
        // 生成诊断结果
        public static final String EVENT_GENERATE_DIAG_RESULT = "generate_diag_result";
        // 用户发起诊断
        public static final String EVENT_START_DIAG = "start_diag";
        //开始搜索二维码
        public static final String EVENT_START_SCAN = "start_scan";
        //扫描控制台二维码
        public static final String EVENT_SCAN_QRCODE = "scan_qrcode";
        //验证控制台二维码结果
        public static final String EVENT_VERIFY_QRCODE = "verify_qrcode";
        // 请求日志
        public static final String EVENT_REQUEST_LOG = "request_log";
        // 开始抓日志
        public static final String EVENT_START_LOG = "start_log";
        // 连接控制台
        public static final String EVENT_CONNECT_PC = "connect_pc";
        // 同意或拒绝诊断
        public static final String EVENT_REQUEST_DIAG = "request_diag";
        //上报诊断结果到控制台
        public static final String EVENT_UPLOAD_DIAG_RESULT_PC = "upload_diag_result_pc";
        // 返回日志情况给控制台
        public static final String EVENT_RETURN_LOG = "return_log";
        //上传日志
        public static final String EVENT_START_UPLOAD_LOG = "start_upload_log";
        //日志上传完成
        public static final String EVENT_FINISH_UPLOAD_LOG = "finish_upload_log";
        //上传诊断结果
        public static final String EVENT_START_UPLOAD_DIAG = "start_upload_diag_result";
        //诊断结果上传完成
        public static final String EVENT_FINISH_UPLOAD_DIAG = "finish_upload_diag_result";
        //上报诊断结果到远程平台出错
        public static final String EVENT_UPLOAD_DIAG_RESULT_ERROR = "upload_diag_result_error";
        // 上报诊断结果到远程平台
        public static final String EVENT_SYNC_DIAG_RESULT_REMOTE = "sync_diag_result_remote";
        //停止诊断
        public static final String EVENT_STOP_DIAG = "stop_diag";

        //接收诊断结果
        public static final String EVENT_RECEIVE_DIAG_RESULT = "receive_diag_result";
        //返回诊断结果
        public static final String EVENT_RETURN_DIAG_RESULT = "return_diag_result";

        public static final String EVENT_START_CATCH_LOG = "start_catch_log";
        public static final String EVENT_STOP_CATCH_LOG = "stop_catch_log";
        public static final String EVENT_SYNC_LOG = "sync_log";

        public static final String EVENT_DISCONNECT_ABNORMAL = "disconnect_abnormal";

        public static final String EVENT_REQUEST_MOBILE_INFO = "request_mobile_info";
        public static final String EVENT_SEND_MOBILE_INFO = "send_mobile_info";
        public static final String EVENT_PULL_SCAN = "pull_scan";
        public static final String EVENT_PULL_WLAN = "pull_wlan";
        public static final String EVENT_START_CONNECT = "start_connect";
        public static final String EVENT_REQUEST_DISCONNECT = "request_disconnect";

        public static final String EVENT_START_PC = "start_pc";
        /**
         * reportAppStart sends this with group life_type and a time entry, and reportAppStop sends
         * EVENT_STOP_APK. The value is start_apk even though the constant name ends in a lowercase
         * k.
         */
        public static final String EVENT_START_APk = "start_apk";
        public static final String EVENT_STOP_APK = "stop_apk";

        public static final String EVENT_VOUCHER_UPLOAD_RESULT = "voucher_upload_result";
        public static final String EVENT_GENERATE_QRCODE = "generate_qrcode";
        public static final String EVENT_SYNC_LOG_STATUS = "sync_log_status";
        /* 查看历史诊断记录、查看检测项详情、查看异常现象 */
        public static final String EVENT_DIAG_HISTORY = "diag_history_items";
        public static final String EVENT_DIAG_ONSITE = "diag_onsite_items";
        public static final String EVENT_DIAG_INFO = "diagnosis_item_info";
        public static final String EVENT_DIAG_ERROR = "diagnosis_error";
        public static final String EVENT_DETECTION_REPAIR = "request_repair";
        public static final String EVENT_REPAIR_RESULT = "response_repair";
        public static final String EVENT_DETECTION_TIME = "detection_time";
        public static final String EVENT_REQUEST_SIGN = "request_sign";
        public static final String EVENT_UNLOCK_RESULTS = "unlocking_result";
        public static final String EVENT_SUPPORT_CHANNEL_UNLOCKING = "support_channel_unlocking";
        public static final String EVENT_CHANGING_UNLOCKING_STATUS = "unlocking_status";
        public static final String EVENT_START_SIGN = "start_sign";
        public static final String EVENT_SIGN_DEVICE = "sign_device";
        public static final String EVENT_DIAG_TIMEOUT = "diag_timeout";
        public static final String EVENT_GRAB_LOG = "grab_log";
        public static final String EVENT_GIVE_UP_CATCH_LOG = "give_up_catch_log";
        public static final String EVENT_LOG_COLLECTION = "diagnosis_log_collection";
        public static final String EVENT_DOWNLOAD_DIAG_PACKAGE = "download_diag_package";
        public static final String EVENT_START_UPDATE_DIAG_PACKAGE = "start_update_diag_package";
        public static final String EVENT_FINISH_UPDATE_DIAG_PACKAGE = "finish_update_diag_package";
        // 新诊断包启动诊断引擎后的诊断流程
        public static final String EVENT_SAU_SELECT = "sau_select";
        public static final String EVENT_SAU_REQUEST = "sau_request";
        public static final String EVENT_SAU_UPDATE = "sau_update";
        public static final String EVENT_SAU_COMPLETE = "sau_complete";
        /**
         * The constant reads EVENT_START_VERIFY but its value is request_verify, so search by
         * value when matching a received event to code.
         */
        public static final String EVENT_START_VERIFY = "request_verify";

        public static final String EVENT_DISTRIBUTE_REPAIR = "distribute_repair";
        public static final String EVENT_DISTRIBUTE_DIAG = "distribute_diag";

    }

    /**
     * Keys of the logged map. A Builder's setLogMap stores each value under its key, and setting
     * the same key again replaces the earlier value.
     */
    public static final class EventKey {
        //诊断启动类型
        public static final String KEY_START_TYPE = "start_type";
        public static final String KEY_START_CATCH_RESULT = "start_catch_result";
        public static final String KEY_STOP_CATCH_RESULT = "stop_catch_result";
        public static final String KEY_DEVICE_TYPE = "device_type";
        //诊断错误信息
        public static final String KEY_ERROR_INFO = "error_info";
        public static final String KEY_ERROR_TYPE = "error_type";
        public static final String KEY_USER_CHOICE = "user_choice";
        public static final String KEY_GIVE_UP_RESULT = "give_up_result";
        //wlan连接
        public static final String KEY_IS_WIFI = "is_wifi";
        /**
         * The key text is time; EventReporter stores the formatted current time from DateUtils
         * under it for app start and stop.
         */
        public static final String KEY_TIMESTAMP = "time";
        public static final String KEY_GRAB_STATUS = "grab_status";
        public static final String KEY_CONNECT_STATUS = "connect_status";
        public static final String KEY_USER_STATUS = "user_status";
        public static final String KEY_SIGN_STATUS = "sign_status";

        public static final String KEY_REQUEST_STATUS = "request_status";
        public static final String KEY_GENERATE_STATUS = "generate_status";
        public static final String KEY_UPLOAD_STATUS = "upload_status";
        public static final String KEY_RETURN_STATUS = "return_status";

        public static final String KEY_UPDATE_STATUS = "update_status";
        public static final String KEY_SYNC_STATUS = "sync_status";
        public static final String KEY_VERIFY_STATUS = "verify_status";
        public static final String KEY_REPAIR_RESULT = "repair_result";
        public static final String KEY_REPAIR_INFO = "repair_info";
        /**
         * The constant KEY_COST maps to the key text diagnosis_cost.
         */
        public static final String KEY_COST = "diagnosis_cost";

        public static final String KEY_DIAG_START = "diagnosis_start";
        public static final String KEY_DIAG_END = "diagnosis_end";

        public static final String KEY_LOG_SIZE = "log_size";
        /**
         * These keys are the bare words result, status and support, so any other key with one of
         * these texts would overwrite them in the same map.
         */
        public static final String KEY_UNLOCK_RESULT = "result";
        public static final String KEY_UNLOCK_STATUS = "status";
        public static final String KEY_UNLOCK_SUPPORT = "support";
        /*
        item[项名称|结果|是否修复][备件、自修、主板、自修,已修复、故障未处理][上报日志、远程诊断、逻辑已修、逻辑已修]
        如：软件刷新|正常|是|自修[上报日志]
        */

        public static final String KEY_ITEM_INFO = "item_info";
        public static final String KEY_REPAIR_RESULT_FEEDBACK = "repair_result_feedback";
        public static final String KEY_HAS_UPDATE = "has_update";
        /* 查看历史诊断记录、查看检测项详情、查看异常现象 */
        public static final String KEY_HISTORY_ITEMS = "history_items";
        public static final String KEY_ONSITE_ITEMS = "onsite_items";
    }

    /**
     * Every value is a String, so TRUE and FALSE are the texts true and false, to be compared with
     * equals rather than used as booleans.
     */
    public static final class EventValue{
        public static final String FAILED = "failed";
        public static final String TRUE = "true";
        public static final String FALSE = "false";
        /**
         * Failure has two spellings, failed and error, alongside success; a consumer must know
         * which one a given event uses.
         */
        public static final String SUCCESS_RESULT = "success";
        public static final String ERROR_RESULT = "error";
        // 扫码
        public static final String ERROR_BY_PORT = "error_by_port";
        public static final String ERROR_BY_TIMEOUT = "error_by_timeout";
        public static final String ERROR_BY_INTERRUPT = "error_by_interrupt";
        public static final String ERROR_BY_SOCKET = "error_by_socket";
        public static final String ERROR_BY_MODULE = "error_by_module";

        public static final String ERROR_BY_INVALID_QRCODE = "error_by_invalid_qrcode";
        public static final String ERROR_BY_INVALID_DATA = "error_by_invalid_data";
        public static final String ERROR_BY_DYNAMIC_PORT = "error_by_dynamic_port";
        public static final String ERROR_BY_NETWORK_EXCEPTION = "error_by_network_exception";
        public static final String ERROR_BY_UNKNOWN_EXCEPTION = "error_by_unknown_exception";
        public static final String ERROR_BY_FILE_NOT_EXIST = "error_by_file_not_exist";
        /**
         * yes and no are separate strings from true and false above, and the two pairs do not
         * compare equal.
         */
        public static final String VALUE_YES = "yes";
        public static final String VALUE_NO = "no";

        public static final String UPDATE = "update";
        public static final String CANCEL = "cancel";

        public static final String VALUE_EMPTY_ERROR = "error_by_empty";
        public static final String VALUE_INVALID_ERROR = "error_by_invalid";
        public static final String VALUE_NETWORK_ERROR = "error_by_network";
        public static final String VALUE_SERVER_ERROR = "error_by_server_error";
        public static final String VALUE_REPAIR_HAS_HELP = "has_help";
        public static final String VALUE_REPAIR_NO_HELP = "no_help";

    }
}
