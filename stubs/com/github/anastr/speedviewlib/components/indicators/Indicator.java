// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): Indicator, what points at
// the speed on a speedometer.
package com.github.anastr.speedviewlib.components.indicators;

import android.graphics.Canvas;

public abstract class Indicator {
    /**
     * Draws the indicator pointing at the given angle (degrees clockwise from 3 o'clock) from the
     * centre (cx, cy), reaching the given length.
     */
    public abstract void draw(Canvas canvas, float degree, float cx, float cy, float length);
}
