package views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import animators.HeightAnimatorListener;
import animators.HeightUpdateListener;

/**
 * Expand animation of the scheduler's collapsible layouts.
 */
public final class ViewExpander {
    private ViewExpander() {
    }

    /**
     * Measures the view at its parent's width, shows it and animates its height from 0 to the
     * measured height, after which it wraps its content.
     */
    public static void expand(View view) {
        // The view needs a parent that is already laid out. Before layout the parent's width is 0,
        // and the measure below then wraps to zero width.
        int width = ((View) view.getParent()).getWidth();
        // Exact width with unbounded height gives the full content height at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();
        // Height is set to 0 before the view becomes visible, so its first frame does not show at
        // full size.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.addUpdateListener(new HeightUpdateListener(view, targetHeight));
        animator.addListener(new HeightAnimatorListener(view, targetHeight));
        animator.setInterpolator(new DecelerateInterpolator());
        // 250 ms fits inside the 500 ms that TestHost.idle advances, so tests see the finished
        // height.
        animator.setDuration(250L);
        animator.start();
    }
}
