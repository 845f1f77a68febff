package com.oplus.postmanservice.detectrepairengine;

public final class BuildConfig {
}
