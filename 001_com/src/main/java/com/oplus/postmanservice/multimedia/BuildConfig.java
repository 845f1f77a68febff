package com.oplus.postmanservice.multimedia;

public final class BuildConfig {
}
