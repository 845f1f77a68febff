/*
 * Collects the app-wide constants: package and component names, storage paths, system property
 * names, timing values, the socket port and various codes. Most are compile-time literals.
 * PROTOCOL_VERSION, LOG_CONFIG_FILE_PATH, STAMP_LOG_ZIP_PATH and POSTMAN_LOG_PATH are computed
 * through CommonUtils when the class is first initialized and then stay fixed for the life of the
 * process.
 */
package com.oplus.postmanservice.constants;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.utils.CommonUtils;

public class Constants {
    public static final String PACKAGE_NAME = "com.oplus.postmanservice";
    public static final String PACKAGE_ENGINEER_MODE = "com.oplus.engineermode";
    public static final String PACKAGE_ENGINEER_NETWORK = "com.oplus.engineernetwork";
    public static final String COMPONENT_ENGINEER_MODE = "com.oplus.engineermode.diagnostic.DiagnosticMainActivity";
    public static final String AFTER_SALE_DETECT_ACTIVITY_CLASS_NAME = "AfterSaleDetectActivity";
    /**
     * Derived from PACKAGE_NAME: the package name plus ".provider".
     */
    public static final String AUTHORITY = PACKAGE_NAME + ".provider";
    public static final String PACKAGE_NAME_POSTMAN_TEST = "com.oplus.postmantest";
    public static final String APP_PLATFORM_PACKAGE_NAME = "com.oplus.appplatform";
    public static final String PERMISSION_POST_NOTIFICATION = "android.permission.POST_NOTIFICATIONS";
    public static final String STRING_EMPTY = "";
    public static final String ASSETS_DIR = "assets/";
    /**
     * DB_NAME + DB_EXTENT gives "stamp.db"; DB_ENCRYPT_NAME is a prefix that needs more text after
     * it before the extension.
     */
    public static final String DB_NAME = "stamp";
    public static final String SHARED_PREFS_DATA = "shared_data";
    public static final String SHARED_PREFS_DATA_SELF_DIAGNOSIS = "self_diagnosis";
    public static final String DB_EXTENT = ".db";
    public static final String DB_ENCRYPT_NAME = "stamp_encrypt_";
    /**
     * Absolute paths that end with "/", so file names can be added directly.
     */
    public static final String TEMP_LOG_PATH = "/data/persist_log/oidt_logs/";
    public static final String SOURCE_STAMP_PATH = "/data/persist_log/stamp/";
    public static final String SOURCE_LOG_NEWPATH = "/data/persist_log/";
    public static final float FONT_SCALE = 1.0f;
    /**
     * 64 * 1024 = 65536.
     */
    public static final int FILE_BUFFER_LENGTH = 64 * 1024;
    public static final int FILL_LENGTH = 16;
    public static final int REPAIR_MODE_TYPE = 888;
    /**
     * Intent action strings for starting and stopping the assist server.
     */
    public static final String START_CMD = "oplus.intent.action.START_OPLUS_ASSIST_SERVER";
    public static final String STOP_CMD = "oplus.intent.action.STOP_OPLUS_ASSIST_SERVER";
    /**
     * The standard Android property for service control; writing a service name to "ctl.start"
     * asks init to start that service.
     */
    public static final String PROP_START_SERVICE = "ctl.start";
    /**
     * System property names under "sys.oidt.".
     */
    public static final String PROP_LOG_TYPE = "sys.oidt.log_types";
    public static final String PROP_LOG_CONFIG = "sys.oidt.log_config";
    public static final String PROP_SAVED_LOG_PATH = "sys.oidt.log_path";
    public static final String PROP_LOG_READY_EX = "sys.oidt.log_ready";
    public static final String PROP_REMOVE_PATH = "sys.oidt.remove_path";
    public static final String PROP_GET_LOG_SERVICE = "oidtlogs";
    public static final String LOG_TYPE_COMMON = "100";
    /**
     * log config 文件名
     */
    public static final String LOG_CONFIG_FILE = "field_log_config.xml";
    /**
     * 内网
     */
    public static final String NET_TYPE_INTRANET = "1";
    /**
     * Device type codes as strings: "1" for a phone and "4" for an earphone. "1" is also the text
     * of NET_TYPE_INTRANET.
     */
    public static final String DEVICE_TYPE_PHONE = "1";
    public static final String DEVICE_TYPE_EARPHONE = "4";
    public static final String EXTRANET_KVERSION = "zzl1";
    public static final String INTRANET_KVERSION = "zzl1";
    public static final boolean BOOL_DEBUG_LOG = false;
    public static final boolean BOOL_USE_VERIFY = true;
    public static final int POLLING_TIMES = 120;
    /**
     * Long durations on the scale where TIME_ONE_SECOND is 1000, which makes WAIT_DELAY 100 and
     * WAIT_TOTAL 5000 on that scale.
     */
    public static final long TIME_HALF_SECOND = 500;
    public static final long TIME_ONE_SECOND = 1000;
    public static final long WAIT_DELAY = 100;
    public static final long WAIT_TOTAL = 5000;
    /**
     * TCP port number used for the socket.
     */
    public static final int SOCKET_PORT = 53650;
    /**
     * Same values as HTTP status codes 200 and 500.
     */
    public static final int UPLOAD_SUCCESS_CODE = 200;
    public static final int UPLOAD_FAIL_CODE = 500;
    public static final String KEY_EXTRA_CONFIRM_TYPE = "confirm_type";
    public static final String CONNECTION_PASSED = "connection_passed";
    public static final String CONNECTION_FAIL = "connection_fail";
    public static final String WIRELESS_SETTINGS_APP = "com.coloros.wirelesssettings";
    public static final String WIRELESS_SETTINGS_APP_OPLUS = "com.oplus.wirelesssettings";
    /**
     * Integer value -1 used as the error marker.
     */
    public static final int INT_ERROR = -1;
    public static final String JSON_NAME_ITEM_INFOS = "item_infos";
    public static final String LANGUAGE_UG_CN = "ug_CN";
    public static final String PACKAGE_NAME_HEALTHCHECK_OLD = "com.coloros.healthcheck";
    public static final String PACKAGE_NAME_HEALTHCHECK = "com.oplus.healthcheck";
    public static final String PACKAGE_NAME_OPLUS_MELODY = "com.oplus.melody";
    /**
     * 当前互传的协议版本
     */
    public static final String PROTOCOL_VERSION = CommonUtils.getVersionName(PostmanApplication.getAppContext());
    public static final String FIRST_VERSION = "1.0.0";
    /**
     * 检测模块调用
     */
    public static final int DETECT_MODULE_TYPE_REALTIME = 0;
    /**
     * Detection module types are numbered 0 to 3: realtime, history, repair and remote.
     */
    public static final int DETECT_MODULE_TYPE_HISTORY = 1;
    public static final int DETECT_MODULE_TYPE_REPAIR = 2;
    public static final int DETECT_MODULE_TYPE_REMOTE = 3;
    public static final String POSTMAN_PERMISSION = "oplus.permission.POSTMAN_SAFE";
    /**
     * error reason enum type
     */
    public static final String REASON_UNSUPPORTED = "UNSUPPORTED";

    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAILED = "FAILED";

