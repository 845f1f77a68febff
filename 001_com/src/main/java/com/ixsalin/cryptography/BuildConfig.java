package com.ixsalin.cryptography;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
