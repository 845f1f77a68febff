package com.cloud.sdk.cloudstorage.common;

/** Stand-in (cloud storage SDK): upload progress of one file, 0.0 to 1.0. */
public interface IProgressCallback {
    void onProgress(String key, double percent);
}
