/*
 * Holds the string constants for the socket conversation with the PC: command names sent under the
 * "command" key (KEY_COMMAND), and the JSON field names and status values that go with them.
 * Several constants share one string, for example KEY_MOBILE_DETECT and COMMAND_MOBILE_DETECT are
 * both "mobile_detect", so either one produces the same JSON. Many reply commands are the request
 * name with "_result" added (RESPONSE_APPENDIX), but not all of them follow that pattern. The
 * private constructor stops instantiation, so the fields are only read statically.
 */
package com.oplus.postmanservice.constants;

/**
 * Command names and JSON keys used on the socket connection with the PC
 */
public class Command {
    /**
     * 手机返回给pc的连接结果
     */
    public static final String VALUE_COMMAND_CONNECT_WIFI_RESULT = "connect_wlan_scan";
    /**
     * Connect and verify PC request
     * 连接码验证
     */
    public static final String VALUE_COMMAND_CONNECT_PC_VERIFY_RESULT = "connect_wlan_verify";
    /**
     * pc向手机请求下载数据库文件信息   pc --> 手机
     */
    public static final String VALUE_COMMAND_GET_DBFILE = "get_dbfile";
    /**
     * 手机返回给pc的数据库文件二进制流    手机 --> pc
     */
    public static final String VALUE_COMMAND_DBFILE_BUFFER = "db_file_buffer";

    /**
     * pc向手机请求log信息   pc --> 手机
     */
    public static final String VALUE_COMMAND_GET_LOG = "get_logfile";
    /**
     * 手机返回给pc的log文件数据   手机 --> pc
     */
    public static final String VALUE_COMMAND_LOG_FILE_BUFFER = "log_file_buffer";
    //手机生成好log，通知pc        手机 --> pc
    public static final String VALUE_COMMAND_LOGFILE_READY = "log_file_ready";
    /**
     * 获取手机信息    pc --> 手机
     */
    public static final String VALUE_COMMAND_MOBILE_INFO = "mobile_info";

    /**
     * 手机返回给pc的检测结果    手机 --> pc
     */
    public static final String VALUE_COMMAND_DETECTION_RESULT = "mobile_detect_result";
    /**
     * Upper case, unlike the lower-case command names around it; Java string equality is
     * case-sensitive, so "reboot" would not match this value.
     */
    public static final String VALUE_REBOOT = "REBOOT";

    /**
     * 请求pc给签名
     */
    public static final String VALUE_COMMAND_SIGN_START = "mobile_sign_start";
    /**
     * 请求pc给签名 data    手机 --> pc
     */
    public static final String VALUE_COMMAND_SIGN_DATA = "mobile_sign_data";
    /**
     * 请求pc给签名 signature    pc --> 手机
     */
    public static final String VALUE_COMMAND_SIGN_SIGNATURE = "mobile_sign_signature";
    /**
     * 请求pc给签名 result    手机 --> pc
     */
    public static final String VALUE_COMMAND_SIGN_RESULT = "mobile_sign_result";
    /**
     * 手机返回给pc开始维修的结果    手机 --> pc
     */
    public static final String VALUE_COMMAND_DETECTION_REPAIR_RESULT = "mobile_detection_repair_result";


