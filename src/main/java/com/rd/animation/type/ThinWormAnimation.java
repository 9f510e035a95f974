/*
 * Extends the worm indicator animation so that the moving rectangle also shrinks in height, from
 * the dot diameter to its radius and back, while it travels. with() rebuilds a set of four child
 * animators whenever its inputs change. All four write into one shared value object and notify the
 * listener. thinWormProgress drives the same children by seeking each to a clamped play time, for
 * progress supplied directly instead of by elapsed time.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rd.IndicatorManager;
import com.rd.animation.controller.ValueController;
import com.rd.animation.data.type.ThinWormAnimationValue;

public class ThinWormAnimation extends WormAnimation {

    /**
     * Mutated in place by all four children, and the listener receives this same instance on every
     * update.
     */
    public ThinWormAnimationValue value;

    public ThinWormAnimation(ValueController.UpdateListener listener) {
        super(listener);

        this.value = new ThinWormAnimationValue();
    }

    @Override
    public WormAnimation with(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        // Nothing is rebuilt when the inputs match the previous call, so the existing animator and
        // its timings are kept.
        if (hasChanges(coordinateStart, coordinateEnd, radius, isRightSide)) {
            animator = createAnimator();

            this.coordinateStart = coordinateStart;
            this.coordinateEnd = coordinateEnd;
            this.radius = radius;
            int heightValue = radius * 2;
            this.isRightSide = isRightSide;

            this.rectLeftEdge = coordinateStart - radius;
            this.rectRightEdge = coordinateStart + radius;

            this.value.height = heightValue;
            this.value.rectStart = rectLeftEdge;
            this.value.rectEnd = rectRightEdge;

            RectValues rect = createRectValues(isRightSide);
            // With a duration of 250 ms, left runs from 0 to 200 ms and right from 50 to 250 ms.
            // fromHeight runs from 0 to 125 ms and toHeight from 125 to 250 ms.
            long leftDuration = (long) (animationDuration * 0.8);
            long heightDuration = (long) (animationDuration * 0.5);

            ValueAnimator left = createWormAnimator(rect.fromX, rect.toX, leftDuration, false, value);
            ValueAnimator right = createWormAnimator(rect.reverseFromX, rect.reverseToX, leftDuration, true, value);
            right.setStartDelay((long) (animationDuration * 0.2));

            // Height goes from 2r down to r and then back up. For radius 6 it goes from 12 to 6 in
            // the first half and from 6 to 12 in the second.
            ValueAnimator fromHeight = createHeightAnimator(heightValue, radius, heightDuration);
            ValueAnimator toHeight = createHeightAnimator(radius, heightValue, heightDuration);
            toHeight.setStartDelay(heightDuration);

            animator.playTogether(
                    left,
                    right,
                    fromHeight,
                    toHeight
            );
        }

        return this;
    }

    public ThinWormAnimation thinWormProgress(float progress) {
        if (animator != null) {
            // Each child is seeked to playTime minus its own start delay, clamped to between 0 and
            // its duration. With a duration of 250 and progress 0.4, playTime is 100. Left plays
            // at 100, right at 50 and fromHeight at 100. toHeight would be at -25, which is
            // clamped to 0, so it is skipped.
            long playTime = (long) (progress * animationDuration);
            int count = animator.getChildAnimations().size();

            for (int i = 0; i < count; i++) {
                ValueAnimator anim = (ValueAnimator) animator.getChildAnimations().get(i);

                long delay = anim.getStartDelay();
                long duration = anim.getDuration();
                long play = playTime - delay;

                if (play > duration) {
                    play = duration;
                } else if (play < 0) {
                    play = 0;
                }

                // The last child is toHeight. Seeking it to 0 would write its start value (radius)
                // over the height fromHeight is setting during the first half, so it is skipped
                // until it has started.
                if (i == count - 1 && play <= 0) {
                    continue;
                }

                PropertyValuesHolder[] values = anim.getValues();
                // Children with no values set are not seeked.
                if (values != null && values.length > 0) {
                    anim.setCurrentPlayTime(play);
                }

            }
        }

        return this;
    }

    /**
     * The listener is cast to IndicatorManager on each update, so whenever a listener is set it
     * must be an IndicatorManager.
     */
    public final ValueAnimator createHeightAnimator(int start, int end, long duration) {
        ValueAnimator heightAnimation = ValueAnimator.ofInt(start, end);
        heightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimation.setDuration(duration);

        heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                value.height = height;

                if (listener != null) {
                    ((IndicatorManager) listener).onValueUpdated(value);
                }
            }
        });
        return heightAnimation;
    }

    /**
     * Both progress entry points share thinWormProgress, so seeking behaves the same whichever one
     * the caller uses.
     */
    @Override
    public WormAnimation progress(float progress) {
        return thinWormProgress(progress);
    }

    @Override
    public BaseAnimation baseProgress(float progress) {
        return thinWormProgress(progress);
    }

    @Override
    public WormAnimation wormDuration(long duration) {
        // The stored duration sets the child timings the next time with() rebuilds the animator,
        // and it scales the play time in thinWormProgress.
        this.animationDuration = duration;
        // The field is typed as a set; a plain Animator reference allows the check
        Animator current = this.animator;
        if (current instanceof ValueAnimator) {
            current.setDuration(duration);
        }
        return this;
    }
}
