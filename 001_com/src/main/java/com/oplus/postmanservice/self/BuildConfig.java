package com.oplus.postmanservice.self;

public final class BuildConfig {
}
