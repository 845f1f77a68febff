/*
 * Declares an empty interface with no methods to implement.
 */
package com.platform.account.net.config;

public interface INetConfig {
}
