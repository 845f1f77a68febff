/*
 * Contract for items that accept user-triggered check data as ManuCheckData.
 */
package com.oplus.postmanservice.detect.realtime.checkitem

interface IUserOperation {
    /**
     * 主动检测
     */
    fun onUserOperation(manuCheckData: ManuCheckData)
}
