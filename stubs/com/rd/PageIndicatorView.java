// Stand-in for the PageIndicatorView library (com.rd): PageIndicatorView, a row of dots of which
// the selected one moves to a new selection with the project's ThinWormAnimation.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.data.Value;
import com.rd.animation.data.type.ThinWormAnimationValue;
import com.rd.animation.type.BaseAnimation;
import com.rd.animation.type.ThinWormAnimation;
import com.rd.pageindicatorview.R$styleable;

public class PageIndicatorView extends View implements IndicatorManager.Listener {
    /** Indexes into R$styleable.PageIndicatorView, whose ids are the library's attrs sorted by name. */
    private static final int ANIMATION_DURATION = 0;
    private static final int ANIMATION_TYPE = 1;
    private static final int COUNT = 3;
    private static final int PADDING = 9;
    private static final int RADIUS = 10;
    private static final int SELECT = 13;
    private static final int SELECTED_COLOR = 14;
    private static final int UNSELECTED_COLOR = 16;
    private static final String[] ATTR_NAMES = new String[R$styleable.PageIndicatorView.length];

    static {
        ATTR_NAMES[ANIMATION_DURATION] = "piv_animationDuration";
        ATTR_NAMES[ANIMATION_TYPE] = "piv_animationType";
        ATTR_NAMES[COUNT] = "piv_count";
        ATTR_NAMES[PADDING] = "piv_padding";
        ATTR_NAMES[RADIUS] = "piv_radius";
        ATTR_NAMES[SELECT] = "piv_select";
        ATTR_NAMES[SELECTED_COLOR] = "piv_selectedColor";
        ATTR_NAMES[UNSELECTED_COLOR] = "piv_unselectedColor";
    }

    /** piv_animationType values. */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_THIN_WORM = 6;

    final IndicatorManager manager = new IndicatorManager(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int radius;
    private int padding;
    private int selectedColor;
    private int unselectedColor;
    private long animationDuration;
    private int animationType;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, styleableIds(context), defStyleAttr, 0);
        count = Math.max(0, a.getInt(COUNT, 3));
        radius = a.getDimensionPixelSize(RADIUS, (int) (6 * density));
        padding = a.getDimensionPixelSize(PADDING, (int) (8 * density));
        selectedColor = a.getColor(SELECTED_COLOR, Color.parseColor("#33B5E5"));
        unselectedColor = a.getColor(UNSELECTED_COLOR, Color.parseColor("#BDBDBD"));
        animationDuration = a.getInt(ANIMATION_DURATION, BaseAnimation.DEFAULT_ANIMATION_TIME);
        animationType = a.getInt(ANIMATION_TYPE, TYPE_THIN_WORM);
        selection = Math.max(0, Math.min(count - 1, a.getInt(SELECT, 0)));
        a.recycle();
    }

    /**
     * The ids R$styleable keeps are those of the library's own build, which this app's resources
     * cannot take (aapt numbers its attrs itself). The attrs it reads are found by name in the app's
     * resources, each at its index; any other keeps its id and reads as unset.
     */
    private static int[] styleableIds(Context context) {
        int[] ids = R$styleable.PageIndicatorView.clone();
        for (int i = 0; i < ids.length; i++) {
            int id = ATTR_NAMES[i] == null ? 0
                    : context.getResources().getIdentifier(ATTR_NAMES[i], "attr", context.getPackageName());
            if (id != 0) {
                ids[i] = id;
            }
        }
        return ids;
    }

    /** Selects a dot (clamped to the count); the selected dot moves there as a thin worm. */
    public void setSelection(int position) {
        position = Math.max(0, Math.min(count - 1, position));
        if (position == selection) {
            return;
        }
        ThinWormAnimation animation = manager.animate().thinWorm();
        animation.end();
        int from = selection;
        selection = position;
        // Any piv_animationType other than 0 moves the selection as a thin worm in this stub,
        // whereas the library draws each of its animation types in its own way.
        if (animationType == TYPE_NONE) {
            manager.clearValue();
            invalidate();
            return;
        }
        animation.wormDuration(animationDuration);
        animation.with(centerX(from), centerX(position), radius, position > from);
        animation.start();
    }

    private int centerX(int index) {
        return getPaddingLeft() + radius + index * (2 * radius + padding);
    }

    @Override
    public void onIndicatorUpdated() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dots always lie in one horizontal row in this stub, whereas the library can also lay
        // them out vertically when its orientation attribute asks for it.
        int width = getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * padding;
        int height = getPaddingTop() + getPaddingBottom() + 2 * radius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(centerX(i), cy, radius, paint);
        }
        if (count == 0) {
            return;
        }
        paint.setColor(selectedColor);
        Value value = manager.value();
        if (value instanceof ThinWormAnimationValue) {
            ThinWormAnimationValue worm = (ThinWormAnimationValue) value;
            float half = worm.height / 2f;
            canvas.drawRoundRect(worm.rectStart, cy - half, worm.rectEnd, cy + half, radius, radius, paint);
        } else {
            canvas.drawCircle(centerX(selection), cy, radius, paint);
        }
    }
}
