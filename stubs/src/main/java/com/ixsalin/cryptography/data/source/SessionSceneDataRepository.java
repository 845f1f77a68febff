package com.ixsalin.cryptography.data.source;

import com.ixsalin.cryptography.entity.SceneData;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (vendor crypto SDK): the scene data that one holder keeps, by scene name. */
public class SessionSceneDataRepository {
    private final Map<String, SceneData> sceneData = new HashMap<>();

    public synchronized SceneData getSceneData(String scene) {
        return sceneData.get(scene);
    }

    public synchronized void saveSceneData(SceneData data) {
        sceneData.put(data.getScene(), data);
    }

    public synchronized void clear() {
        sceneData.clear();
    }
}
