/*
 * Subclass adding nothing to InternalSauDataresUpdateAgent; it only exposes the type here.
 */
package com.valberen.sauaar.client;

import com.valberen.sau.common.client.InternalSauDataresUpdateAgent;

public class SauDataresUpdateAgent extends InternalSauDataresUpdateAgent {
}
