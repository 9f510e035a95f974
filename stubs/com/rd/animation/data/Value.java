// Stand-in for the PageIndicatorView library (com.rd): Value, what an indicator animation reports.
package com.rd.animation.data;

public interface Value {
}
