package animators;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets the view's height to each animated value.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    /**
     * @param endHeight the height the animation ends at; each frame only follows the animated value
     */
    public HeightUpdateListener(View view, int endHeight) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an Integer value, so the animator must be built with ofInt; an ofFloat
        // animator throws here.
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        // Changing the layout params alone does not resize the view until layout runs again.
        view.requestLayout();
    }
}
