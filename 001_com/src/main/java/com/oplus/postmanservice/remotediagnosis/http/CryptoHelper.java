/*
 * Wraps the crypto library's shared session for a single scene named "asdt-server-common". The
 * constructor builds one SceneConfig and registers it through Crypto.init. After that, encrypt and
 * decrypt fetch Crypto.getSession() and use that scene name. The negotiation version and public
 * key depend on the build environment: fixed literals for dev and test-like builds, and remote
 * config values with defaults for all others. encrypt returns the ciphertext together with the
 * scene config JSON in an EncryptResult.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import android.content.Context;

import com.ixsalin.cryptography.Crypto;
import com.ixsalin.cryptography.EncryptException;
import com.ixsalin.cryptography.Session;
import com.ixsalin.cryptography.entity.SceneConfig;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.remotediagnosis.util.Utils;

import java.util.ArrayList;

public class CryptoHelper {
    private String decrypt(String data, String scene) throws EncryptException {
        return getSession().decrypt(data, scene);
    }

    /**
     * The session encrypts first and then builds the config JSON for the same scene. That JSON
     * becomes EncryptResult's protectedKey, so the caller receives both values together.
     */
    private EncryptResult encrypt(String data, String scene) throws EncryptException {
        Session session = getSession();
        String encrypted = session.encryptAndCacheConfig(data, scene);
        return new EncryptResult(encrypted, session.buildConfigJsonFromScenes(scene));
    }

    public String decrypt(String data) throws EncryptException {
        // This scene name must match the one registered through sceneConfig.n in initCryptoScene.
        // It also equals HttpConstants.SCENE_DEFAULT.
        return decrypt(data, "asdt-server-common");
    }

    public EncryptResult encrypt(String data) throws EncryptException {
        return encrypt(data, "asdt-server-common");
    }

    public CryptoHelper(Context context) {
        initCryptoScene(context);
    }

    private Session getSession() {
        return Crypto.getSession();
    }

    private void initCryptoScene(Context context) {
        SceneConfig sceneConfig = new SceneConfig();
        // These literals equal HttpConstants SCENE_DEFAULT_NEED_RESUME,
        // SCENE_DEFAULT_ENCRYPT_ALGORITHM and SCENE_DEFAULT_NEGOTIATION_ALGORITHN. Change them
        // together.
        sceneConfig.j(true);
        sceneConfig.h("AES");
        sceneConfig.i(HttpConstants.SCENE_DEFAULT_EXPIRE_TIME);
        sceneConfig.k("RSA");
        // The checks run in order and the first match wins, so a dev build uses the dev values
        // even if a later check would also pass.
        if (Utils.isDevEnvironment()) {
            // This version literal equals HttpConstants.SCENE_NEGOTIATION_VERSION_DEV.
            sceneConfig.l("1608798752505");
            sceneConfig.m("MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAm76eLU1P0q8s/xB+OuEfxxfK4KxXWLI086U/8GG3TqAQJayMDs8AJmhhS6ZgMtUtzlSw/kQGPFjFT8EOnH3ffs6YjttdGzPqroQGIdCmWC6pfffyRf1sDT6DUPWDatyAFxc724R7KAmLne8cOUzrBBeJT20gjOW/AsHW4fNjHmv2L3Ta5tbSvyTwitVFmFguPrkC2asTmrA5fqDctSH97AFBHMM7kaAF9LiZQcHFnVAuWyfW28HOXcOVd3o4z3xkZ+orheHw0IEdQChV189dxpQeMDAlvVGBg/cWEmcE2qz2B7x95No2vGQ4EAnDyVZH/2ssot5Dd//fqk8BvowMKwIBAw==");
        } else if (Utils.isTestEnvironment() || Utils.isDev2Environment() || Utils.isTest2Environment()) {
            // This literal equals HttpConstants.SCENE_DEFAULT_NEGOTIATION_VERSION_TEST.
            sceneConfig.l("1624932069185");
            sceneConfig.m("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiBhxAoQBEB5nyUdcrHEUq8zGmFPJLaPmgbRwU6xgeErG0JhtKYgeQAfcbltqWKUT4ckgu27QLSsQV+Ba2DBzm8taCbxdgNM+/jIunOvnQCvLt6i7+AGKkc5TlOfdVCz+XVYx41EK6dA/BpssOluveSbM8Mzr9ftJ1wJtvlnYqEc/EeZbl7f21w0IL7j0kyS7nAxmVGd1UeDEiZPT+OclOrMpl1cIoOgTkeqsdBa0l7I/FP0uvwXY66WIEQtiuaF2t2nMw1GNFaPCZpv/S0vXVGisgUokUrQrtlB1749Fig1fkxFrXAVjOB1CWV0X5P2Bu4ox+Z3wIeVwqWfbDqPPawIDAQAB");
        } else {
            RemoteConfigManager instance = RemoteConfigManager.getInstance();
            // Remote config supplies the version, and the literal passed as its default equals
            // HttpConstants.SCENE_DEFAULT_NEGOTIATION_VERSION.
            sceneConfig.l(instance.getStringConfigByKey(HttpConstants.KEY_FOR_NEGOTIATION_VERSION, "1626764484841"));
            sceneConfig.m(instance.getStringConfigByKey(HttpConstants.KEY_FOR_PUBLIC_KEY, HttpConstants.SCENE_DEFAULT_PUBLIC_KEY));
        }
        sceneConfig.n("asdt-server-common");
        // The list holds exactly one scene, so Crypto.init only learns about "asdt-server-common".
        ArrayList arrayList = new ArrayList();
        arrayList.add(sceneConfig);
        // Every new CryptoHelper calls Crypto.init again with a freshly built scene list.
        Crypto.init(context, arrayList);
    }
}
