/*
 * Holds the string names of commands exchanged during a remote diagnosis session, plus the key
 * under which a message carries its command name. The class has only static constants, so code
 * reads them without creating an instance. Every value is a lower-case, underscore-separated
 * string, so matching code must use exactly these spellings.
 */
package com.oplus.postmanservice.remotediagnosis.constants;

/**
 * 指令类。用于存储指令名称和指令参数名。
 */
public class Commands {


    // 用户准备传送log
    public static final String COMMAND_REMOTE_LOG = "prepare_log";
    // 连接成功
    public static final String COMMAND_CONNECT_SUCCESS = "connect_success";
    // 连接失败
    public static final String COMMAND_CONNECT_FAIL = "connect_fail";
    // 服务端退出远程诊断
    public static final String COMMAND_WEB_QUIT = "web_quit";
    // 用户取消实时检测
    public static final String COMMAND_USER_CANCEL_REALTIME_DETECT = "user_cancel_realtime_detect";

    // 远程检测进度推送
    public static final String COMMAND_REMOTE_DIAGNOSIS_PROGRESS = "mobile_remote_detect_progress";
    // 远程检测百分比推送
    public static final String COMMAND_REMOTE_DIAGNOSIS_PERCENT = "mobile_remote_detect_percent";
    // 远程检测结果
    public static final String COMMAND_REMOTE_DIAGNOSIS_RESULT = "mobile_remote_detect_result";
    // 检测历史
    public static final String COMMAND_MOBILE_DETECT_HISTORY = "mobile_detect";
    // 检测修复
    public static final String COMMAND_MOBILE_DETECT_REPAIR = "mobile_detect_repair";
    // 检测修复结果
    public static final String COMMAND_MOBILE_DETECT_REPAIR_RESULT = "mobile_detect_repair_result";

    // 修复
    public static final String COMMAND_REPAIR = "repair";
    // 取消证明材料上传
    public static final String COMMAND_CANCEL_PROOF_UPLOAD = "cancel_proof_upload";
    // 上传防走私证明材料
    public static final String COMMAND_SMUGGLING_PROOF_UPLOAD = "smuggling_proof_upload";

    // 确认修复
    public static final String COMMAND_REPAIR_CONFIRM = "repair_confirm";
    // 切换连接
    public static final String COMMAND_SWITCH_CONNECTED = "switch_connected";
    /**
     * Key whose value in a message is one of the command names above, for example "web_quit" when
     * the server side leaves remote diagnosis.
     */
    public static final String KEY_COMMAND = "command";

}
