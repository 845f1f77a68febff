package com.cloud.sdk.cloudstorage.common;

import com.cloud.sdk.cloudstorage.http.ResponseInfo;

/** Stand-in (cloud storage SDK): told once when an upload ends; status 1 is success, 2 failure. */
public interface ICompleteCallback {
    void onComplete(UploadRequest request, int status, String key, ResponseInfo respInfo);
}
