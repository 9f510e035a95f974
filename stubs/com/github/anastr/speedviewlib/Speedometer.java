// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): Speedometer, a round gauge
// with labelled ticks along an arc and an indicator pointing at the shown speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.components.indicators.Indicator;

import kotlin.jvm.functions.Function2;

public abstract class Speedometer extends Gauge {
    private static final int TICK_COUNT = 6;

    /**
     * The start and end angles are fixed here at the library's defaults. The library also lets
     * them be set, in code or XML.
     */
    private final int startDegree = 135;
    private final int endDegree = 405;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Indicator indicator;
    /**
     * The tick label formatter is fixed here, while the library exposes onPrintTickLabel as a
     * property that can be replaced.
     */
    private final Function2<? super Integer, ? super Float, ? extends CharSequence> onPrintTickLabel =
            new SpeedometerLabelFormatter(INTEGER_FORMAT, this);

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Speedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public int getStartDegree() {
        return startDegree;
    }

    public int getEndDegree() {
        return endDegree;
    }

    /** The arc's angle (clockwise from 3 o'clock) of a speed. */
    public float getDegreeAtSpeed(float speed) {
        return startDegree + (endDegree - startDegree) * (speed - getMinSpeed()) / (getMaxSpeed() - getMinSpeed());
    }

    /** The radius of the arc; the tick labels lie inside it. */
    protected float getArcRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - getPaddingLeft() - 12 * getResources().getDisplayMetrics().density;
    }

    protected void drawTicks(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float labelRadius = getArcRadius() - 12 * getResources().getDisplayMetrics().density - textPaint.getTextSize();
        for (int i = 0; i < TICK_COUNT; i++) {
            float tick = getMinSpeed() + (getMaxSpeed() - getMinSpeed()) * i / (TICK_COUNT - 1);
            CharSequence label = onPrintTickLabel.invoke(i, tick);
            if (label == null) {
                continue;
            }
            double angle = Math.toRadians(getDegreeAtSpeed(tick));
            float x = cx + (float) (labelRadius * Math.cos(angle));
            float y = cy + (float) (labelRadius * Math.sin(angle)) + textPaint.getTextSize() / 3;
            canvas.drawText(label.toString(), x, y, textPaint);
        }
    }

    protected void drawIndicator(Canvas canvas) {
        if (indicator != null) {
            indicator.draw(canvas, getDegreeAtSpeed(getCurrentSpeed()), getWidth() / 2f, getHeight() / 2f, getArcRadius());
        }
    }

    protected void drawSpeedText(Canvas canvas) {
        canvas.drawText(getSpeedText().toString(), getWidth() / 2f, getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
    }
}
