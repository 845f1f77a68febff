package com.oplus.postmanservice.wireless;

public final class BuildConfig {
}
