/*
 * Stand-in for the plug-in runtime's ILoggerFactory: hands out a Logger by name.
 */
package com.tencent.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
