/*
 * Drives the divider line under a tabbed app bar from the scroll position of the current
 * ViewPager2 page. On a nested-scroll start, the tab layout, pager and app-bar geometry are found
 * once. On every start, the current page's divider and scroll view are then looked up and that
 * view's scroll-change listener is hooked. onListScroll measures how far the scroll view's first
 * visible child has risen above its resting Y. It maps that distance into the divider's alpha and
 * side margins.
 */
package com.oplus.postmanservice.self.ui

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.self.R
import kotlin.math.abs

/**
 * 小tab头的Behavior
 */
class SmallTabBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {
    private val mLocation = IntArray(2)
    private var mTabLayout: COUITabLayout? = null
    private var mScrollView: View? = null
    private var mViewPager: COUIViewPager2? = null
    private var mManager: RecyclerView.LayoutManager? = null
    /**
     * Reused by onListScroll, first for the alpha offset and then for the width offset, so between
     * scrolls it holds the width offset that onStartNestedScroll checks.
     */
    private var mCurrentOffset = 0
    private var mHandleScroll = false
    /**
     * Window Y of the app bar's top; positions are measured relative to it.
     */
    private var mTitleTop = 0
    /**
     * Resting Y of the first content child, taken as the app bar's measured height; the divider
     * thresholds count down from it.
     */
    private var mListFirstChildInitY = 0
    private var mDividerAlphaChangeOffset = 0
    private var mDividerAlphaChangeEndY = 0
    private var mDivider: View? = null
    private var mDividerWidthChangeOffset = 0
    private var mDividerWidthChangeEndY = 0
    private var mMarginLeftRight = 0
    private var mResources: Resources? = null
    private var mDividerWidthChangeInitY = 0
    private var mDividerParams: ViewGroup.MarginLayoutParams? = null
    private var mDividerWidthRange: Float = 0F
    private var mDividerAlphaRange: Float = 0f
    private var mChild: View? = null

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        appBarLayout: AppBarLayout,
        child: View,
        target: View, axes: Int, type: Int
    ): Boolean {
        // Setup runs only while no tab layout has been found. The loop does not break, so if there
        // are several tab layouts, the last one is kept.
        if (mTabLayout == null) {
            Log.e(TAG, "mTabLayout is null")
            for (i in 0 until appBarLayout.childCount) {
                if (appBarLayout.getChildAt(i) is COUITabLayout) {
                    mTabLayout = appBarLayout.getChildAt(i) as COUITabLayout
                }
            }
            mDivider = parent.findViewById<View>(R.id.divider_line)
            mViewPager = parent.findViewById<COUIViewPager2>(R.id.viewpager)
            mManager = (mViewPager?.getChildAt(0) as? RecyclerView)?.layoutManager
            val location = IntArray(2)
            appBarLayout.getLocationInWindow(location)
            mTitleTop = location[1]
            mListFirstChildInitY = appBarLayout.measuredHeight
            // Example: with an app bar 300 px tall and an alpha offset of 50, alpha changes
            // between Y 300 and 250. With a width offset of 40, the margins then shrink between Y
            // 250 and 210.
            mDividerAlphaChangeEndY = mListFirstChildInitY - mDividerAlphaChangeOffset
            mDividerWidthChangeInitY = mDividerAlphaChangeEndY
            mDividerWidthChangeEndY = mDividerWidthChangeInitY - mDividerWidthChangeOffset
        }
        Log.e(TAG, mManager?.findViewByPosition(mViewPager!!.currentItem).toString())
        // Looked up on every start so that the divider belongs to the page currently shown. The
        // one found in the parent above is replaced, possibly with null.
        mDivider = mManager?.findViewByPosition(mViewPager!!.currentItem)?.findViewById<View>(
            R.id.divider_line
        )
        if (mDivider != null) {
            mDividerParams = mDivider?.layoutParams as? ViewGroup.MarginLayoutParams
        }

        if (!mTabLayout!!.isEnabled) {
            //如果TabLayout没能和它的子页面关联，即不启用该Behavior，直接返回
            mHandleScroll = false
            return false
        }
        mScrollView = getCurrentScrollView(target)
        if (mScrollView != null) {
            // A view keeps only one scroll-change listener, so each new nested scroll replaces the
            // earlier one on the same view.
            mScrollView!!.setOnScrollChangeListener { _, _, _, _, _ -> onListScroll() }
        }
        //目标View可以向上滚动，说明正处于滚动状态，可以滚动buffer距离
        //TabLayout的位置大于AppBar顶部位置，说明可以滚动buffer距离
        mHandleScroll = canChildScrollUp(appBarLayout) || mCurrentOffset != 0
        // Declining the nested scroll means CoordinatorLayout sends no further nested-scroll
        // callbacks for it. Divider updates come only from the listener above.
        return false
    }

    /**
     * 是否滚动到顶部
     */
    private fun canChildScrollUp(appBarLayout: AppBarLayout): Boolean {
        // True when there is no scroll view, or when its first visible child sits less than the
        // app bar's height below the app bar's top, meaning the content has moved up from rest.
        return mScrollView == null || getViewPositionY(mScrollView!!) < appBarLayout.measuredHeight
    }

    /**
     * 获取mScrollView对应的子view
     */
    private fun findChildView(viewGroup: ViewGroup) {
        // Leaves mChild unchanged when no child is visible. onListScroll clears it first and then
        // falls back to the scroll view.
        for (i in 0 until viewGroup.childCount) {
            //找到第一个顶其的View
            if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                mChild = viewGroup.getChildAt(i)
                break
            }
        }
    }

    private fun getCurrentScrollView(target: View): View? {
        var id: Int
        // Unknown pages scroll the target itself.
        id = when (mViewPager?.currentItem) {
            ABNORMAL_PAGE -> {
                R.id.scrollview_abnormal
            }
            OPTIMIZED_PAGE -> { //优化页
                R.id.scrollView_result
            }
            NO_DETECT_PAGE, NORMAL_PAGE -> {
                R.id.scrollview
            }
            else -> {
                return target
            }
        }
        // ViewPager2 keeps its pages in an internal RecyclerView whose layout manager was captured
        // at setup. A page that is not laid out gives null.
        return mManager?.findViewByPosition(mViewPager!!.currentItem)
            ?.findViewById<View>(id)
    }

    /**
     * 获取view在窗口中的y偏移量
     */
    private fun getViewPositionY(view: View): Int {
        //滚动的view是LinearLayout等可能需要上滑多页才见底的结构
        if (view is ViewGroup && view.childCount > 0) { //如果是linearlayout这种结构，高度为整个页面的高度
            var firstChild: View? = null
            for (i in 0 until view.childCount) {
                //找到第一个顶其的View
                if (view.getChildAt(i).visibility == View.VISIBLE) {
                    firstChild = view.getChildAt(i)
                    break
                }
            }
            firstChild = firstChild ?: view
            val location = IntArray(2)
            firstChild.getLocationInWindow(location)
            return location[1] - mTitleTop
        }
        //滚动的view是RecyclerView等自成一页的结构
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location[1] - mTitleTop
    }

    private fun onListScroll() {
        // Nothing changes unless a divider was found and the scroll view is a ViewGroup with at
        // least one child.
        if (mDivider == null) return
        mChild = null
        if (mScrollView !is ViewGroup) return
        if ((mScrollView as ViewGroup).childCount <= 0) return
        findChildView(mScrollView as ViewGroup)
        if (mChild == null) {
            mChild = mScrollView
        }
        //获取RecyclerView首个Child实时距离Window顶部的距离
        mChild!!.getLocationInWindow(mLocation)
        val locationY: Int = mLocation[1] - mTitleTop
        // Example with a rest Y of 300 and an alpha offset of 50: a locationY of 280 gives 20, so
        // alpha is 20/50 = 0.4. Above 300 the offset is 0 and the divider is transparent; at 250
        // or less it is fully opaque.
        mCurrentOffset = if (locationY < mDividerAlphaChangeEndY) {
            //滚动超过透明度变化范围
            mDividerAlphaChangeOffset
        } else if (locationY > mListFirstChildInitY) { //还没有滚动
            0
        } else { //在透明度变化范围内的实时滚动偏移量
            mListFirstChildInitY - locationY
        }

        if (locationY > mDividerAlphaChangeEndY) {
            mDividerAlphaRange = (abs(mCurrentOffset).toFloat()) / (mDividerAlphaChangeOffset)
            mDivider!!.alpha = mDividerAlphaRange
        } else {
            mDivider!!.alpha = 1F
        }

        //宽度变化比例在0~1之间
        mCurrentOffset = when {
            locationY < mDividerWidthChangeEndY -> {
                mDividerWidthChangeOffset
            }
            locationY > mDividerWidthChangeInitY -> {
                0
            }
            else -> {
                mDividerWidthChangeInitY - locationY
            }
        }

        if (locationY > mDividerWidthChangeInitY) {
            mDividerWidthRange = 0F
            mDividerParams?.setMargins(
                mMarginLeftRight, mDividerParams!!.topMargin,
                mMarginLeftRight, mDividerParams!!.bottomMargin
            )
            mDivider!!.layoutParams = mDividerParams
        } else {
            mDividerWidthRange = (abs(mCurrentOffset).toFloat()) / (mDividerWidthChangeOffset)
            mDividerParams?.setMargins(
                (mMarginLeftRight * (1 - mDividerWidthRange)).toInt(), mDividerParams!!.topMargin,
                (mMarginLeftRight * (1 - mDividerWidthRange)).toInt(),
                mDividerParams!!.bottomMargin
            )
            mDivider!!.layoutParams = mDividerParams
        }
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // List scrolls go through the same divider update as scroll-change events.
        onListScroll()
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        Log.i(TAG, "onScrollStateChanged")
    }

    companion object {
        private const val TAG = "SmallTabBehavior"
        /**
         * ViewPager2 positions, used to choose which scroll view id to look up in the current
         * page.
         */
        private const val ABNORMAL_PAGE = 0
        private const val OPTIMIZED_PAGE = 1
        private const val NO_DETECT_PAGE = 2
        private const val NORMAL_PAGE = 3
    }

    /**
     * Offsets and the divider's side margin are read once, in pixels. The ratios above divide by
     * the offsets.
     */
    init {
        mResources = context.resources
        mMarginLeftRight =
            mResources!!.getDimensionPixelOffset(com.oplus.postmanservice.baseview.R.dimen.common_margin)
        mDividerAlphaChangeOffset =
            mResources!!.getDimensionPixelOffset(com.oplus.postmanservice.baseview.R.dimen.line_alpha_range_change_offset)
        mDividerWidthChangeOffset =
            mResources!!.getDimensionPixelOffset(com.oplus.postmanservice.baseview.R.dimen.divider_width_change_offset)
    }
}
