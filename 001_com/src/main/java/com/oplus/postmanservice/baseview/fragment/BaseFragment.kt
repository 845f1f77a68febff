/*
 * Fragment base whose onBackPressed does nothing unless a subclass overrides it.
 */
package com.oplus.postmanservice.baseview.fragment

import androidx.fragment.app.Fragment

open class BaseFragment: Fragment() {

    open fun onBackPressed() {

    }

}
