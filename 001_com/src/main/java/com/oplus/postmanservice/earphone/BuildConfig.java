package com.oplus.postmanservice.earphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
