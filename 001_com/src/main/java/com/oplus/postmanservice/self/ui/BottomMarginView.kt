/*
 * Applies one bottom-margin value to several views held by weak references, so registered views
 * can still be garbage collected. The getter and the @Keep setter pair match mPropertyName. A
 * name-based property animator can therefore read the margin from the first live view and write it
 * to all of them.
 */
package com.oplus.postmanservice.self.ui

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import java.lang.ref.WeakReference

class BottomMarginView {
    private var mViews: MutableList<WeakReference<View?>>? = null
    val mPropertyName: String = "bottomMargin"
    /**
     * Duplicates are not checked, and returning this allows chained registration.
     */
    fun addView(view: View): BottomMarginView {
        if (mViews == null) {
            mViews = ArrayList()
        }
        mViews?.add(WeakReference(view))
        return this
    }

    fun getBottomMargin(): Int {
        // Cleared references are skipped, not removed. With no views registered, or none still
        // alive, the result is 0.
        if (mViews.isNullOrEmpty()) {
            return 0
        }
        val iterator: MutableIterator<WeakReference<View?>> = mViews!!.iterator()
        while (iterator.hasNext()) {
            val view: View? = iterator.next().get()
            if (view != null) {
                return getViewBottomMargin(view)
            }
        }
        return 0
    }

    public fun getViewBottomMargin(view: View): Int {
        val layoutParams: ViewGroup.LayoutParams? = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            return layoutParams.bottomMargin
        }
        return 0
    }

    @Keep
    fun setBottomMargin(margin: Int) {
        if (mViews.isNullOrEmpty()) {
            return
        }
        val iterator: MutableIterator<WeakReference<View?>> = mViews!!.iterator()
        while (iterator.hasNext()) {
            val view: View? = iterator.next().get()
            if (view != null) {
                setViewBottomMargin(view, margin)
            }
        }
    }

    public fun setViewBottomMargin(view: View, margin: Int) {
        val layoutParams: ViewGroup.LayoutParams? = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = margin
            // Reassigning the params, rather than only mutating them, makes the view lay itself
            // out again with the new margin. Views without margin params are left unchanged.
            view.layoutParams = layoutParams
        }
    }
}
