package com.oplus.postmanservice.detectrepair.host;

public final class R {
}
