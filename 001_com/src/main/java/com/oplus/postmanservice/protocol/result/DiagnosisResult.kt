/*
 * Maps each diagnosis outcome to the string code used in results.
 */
package com.oplus.postmanservice.protocol.result

enum class DiagnosisResult(val code: String) {
    NORMAL("0"),
    ABNORMAL("1"),
    UNSUPPORTED("2"),
    INTERRUPT("3"),
    REFERENCE("4"),
    SWITCH("5")
}
