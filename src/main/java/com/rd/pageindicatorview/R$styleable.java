/*
 * Holds the eighteen attribute ids of the PageIndicatorView styleable, and styled-attribute
 * lookups are indexed by position in this array.
 */
package com.rd.pageindicatorview;

public final class R$styleable {
    public static final int[] PageIndicatorView = new int[]{
            2130903758, 2130903759, 2130903760, 2130903761, 2130903762,
            2130903763, 2130903764, 2130903765, 2130903766, 2130903767,
            2130903768, 2130903769, 2130903770, 2130903771, 2130903772,
            2130903773, 2130903774, 2130903775
    };
}
