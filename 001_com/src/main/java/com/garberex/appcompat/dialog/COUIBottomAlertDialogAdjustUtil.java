/*
 * Places an alert dialog next to an anchor view or point ("follow hand") instead of at a fixed
 * position. initBottomDialogWindow prepares the window, then waits for the first global layout. At
 * that point FollowHandFirstLayoutListener records the anchor with FollowHandManager, rewraps the
 * panel through applyFollowHandLayout, and attaches PositionAfterLayoutListener. After the panel's
 * next layout, that listener sets the panel margins with updateDialogPosition, removes itself, and
 * makes the decor view visible. Positioning waits for these callbacks because measured sizes stay
 * zero until layout has run.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout;
import com.garberex.appcompat.uiutil.FollowHandManager;
import com.garberex.appcompat.uiutil.ShadowUtils;
import com.garberex.appcompat.uiutil.UIUtil;
import com.support.dialog.R;

public class COUIBottomAlertDialogAdjustUtil {

    public interface OnFirstLayoutListener {
        void onFirstLayout();
    }


    public static void adjustForFollowHand(Window window, boolean isFollowHand) {
        applyFollowHandLayout(window, isFollowHand);
    }

    public static void adjustDialogPosition(Window window, View anchorView, Point originPoint, Point anchorPoint) {
        updateDialogPosition(window, anchorView, originPoint, anchorPoint);
    }

    public static void initBottomDialogWindow(final Window window, final View anchorView, final Point originPoint, final Point anchorPoint) {
        // A wrap-content width with LEFT|TOP gravity makes attributes.x and y offsets from the
        // top-left corner, which setWindowPosition depends on.
        setWindowWidth(window, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        window.setWindowAnimations(R.style.Animation_COUI_DialogListWindow);
        runOnFirstLayout(window, new FollowHandFirstLayoutListener(window, originPoint, anchorView, anchorPoint));
    }

    public static int dpToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 2.625 is 7.875, which becomes 8 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }

    public static int getDimenOrDefault(Window window, int resId, int defaultValue) {
        Resources res = window.getDecorView().getResources();
        // An id of 0 returns the default instead of letting getDimensionPixelOffset throw; that
        // call truncates the pixel size rather than rounding it.
        if (res == null || resId == 0) return defaultValue;
        return res.getDimensionPixelOffset(resId);
    }

    public static Drawable getWindowDrawable(Window window, int resId) {
        Context dv = window.getDecorView().getContext();
        // An id of 0 returns null, and passing null to setBackground removes the panel background.
        if (dv == null || resId == 0) return null;
        return dv.getDrawable(resId);
    }

    public static void setWindowPosition(Window window, int x, int y) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = x;
        attributes.y = y;
        // Changing the returned fields alone does not move the window; setAttributes is what
        // applies them.
        window.setAttributes(attributes);
    }

    public static void runOnFirstLayout(final Window window, final OnFirstLayoutListener listener) {
        // A null listener means nothing is registered.
        if (listener == null) return;
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself before calling back, because global layout fires on every pass
                // and the callback changes layout again; this keeps onFirstLayout to a single
                // call.
                window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onFirstLayout();
            }
        };
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public static void setWindowWidth(Window window, int width) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = width;
        window.setAttributes(attributes);
    }

    public static void applyFollowHandLayout(Window window, boolean isFollowHand) {
        // Does nothing, not even the background change, unless parentPanel is a
        // COUIAlertDialogMaxLinearLayout.
        View view = window.findViewById(R.id.parentPanel);
        if (view instanceof COUIAlertDialogMaxLinearLayout) {
            if (isFollowHand) {
                int elevationMin = getDimenOrDefault(window, com.support.appcompat.R.dimen.support_shadow_size_level_four, 0);
                LinearLayout linearLayout = new LinearLayout(window.getContext());
                // 用不裁剪的容器包裹面板
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.d(window.getContext(), window.getContext().getResources().getConfiguration().screenWidthDp),FollowHandManager.h().height()));
                // The window moves to FollowHandManager.i() coordinates only when its first value
                // is positive; otherwise the current window position is kept.
                if (FollowHandManager.k(window.getContext()) && FollowHandManager.i()[0] > 0) {
                    WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
                    attributes.copyFrom(window.getAttributes());
                    attributes.gravity = Gravity.START | Gravity.TOP;
                    attributes.x = FollowHandManager.i()[0];
                    attributes.y = FollowHandManager.i()[1];
                    window.setAttributes(attributes);
                }
                UIUtil.p(linearLayout, false);
                linearLayout.setClipToOutline(false);
                linearLayout.setClipChildren(false);
                view.setClipToOutline(false);
                ((COUIAlertDialogMaxLinearLayout) view).setClipChildren(false);
                // The panel must leave its parent before being added to the wrapper, since addView
                // throws IllegalStateException for a view that already has a parent. The wrapper
                // goes at the end of the parent's children, not into the panel's old index.
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                parent.addView(linearLayout);
                linearLayout.addView(view);
                ShadowUtils.d(view, 0x3, elevationMin, ContextCompat.getColor(window.getContext(), R.color.coui_dialog_follow_hand_spot_shadow_color));
            } else {
                ((COUIAlertDialogMaxLinearLayout) view).setMaxWidth(getDimenOrDefault(window, R.dimen.coui_dialog_max_width, 0));
            }
            view.setBackground(getWindowDrawable(window, R.drawable.coui_alert_dialog_builder_background));
            view.requestLayout();
        }
    }

    public static void updateDialogPosition(final Window window, final View anchorView, final Point originPoint, final Point anchorPoint) {
        // With an origin point but no anchor view, the window itself is moved and the panel
        // margins are left alone. In every other case anchorView is dereferenced below, so it must
        // not be null.
        if (anchorView == null && originPoint != null) {
            setWindowPosition(window, originPoint.x, originPoint.y);
            return;
        }
        int anchorViewPaddingTop = getDimenOrDefault(window, R.dimen.coui_alert_dialog_layout_anchor_view_padding_top, 0);
        View view = window.findViewById(R.id.parentPanel);
        // 调整弹窗位置至锚点位置
        Point point;
        // Both branches request the same point; only when originPoint is null is a y value less
        // than FollowHandManager.g() pushed down by 8 dp.
        if (originPoint == null) {
            point = FollowHandManager.a(anchorView.getContext(), view.getMeasuredWidth(), view.getMeasuredHeight() + anchorViewPaddingTop, false);
            if (point.y < FollowHandManager.g()) {
                point.y = point.y + dpToPx(anchorView.getContext(), 8);
            }
        } else {
            point = FollowHandManager.a(anchorView.getContext(), view.getMeasuredWidth(), view.getMeasuredHeight() + anchorViewPaddingTop, false);
        }
        // Makes y relative to the top of the FollowHandManager.h() rect: y 900 with top 100
        // becomes 800, and an anchorPoint of (20, 30) then adds 20 to x and gives y 830.
        point.y = point.y - FollowHandManager.h().top;
        int yOffset = point.y;
        if (anchorPoint != null) {
            point.x += anchorPoint.x;
            point.y = yOffset + anchorPoint.y;
        }
        if (view instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The padding was added to the height passed in above and is added back here: y 830
            // with padding 16 gives a topMargin of 846.
            layoutParams.topMargin = point.y + anchorViewPaddingTop;
            Rect rect = new Rect();
            // rect stays all zeros unless FollowHandManager.i()[0] is 0, so the visible-frame left
            // edge only shifts the margin in that case.
            if (FollowHandManager.i()[0] == 0) {
                anchorView.getWindowVisibleDisplayFrame(rect);
            }
            // In RTL the start margin is measured from the right edge: width 1080, x 200, panel
            // 600 and rect.left 0 give 280. In LTR it is x minus rect.left.
            if (ViewCompat.getLayoutDirection(anchorView) == View.LAYOUT_DIRECTION_RTL) {
                layoutParams.setMarginStart(FollowHandManager.h().width() - point.x - view.getMeasuredWidth() + rect.left);
            } else {
                layoutParams.setMarginStart(point.x - rect.left);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * point holds the origin point and offset the anchor point; the constructor takes the point
     * before the view, which is not the order initBottomDialogWindow uses.
     */
    static class FollowHandFirstLayoutListener implements COUIBottomAlertDialogAdjustUtil.OnFirstLayoutListener {
        public final Window window;
        public final Point point;
        public final View view;
        public final Point offset;

        public FollowHandFirstLayoutListener(Window window, Point point, View view, Point offset) {
            this.window = window;
            this.point = point;
            this.view = view;
            this.offset = offset;
        }

        @Override
        public void onFirstLayout() {
            View panel = this.window.findViewById(R.id.parentPanel);
            // If the panel is missing, no positioning happens and the decor view's visibility is
            // never set here.
            if (panel == null) {
                return;
            }
            Point point = this.point;
            if (point == null) {
                FollowHandManager.l(this.view);
            } else {
                FollowHandManager.m(this.view, point.x, point.y);
            }
            COUIBottomAlertDialogAdjustUtil.adjustForFollowHand(this.window, true);
            // applyFollowHandLayout asked for a new layout, so positioning waits until that layout
            // finishes and measured sizes reflect the wrapped panel.
            panel.addOnLayoutChangeListener(new PositionAfterLayoutListener(this, panel));
        }
    }

    static class PositionAfterLayoutListener implements View.OnLayoutChangeListener {
        public final FollowHandFirstLayoutListener outer;
        public final View panel;

        public PositionAfterLayoutListener(FollowHandFirstLayoutListener outer, View panel) {
            this.outer = outer;
            this.panel = panel;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Positions the panel before showing it. Removing the listener stops later layouts,
            // including the one set off by setLayoutParams, from repositioning it again.
            COUIBottomAlertDialogAdjustUtil.adjustDialogPosition(outer.window, outer.view, outer.point, outer.offset);
            panel.removeOnLayoutChangeListener(this);
            outer.window.getDecorView().setVisibility(View.VISIBLE);
        }
    }
}