    /**
     * Same text as COMMAND_MOBILE_DETECT, and KEY_MOBILE_DETECT_RESULT below equals both
     * VALUE_COMMAND_DETECTION_RESULT and COMMAND_MOBILE_DETECT_RESULT ("mobile_detect_result").
     */
    public static final String KEY_MOBILE_DETECT = "mobile_detect";
    /**
     * Define the command, and send the state of the detection progress through the socket command
     */
    public static final String KEY_MOBILE_DETECT_RESULT = "mobile_detect_result";
    /**
     * Send test results
     */
    public static final String KEY_TEST_RESULT = "result";
    /**
     * reason for test fail
     */
    public static final String KEY_TEST_FAIL_REASON = "result_reason";
    /**
     * Field names that travel with detection messages, next to KEY_TEST_RESULT ("result") and
     * KEY_TEST_FAIL_REASON ("result_reason").
     */
    public static final String KEY_DETECT_TYPE = "detect_type";
    public static final String KEY_DETECTING_NUM = "detecting_num";
    /**
     * result of smuggling proof upload
     */
    public static final String KEY_SMUGGLING_PROOF_UPLOAD_RESULT = "smuggling_proof_upload_result";
    /**
     * These key strings equal COMMAND_UNLOCK_SIGN_RESULT and COMMAND_GET_UNLOCK_DATA_RESULT, and
     * KEY_SMUGGLING_PROOF_UPLOAD_RESULT equals COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT, so the same
     * text serves as a command name or as a field name.
     */
    public static final String KEY_UNLOCK_SIGN_RESULT = "unlock_sign_result";
    public static final String KEY_GET_UNLOCK_DATA_RESULT = "get_unlock_data_result";
    public static final String KEY_IOT_INFO_RESULT = "iot_info_result";
    public static final String KEY_IOT_INFO_DATA = "iot_info_data";
    /**
     * The text sent is "tmp_record_id", which does not match the constant's name; the peer must
     * use exactly this text.
     */
    public static final String KEY_RECORD_ID = "tmp_record_id";
    /**
     * Notify PC device status
     */
    public static final String COMMAND_MOBILE_SELF_DETECT_STATUS = "mobile_detect_self_status";
    /**
     * The reply name is this request with "_result" added, so "mobile_check_menu" gives
     * "mobile_check_menu_result".
     */
    public static final String COMMAND_MOBILE_CHECK_MENU = "mobile_check_menu";
    public static final String COMMAND_MOBILE_CHECK_MENU_RESULT = "mobile_check_menu_result";
    /**
     * Tell the PC the test items supported by the phone history test
     */
    public static final String COMMAND_MOBILE_HISTORY_SUPPORT_ITEM = "mobile_detect_history_support_item";
    /**
     * Built as the request COMMAND_MOBILE_HISTORY_SUPPORT_ITEM plus "_result".
     */
    public static final String COMMAND_MOBILE_HISTORY_SUPPORT_ITEM_RESULT = "mobile_detect_history_support_item_result";

    /**
     * Two request and reply pairs: "mobile_detect" with "mobile_detect_result", and
     * "mobile_detect_realtime" with "mobile_detect_realtime_result". The first pair repeats the
     * text of KEY_MOBILE_DETECT and KEY_MOBILE_DETECT_RESULT.
     */
    public static final String COMMAND_MOBILE_DETECT = "mobile_detect";
    public static final String COMMAND_MOBILE_DETECT_RESULT = "mobile_detect_result";
    public static final String COMMAND_MOBILE_DETECT_REALTIME = "mobile_detect_realtime";
    public static final String COMMAND_MOBILE_DETECT_REALTIME_RESULT = "mobile_detect_realtime_result";
    /**
     * FAE维修事件
     */
    public static final String COMMAND_MOBILE_DETECT_REPAIR = "mobile_detect_repair";
    /**
     * Replies for the repair and realtime-support-item requests, each formed by adding "_result"
     * to the request text.
     */
    public static final String COMMAND_MOBILE_DETECT_REPAIR_RESULT = "mobile_detect_repair_result";
    public static final String COMMAND_MOBILE_REALTIME_SUPPORT_ITEM = "mobile_detect_realtime_support_item";
    public static final String COMMAND_MOBILE_REALTIME_SUPPORT_ITEM_RESULT = "mobile_detect_realtime_support_item_result";
    /**
     * Request the self detection history
     */
    public static final String COMMAND_MOBILE_DETECT_HISTORY = "mobile_detect_self_history";
    /**
     * Does not follow the "_result" pattern. The request is "mobile_detect_self_history", but the
     * reply leaves out "self" and is "mobile_detect_history_result", so the reply cannot be built
     * by adding RESPONSE_APPENDIX to the request.
     */
    public static final String COMMAND_MOBILE_DETECT_HISTORY_RESULT = "mobile_detect_history_result";
    /**
     * Tell PC Avaliable test items
     */
    public static final String COMMAND_MOBILE_SELF_SUPPORT_ITEM = "mobile_detect_self_support_item";
    /**
     * The request COMMAND_MOBILE_SELF_SUPPORT_ITEM plus "_result".
     */
    public static final String COMMAND_MOBILE_SELF_SUPPORT_ITEM_RESULT = "mobile_detect_self_support_item_result";
    /**
     * Start catching log
     */
    public static final String COMMAND_START_CATCH_LOG = "start_catch_log";
    /**
     * Stop catching log
     */
    public static final String COMMAND_STOP_CATCH_LOG = "stop_catch_log";
    /**
     * Give up catch log
     */
    public static final String COMMAND_GIVE_UP_CATCH_LOG = "give_up_catch_log";

