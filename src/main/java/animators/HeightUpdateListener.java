package animators;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets the view's height to each animated value.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    /**
     * The height the animation ends at.
     */
    public final int endHeight;

    public HeightUpdateListener(View view, int endHeight) {
        this.view = view;
        this.endHeight = endHeight;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }
}
