package com.oplus.postmanservice.updater;

public final class BuildConfig {
}
