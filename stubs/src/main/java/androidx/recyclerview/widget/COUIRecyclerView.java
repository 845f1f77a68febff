/*
 * Stand-in for the vendor UI library's COUIRecyclerView (which the library places in androidx's
 * package): a RecyclerView with switchable over-scroll and the library's divider decorations.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class COUIRecyclerView extends RecyclerView {

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** Draws a thin line between rows, indented from the start like the library's list dividers. */
    public static class COUIRecyclerViewItemDecoration extends ItemDecoration {
        private final Paint paint = new Paint();
        private final float height;
        private final float inset;

        public COUIRecyclerViewItemDecoration(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            height = Math.max(1f, 0.5f * density);
            inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            paint.setColor(0x1F000000);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
            for (int i = 0; i < parent.getChildCount() - 1; i++) {
                View child = parent.getChildAt(i);
                float bottom = child.getBottom() + child.getTranslationY();
                canvas.drawRect(parent.getPaddingLeft() + inset, bottom - height,
                        parent.getWidth() - parent.getPaddingRight() - inset, bottom, paint);
            }
        }
    }

    /** The same divider line, for lists that name it so. */
    public static class COUIDividerItemDecoration extends COUIRecyclerViewItemDecoration {

        public COUIDividerItemDecoration(Context context) {
            super(context);
        }
    }
}
