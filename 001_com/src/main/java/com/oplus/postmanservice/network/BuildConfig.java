package com.oplus.postmanservice.network;

public final class BuildConfig {
}
