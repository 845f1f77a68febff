package com.ixsalin.cryptography.entity;

/** Stand-in (vendor crypto SDK): the symmetric key and IV made for one scene, Base64 encoded. */
public class SceneData {
    private final String scene;
    private final String algorithm;
    private final String secretKey;
    private final String iv;

    public SceneData(String scene, String algorithm, String secretKey, String iv) {
        this.scene = scene;
        this.algorithm = algorithm;
        this.secretKey = secretKey;
        this.iv = iv;
    }

    public String getScene() {
        return scene;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getIv() {
        return iv;
    }
}
