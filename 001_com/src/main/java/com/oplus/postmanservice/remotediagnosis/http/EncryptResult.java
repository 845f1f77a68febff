/*
 * Pairs the ciphertext from CryptoHelper.encrypt with the session's scene config JSON. The field
 * names match the constants SCENE_EN_RESULT_KEY and SCENE_EN_PROTECTED_KEY.
 */
package com.oplus.postmanservice.remotediagnosis.http;

public class EncryptResult {

    private String enStr;

    /**
     * Holds the config JSON built by the session, not a raw key.
     */
    private String protectedKey;

    public EncryptResult(String enStr, String protectedKey) {
        this.enStr = enStr;
        this.protectedKey = protectedKey;
    }

    public String getEnStr() {
        return this.enStr;
    }

    public String getProtectedKey() {
        return this.protectedKey;
    }

    public void setEnStr(String enStr) {
        this.enStr = enStr;
    }

    public void setProtectedKey(String protectedKey) {
        this.protectedKey = protectedKey;
    }
}
