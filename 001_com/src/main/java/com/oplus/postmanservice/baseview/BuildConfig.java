package com.oplus.postmanservice.baseview;

public final class BuildConfig {
}
