package com.oplus.postmanservice.basicinfo;

public final class BuildConfig {
}