    public static final String DEFAULT_SERIALNO = "a8a9f459";
    /**
     * Built by plain string concatenation with no separator added, so the "/" between directory
     * and file name has to come from the string that CommonUtils returns. The same holds for the
     * zip path and POSTMAN_LOG_PATH.
     */
    public static final String LOG_CONFIG_FILE_PATH = CommonUtils.getFilesDir() + LOG_CONFIG_FILE;
    public static final String STAMP_LOG_ZIP_PATH = CommonUtils.getCacheDir() + "oidt_logs.zip";
    /**
     * error type
     */
    public static final String SOCKET_DISCONNECT = "socket_disconnect";
    /**
     * Values for the system folding mode setting named by SYSTEM_FOLDING_MODE_KEYS: 0 for closed
     * and 1 for open.
     */
    public static final int SYSTEM_FOLDING_MODE_CLOSE = 0;
    public static final int SYSTEM_FOLDING_MODE_OPEN = 1;
    public static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    public static final int ColorOS_3_0 = 6;
    /**
     * FAE维修
     */
    public static final String REPAIR_RESULT = "RepairResult";
    /**
     * Field names of a repair record; REPAIR_SUCCESS and REPAIR_FAIL are its result values.
     */
    public static final String REPAIR_ID = "RepairId";
    public static final String REPAIR_TYPE = "RepairType";
    public static final String REPAIR_TIME = "RepairTime";
    public static final String REPAIR_SUCCESS = "SUCCESS";
    public static final String REPAIR_FAIL = "FAIL";
    public static final String REPAIR_RECORDS_PATH = "RepairRecords";
    public static final String REPAIR_RECORDS_TABLE_NAME = "RepairRecords";
    public static final int REPAIR_RECORDS_ALL = 1;
    /**
     * A boxed Long (-1L), not a primitive, so comparing it by reference instead of by value would
     * not reliably match.
     */
    public static final Long NO_REPAIR_RESULT_FOUND = -1L;
    public static final String POSTMAN_LOG_PATH = CommonUtils.getFilesDir() + "postman.log";
    /**
     * server sub error type
     */
    public static final String SPECIAL_ERROR_TYPE_TIMEOUT_ERROR = "detect_special_error_0";
    /**
     * Error type strings share the prefixes "detect_special_error_" and "detect_frame_error_",
     * followed by an index that starts at 0.
     */
    public static final String SPECIAL_ERROR_TYPE_DATA_ERROR = "detect_special_error_1";
    public static final String SPECIAL_ERROR_TYPE_OTHER_ERROR = "detect_special_error_2";
    /**
     * frame error type
     */
    public static final String FRAME_ERROR_TYPE_CONNECT_ERROR = "detect_frame_error_0";
    public static final String FRAME_ERROR_TYPE_DATA_ERROR = "detect_frame_error_1";
    public static final String FRAME_ERROR_TYPE_COMMAND_ERROR = "detect_frame_error_2";
    public static final String FRAME_ERROR_TYPE_OTHER_ERROR = "detect_frame_error_3";
    /**
     * 用户取消远程检测
     */
    public static final int USER_CANCEL_REMOTE_DETECT = 4;
    public static final int MAX_DATA_LENGTH = 10000;
    /**
     * Absolute directory path ending in "/".
     */
    public static final String DCS_PATH = "/data/persist_log/DCS/de/remoteDiagnosis/";
    /**
     * 检查sim卡存在 权限是否授权
     */
    public static final int CHECK_SIM_CODE = 101;
    /**
     * 检查蓝牙是否已打开
     */
    public static final int CHECK_BLUETOOTH_CODE = 102;
    /**
     * 检查GPS是否已开启
     */
    public static final int CHECK_GPS_CODE = 103;
    /**
     * A comma-separated list of 29 six-digit item codes with no spaces, which can be split on ",".
     * It includes DetectItem.VERSION_CHECK ("000001") and DetectItem.IMEI_AVAILABLE ("000201"),
     * but not DETECT_ITEM_TOUCHSCREEN ("090102").
     */
    public static final String DETECT_ITEM_ALL = "000001,000201,030102," +
            "030103,051101,060204," +
            "060301,060401,080101," +
            "080201,080301,080302," +
            "080401,090101,090201," +
            "070201,070202,100101," +
            "100201,100301,100401," +
            "100501,100601,100701," +
            "110101,120102,120201," +
            "150101,150102";

    public static final String DETECT_ITEM_TOUCHSCREEN = "090102";

    /**
     * Private so the class cannot be instantiated.
     */
    private Constants() {
    }
}
