/*
 * Performs a key exchange when a server-hello command arrives, unless the subclass's isBusy
 * answers with a BUSY status. It strips the PEM header and footer from the request's data field,
 * Base64-decodes the public key and stores it in RsaEncryptor. It then stores a new AES key and
 * nonce in AesKeyUtils as the key and IV. It RSA-encrypts nonce plus key and returns the result
 * Base64-encoded in a client-hello response.
 */
package com.oplus.postmanservice.protocol.common

import android.util.Base64
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.encrypt.AesKeyUtils
import com.oplus.postmanservice.protocol.encrypt.RsaEncryptor
import java.nio.ByteBuffer
import org.json.JSONObject

/**
 * 密钥交换
 */
abstract class ServerHello : BaseProtocol {
    abstract fun isBusy(): Boolean

    override fun protocolKey(): String = COMMAND_SERVER_HELLO

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        if (isBusy()) {
            dataHandler.sendWithPre(Response(COMMAND_CLIENT_HELLO, protocolVersion, VALUE_BUSY).toJsonObject(), false)
            return
        }
        // Only the exact header and footer strings, including their newlines, are removed, so PEM
        // text with other line endings keeps them.
        val data = JSONObject(protocol).optString(KEY_DATA).replace(CERTIFICATE_BEGIN, "")
                .replace(CERTIFICATE_END, "")
        RsaEncryptor.setRsaPubKey(Base64.decode(data, Base64.NO_WRAP))
        var datas = ""
        var error = ""
        val aesKey = AesKeyUtils.generateAESKey()
        // Stays "0", with empty data and error code, when generateAESKey returns null; it becomes
        // "1" only after RSA encryption returns bytes.
        var isSuccess = "0"
        if (aesKey != null) {
            AesKeyUtils.setAESKey(aesKey)
            // 生成随机nonce作为IV
            val nonce = AesKeyUtils.generateRandomNonce()
            AesKeyUtils.setIv(nonce)
            val aesKeyByte = AesKeyUtils.getAESKeyByte()
            // The nonce comes first and the key follows; for instance a 12-byte nonce and 32-byte
            // key give 44 bytes with the key starting at offset 12.
            val aesKeyNonce = ByteBuffer.allocate(nonce.size + aesKeyByte.size)
                    .put(nonce).put(aesKeyByte).array()
            val query = RsaEncryptor.publicRSAEncrypt(RsaEncryptor.getRsaPubKey(), aesKeyNonce)
            if (query != null) {
                datas = Base64.encodeToString(query, Base64.NO_WRAP)
                isSuccess = "1"
            } else {
                Log.e("ServerHello", "get aes key error")
                error = GET_AES_KEY_ERROR
            }
        }
        dataHandler.sendWithPre(
                Response(COMMAND_CLIENT_HELLO, protocolVersion, isSuccess).toJsonObject(
                        KEY_DATA to datas,
                        KEY_ERROR_CODE to error), false
        )
    }

    companion object {
        private const val TAG = "ServerHello"
        private const val CERTIFICATE_BEGIN = "-----BEGIN PUBLIC KEY-----\n"
        private const val CERTIFICATE_END = "\n-----END PUBLIC KEY-----\n"
        private const val COMMAND_SERVER_HELLO = "server_hello"
        private const val COMMAND_CLIENT_HELLO = "client_hello"
        private const val KEY_DATA = "data"
        private const val KEY_ERROR_CODE = "error_code"
        private const val VALUE_BUSY = "BUSY"
        private const val GET_AES_KEY_ERROR = "2000" // 2000-获取AES密钥失败
    }
}
