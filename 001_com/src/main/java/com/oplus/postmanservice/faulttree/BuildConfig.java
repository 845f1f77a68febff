package com.oplus.postmanservice.faulttree;

public final class BuildConfig {}
