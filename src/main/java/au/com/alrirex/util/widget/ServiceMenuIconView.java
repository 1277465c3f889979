/*
 * Image view that shows a service menu icon, loaded by drawable name, inside a rounded frame in
 * the menu's colour. setIcon sets the image and a new GradientDrawable background, then styles it
 * through adjustAppearance. Because the width is 0 before layout, onSizeChanged runs
 * adjustAppearance again once the real width is known. Icons without a colour are drawn without
 * padding or frame.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import app.support.DebugLog;

import java.lang.reflect.Field;

import net.tapnail.R;

public class ServiceMenuIconView extends ImageView {

	/**
	 * Shared by all instances and read from resources the first time a coloured icon is styled; 0
	 * means not loaded yet.
	 */
	private static int baseColor;
	/**
	 * Null marks an icon without a colour, which is drawn unframed.
	 */
	private Integer color;
	
	public ServiceMenuIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void adjustAppearance(int width) {
		// Only dereferenced when a colour is set, which happens only in setIcon right after it
		// installs a GradientDrawable background.
		GradientDrawable drawable = (GradientDrawable)getBackground();
		if(hasNoColor()) {  // old icon
			setPadding(0, 0, 0, 0);
			DebugLog.logDebug("ServiceMenuIconView","adjustAppearance : old icon");
		} else {
			if(width > 0) {
				// Sizes scale with the width. For example, 64 px gives 8 px padding, an 8 px
				// corner radius and a 4 px stroke in the menu colour.
				int padding = width / 8;
				setPadding(padding, padding, padding, padding);
				float radius = padding;
				drawable.setCornerRadius(radius);
				drawable.setStroke(width / 16, color);
				if (baseColor == 0) {
					baseColor = getContext().getResources().getColor(R.color.sm_base);
					DebugLog.logDebug("ServiceMenuIconView","getting base color from resource");
				}
				drawable.setColor(baseColor);
				DebugLog.logDebugFormatted("ServiceMenuIconView", "padding %dpx %fdp radius %fpx %fdp color %d", padding, radius / BaseApplication.displayDensity, radius, radius / BaseApplication.displayDensity, color);
			} else {
				DebugLog.logDebug("ServiceMenuIconView","adjustAppearance size 0");
			}
		}
	}

	private boolean hasNoColor() {
		return (color == null);
	}

	public void setIcon(String icon, Integer color) {

		// A stored name like "cut.png" becomes the R.drawable field name "cut". The field is found
		// by reflection, and a missing name is logged, leaving the previous image.
		String iconStr = icon.replace(".png", "");
		this.color = color;
		try {
			Field field = R.drawable.class.getField(iconStr);
			setImageResource(field.getInt(null));
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.logError("ServiceMenuIconView", "icon image not found " + iconStr);
		}
		// A fresh background on every call, installed before adjustAppearance so its cast always
		// finds a GradientDrawable.
		GradientDrawable drawable = new GradientDrawable();
		setBackgroundDrawable(drawable);
		// Before layout the width is 0, so styling is skipped here and done in onSizeChanged.
		adjustAppearance(getWidth());
		DebugLog.logDebugFormatted("ServiceMenuIconView", "name : %s size : %d %d color %d", iconStr, getWidth(), getHeight(), color);
	}

	public void setIconMargin() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
		// 3 dp right margin, converted to pixels. The cast requires a LinearLayout parent.
		params.setMargins(0, 0, (int) (BaseApplication.displayDensity * 3), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DebugLog.logDebugFormatted("ServiceMenuIconView", "onMeasure %d %d %d %d", widthMeasureSpec, heightMeasureSpec, getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.logDebugFormatted("ServiceMenuIconView", "onSizeChanged %d %d %d %d", w, h, oldw, oldh);
		adjustAppearance(w);
	}

	public void setIconSize(int size) {
		// Replaces any existing layout params with a square of the given pixel size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		setLayoutParams(params);
	}

	public ServiceMenuIconView(Context context, ServiceMenuMaster menu) {
		super(context);
		setImage(menu);
	}

	public void setImage(ServiceMenuMaster menu) {
		// check input menu
		// update image accordingly
		if(menu == null) return;
		setIcon(menu.getIcon(), menu.getIconColor());
	}
}
