package com.ixsalin.cryptography.entity;

/**
 * Stand-in for the vendor crypto SDK's scene config: how the keys of one named scene are made and
 * handed to the server. The app sets it through the SDK's shrunk setter names (j, h, i, k, l, m, n).
 */
public class SceneConfig {
    private boolean needResume;
    private String encryptType;
    private int expireSeconds;
    private String negotiationAlgorithm;
    private String keyId;
    private String publicKey;
    private String scene;

    /** Whether the scene's keys survive a session's expiry (kept for the whole process). */
    public void j(boolean needResume) {
        this.needResume = needResume;
    }

    /** The symmetric algorithm of the payload, "AES". */
    public void h(String encryptType) {
        this.encryptType = encryptType;
    }

    public void i(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    /** The algorithm that hands the symmetric key to the server, "RSA". */
    public void k(String negotiationAlgorithm) {
        this.negotiationAlgorithm = negotiationAlgorithm;
    }

    /** The version of the server's public key. */
    public void l(String keyId) {
        this.keyId = keyId;
    }

    /** The server's public key, Base64 of its X.509 encoding. */
    public void m(String publicKey) {
        this.publicKey = publicKey;
    }

    public void n(String scene) {
        this.scene = scene;
    }

    public boolean isGlobalScope() {
        return needResume;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public String getNegotiationAlgorithm() {
        return negotiationAlgorithm;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getScene() {
        return scene;
    }
}
