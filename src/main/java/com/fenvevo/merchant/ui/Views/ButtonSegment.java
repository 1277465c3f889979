/*
 * Draws a radio button as one segment of a horizontal bar: centred text over a flat background, a
 * vertical divider at its left edge unless its index is zero, and a coloured bar along the bottom
 * while checked. The owning group assigns the index and may override the highlight colour. Neither
 * setter triggers a redraw, so a change shows at the next draw.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ButtonSegment extends RadioButton {

    private final String TAG =	"ButtonSegment";

    /**
     * Height in pixels of the selection bar. The divider is also inset by this plus one at top and
     * bottom, so a 48px-tall segment gets a divider from y=7 to y=41.
     */
    private final int kHighlightBar_Height = 6;

    private final String kXML_Namespace				= "http://schemas.android.com/apk/res/android";
    private final String kXML_Tag_TextSize 			= "textSize";
    private final String kXML_Tag_TextColor 		= "textColor";
    private final String kXML_Tag_BackgroundColor	= "background";

    private final int kDef_TextSize = 12;
    private final int kDef_BackgroundColor		= Color.rgb(233, 234, 234);
    private final int kDef_HighlightColor		= Color.rgb(44, 184, 230);
    private final int kDef_TextColor			= Color.rgb(102, 117, 133);

    private  int _highlightColor = kDef_HighlightColor;

    private int _index = 0;


    public ButtonSegment(Context context) {
        super(context);

        setTextSize(kDef_TextSize);
        setTextColor(kDef_TextColor);
        setBackgroundColor(kDef_BackgroundColor);
    }

    public ButtonSegment(Context context, AttributeSet attrs){
        super(context, attrs);

        // Only when the XML has no textSize is the size set here; the lookup then returns
        // kDef_TextSize. An explicit size is left as the superclass applied it.
        if (attrs.getAttributeValue(kXML_Namespace, kXML_Tag_TextSize) == null)
            setTextSize( attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_TextSize, kDef_TextSize) );

        setTextColor( attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_TextColor, kDef_TextColor) );

        setBackgroundColor( attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_BackgroundColor, kDef_BackgroundColor) );
    }

    public void setIndex(int index){
        _index = index;
    }

    public void setHighlightColour(int colour)
    {
        _highlightColor = colour;
    }

    /**
     * Replaces the superclass drawing entirely: super.onDraw is never called, so no radio
     * indicator or standard text layout appears. Everything visible is painted here in the order
     * background, divider, text, bar.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // Gets the text for the button.
        String text	= getText().toString();

        // Creates a new Paint.
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Draw the background of the button.
        getBackground().draw( canvas );

        // Draw a line separator to split up the buttons.
        // Don't need to do this for the first button.
        if (_index != 0)
        {
            paint.setColor( getCurrentTextColor() );
            canvas.drawLine(0, (kHighlightBar_Height + 1), 0, getHeight() - (kHighlightBar_Height + 1), paint);
        }

        // Draws the text.
        Rect bounds = new Rect();

        // Paint the text of the segment.
        paint.setColor( getCurrentTextColor() );
        paint.setTextSize( getTextSize() );
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text from its measured bounds. For a 100x48 view and 40x16 text bounds, x =
        // (100-40)/2 = 30 and baseline y = 24 + 8 = 32. Integer division drops odd remainders.
        canvas.drawText( text,
                (getWidth() - bounds.width()) / 2,
                (getHeight() / 2) + (bounds.height() / 2),
                paint);

        // If selected, then draw a colour bar across the bottom of the segment.
        if( isChecked() )
        {
            // Drawn last, so the bar covers anything already painted in the bottom
            // kHighlightBar_Height pixels.
            paint.setColor(_highlightColor);
            canvas.drawRect(0, getHeight() - kHighlightBar_Height, getWidth(), getHeight(), paint);
        }

    }

}
