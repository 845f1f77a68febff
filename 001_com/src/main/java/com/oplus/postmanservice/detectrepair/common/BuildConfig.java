package com.oplus.postmanservice.detectrepair.common;

public final class BuildConfig {
}
