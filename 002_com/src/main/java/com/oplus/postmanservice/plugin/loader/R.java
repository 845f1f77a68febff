package com.oplus.postmanservice.plugin.loader;

public final class R {
    private R() {

    }
}
