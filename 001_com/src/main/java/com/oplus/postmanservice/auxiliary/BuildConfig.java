package com.oplus.postmanservice.auxiliary;

public final class BuildConfig {
}
