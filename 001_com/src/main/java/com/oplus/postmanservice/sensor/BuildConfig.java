package com.oplus.postmanservice.sensor;

@SuppressWarnings("all")
public final class BuildConfig {
}
