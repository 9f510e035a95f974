// Stand-in for the PageIndicatorView library (com.rd): WormAnimation, the selected dot stretching
// towards the next dot with its leading edge, then pulling its trailing edge after it.
package com.rd.animation.type;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rd.animation.controller.ValueController;
import com.rd.animation.data.type.WormAnimationValue;

public class WormAnimation extends BaseAnimation<AnimatorSet> {
    protected int coordinateStart = -1;
    protected int coordinateEnd = -1;
    protected int radius;
    protected boolean isRightSide;
    protected int rectLeftEdge;
    protected int rectRightEdge;

    public WormAnimation(ValueController.UpdateListener listener) {
        super(listener);
    }

    @Override
    public AnimatorSet createAnimator() {
        return new AnimatorSet();
    }

    public WormAnimation wormDuration(long duration) {
        this.animationDuration = duration;
        return this;
    }

    /**
     * The move from one dot to the next is built by the project's ThinWormAnimation, which
     * overrides with/progress/baseProgress and uses the pieces below.
     */
    public WormAnimation with(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        return this;
    }

    public WormAnimation progress(float progress) {
        return this;
    }

    @Override
    public BaseAnimation baseProgress(float progress) {
        return progress(progress);
    }

    protected boolean hasChanges(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        return this.coordinateStart != coordinateStart || this.coordinateEnd != coordinateEnd
                || this.radius != radius || this.isRightSide != isRightSide;
    }

    /** The leading edge's move (fromX to toX), then the trailing edge's (reverseFromX to reverseToX). */
    protected RectValues createRectValues(boolean isRightSide) {
        int lead = isRightSide ? radius : -radius;
        return new RectValues(coordinateStart + lead, coordinateEnd + lead,
                coordinateStart - lead, coordinateEnd - lead);
    }

    /** Animates the leading edge (isReverse false) or the trailing edge (true) into value. */
    protected ValueAnimator createWormAnimator(int fromValue, int toValue, long duration, final boolean isReverse,
                                               final WormAnimationValue value) {
        ValueAnimator anim = ValueAnimator.ofInt(fromValue, toValue);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        anim.addUpdateListener(animation -> {
            int edge = (int) animation.getAnimatedValue();
            if (isRightSide != isReverse) {
                value.rectEnd = edge;
            } else {
                value.rectStart = edge;
            }
            if (listener != null) {
                listener.onValueUpdated(value);
            }
        });
        return anim;
    }

    protected static class RectValues {
        final int fromX;
        final int toX;
        final int reverseFromX;
        final int reverseToX;

        RectValues(int fromX, int toX, int reverseFromX, int reverseToX) {
            this.fromX = fromX;
            this.toX = toX;
            this.reverseFromX = reverseFromX;
            this.reverseToX = reverseToX;
        }
    }
}
