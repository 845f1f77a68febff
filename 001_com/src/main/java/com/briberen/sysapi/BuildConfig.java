package com.briberen.sysapi;

public final class BuildConfig {
}
