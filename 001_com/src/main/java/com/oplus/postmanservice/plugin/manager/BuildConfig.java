package com.oplus.postmanservice.plugin.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
