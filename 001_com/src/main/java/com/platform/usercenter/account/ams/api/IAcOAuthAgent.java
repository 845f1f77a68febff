/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.platform.usercenter.account.ams.api;

public interface IAcOAuthAgent {
}
