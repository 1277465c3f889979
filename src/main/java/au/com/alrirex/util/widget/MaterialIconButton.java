/*
 * Material button with an icon and colour scheme chosen by two styled attributes: an icon name and
 * an integer type. The constructor builds the icon drawable and background from the type.
 * onMeasure then, for every type except checkable, forces a standard height and turns text-less
 * buttons into squares with the icon centred. The iconType field carries the attribute value from
 * construction to measuring.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import au.com.alrirex.BaseApplication;

import com.google.android.material.button.MaterialButton;

import app.support.DebugLog;
import app.support.IconDrawable;

import net.tapnail.R;

public class MaterialIconButton extends MaterialButton {

    /**
     * Set once per process when the class loads. onMeasure multiplies it by displayDensity, so it
     * is treated as a dp size.
     */
    static int iconSize = BaseApplication.isTablet ? 22 : 18;
    private int iconType = 0; // 0 -normal, 1 - positive(accent color), 2 - negative(gray), 10 - checkable

    public MaterialIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialIconButton);
        // The indices are positions in the R.styleable.MaterialIconButton array: 1 for the icon
        // name and 0 for the type, which defaults to 0.
        String icon = attr.getString(1);
        iconType = attr.getInt(0, 0);
        if(icon != null) {
            DebugLog.logDebugFormatted("MaterialIconButton", "%s %d", icon, iconType);
            // Checkable buttons get a state list: a white icon when checked and a gray one
            // otherwise. The empty state set must be added last because a StateListDrawable uses
            // the first matching entry, and an empty set matches every state.
            if(iconType == 10) {
                int normalColor = Color.GRAY;
                int selectedColor = Color.WHITE;
                StateListDrawable states = new StateListDrawable();
                states.setExitFadeDuration(400);
                states.addState(
                        new int[] { android.R.attr.state_checked },
                        new IconDrawable(icon, iconSize, selectedColor, context)
                );
                states.addState(
                        new int[] { },
                        new IconDrawable(icon, iconSize, normalColor, context)
                );
                setIcon(states);
            } else {
                // Type 2 gets a gray icon; every other non-checkable type gets white.
                int color = (iconType != 2) ? Color.WHITE : Color.GRAY;
                setIcon(new IconDrawable(icon, iconSize, color, context));
                if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    setHeight(getResources().getDimensionPixelSize(R.dimen.material_normal_button_height));
                }
            }
        }
        // Backgrounds are applied even when no icon attribute is given.
        if(iconType == 1){
            setBackgroundColor(getResources().getColor(R.color.button_info));
        } else if(iconType == 2){
            setBackgroundColor(getResources().getColor(R.color.button_plain));
            setTextColor(Color.DKGRAY);
        }
        attr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Checkable buttons keep whatever size the layout gives them.
        if(iconType == 10) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = getResources().getDimensionPixelSize(R.dimen.material_normal_button_height);
        }
        // icon-only button: square it and center the icon
        if(getText() == null || (getText().length() == 0 && iconType != 10)) {
            // Left padding centres the icon inside a square of the standard height. For example,
            // with a 96 px height, density 2 and icon size 18, the result is (96 − 36) / 2 = 30
            // px.
            int left = (int)(getResources().getDimension(R.dimen.material_normal_button_height) - iconSize * BaseApplication.displayDensity) / 2;
            setPadding(left, 0, 0, 0);
            setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            // Width equals the height dimension, making the icon-only button square.
            params.width = getResources().getDimensionPixelSize(R.dimen.material_normal_button_height);
        }
        setLayoutParams(params);
    }

}
