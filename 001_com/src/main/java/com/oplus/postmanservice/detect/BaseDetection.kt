/*
 * Base for a diagnosis module that produces results of type T. Subclasses implement run over a
 * list of diagnosis ids and pass each batch to onDetectComplete, which forwards it to the
 * listener's onComplete; onDetectFinish forwards onFinish. The other hooks do nothing by default,
 * and the version defaults to 1.0.0.
 */
package com.oplus.postmanservice.detect

abstract class BaseDetection<T>(listener: IDetectCompleteListener<T>) {

    companion object {
        // 默认版本号
        private const val DEFAULT_VERSION = "1.0.0"
    }

    /**
     * Both forwarding methods use safe calls, so while this is null, results and finish notices
     * are dropped silently.
     */
    private var mDetectListener: IDetectCompleteListener<T>? = listener

    /**
     * 实现本方法计算诊断结果 DiagnosisData
     */
    abstract fun run(diagnosisIds: List<String>)

    /**
     * 执行诊断模块
     */
    open fun start() {}

    /**
     * 停止诊断
     */
    open fun stopDetect() {}

    /**
     * 获取诊断项版本编号
     *
     * @return version
     */
    open fun getVersionName(): String = DEFAULT_VERSION

    /**
     * 诊断前的准备处理
     *
     */
    open fun onPrepare(diagnosisIds: List<String>) {
    }

    /**
     * 诊断逻辑执行回调接口，每执行完一项诊断项，调用一次 onComplete 接口
     */
    open fun onDetectComplete(result: List<T>) {
        // 诊断模块完成回调通知
        mDetectListener?.onComplete(result)
    }

    /**
     * 诊断结果通知
     */
    open fun onDetectFinish() {
        // notify finish
        mDetectListener?.onFinish()
    }
}
