// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): TubeSpeedometer, a
// speedometer whose arc is a tube filled up to the shown speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class TubeSpeedometer extends Speedometer {
    private final Paint tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean isdraw = true;

    public TubeSpeedometer(Context context) {
        this(context, null);
    }

    public TubeSpeedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tube colours and stroke width are fixed here and attrs is ignored, while the library reads
     * such settings from its XML attributes.
     */
    public TubeSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = 16 * getResources().getDisplayMetrics().density;
        tubePaint.setStyle(Paint.Style.STROKE);
        tubePaint.setStrokeWidth(width);
        tubePaint.setColor(Color.LTGRAY);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(width);
        fillPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
    }

    /** Whether the tube's fill and the speed text are drawn; the empty tube, ticks and indicator always are. */
    public void setIsdraw(boolean isdraw) {
        this.isdraw = isdraw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getArcRadius();
        if (radius <= 0) {
            return;
        }
        arc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(arc, getStartDegree(), getEndDegree() - getStartDegree(), false, tubePaint);
        if (isdraw) {
            canvas.drawArc(arc, getStartDegree(), getDegreeAtSpeed(getCurrentSpeed()) - getStartDegree(), false, fillPaint);
            drawSpeedText(canvas);
        }
        drawTicks(canvas);
        drawIndicator(canvas);
    }
}