    /**
     * pc命令基本数据
     */
    public static final String KEY_COMMAND = "command";
    /**
     * Base keys that appear in PC messages alongside KEY_COMMAND.
     */
    public static final String KEY_BUFFER_DATA = "buffer_data";
    public static final String KEY_HEART_BEAT = "heart_beat";
    public static final String KEY_CHIP_SN = "chip_sn";
    public static final String KEY_IS_REPAIR_MODE = "is_repair_mode";
    public static final String KEY_DIAGNOSTICIAN_TYPE = "diagnostician_type";
    public static final String KEY_LOG_MODE = "log_mode";
    public static final String KEY_LOG_TYPE = "log_type";
    /**
     * The key text is "filed_diagnosis_log_path" as written here; matching with the peer depends
     * on this exact spelling.
     */
    public static final String KEY_DES_PATH = "filed_diagnosis_log_path";
    public static final String KEY_KVERSION = "kversion";
    public static final String KEY_PROTOCOL_VERSION = "protocol_version";
    public static final String KEY_INTRANET = "intranet";
    public static final String KEY_SERVER_HELLO = "server_hello";
    public static final String KEY_DEC_KEY = "decry_key";

    /**
     * Keys for the signing exchange started by VALUE_COMMAND_SIGN_START: a status, a random value
     * and the signing result.
     */
    public static final String KEY_SIGN_STATUS = "sign_status";
    public static final String KEY_RANDOM_INT_STRING = "random";
    public static final String KEY_SIGN_RESULT = "sign_result";

    /**
     * Values reported for unsupported items: error number "t2" and diagnosis result "2".
     * KEY_ERROR_CODE is the field name for an error code.
     */
    public static final String UNSUPPORTED_ERROR_NO = "t2";
    public static final String UNSUPPORTED_DIAG_RESULT = "2";
    public static final String KEY_ERROR_CODE = "error_code";

    /**
     * 以下是发给pc的命令
     */
    public static final String KEY_SIGNATURE = "signature";
    /**
     * 以下是公共命令返回给pc的基础信息
     */
    public static final String KEY_ACK_STATUS = "status";
    /**
     * "id" is a base field of acknowledgements, next to KEY_ACK_STATUS ("status").
     */
    public static final String COMMAND_ID = "id";

    /**
     * Status codes are held as strings, so a field filled from them carries text such as "1", not
     * the number 1.
     */
    public static final String STATUS_ERROR = "0";
    public static final String STATUS_SUCCEED = "1";
    public static final String STATUS_ERROR_2 = "2";
    public static final String STATUS_ERROR_3 = "3";
    public static final String STATUS_UNKNOWN = "9";

    /**
     * Same text as KEY_GET_UNLOCK_DATA_RESULT, KEY_UNLOCK_SIGN_RESULT and
     * KEY_SMUGGLING_PROOF_UPLOAD_RESULT, defined again under command-style names.
     */
    public static final String COMMAND_GET_UNLOCK_DATA_RESULT = "get_unlock_data_result";
    public static final String COMMAND_UNLOCK_SIGN_RESULT = "unlock_sign_result";
    public static final String COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT = "smuggling_proof_upload_result";
    public static final String COMMAND_UPDATE_NOW = "update_now";
    /**
     * 以下是连接手机发给pc开始维修过程时返回的数据项
     */
    public static final String KEY_REPAIR_RESULT = "repair_result_info";
    public static final String KEY_ERROR_ITEM = "error_item";
    public static final String KEY_ERROR_info = "error_info";
    public static final String RELEASE_VERSION = "release_version";
    /**
     * Fields for sending data in buffers. KEY_BUFFER_SIZE is sent as "cur_size" and
     * KEY_CUR_BUFFER_NUM as "buffer_num", so the key text differs from the constant names.
     */
    public static final String KEY_TOTAL_SIZE = "total_size";
    public static final String KEY_CUR_BUFFER_NUM = "buffer_num";
    public static final String KEY_BUFFER_SIZE = "cur_size";
    /**
     * These two keys are camelCase, while the other keys in this class are snake_case; the peer
     * must match that casing.
     */
    public static final String KEY_UPLOAD_STATUS = "uploadStatus";
    public static final String KEY_UPLOAD_FILE_KEYS = "uploadFileKeys";
    public static final String SERIAL_NO = "serial_no";
    /**
     * A fixed protocol version text, a "V" followed by dotted numbers.
     */
    public static final String PROTOCOL_VERSION_310 = "V3.1.0";

