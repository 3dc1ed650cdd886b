/*
 * SwitchCompat that can force its switch width from an XML dimension by writing SwitchCompat's
 * private mSwitchWidth field through reflection after each measure. toggle is overridden with an
 * empty body, so clicks do not flip the checked state, while setChecked still changes it.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.peltera.ui.R;

import java.lang.reflect.Field;

public class CustomSwitch extends SwitchCompat {

    private int switchWidth;

    /**
     * Skips readAttributes, so switchWidth stays 0 and no width is forced.
     */
    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSwitch);
        // Reads index 0 of the styleable as a pixel dimension, truncated to int; it is 0 when the
        // attribute is unset.
        switchWidth = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Written after super.onMeasure so the forced value replaces the width that measuring set.
        // If the field is not found, the error is printed and the measured width stands.
        if (switchWidth > 0) {
            try {
                Field mSwitchWidth = SwitchCompat.class.getDeclaredField("mSwitchWidth");
                mSwitchWidth.setAccessible(true);
                mSwitchWidth.setInt(this, switchWidth);
                setMaxWidth(switchWidth);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void toggle() {

    }
}
