package com.oplus.postmanservice.aftersaledetect;

public final class BuildConfig {
}
