package animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * At the end of a height animation hides the view when it collapsed to height 0, else lets it
 * wrap its content again.
 */
public final class HeightAnimatorListener extends AnimatorListenerAdapter {
    public final View view;
    public final int endHeight;

    public HeightAnimatorListener(View view, int endHeight) {
        this.view = view;
        this.endHeight = endHeight;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (endHeight == 0) {
            // With end height 0 the view ends GONE, so expanding it later has to make it visible
            // again.
            view.setVisibility(View.GONE);
        } else {
            // The animation left a fixed pixel height; resetting to wrap content lets the view
            // follow its content again.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        }
    }
}
