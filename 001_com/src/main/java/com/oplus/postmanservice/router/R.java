package com.oplus.postmanservice.router;

public final class R {
}
