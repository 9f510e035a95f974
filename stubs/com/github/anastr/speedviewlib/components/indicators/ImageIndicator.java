// Stand-in for the SpeedView library (com.github.anastr.speedviewlib): ImageIndicator, an image
// that points upwards, centred on the speedometer and turned about its centre to point at the speed.
package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageIndicator extends Indicator {
    private final Drawable image;

    public ImageIndicator(Context context, Drawable image) {
        this.image = image;
    }

    /** The image keeps its own size (the indicator's whole length when it has none). */
    @Override
    public void draw(Canvas canvas, float degree, float cx, float cy, float length) {
        int halfWidth = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() / 2 : (int) length;
        int halfHeight = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() / 2 : (int) length;
        image.setBounds((int) cx - halfWidth, (int) cy - halfHeight, (int) cx + halfWidth, (int) cy + halfHeight);
        canvas.save();
        canvas.rotate(degree + 90, cx, cy);
        image.draw(canvas);
        canvas.restore();
    }
}
