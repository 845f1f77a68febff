package com.oplus.postmanservice.logcapture;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
