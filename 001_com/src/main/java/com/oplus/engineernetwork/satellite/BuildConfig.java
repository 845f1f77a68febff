package com.oplus.engineernetwork.satellite;

public final class BuildConfig {
}
