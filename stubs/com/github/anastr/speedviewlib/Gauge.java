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
import unnamed.GaugeLabelFormatter;

public abstract class Gauge extends View {
    /** Formats of the speed text, the case ids of GaugeLabelFormatter. */
    public static final int INTEGER_FORMAT = 0;
    public static final int FLOAT_FORMAT = 1;

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed;
    private float currentSpeed;
    private Locale locale = Locale.getDefault();
    private Function1<? super Float, ? extends CharSequence> speedTextListener =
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

    public void setLocale(Locale locale) {
        this.locale = locale;
        invalidate();
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMinMaxSpeed(float minSpeed, float maxSpeed) {
        if (minSpeed >= maxSpeed) {
            throw new IllegalArgumentException("minSpeed must be smaller than maxSpeed");
        }
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        speedTo(speed, 0);
    }

    /** The speed asked last, clamped to the gauge's range. */
    public float getSpeed() {
        return speed;
    }

    /** The speed shown now, on its way to getSpeed(). */
    public float getCurrentSpeed() {
        return currentSpeed;
    }

    /** Where the shown speed lies in the range, 0 to 1. */
    public float getOffsetSpeed() {
        return (currentSpeed - minSpeed) / (maxSpeed - minSpeed);
    }

    public void setSpeedTextFormat(int format) {
        speedTextListener = new GaugeLabelFormatter(format, this);
        invalidate();
    }

    public void setSpeedTextListener(Function1<? super Float, ? extends CharSequence> speedTextListener) {
        this.speedTextListener = speedTextListener;
        invalidate();
    }

    public CharSequence getSpeedText() {
        return speedTextListener.invoke(currentSpeed);
    }

    public void speedTo(float speed) {
        speedTo(speed, 2000);
    }

    /** Moves the shown speed to the asked one (clamped to the range) over the given time. */
    public void speedTo(float speed, long moveDuration) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, this.speed);
        speedAnimator.setDuration(moveDuration);
        speedAnimator.setInterpolator(new DecelerateInterpolator());
        speedAnimator.addUpdateListener(animation -> {
            currentSpeed = (float) animation.getAnimatedValue();
            invalidate();
        });
        speedAnimator.start();
    }
}
