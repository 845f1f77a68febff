/*
 * Encrypts and decrypts strings with AES for named scenes and remembers, per scene, the encrypted
 * key settings to send along. Scene settings come from the shared CryptoCore. Scene key data comes
 * from the core for global scenes and is otherwise generated once and cached in this session's
 * repository. encryptAndCacheConfig stores one CryptoConfig per scene, and buildConfigJson later
 * turns chosen stored configs into JSON, so each scene must be encrypted first. scheduleExpiry
 * arms a main-thread timer whose expire call marks the session expired and clears both caches,
 * after which the three public operations fail until scheduleExpiry runs again.
 */
package com.ixsalin.cryptography;

import android.os.Handler;
import android.os.Looper;

import com.ixsalin.cryptography.algorithm.AesUtil;
import com.ixsalin.cryptography.core.CryptoCore;
import com.ixsalin.cryptography.data.source.SessionSceneDataRepository;
import com.ixsalin.cryptography.entity.CipherContainer;
import com.ixsalin.cryptography.entity.CryptoConfig;
import com.ixsalin.cryptography.entity.EncryptEnum;
import com.ixsalin.cryptography.entity.SceneConfig;
import com.ixsalin.cryptography.entity.SceneData;
import com.ixsalin.cryptography.exception.InvalidAlgorithmException;
import com.ixsalin.cryptography.exception.SceneNotFoundException;
import com.ixsalin.cryptography.exception.SessionExpiredException;
import com.ixsalin.cryptography.util.CipherUtil;
import com.ixsalin.cryptography.util.CryptoConfigUtil;
import com.ixsalin.cryptography.util.SceneUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * 加密Session：提供加密数据和加载配置信息的能力。
 */
public class Session {

    public final CryptoCore core;
    public final SessionSceneDataRepository sceneDataRepository;
    /**
     * Keyed by scene name; filled by encryptAndCacheConfig, read by buildConfigJson, emptied by
     * clearCache.
     */
    public final Map<String, CryptoConfig> cryptoConfigs;
    public int timeoutSeconds = 60;
    /**
     * Within this class only expire sets it true and only scheduleExpiry resets it; the
     * constructor leaves it false and arms no timer.
     */
    public boolean expired;
    public Runnable expireRunnable;
    public Handler handler;

    public Session(CryptoCore core, int expireSeconds) {
        this.core = core;
        this.sceneDataRepository = new SessionSceneDataRepository();
        this.cryptoConfigs = new HashMap<>();
        this.timeoutSeconds = expireSeconds;
    }

