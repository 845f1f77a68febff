/*
 * Stand-in for the vendor SAU client's data-resource update agent; its in-tree subclass calls
 * nothing of it.
 */
package com.valberen.sau.common.client;

public class InternalSauDataresUpdateAgent {
}
