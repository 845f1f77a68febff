package com.oplus.postmanservice.network.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
