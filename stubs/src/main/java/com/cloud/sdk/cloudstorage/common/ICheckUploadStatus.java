package com.cloud.sdk.cloudstorage.common;

/** Stand-in (cloud storage SDK): a status check that a request carries and an upload task polls. */
public interface ICheckUploadStatus {
    boolean check();
}
