// Stand-in for the PageIndicatorView library (com.rd): the thin worm's edges and height, in pixels.
package com.rd.animation.data.type;

public class ThinWormAnimationValue extends WormAnimationValue {
    public int height;
}
