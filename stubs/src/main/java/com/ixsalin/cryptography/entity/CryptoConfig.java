package com.ixsalin.cryptography.entity;

/**
 * Stand-in (vendor crypto SDK): what the server needs to read one scene's payloads: the symmetric
 * key encrypted with the server's public key, the scene IV and the payload algorithm.
 */
public class CryptoConfig {
    private final String secretKey;
    private final String iv;
    private final String encryptType;

    public CryptoConfig(String secretKey, String iv, String encryptType) {
        this.secretKey = secretKey;
        this.iv = iv;
        this.encryptType = encryptType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getIv() {
        return iv;
    }

    public String getEncryptType() {
        return encryptType;
    }
}
