package com.oplus.postmanservice.performance;

public final class BuildConfig {
}
