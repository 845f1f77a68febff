package com.ixsalin.cryptography.entity;

/** Stand-in (vendor crypto SDK): a ciphertext with the IV it was made with, both Base64. */
public class CipherContainer {
    private final String cipherText;
    private final String iv;

    public CipherContainer(String cipherText, String iv) {
        this.cipherText = cipherText;
        this.iv = iv;
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getIv() {
        return iv;
    }
}
