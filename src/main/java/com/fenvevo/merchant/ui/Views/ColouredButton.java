/*
 * A button whose background can be tinted from a colour XML attribute or from setColour. SRC_ATOP
 * fills only the pixels the background already paints.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenvevo.merchant.R;

public class ColouredButton extends Button {
    /**
     * Sentinel meaning the attribute is not set; a real colour equal to it is also treated as
     * absent.
     */
    private final static int NONSENSICAL_COLOUR = 6636321; // 0x654321

    public ColouredButton(Context c) {
        super(c);
    }

    public ColouredButton(Context c, AttributeSet as) {
        super(c, as);
        TypedArray ta = c.obtainStyledAttributes(as, R.styleable.ColouredButton, 0, 0);
        int colour = ta.getColor(R.styleable.ColouredButton_colour, NONSENSICAL_COLOUR);
        ta.recycle();
        if (colour != NONSENSICAL_COLOUR) {
            setColour(colour);
        }
    }

    public void setColour(int colour) {
        // Applies to the current background only; a background set later gets no filter.
        getBackground().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
    }
}
