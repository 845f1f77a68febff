/*
 * Performs the key exchange that opens a session. The server's PEM public key is stripped of its
 * header and footer, Base64-decoded and stored in RsaEncryptor. A fresh AES key and nonce are then
 * stored in AesKeyUtils, concatenated, RSA-encrypted with the server key and returned
 * Base64-encoded in a client_hello reply sent through the unencrypted ack path.
 */
package com.oplus.postmanservice.protocol;

import android.util.Base64;

import com.oplus.postmanservice.protocol.security.AesKeyUtils;
import com.oplus.postmanservice.protocol.security.RsaEncryptor;
import com.oplus.postmanservice.utils.DiagnosisConfig;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import java.nio.ByteBuffer;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerHello implements IBaseCmdHandler {

    private static final String TAG = "ServerHello";
    /**
     * INIT_MAP_ERROR is sent when DiagnosisConfig failed to initialise, and GET_AES_KEY_ERROR when
     * RSA encryption returned null.
     */
    private static final String INIT_MAP_ERROR = "1000";
    private static final String GET_AES_KEY_ERROR = "2000";
    private static final String CERTIFICATE_BEGIN = "-----BEGIN PUBLIC KEY-----" + '\n';
    private static final String CERTIFICATE_END = '\n' + "-----END PUBLIC KEY-----" + '\n';

    @Override
    public void handleCommand(JSONObject parameters) {
        handleServerHello(parameters);
    }

    private void handleServerHello(JSONObject jsonObject) {
        jsonObject.optString("command");
        String data = jsonObject.optString("data");

        String serverPublicKey = data.replace(CERTIFICATE_BEGIN, "").replace(CERTIFICATE_END, "");
        RsaEncryptor.setRsaPubKey(Base64.decode(serverPublicKey, Base64.NO_WRAP));

        SecretKey aesKey = AesKeyUtils.generateAESKey();
        // These defaults mean failure with an empty error code, and they are what gets sent if AES
        // key generation returns null.
        String result = "0";
        String protocolData = "";
        String errorCode = "";
        if (aesKey != null) {
            AesKeyUtils.setAESKey(aesKey);
            byte[] iv = AesKeyUtils.generateRandomNonce();
            AesKeyUtils.setIv(iv);
            byte[] secretKeyBytes = AesKeyUtils.getAESKeyByte();
            // The nonce comes first, then the raw key bytes. For example, an n-byte nonce and a
            // k-byte key fill a buffer of exactly n+k bytes.
            byte[] ivAndSecret = ByteBuffer.allocate(iv.length + secretKeyBytes.length)
                    .put(iv)
                    .put(secretKeyBytes)
                    .array();
            byte[] encryptedByteArr = RsaEncryptor.publicRSAEncrypt(RsaEncryptor.getRsaPubKey(), ivAndSecret);

            //检查DiagnosisConfig的init是否成功
            if (!DiagnosisConfig.isInitSuccess()) {
                Log.e(TAG, "DiagnosisConfig init map error");
                errorCode = INIT_MAP_ERROR;
            } else if (encryptedByteArr != null) {
                protocolData = Base64.encodeToString(encryptedByteArr, Base64.NO_WRAP);
                result = "1";
            } else {
                Log.e(TAG, "get aes key error");
                errorCode = GET_AES_KEY_ERROR;
            }
        }
        responseToClient("client_hello", protocolData, result, errorCode);
    }

    /**
     * 通过Command，protocol_version等信息组装JsonObject，然后返回给client
     *
     * @param command         响应client所用的command
     * @param encryptResponse 加密后的数据
     * @param result          结果，0：失败，1：成功
     * @param errorCode       错误码
     */
    private void responseToClient(String command, String encryptResponse, String result, String errorCode) {
        JSONObject responseToClient = new JSONObject();
        try {
            responseToClient.put("command", command);
            responseToClient.put("data", encryptResponse);
            responseToClient.put("protocol_version", encryptResponse);
            responseToClient.put("error_code", errorCode);
        } catch (JSONException e) {
            Log.e(TAG, "sendAESKey() " + e.toString());
        }
        // The result string becomes the ack status. If a put threw, the reply carries only the
        // fields set before the failure.
        Utils.ackToClientNoEncrypt(responseToClient, result);
    }

}
