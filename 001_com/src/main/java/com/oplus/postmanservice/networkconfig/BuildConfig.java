package com.oplus.postmanservice.networkconfig;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
