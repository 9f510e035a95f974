// Stand-in for the PageIndicatorView library (com.rd): ValueController, which makes the indicator's
// animation and hands it the listener that hears its values.
package com.rd.animation.controller;

import com.rd.animation.data.Value;
import com.rd.animation.type.ThinWormAnimation;

public class ValueController {
    public interface UpdateListener {
        void onValueUpdated(Value value);
    }

    private final UpdateListener updateListener;
    private ThinWormAnimation thinWormAnimation;

    public ValueController(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public ThinWormAnimation thinWorm() {
        if (thinWormAnimation == null) {
            thinWormAnimation = new ThinWormAnimation(updateListener);
        }
        return thinWormAnimation;
    }
}
