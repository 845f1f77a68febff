/*
 * Gathers the string keys, path fragments, status codes and layout widths shared by the remote
 * diagnosis code. No value is computed, and the private constructor keeps the class from being
 * instantiated.
 */
package com.oplus.postmanservice.remotediagnosis.constants;

/**
 * 常量类。
 */
public class Constants {
    /**
     * Path fragments that each start with a slash; the two diag paths share the prefix
     * /dfs-diag-app/api/diag.
     */
    public static final String WEB_URL_SERVER_PATH = "/stage-api";
    public static final String UPLOAD_URL_TTS_PATH = "/dfs-diag-app/api/diag/detectInfo";
    public static final String UPDATE_URL_TTS_PATH = "/dfs-diag-app/api/diag/latestVersion";

    public static final String TEL_FILE_NAME = "countrys_telnumber.xml";

    /**
     * Keys for configured server addresses. The first two use underscores while the rest use
     * dotted names, so each must be looked up with exactly the spelling shown.
     */
    public static final String KEY_FOR_SERVER = "dfx_remotediagnosis_server_url";
    public static final String KEY_FOR_SERVER_TEST = "dfx_remotediagnosis_test_server_url";
    public static final String KEY_FOR_TTS = "dfx.diag.tts_url";
    public static final String KEY_FOR_OLD_SERVER = "dfx.remotediagnosis.old_server_url";
    public static final String KEY_FOR_OLD_SERVER_TEST = "dfx.remotediagnosis.test_old_server_url";
    public static final String KEY_FOR_UPLOAD_DB_TEST = "dfx.remotediag.test_upload_db_url";
    public static final String KEY_FOR_REPORT_TEST = "dfx.diag.test_report_url";

    /**
     * Has the same value "id" as KEY_IDENTIFY_CODE, SERVER_DATA_ID and PREPARE_LOG_CLIENT_ID, so
     * in one map or JSON object all four address the same entry.
     */
    public static final String KEY_ID = "id";

    // 识别码
    public static final String KEY_IDENTIFY_CODE = "id";

    public static final String KEY_DATA = "data";

    /**
     * The stored key is "healthCheck", which differs from the constant's name, so a search for the
     * key as it appears in data must use this value.
     */
    public static final String KEY_REALTIME_DATA_BUFFER = "healthCheck";


    public static final String KEY_IS_SMS = "is_sms";

    // 服务器地址
    public static final String KEY_SERVER_ADDRESS = "server_address";

    // 诊断结果
    public static final String KEY_DETECT_DATA = "diag_data";

    public static final String KEY_SERVER_ID = "server_id";

    public static final String KEY_ERROR_DATA = "error_data";

    public static final String SERVER_DATA_ADDRESS = "address";
    public static final String SERVER_DATA_ID = "id";

    public static final String REMOTE_DIAGNOSIS_DETECTED_LIST = "remote_diagnosis_detected_list";

    public static final String REMOTE_DIAGNOSIS_PROGRESS = "remote_diagnosis_progress";

    public static final String REMOTE_DIAGNOSIS_TOTAL_PROGRESS = "remote_diagnosis_total_progress";

    public static final String SHARED_PREFS_REMOTE_DIAGNOSIS = "remote_diagnosis";

    public static final String PERMISSION_STATE = "remote_diagnosis_permission";

    public static final String IS_AGREE_PERMISSION = "is_agree";

    public static final String IS_USER_CANCELS_PERMISSION = "is_user_cancels";


    /**
     * 折叠屏状态。
     */
    public static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    public static final String FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold";
    /**
     * Value of the folding-mode state that counts as open.
     */
    public static final int SYSTEM_FOLDING_MODE_OPEN = 1;

    /**
     * Repair type codes: 0 for a failed repair and 1 for an optimization.
     */
    public static final int REPAIR_TYPE_FAILED = 0;
    public static final int REPAIR_TYPE_OPTIMIZATION = 1;

    /**
     * 确认结果
     * 0 ： 同意
     * 1 ： 拒绝
     * 2 ： 超时
     * 3 ： 启动失败
     */
    public static final String CONFIRM_AGREE = "0";
    /**
     * These confirm codes are strings, not ints, so they must be compared with equals, as in
     * "2".equals(value) for a timeout.
     */
    public static final String CONFIRM_DISAGREE = "1";
    public static final String CONFIRM_TIMEOUT = "2";
    public static final String START_CATCH_FAIL = "3";

    // 日志域
    public static final String LOG_TYPE = "log_category";

    // prepare_log 接口
    public static final String PREPARE_LOG_AUTHORIZATION_RESULT = "result";
    /**
     * Further keys for the prepare_log exchange; the request id travels under "auth_id".
     */
    public static final String PREPARE_LOG_TYPES = "types";
    public static final String PREPARE_LOG_REQUEST_ID = "auth_id";
    public static final String PREPARE_LOG_CLIENT_ID = "id";

    /**
     * Paired button widths: 220 normally and 280 for an unfolded fold screen.
     */
    public static final int BUTTON_WIDTH = 220;
    public static final int FOLD_OPEN_BUTTON_WIDTH = 280;

    // 折叠屏展开时的宽度
    public static final int FOLD_OPEN_PRIVACY_WIDTH = 486;
    /**
     * Unfolded edit-field widths differ by orientation: 430 in portrait and 463 in landscape.
     */
    public static final int FOLD_OPEN_PORTRAIT_EDIT_WIDTH = 430;
    public static final int FOLD_OPEN_LANDSCAPE_EDIT_WIDTH = 463;
    /**
     * A command name held in this class rather than in Commands; its value
     * "user_cancel_remote_detect" differs from COMMAND_USER_CANCEL_REALTIME_DETECT there.
     */
    public static final String COMMAND_USER_STATUS = "user_cancel_remote_detect";
    public static final String PAGE_PAGE_STATUS = "page_status";
    public static final String PAGE_ERROR_STR = "page_error_str";
    public static final String PAGE_VERIFY_CODE = "page_verify_code";


    /**
     * Upper-case consent values; disagreement is sent as "WITHDRAW", not "DISAGREE".
     */
    public static final String USER_AGREE = "AGREE";
    public static final String USER_DISAGREE = "WITHDRAW";

    /**
     * Private, so the class is used only through its static fields.
     */
    private Constants() {
    }


}
