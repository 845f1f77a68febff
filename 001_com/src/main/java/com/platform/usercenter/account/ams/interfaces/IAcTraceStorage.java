/*
 * Declares storage for trace data: long configuration values by key, read with a caller-supplied
 * default, and Chain records saved, removed by id, cleared or listed.
 */
package com.platform.usercenter.account.ams.interfaces;

import com.platform.usercenter.account.ams.trace.Chain;

import java.util.List;

/**
 * 用于存储Trace相关的信息
 */
public interface IAcTraceStorage {

    void saveTraceConfig(String key, long configValue);

    long getTraceConfig(String key, long defaultValue);

    void removeTraceConfig(String key);

    void saveTraceChain(Chain chain);

    void removeTraceChain(String chainId);

    void clearTraceChain();

    List getTraceChainAll();



}
