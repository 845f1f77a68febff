/*
 * Declares an empty fragment subclass of EngineerFragmentCompat with an empty companion object.
 */
package com.oplus.engineernetwork.satellite

import com.oplus.engineernetwork.common.view.EngineerFragmentCompat

class SatcomFragment : EngineerFragmentCompat() {
    companion object

}
