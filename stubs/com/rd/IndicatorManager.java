// Stand-in for the PageIndicatorView library (com.rd): IndicatorManager, which hears the values of
// the indicator's animation and tells the view to redraw.
package com.rd;

import com.rd.animation.controller.ValueController;
import com.rd.animation.data.Value;

public class IndicatorManager implements ValueController.UpdateListener {
    public interface Listener {
        void onIndicatorUpdated();
    }

    private final ValueController valueController;
    private final Listener listener;
    private Value value;

    IndicatorManager(Listener listener) {
        this.listener = listener;
        this.valueController = new ValueController(this);
    }

    public ValueController animate() {
        return valueController;
    }

    /** The last value the animation reported, or null when none runs for the current selection. */
    public Value value() {
        return value;
    }

    void clearValue() {
        value = null;
    }

    @Override
    public void onValueUpdated(Value value) {
        this.value = value;
        if (listener != null) {
            listener.onIndicatorUpdated();
        }
    }
}
