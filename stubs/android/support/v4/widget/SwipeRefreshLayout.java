/*
 * Stub: a small working replacement for the support library's SwipeRefreshLayout. A downward pull
 * while its list is at the top and the layout is enabled sets it refreshing and calls the listener;
 * a spinner shows at the top while it is refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private float pullStart = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setColorSchemeColors(int... colors) {
        // Uses only the first colour, where the support library's spinner cycles through all the
        // colours given.
        spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // The list asks this as it starts to scroll; the pull must still be seen.
    }

    private boolean pulled(MotionEvent event) {
        // Fires on the move that passes 64 dp, even while already refreshing; the support
        // library's layout refreshes only when the finger lifts past its distance, and ignores
        // pulls while refreshing.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullStart = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullStart >= 0 && isEnabled()
                && event.getY() - pullStart > 64 * getResources().getDisplayMetrics().density
                && !getChildAt(0).canScrollVertically(-1)) {
            pullStart = -1;
            setRefreshing(true);
            if (listener != null)
                listener.onRefresh();
            return true;
        }
        return false;
    }
}
