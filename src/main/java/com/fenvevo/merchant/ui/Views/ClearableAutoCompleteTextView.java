/*
 * Adds a clear button to an auto-complete text field: a tinted icon in the right compound-drawable
 * slot that shows only while the field is focused and non-empty, and that empties the field and
 * its error when tapped. In init the view registers itself as its own touch, focus and text
 * listener. The public setters only store caller listeners, which are called after the internal
 * handling, so outside code cannot replace that handling.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvevo.merchant.R;

public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener{
    private Drawable mClearTextIcon;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores the listener instead of registering it; onFocusChange calls it after updating the
     * icon.
     */
    public void setOnFocusChangeListener(View.OnFocusChangeListener f) {
        mOnFocusChangeListener = f;
    }

    /**
     * The stored listener only receives touches that land outside the visible clear icon.
     */
    public void setOnTouchListener(View.OnTouchListener t) {
        mOnTouchListener = t;
    }

    private void init(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.sumup_ic_clear_text);

        // Tinted with the hint text colour as it is at construction time; later hint colour
        // changes do not re-tint the icon.
        DrawableCompat.setTint(drawable = DrawableCompat.wrap(drawable), this.getCurrentHintTextColor());
        mClearTextIcon = drawable;

        mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(), mClearTextIcon.getIntrinsicHeight());

        // Starts hidden. Registering through super is required because this class's own setters
        // only store a listener to forward to.
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int x = (int) event.getX();

        // The hit area is the icon width measured in from the right padding. A 400px-wide view
        // with 16px right padding and a 48px icon reacts to x > 336. Every event in that area is
        // consumed while the icon is visible, so the whole gesture stays here, and the text is
        // cleared only on ACTION_UP.
        if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        } else if(mOnTouchListener != null) {
            return mOnTouchListener.onTouch(view, event);
        } else {
            return false;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a focused field toggles the icon, so text set while unfocused leaves it hidden.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        // onTouch checks the drawable's visible flag, so that flag must match whether the icon is
        // actually in the right slot.
        mClearTextIcon.setVisible(visible, false);
        final Drawable[] dArray = getCompoundDrawables();
        // Keeps the existing left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(dArray[0], dArray[1], (visible ? mClearTextIcon : null), dArray[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
