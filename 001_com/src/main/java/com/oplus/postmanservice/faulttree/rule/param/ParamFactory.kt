/*
 * Base for sources of named parameters kept in insertion order.
 */
package com.oplus.postmanservice.faulttree.rule.param

abstract class ParamFactory {
    abstract val params: LinkedHashMap<String, Any?>
}
