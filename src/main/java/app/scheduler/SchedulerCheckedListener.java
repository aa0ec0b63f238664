/*
 * Reacts to two switches on the scheduler screen, chosen by mode. Mode 0 opens or closes the
 * schedule layout and enables or disables its control. Any other mode opens or closes the standby
 * layout together with its header, label and footer. Opening uses ViewExpander.expand, while
 * closing animates the layout's height down to zero. The fragment's binding must exist whenever a
 * switch changes.
 */
package app.scheduler;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import animators.HeightAnimatorListener;
import animators.HeightUpdateListener;

import com.syvolio.oxygenapp.control.ui.scheduler.SchedulerFragment;

import kotlin.jvm.internal.Intrinsics;

import views.ViewExpander;

public final class SchedulerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final SchedulerFragment fragment;

    public SchedulerCheckedListener(SchedulerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                if (isChecked) {
                    ViewExpander.expand(fragment.getBinding().scheduleLayout);
                } else {
                    // Collapse the layout from its measured height down to zero
                    ConstraintLayout root = fragment.getBinding().scheduleLayout;
                    // Starts from the height of the last measure pass, so a layout that was never
                    // measured starts at 0.
                    ValueAnimator animator = ValueAnimator.ofInt(root.getMeasuredHeight(), 0);
                    animator.addUpdateListener(new HeightUpdateListener(root, 0));
                    animator.addListener(new HeightAnimatorListener(root, 0));
                    // DecelerateInterpolator makes the collapse start fast and slow down toward
                    // zero height.
                    animator.setInterpolator(new DecelerateInterpolator());
                    // The collapse takes 250 ms.
                    animator.setDuration(250L);
                    animator.start();
                }
                // The schedule control follows the switch, so it can be used only while the switch
                // is on.
                fragment.getBinding().scheduleControl.setEnabled(isChecked);
            }
            // Any mode other than 0 handles the standby switch.
            default -> {
                Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                if (isChecked) {
                    ViewExpander.expand(fragment.getBinding().standbyLayout);
                    // The adapter is set up later by the fragment; toggling before that throws
                    // instead of going on silently.
                    // Every item is rebound when the standby layout opens again, so the rows show
                    // the current items.
                    fragment.getSchedulerRvAdapter().notifyDataSetChanged();
                    // The header, label and footer appear right away while the layout is still
                    // expanding.
                    fragment.getBinding().standbyHeader.setVisibility(View.VISIBLE);
                    fragment.getBinding().standbyLabel.setVisibility(View.VISIBLE);
                    fragment.getBinding().standbyFooter.setVisibility(View.VISIBLE);
                } else {
                    // Collapse the layout from its measured height down to zero
                    ConstraintLayout root = fragment.getBinding().standbyLayout;
                    ValueAnimator animator = ValueAnimator.ofInt(root.getMeasuredHeight(), 0);
                    animator.addUpdateListener(new HeightUpdateListener(root, 0));
                    animator.addListener(new HeightAnimatorListener(root, 0));
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(250L);
                    animator.start();
                    // These views vanish at once, before the collapse animation has finished
                    // shrinking the layout.
                    fragment.getBinding().standbyHeader.setVisibility(View.GONE);
                    fragment.getBinding().standbyLabel.setVisibility(View.GONE);
                    fragment.getBinding().standbyFooter.setVisibility(View.GONE);
                }
            }
        }
    }
}
