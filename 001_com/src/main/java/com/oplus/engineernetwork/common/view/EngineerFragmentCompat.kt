package com.oplus.engineernetwork.common.view

import androidx.fragment.app.Fragment

/**
 * Base of the engineer-mode fragments.
 */
open class EngineerFragmentCompat : Fragment()
