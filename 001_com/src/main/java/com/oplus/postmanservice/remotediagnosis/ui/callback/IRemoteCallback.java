package com.oplus.postmanservice.remotediagnosis.ui.callback;

/**
 * Callbacks from the verify and diagnosis flows. The two onRepair overloads differ: one takes the
 * cached verify code, the other the authorised duration and a disagree prompt.
 */
public interface IRemoteCallback {

    // verifyActivity的回调方法

    /**
     * 同意远程验证
     */
    void onSuccess();

    /**
     * 远程验证失败后点击已阅读获取下一步操作(修复或继续验证）
     */
    void onFinish();

    /**
     * 不同意远程查看点击已阅读后触发返回
     */
    void onDisagree();

    /**
     * 远程验证失败时用户点击开始修复
     * @param randomCode 本地缓存的验证码
     */
    void onRepair(String randomCode);

    /**
     * 远程诊断授权成功的回调
     * @param duration 时长
     * @param disagreeContent 不合意授权是的提示内容
     */
    void onRepair(long duration, String disagreeContent);

    /**
     * 提示更新对话框
     */
    void showNeedUpdateDialog();

    /**
     * 提示主动关闭socket的对话框，处于诊断页面
     */
    void showSocketCloseDialog();

    /**
     * 显示提示对话框,即远程验证-弹窗方式或者消息方式
     */
    void showPromptDialog();
}
