/*
 * Server side of the detect and repair Binder protocol: it reads each incoming call, unpacks the
 * command and an optional callback Binder, and passes them to the wrapped IDetectRepair. Every
 * handled business call writes a result code into the reply: 0 on success, or 1 followed by the
 * parceled DetectRepairException, which DetectRepairController reads back. Arguments are read in
 * exactly the order the controller writes them, so both sides must change together. Callback
 * Binders are wrapped as remote listeners so the implementation can report results later.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.Binder
import android.os.Parcel
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand

/**
 * [IDetectRepair] 的Binder对象。
 * 即将[IDetectRepair]对象包装为Binder对象，并处理来自Binder框架的调用
 *
 * @property detectRepair IDetectRepair
 */
class DetectRepairBinder(val detectRepair: IDetectRepair) : Binder() {

    /**
     * Transaction codes count up from FIRST_CALL_TRANSACTION, which is 1, so detect is 1, repair
     * 2, cancel 3, realtime detect 4 and request 5; the controller sends these same constants.
     */
    companion object {
        // 表示成功的结果码
        const val TRANSACTION_CODE_NO_EXCEPTION = 0

        // 表示失败的结果码
        const val TRANSACTION_CODE_FAILED_EXCEPTION = 1

        /**
         * [IDetectRepair.detect] Binder调用协议
         */
        const val TRANSACTION_DETECT = FIRST_CALL_TRANSACTION + 0

        /**
         * [IDetectRepair.repair] Binder调用协议
         */
        const val TRANSACTION_REPAIR = FIRST_CALL_TRANSACTION + 1

        /**
         * [IDetectRepair.cancelDetect] Binder调用协议
         */
        const val TRANSACTION_CANCEL_DETECT = FIRST_CALL_TRANSACTION + 2

        /**
         * [IDetectRepair.detect] Binder调用协议
         */
        const val TRANSACTION_REALTIME_DETECT = FIRST_CALL_TRANSACTION + 3

        /**
         * [IDetectRepair.request] Binder调用协议
         */
        const val TRANSACTION_REQUEST = FIRST_CALL_TRANSACTION + 4

        /**
         * The fully qualified class name serves as the interface token; each receive method checks
         * it with enforceInterface before reading arguments, and the controller writes the same
         * value.
         */
        val DESCRIPTOR: String = DetectRepairBinder::class.java.name
    }

    /**
     * 处理调用的协议。
     * 支持的调用协议为 [TRANSACTION_DETECT], [TRANSACTION_REPAIR], [TRANSACTION_CANCEL_DETECT], [TRANSACTION_REQUEST]
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            // Business calls need a reply Parcel, because their result code is written into it.
            TRANSACTION_DETECT -> {
                // 处理 [IDetectRepair.detect] 的调用协议
                receiveDetect(data, reply!!)
            }

            TRANSACTION_REQUEST -> {
                // 处理 [IDetectRepair.request] 的调用协议
                receiveRequest(data, reply!!)
            }

            TRANSACTION_REPAIR -> {
                // 处理 [IDetectRepair.repair] 的调用协议
                receiveRepair(data, reply!!)
            }

            TRANSACTION_CANCEL_DETECT -> {
                // 处理 [IDetectRepair.cancelDetect] 的调用协议
                receiveCancelDetect(data, reply!!)
            }
            INTERFACE_TRANSACTION -> {
                // 此case特殊，返回描述符，即本类的完整类名
                reply?.writeString(DESCRIPTOR)
            }
            else -> {
                // Returning false tells the Binder framework that the code was not handled.
                return false
            }
        }
        return true
    }

    private fun receiveCancelDetect(data: Parcel, reply: Parcel) {
        data.enforceInterface(DESCRIPTOR)
        // 构造取消检测请求对象
        val command = DeviceCommand(data)
        // Only DetectRepairException is turned into code 1; any other exception from cancelDetect
        // leaves this method without writing a result code.
        try {
            // 调用接口方法
            detectRepair.cancelDetect(command)
            reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION)
        } catch (e: DetectRepairException) {
            reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION)
            e.writeToParcel(reply, 0)
        }
    }

    private fun receiveDetect(data: Parcel, reply: Parcel) {
        // After the token check, arguments are read in the order the controller wrote them: the
        // command, then the callback Binder, which gives a null listener when none was sent.
        data.enforceInterface(DESCRIPTOR)
        // 构造检测请求对象
        val command = DetectCommand(data)
        // 构造接口对象，与远端对象 [RemoteDetectListener] 通信
        val listener = data.readStrongBinder()?.let { RemoteDetectListener(it) }
        try {
            // 调用接口方法
            detectRepair.detect(command, listener)
            reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION)
        } catch (e: DetectRepairException) {
            reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION)
            e.writeToParcel(reply, 0)
        }
    }

    private fun receiveRepair(data: Parcel, reply: Parcel) {
        data.enforceInterface(DESCRIPTOR)
        // 构造执行修复请求对象
        val command = RepairCommand(data)
        // 构造接口对象，与远端对象 [RemoteRepairListener] 通信
        val listener = data.readStrongBinder()?.let { RemoteRepairListener(it) }
        try {
            // 调用接口方法
            detectRepair.repair(command, listener)
            reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION)
        } catch (e: DetectRepairException) {
            reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION)
            e.writeToParcel(reply, 0)
        }
    }

    private fun receiveRequest(data: Parcel, reply: Parcel) {
        // A request carries two plain strings before the callback Binder; either comes back null
        // if the sender wrote null.
        data.enforceInterface(DESCRIPTOR)
        // 读取请求命令与请求内容
        val command = data.readString()
        val body = data.readString()
        // 构造接口对象，与远端对象 [RemoteRequestListener] 通信
        val listener = data.readStrongBinder()?.let { RemoteRequestListener(it) }
        try {
            // 调用接口方法
            detectRepair.request(command, body, listener)
            reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION)
        } catch (e: DetectRepairException) {
            reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION)
            e.writeToParcel(reply, 0)
        }
    }
}
