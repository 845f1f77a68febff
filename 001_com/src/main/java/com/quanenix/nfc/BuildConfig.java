package com.quanenix.nfc;

public final class BuildConfig {
}
