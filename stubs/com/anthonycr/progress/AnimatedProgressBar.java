// Stand-in for the animated-progress library (com.anthonycr.progress): AnimatedProgressBar, a thin
// bar whose filled width slides to each new progress value.
package com.anthonycr.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatedProgressBar extends View {
    private static final int MAX = 100;
    private static final long SLIDE_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private float drawnProgress;
    private ValueAnimator animator;

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colour is fixed here and attrs is ignored, whereas the library reads progressColor
        // and bidirectionalAnimate from XML attributes.
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public int getProgress() {
        return progress;
    }

    /** Clamps to 0..100; the filled part slides from what is shown to the new value. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(drawnProgress, this.progress);
        animator.setDuration(SLIDE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            drawnProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * drawnProgress / MAX, getHeight(), paint);
    }
}
