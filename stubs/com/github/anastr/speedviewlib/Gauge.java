// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): Gauge, the base view that
// holds a speed between a minimum and a maximum and animates the shown speed towards it.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

public abstract class Gauge extends View {
    /** Formats of the speed text, the case ids of GaugeLabelFormatter. */
    public static final int INTEGER_FORMAT = 0;
    public static final int FLOAT_FORMAT = 1;

    private final float minSpeed = 0f;
    private final float maxSpeed = 100f;
    private float currentSpeed;
    private final Locale locale = Locale.getDefault();
    private final Function1<? super Float, ? extends CharSequence> speedTextListener =
            new GaugeLabelFormatter(FLOAT_FORMAT, this);
    private ValueAnimator speedAnimator;

    public Gauge(Context context) {
        this(context, null);
    }

    public Gauge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Gauge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Locale getLocale() {
        return locale;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /** The speed shown now, on its way to the speed asked last. */
    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public CharSequence getSpeedText() {
        return speedTextListener.invoke(currentSpeed);
    }

    /** Moves the shown speed to the asked one (clamped to the range) over the given time. */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, target);
        speedAnimator.setDuration(moveDuration);
        speedAnimator.setInterpolator(new DecelerateInterpolator());
        speedAnimator.addUpdateListener(animation -> {
            currentSpeed = (float) animation.getAnimatedValue();
            invalidate();
        });
        speedAnimator.start();
    }
}
