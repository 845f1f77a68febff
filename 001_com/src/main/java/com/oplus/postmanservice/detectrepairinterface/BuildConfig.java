package com.oplus.postmanservice.detectrepairinterface;

public final class BuildConfig {
}
