/*
 * Receives one IotInfoData that wraps a payload of type T.
 */
package com.oplus.postmanservice.detect

import com.oplus.postmanservice.detect.result.IotInfoData

interface IIotInfoListener<T> {
    fun onInfoReceived(result: IotInfoData<T>)
}
