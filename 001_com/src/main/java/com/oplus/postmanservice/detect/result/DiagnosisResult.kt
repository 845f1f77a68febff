/*
 * Result states with string codes; codeInt parses the code, so ABNORMAL gives 1.
 */
package com.oplus.postmanservice.detect.result

enum class DiagnosisResult(val code: String) {
    NORMAL("0"),
    ABNORMAL("1"),
    UNSUPPORTED("2"),
    INTERRUPT("3"),
    REFERENCE("4"),
    SWITCH("5");

    val codeInt: Int
        get() = Integer.parseInt(code)

}
