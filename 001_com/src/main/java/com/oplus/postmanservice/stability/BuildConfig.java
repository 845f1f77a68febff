package com.oplus.postmanservice.stability;

public final class BuildConfig {
}
