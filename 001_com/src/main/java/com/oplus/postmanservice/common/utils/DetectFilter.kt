/*
 * Holds one current detection type for the whole process behind a lock, plus an after-repair flag
 * that is read and written without the lock. Callers claim a type with setDetectStatus and release
 * it with resetIdleStatus, which is the only way back to IDLE.
 */
package com.oplus.postmanservice.common.utils

object DetectFilter {

    private const val TAG = "DetectFilter"

    //当前检测类型
    private var mCurrentType: DetectTypeEnum = DetectTypeEnum.IDLE_DIAGNOSIS

    //维修后拉起的诊断
    private var IsAfterRepairState = false
    private val stateLock = Any()

    /**
     * 设置维修后拉起的诊断状态
     */
    @JvmStatic
    fun setAfterRepairState(isAfterRepair: Boolean) {
        IsAfterRepairState = isAfterRepair
    }

    @JvmStatic
    fun getAfterRepairState(): Boolean {
        return IsAfterRepairState
    }

    /**
     * 设置当前检测类型
     * @return true操作成功 false失败
     */
    @JvmStatic
    fun setDetectStatus(type: DetectTypeEnum): Boolean {
        synchronized(stateLock) {
            Log.d(TAG, "setDetectStatus: target:$type, current:$mCurrentType")
            // From IDLE any type is taken. Otherwise a request for IDLE is refused, and any other
            // request succeeds only if it equals the held type: holding A, setting A returns true,
            // while setting B returns false and keeps A.
            return when {
                mCurrentType == DetectTypeEnum.IDLE_DIAGNOSIS -> {
                    mCurrentType = type
                    true
                }
                type == DetectTypeEnum.IDLE_DIAGNOSIS -> {
                    Log.w(TAG, "Direct transition to IDLE blocked")
                    false
                }
                else -> {
                    mCurrentType == type
                }
            }
        }
    }


    /**
     * 重置为空闲诊断
     */
    @JvmStatic
    fun resetIdleStatus() {
        synchronized(stateLock) {
            if (mCurrentType != DetectTypeEnum.IDLE_DIAGNOSIS) {
                Log.d(TAG, "reset status $mCurrentType to ${DetectTypeEnum.IDLE_DIAGNOSIS}")
                mCurrentType = DetectTypeEnum.IDLE_DIAGNOSIS
            }
        }
    }

    /**
     * 查询当前检测类型
     */
    @JvmStatic
    fun getCurrentDetectType(): DetectTypeEnum {
        return synchronized(stateLock) { mCurrentType }
    }
}
