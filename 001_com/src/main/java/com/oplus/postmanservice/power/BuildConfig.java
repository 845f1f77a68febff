package com.oplus.postmanservice.power;

public final class BuildConfig {
}
