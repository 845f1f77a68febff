/*
 * Holds one process-wide Crypto whose CryptoCore is built once by init with an expiry value of 60
 * seconds; getSession then asks that core for a Session. init must run before getSession, because
 * until then cryptoCore is null and getSession throws NullPointerException.
 */
package com.ixsalin.cryptography;

import android.content.Context;

import com.ixsalin.cryptography.core.CryptoCore;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加密模块：负责配置信息的加载和加密。
 */
public class Crypto {
    public static final Object LOCK = new Object();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public CryptoCore cryptoCore;
    /**
     * Created lazily under LOCK; getInstance returns it after leaving the lock.
     */
    public static Crypto instance;

    public static Crypto getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Crypto();
            }
        }
        return instance;
    }

    /**
     * 初始化加密模块，只在首次调用时生效。
     * @param context   应用程序上下文
     * @param assetDirs 传给CryptoCore的列表
     */
    public static void init(Context context, List assetDirs) {
        // getAndSet lets only the first caller proceed; later calls return at once, even with a
        // different context or list.
        if (initialized.getAndSet(true)) {
            return;
        }
        getInstance().initCore(context, assetDirs);
    }

    public final void initCore(Context context, List assetDirs) {
        int expireSeconds = 60;
        cryptoCore = new CryptoCore(context, assetDirs, expireSeconds);
    }

    /**
     * 获取加密会话
     * @return 用于处理具体加密操作的Session实例
     */
    public static Session getSession() {
        return getInstance().cryptoCore.getSession();
    }
}
