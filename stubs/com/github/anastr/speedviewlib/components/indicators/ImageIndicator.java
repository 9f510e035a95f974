// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): ImageIndicator, an image
// that points upwards, turned about the speedometer's centre to point at the speed.
package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageIndicator extends Indicator {
    private final Drawable image;

    public ImageIndicator(Context context, Drawable image) {
        this.image = image;
    }

    /** The image is scaled to the length and rotated so that its top points along the angle. */
    @Override
    public void draw(Canvas canvas, float degree, float cx, float cy, float length) {
        int half = (int) length;
        image.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
        canvas.save();
        canvas.rotate(degree + 90, cx, cy);
        image.draw(canvas);
        canvas.restore();
    }
}
