// Stand-in for the PageIndicatorView library (com.rd): the worm's horizontal edges, in pixels.
package com.rd.animation.data.type;

import com.rd.animation.data.Value;

public class WormAnimationValue implements Value {
    public int rectStart;
    public int rectEnd;
}
