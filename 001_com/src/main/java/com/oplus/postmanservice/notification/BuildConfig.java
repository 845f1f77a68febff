package com.oplus.postmanservice.notification;

public final class BuildConfig {
}
