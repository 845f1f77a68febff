package com.oplus.postmanservice.charge;

public final class BuildConfig {
}
