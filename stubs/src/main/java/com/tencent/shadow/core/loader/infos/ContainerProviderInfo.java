/*
 * Stand-in for the plug-in runtime's ContainerProviderInfo: the host provider that carries a
 * plug-in's providers.
 */
package com.tencent.shadow.core.loader.infos;

public class ContainerProviderInfo {
    public final String className;
    public final String authority;

    public ContainerProviderInfo(String className, String authority) {
        this.className = className;
        this.authority = authority;
    }
}
