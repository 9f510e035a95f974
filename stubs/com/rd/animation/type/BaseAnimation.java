// Stand-in for the PageIndicatorView library (com.rd): BaseAnimation, an indicator animation built
// on an Animator that reports its values to a listener.
package com.rd.animation.type;

import android.animation.Animator;

import com.rd.animation.controller.ValueController;

public abstract class BaseAnimation<T extends Animator> {
    public static final int DEFAULT_ANIMATION_TIME = 350;

    protected long animationDuration = DEFAULT_ANIMATION_TIME;
    protected ValueController.UpdateListener listener;
    protected T animator;

    public BaseAnimation(ValueController.UpdateListener listener) {
        this.listener = listener;
        this.animator = createAnimator();
    }

    public abstract T createAnimator();

    /** Seeks the animation to a fraction (0 to 1) of its duration. */
    public abstract BaseAnimation baseProgress(float progress);

    public void start() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    /** Jumps a started animation to its end values. */
    public void end() {
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }
}
