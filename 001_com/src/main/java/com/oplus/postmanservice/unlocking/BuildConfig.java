package com.oplus.postmanservice.unlocking;

public final class BuildConfig {
}
