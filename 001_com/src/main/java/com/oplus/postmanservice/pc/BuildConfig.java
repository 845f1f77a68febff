package com.oplus.postmanservice.pc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
