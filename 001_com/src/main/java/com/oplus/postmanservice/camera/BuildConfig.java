package com.oplus.postmanservice.camera;

public final class BuildConfig {
}
