/*
 * Defines the two repair outcomes, SUCCESS and FAIL, as enum constants.
 */
package com.oplus.postmanservice.repair

enum class RepairResultEnum {
    SUCCESS,
    FAIL
}
