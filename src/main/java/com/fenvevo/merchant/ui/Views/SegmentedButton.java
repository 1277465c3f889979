/*
 * Groups ButtonSegment radio buttons into a horizontal bar and keeps a parallel list of them for
 * index-based selection and removal. Segments come either from the inflated XML children in
 * onFinishInflate or from addSegment. In both cases each segment gets its index and this group as
 * its click listener, and clicks are passed on to the one listener set through setOnClickListener.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.Vector;

public class SegmentedButton extends RadioGroup
        implements
        android.view.View.OnClickListener{

    private final String TAG =	"SegmentedButton";

    private Vector<ButtonSegment> _buttons 			= new Vector<ButtonSegment>();

    private OnClickListener	_listener		= null;
    /**
     * Zero means no colour was set. addSegment with an id applies the colour only when it is
     * non-zero, so a stored zero leaves new segments on their default highlight.
     */
    private int mHighlightColour;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Set the orientation of the layout.
        setOrientation(HORIZONTAL);

        addLayoutSegments();
    }

    public void addSegment(ButtonSegment segment)
    {
        addSegmentImpl(segment);
    }

    public void addSegment(int id, String stringId)
    {
        ButtonSegment segment = new ButtonSegment(getContext());
        segment.setId(id);
        segment.setText(stringId);

        if(mHighlightColour != 0)
        {
            segment.setHighlightColour(mHighlightColour);
        }

        addSegmentImpl(segment);
    }

    public void removeAll(){
        removeAllViews();
        _buttons.clear();
    }

    public void removeSegment(int index){
        // Out-of-range indexes are ignored. The child view at the same position is removed along
        // with the list entry, and the remaining segments keep their earlier index values.
        if(_buttons != null && index >= 0 && index < _buttons.size())	{
            removeViewAt(index);
            _buttons.remove(index);
        }

    }

    public void setHighlightColour(int colour){
        for (ButtonSegment b : _buttons){
            b.setHighlightColour(colour);
        }

        mHighlightColour = colour;
    }

    /**
     * Returns the list position of the first checked segment, or -1 when none is checked.
     */
    public int getSelectedIndex(){
        int index = -1;

        for(int i = 0; i < _buttons.size(); i++)
            if(_buttons.get(i).isChecked())	{
                index = i;
                break;
            }
        return index;
    }

    @Override
    public void check(int viewId){
        // Clearing first means the following check is always a change, even when viewId is already
        // the checked id.
        super.check(-1);
        super.check(viewId);
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        _listener = listener;
    }

    private void addLayoutSegments(){
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);

            // The index is the child position counting all children, so non-segment children also
            // advance it.
            if (v instanceof ButtonSegment) {
                ButtonSegment button = (ButtonSegment) v;

                // Sets the segment index;
                button.setIndex(i);
                // Assigns this object as the OnClickListener.
                v.setOnClickListener(this);
                _buttons.add(button);
            }
        }

    }

    private void addSegmentImpl(ButtonSegment segment)
    {
        addView(segment);
        // addView appends, so the new segment's index is the last child position.
        segment.setIndex(getChildCount() - 1);
        segment.setOnClickListener(this);
        _buttons.add(segment);
    }

    /**
     * Forwards each segment click, with the segment itself as the view.
     */
    public void onClick(View v){

        if(_listener != null)
            _listener.onClick(v);
    }


}