    /**
     * Restarts the countdown by cancelling any pending expiry before posting a new one, so
     * repeated calls keep a single timer. With the default of 60 seconds the delay is 60 * 1000 =
     * 60000 ms, and expire then runs on the main looper's thread.
     */
    public void scheduleExpiry() {
        expired = false;

        if (handler != null && expireRunnable != null) {
            handler.removeCallbacks(expireRunnable);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The runnable is made once and reused so that removeCallbacks can find and cancel the
        // earlier post.
        if (expireRunnable == null) {
            expireRunnable = this::expire;
        }

        handler.postDelayed(expireRunnable, timeoutSeconds * 1000);
    }

    public final void clearCache() {
        sceneDataRepository.clear();
        cryptoConfigs.clear();
    }

    public final SceneConfig getSceneConfig(String scene) throws SceneNotFoundException {
        return core.getSceneConfig(scene);
    }

    public final SceneData getSceneData(String scene) throws InvalidAlgorithmException, SceneNotFoundException, NoSuchAlgorithmException {
        SceneConfig sceneConfig = getSceneConfig(scene);
        // Global-scope scenes share the core's data; other scenes get per-session data, so two
        // sessions may hold different keys for the same scene.
        return sceneConfig.isGlobalScope() ? core.getSceneData(
                scene) : loadSceneData(scene);
    }

    public final SceneData loadSceneData(String scene) throws InvalidAlgorithmException, SceneNotFoundException, NoSuchAlgorithmException {
        SceneData sceneData = sceneDataRepository.getSceneData(scene);
        // A miss generates fresh data and saves it, so the scene keeps the same key and IV until
        // clearCache or expire.
        if (sceneData == null) {
            sceneData = fetchSceneData(scene);
            sceneDataRepository.saveSceneData(sceneData);
        }
        return sceneData;
    }

    public final SceneData fetchSceneData(String scene) throws InvalidAlgorithmException, SceneNotFoundException, NoSuchAlgorithmException {
        // Reads the scene config from the core again rather than reusing a caller's copy, then
        // builds new data from it.
        return SceneUtil.generateSceneData(core.getSceneConfig(scene));
    }

    /**
     * 解析密文容器，并使用场景数据中的AES密钥处理其中的数据。
     * @param msg       密文容器字符串
     * @param scene     使用的场景名称
     * @return 处理后的数据
     */
    public String decrypt(String msg, String scene) throws EncryptException {
        try {
            if (expired) {
                throw new SessionExpiredException();
            }

            // The container carries the IV used for this message, not the scene's stored IV.
            CipherContainer container = CipherUtil.parseContainer(msg);
            String ciphertext = container.getCipherText();
            String iv = container.getIv();

            // For a non-global scene with nothing cached, this generates new key data instead of
            // reusing an earlier one.
            SceneData sceneData = getSceneData(scene);
            String key = sceneData.getSecretKey();
            String algorithm = sceneData.getAlgorithm();

            // Only an algorithm name equal to EncryptEnum.AES.name() is accepted; any other value,
            // null included, throws InvalidAlgorithmException.
            if (!EncryptEnum.AES.name().equals(algorithm)) {
                throw new InvalidAlgorithmException(algorithm);
            }

            return AesUtil.decrypt(ciphertext, key, iv);
        } catch (JSONException | SceneNotFoundException | BadPaddingException | InvalidAlgorithmException |
                 NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException |
                 InvalidKeyException | InvalidAlgorithmParameterException |
                 SessionExpiredException e) {
            // Every listed checked failure, plus expiry, reaches the caller wrapped in one
            // EncryptException.
            throw new EncryptException(e);
        }
    }

    /**
     * 加密数据并保存加密配置信息。
     * @param msg   待加密的数据
     * @param scene 加密使用的场景名称
     * @return 加密后的密文
     */
    public String encryptAndCacheConfig(String msg, String scene) throws EncryptException {
        try {
            if (expired) {
                throw new SessionExpiredException();
            }

            SceneConfig sceneConfig = getSceneConfig(scene);
            SceneData sceneData = getSceneData(scene);
            String key = sceneData.getSecretKey();
            // A new IV is made for each call and packed into cipherText. sceneIv below is the scene's
            // own IV and goes into the stored config.
            String messageIv = AesUtil.generateIv();
            String algorithm = sceneData.getAlgorithm();

            // Same AES-only rule as decrypt; nothing is encrypted or cached if it fails.
            if (!EncryptEnum.AES.name().equals(algorithm)) {
                throw new InvalidAlgorithmException(algorithm);
            }

            String encryptMsg = AesUtil.encrypt(msg, key, messageIv);
            String cipherText = CipherUtil.buildCipherText(encryptMsg, messageIv);

            // The scene's symmetric key is encrypted with the scene's public key and key id, so
            // the stored config holds only that wrapped form.
            String secretKey = SceneUtil.encryptSecretKey(sceneData.getSecretKey(), sceneConfig.getPublicKey(), sceneConfig.getKeyId());
            String sceneIv = sceneData.getIv();
            String encryptType = sceneConfig.getEncryptType();

            // A later call for the same scene replaces this entry; the config keeps the scene IV,
            // while the message IV travels only inside cipherText.
            cryptoConfigs.put(scene, new CryptoConfig(secretKey, sceneIv, encryptType));
            return cipherText;
        } catch (SceneNotFoundException | NoSuchPaddingException | NoSuchAlgorithmException |
                 InvalidKeyException | BadPaddingException | IllegalBlockSizeException |
                 InvalidAlgorithmParameterException | InvalidAlgorithmException |
                 InvalidKeySpecException | JSONException | SessionExpiredException e) {
            throw new EncryptException(e);
        }
    }

    /**
     * 构建包含指定场景的加密配置的Json字符串。
     * @param scenes    场景名称。
     */
    public String buildConfigJson(Collection<String> scenes) throws EncryptException {
        try {
            if (expired) {
                throw new SessionExpiredException();
            }

            Map<String, CryptoConfig> configMap = new HashMap<>();
            // Duplicate names collapse into one entry, and an empty collection yields JSON for an
            // empty map. A null collection throws NullPointerException here, which is caught and
            // wrapped the same way as a missing scene.
            for (String scene : scenes) {
                CryptoConfig config = cryptoConfigs.get(scene);
                if (config == null) {
                    // A scene not passed to encryptAndCacheConfig since the last clear fails the
                    // whole call; this exception is caught below and rethrown as EncryptException.
                    throw new NullPointerException("scene(" + scene + ") not found in cryptoConfigs.");
                }
                configMap.put(scene, config);
            }
            return CryptoConfigUtil.toJson(configMap);
        } catch (NullPointerException | JSONException | SessionExpiredException e) {
            throw new EncryptException(e);
        }
    }

    /**
     * 构建包含指定场景的加密配置的Json字符串。
     * @param scenes    场景名称。
     */
    public String buildConfigJsonFromScenes(String... scenes) throws EncryptException {
        // Arrays.asList wraps the varargs array; passing no scenes gives an empty list.
        return buildConfigJson(Arrays.asList(scenes));
    }

    /**
     * Session过期时执行。
     */
    public final void expire() {
        // A later scheduleExpiry sets expired back to false, leaving a usable session with empty
        // caches that regenerates non-global scene data on demand.
        expired = true;
        clearCache();
    }
}
