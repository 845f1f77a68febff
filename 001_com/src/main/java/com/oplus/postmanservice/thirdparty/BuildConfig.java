package com.oplus.postmanservice.thirdparty;

public final class BuildConfig {
}