    /**
     * 以下是手机返回给pc的数据字段
     */
    public static final String DEVICE_INFO = "device_info";
    /**
     * MOBILE_INFO_DATA and KEY_MOBILE_INFO_DATA hold the same text "mobile_info_data", so either
     * one gives the same key.
     */
    public static final String MOBILE_INFO_DATA = "mobile_info_data";
    public static final String KEY_MOBILE_INFO_DATA = "mobile_info_data";
    public static final String KEY_MOBILE_INFO_RESULT = "mobile_info_result";
    /**
     * Command name for the client hello; it is separate from the "server_hello" key
     * KEY_SERVER_HELLO.
     */
    public static final String VALUE_COMMAND_CLIENT_HELLO = "client_hello";

    /**
     * 以下是公共信息字段
     */
    public static final String IMEI = "imei";
    /**
     * Field names for the device information sent to the PC.
     */
    public static final String ANDROID_V = "android_v";
    public static final String PLATFORM = "platform";
    public static final String OTA_VERSION = "ota_version";
    public static final String ROM_VERSION = "rom_version";
    public static final String HARDWARE = "hardware";
    public static final String MODEL = "model";

    /**
     * 以下是手机返回给pc的检测结果字段
     */
    public static final String CHIP_SN = "chip_sn";
    /**
     * CHIP_SN just above repeats KEY_CHIP_SN's text "chip_sn".
     */
    public static final String DETECT_RESULT = "detect_result";
    /**
     * Suffix that turns a request command into its reply name, e.g. "mobile_detect_realtime" +
     * "_result" = "mobile_detect_realtime_result".
     */
    public static final String RESPONSE_APPENDIX = "_result";
    public static final String ITEM = "item";
    public static final String CHARTS = "charts";
    public static final String DATA = "data";
    public static final String LOCAL = "local";
    /**
     * "FAIL" is a different string from VALUE_RESULT_FAILED ("FAILED"), so the two never compare
     * equal.
     */
    public static final String VALUE_FAIL = "FAIL";
    public static final String KEY_CATEGORY = "category";

    /**
     * "SUCCESS", "FAILED" and "UNSUPPORTED" equal Constants.RESULT_SUCCESS,
     * Constants.RESULT_FAILED and Constants.REASON_UNSUPPORTED.
     */
    public static final String VALUE_RESULT_SUCCESS = "SUCCESS";
    public static final String VALUE_RESULT_FAILED = "FAILED";
    public static final String VALUE_RESULT_ERROR = "ERROR";
    public static final String VALUE_BUSY = "BUSY";
    public static final String VALUE_NA = "NA";
    public static final String VALUE_RESULT_UNSUPPORTED = "UNSUPPORTED";
    public static final String VALUE_FINISH = "FINISH";

    // 是否准备完毕
    public static final String VALUE_RESULT_PREPARE_LOG = "prepare_log_result";

    /**
     * Repair information
     */
    public static final String KEY_DETECT_DATA = "detect_data";
    public static final String KEY_DIAG_DATA = "diag_data";

    /**
     * Key for chart data, separate from the shorter CHARTS ("charts") key.
     */
    public static final String CHART_DATA = "chart_data";

    /**
     * Private so the class cannot be instantiated.
     */
    private Command() {
    }
}
