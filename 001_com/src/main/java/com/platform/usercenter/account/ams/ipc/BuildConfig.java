package com.platform.usercenter.account.ams.ipc;

public final class BuildConfig {
}
