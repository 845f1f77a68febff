package com.oplus.thirdkit.sdk;

public final class BuildConfig {
}
