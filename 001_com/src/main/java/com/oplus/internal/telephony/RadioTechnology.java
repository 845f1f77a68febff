/*
 * Declares an interface with no members, so implementing it adds only the type.
 */
package com.oplus.internal.telephony;

public interface RadioTechnology {
}
