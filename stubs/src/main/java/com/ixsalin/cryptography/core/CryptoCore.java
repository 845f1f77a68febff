package com.ixsalin.cryptography.core;

import android.content.Context;
import android.os.SystemClock;

import com.ixsalin.cryptography.Session;
import com.ixsalin.cryptography.data.source.SessionSceneDataRepository;
import com.ixsalin.cryptography.entity.SceneConfig;
import com.ixsalin.cryptography.entity.SceneData;
import com.ixsalin.cryptography.exception.InvalidAlgorithmException;
import com.ixsalin.cryptography.exception.SceneNotFoundException;
import com.ixsalin.cryptography.util.SceneUtil;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor crypto SDK's core: holds the registered scene configs, the one current
 * Session (each getSession restarts its expiry countdown) and the data of global-scope scenes,
 * which outlives sessions until the scene's own expiry time.
 */
public class CryptoCore {
    private final Map<String, SceneConfig> sceneConfigs = new HashMap<>();
    private final SessionSceneDataRepository globalData = new SessionSceneDataRepository();
    private final Map<String, Long> globalDataTimes = new HashMap<>();
    private final int expireSeconds;
    private Session session;

    /**
     * @param sceneConfigs the SceneConfig objects of the scenes to register
     */
    public CryptoCore(Context context, List sceneConfigs, int expireSeconds) {
        this.expireSeconds = expireSeconds;
        for (Object item : sceneConfigs) {
            if (item instanceof SceneConfig) {
                SceneConfig config = (SceneConfig) item;
                this.sceneConfigs.put(config.getScene(), config);
            }
        }
    }

    public synchronized Session getSession() {
        if (session == null) {
            session = new Session(this, expireSeconds);
        }
        session.scheduleExpiry();
        return session;
    }

    public SceneConfig getSceneConfig(String scene) throws SceneNotFoundException {
        SceneConfig config = sceneConfigs.get(scene);
        if (config == null) {
            throw new SceneNotFoundException(scene);
        }
        return config;
    }

    public synchronized SceneData getSceneData(String scene)
            throws SceneNotFoundException, InvalidAlgorithmException, NoSuchAlgorithmException {
        SceneConfig config = getSceneConfig(scene);
        SceneData data = globalData.getSceneData(scene);
        Long madeAt = globalDataTimes.get(scene);
        long now = SystemClock.elapsedRealtime();
        if (data == null || madeAt == null
                || config.getExpireSeconds() > 0 && now - madeAt >= config.getExpireSeconds() * 1000L) {
            data = SceneUtil.generateSceneData(config);
            globalData.saveSceneData(data);
            globalDataTimes.put(scene, now);
        }
        return data;
    }
}
