/*
 * Describes a method as a return type string and an optional argument list.
 */
package com.oplus.postmanservice.faulttree.bean

open class MethodDefinition(
    val returnType: String,
    val args: List<String>?
)
