/*
 * Stand-in for SmartRefreshLayout, not served here: content pulled down from its top past a threshold
 * starts a refresh (listener set by setOnRefreshListener) until finishRefresh() ends it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener listener;
    private boolean pulling;
    private boolean refreshing;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /** Ends the refresh. */
    public SmartRefreshLayout finishRefresh() {
        // Snaps back at once; SmartRefreshLayout animates its header closed instead.
        refreshing = false;
        getChildAt(0).setTranslationY(0);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        float pull = (event.getY() - downY) / 2;
        float threshold = 80 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                super.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && pull * 2 > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && !content.canScrollVertically(-1)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Only the content is moved down and no refresh header is shown above it,
                    // unlike SmartRefreshLayout, which draws its header in the gap.
                    content.setTranslationY(Math.max(pull, 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    refreshing = pull >= threshold && listener != null;
                    content.setTranslationY(refreshing ? threshold : 0);
                    if (refreshing) {
                        listener.onRefresh(this);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
