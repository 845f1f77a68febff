package com.oplus.postmanservice.game;

public final class BuildConfig {}
