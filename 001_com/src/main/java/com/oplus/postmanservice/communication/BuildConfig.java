package com.oplus.postmanservice.communication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {}
