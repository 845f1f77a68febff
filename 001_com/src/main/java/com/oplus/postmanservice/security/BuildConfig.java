package com.oplus.postmanservice.security;

@SuppressWarnings("all")
public final class BuildConfig {
}
