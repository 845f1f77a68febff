package com.oplus.postmanservice.touchscreen;

public final class BuildConfig {
}
