package com.oplus.postmanservice.remotediagnosis.http;

/**
 * Pairs the ciphertext with its protected key. The JSON key names for these appear in
 * HttpConstants as SCENE_EN_RESULT_KEY and SCENE_EN_PROTECTED_KEY.
 */
public class EncryptResult {

    private String enStr;

    private String protectedKey;

    public EncryptResult(String str, String str2) {
        this.enStr = str;
        this.protectedKey = str2;
    }

    public String getEnStr() {
        return this.enStr;
    }

    public String getProtectedKey() {
        return this.protectedKey;
    }

    public void setEnStr(String str) {
        this.enStr = str;
    }

    public void setProtectedKey(String str) {
        this.protectedKey = str;
    }
}
