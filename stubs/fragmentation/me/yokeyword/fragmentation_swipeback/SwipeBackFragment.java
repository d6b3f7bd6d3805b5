package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Stands in for Fragmentation's swipe-back fragment (me.yokeyword.fragmentation_swipeback): a
 * SupportFragment whose page, wrapped by attachToSwipeBack, follows a finger that starts within 20 dp of
 * the left edge and is popped when the finger is lifted more than a third of the width to the right
 * (less springs back). setSwipeBackEnable(false) turns this off.
 */
public class SwipeBackFragment extends SupportFragment {

    private boolean swipeBackEnable = true;

    public View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    private class SwipeBackLayout extends FrameLayout {
        private final float edge = 20 * getResources().getDisplayMetrics().density;
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX = -1;

        SwipeBackLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = swipeBackEnable && ev.getX() < edge ? ev.getX() : -1;
            }
            return downX >= 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > slop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (downX < 0) {
                return false;
            }
            float dx = Math.max(0, ev.getX() - downX);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                // Only this page moves; the page below stays hidden during the drag, unlike
                // Fragmentation's SwipeBackLayout, which reveals the previous page beneath the
                // sliding one.
                getChildAt(0).setTranslationX(dx);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getChildAt(0).setTranslationX(0);
                downX = -1;
                if (action == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    pop();
                }
            }
            return true;
        }
    }
}
