/*
 * Client side of the detect and repair Binder protocol: each method packs its arguments into a
 * Parcel, sends them to the remote DetectRepairBinder with a blocking transact, and turns the
 * result code in the reply into a normal return or a thrown DetectRepairException. Detect, repair
 * and request also send a new listener Binder built for that call, through which the server later
 * delivers results; cancelDetect sends only its command. Instances are created only through
 * wrapBinder. Both Parcels are recycled in finally, so they go back to the pool even when transact
 * or the result check throws.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand

/**
 * 处理向服务端发送request请求的协议
 *
 * @property mRemote IBinder 对端Binder对象
 */
class DetectRepairController private constructor(private val mRemote: IBinder) : IDetectRepair {

    @Throws(RemoteException::class, DetectRepairException::class)
    override fun cancelDetect(deviceCommand: DeviceCommand) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // The token must be written first, since DetectRepairBinder enforces it before reading the
        // command.
        try {
            data.writeInterfaceToken(DetectRepairBinder.DESCRIPTOR)
            deviceCommand.writeToParcel(data, 0)
            // 发送并执行远端Binder对象的cancelDetect()
            mRemote.transact(DetectRepairBinder.TRANSACTION_CANCEL_DETECT, data, reply, 0)
            // 接收异常
            when (reply.readInt()) {
                // Code 1 is followed by the parceled exception, which is rebuilt here from the
                // reply and rethrown to the caller; any code other than 0 or 1 throws an empty
                // DetectRepairException.
                DetectRepairBinder.TRANSACTION_CODE_FAILED_EXCEPTION -> {
                    // 远端Binder抛出异常
                    throw DetectRepairException(reply)
                }
                DetectRepairBinder.TRANSACTION_CODE_NO_EXCEPTION -> {
                    // 远端Binder执行无异常
                }
                else -> {
                    // 不应走到此处
                    throw DetectRepairException()
                }
            }
        } finally {
            // Recycling happens only after the reply has been fully read, including any exception
            // it carries.
            reply.recycle()
            data.recycle()
        }
    }

    @Throws(RemoteException::class, DetectRepairException::class)
    override fun detect(detectCommand: DetectCommand, listener: DetectListener) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DetectRepairBinder.DESCRIPTOR)
            detectCommand.writeToParcel(data, 0)
            // 构造处理检测协议请求的Binder对象，并等待服务端回调
            val iListenerBinder = BinderDetectListener(listener)
            // A fresh BinderDetectListener per call gives each detect its own chunk buffer for
            // reassembling split results.
            data.writeStrongBinder(iListenerBinder)
            // Flags 0 makes the call synchronous, so reply holds the result code as soon as
            // transact returns; a RemoteException from transact passes straight to the caller.
            mRemote.transact(DetectRepairBinder.TRANSACTION_DETECT, data, reply, 0)
            // 接收异常
            when (reply.readInt()) {
                DetectRepairBinder.TRANSACTION_CODE_FAILED_EXCEPTION -> {
                    // 远端Binder抛出异常
                    throw DetectRepairException(reply)
                }
                DetectRepairBinder.TRANSACTION_CODE_NO_EXCEPTION -> {
                    // 远端Binder执行无异常
                }
                else -> {
                    // 不应走到此处
                    throw DetectRepairException()
                }
            }
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    @Throws(RemoteException::class, DetectRepairException::class)
    override fun repair(repairCommand: RepairCommand, listener: RepairListener) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DetectRepairBinder.DESCRIPTOR)
            repairCommand.writeToParcel(data, 0)
            // 构造处理修复协议请求的Binder对象，并等待服务端回调
            val iListenerBinder = BinderRepairListener(listener)
            // The listener is passed as a Binder reference, so BinderRepairListener.onTransact
            // runs in this process whenever the server reports a result.
            data.writeStrongBinder(iListenerBinder)
            mRemote.transact(DetectRepairBinder.TRANSACTION_REPAIR, data, reply, 0)
            // 接收异常
            when (reply.readInt()) {
                DetectRepairBinder.TRANSACTION_CODE_FAILED_EXCEPTION -> {
                    // 远端Binder抛出异常
                    throw DetectRepairException(reply)
                }
                DetectRepairBinder.TRANSACTION_CODE_NO_EXCEPTION -> {
                    // 远端Binder执行无异常
                }
                else -> {
                    // 不应走到此处
                    throw DetectRepairException()
                }
            }
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    @Throws(RemoteException::class, DetectRepairException::class)
    override fun request(command: String, body: String, listener: RequestListener) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DetectRepairBinder.DESCRIPTOR)
            // command and body are written as two strings in this order, matching the two
            // readString calls in receiveRequest.
            data.writeString(command)
            data.writeString(body)
            // 构造处理请求回调的Binder对象，并等待服务端回调
            val iListenerBinder = BinderRequestListener(listener)
            data.writeStrongBinder(iListenerBinder)
            mRemote.transact(DetectRepairBinder.TRANSACTION_REQUEST, data, reply, 0)
            // 接收异常
            when (reply.readInt()) {
                DetectRepairBinder.TRANSACTION_CODE_FAILED_EXCEPTION -> {
                    // 远端Binder抛出异常
                    throw DetectRepairException(reply)
                }
                DetectRepairBinder.TRANSACTION_CODE_NO_EXCEPTION -> {
                    // 远端Binder执行无异常
                }
                else -> {
                    // 不应走到此处
                    throw DetectRepairException()
                }
            }
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        // 通过 wrapBinder() 构造一个 DetectRepairController 对象，
        // 之后即可调用远端 DetectRepairBinder 的业务功能
        fun wrapBinder(remote: IBinder): DetectRepairController {
            // The remote should be a DetectRepairBinder or a proxy to one, since every call writes
            // that class's descriptor as the token.
            return DetectRepairController(remote)
        }
    }

}
