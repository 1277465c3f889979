/*
 * A single-colour icon drawable. The icon name is looked up in IconMap to get a glyph, which is
 * drawn in the icon typeface, centred in a square whose side is the requested dp converted to
 * pixels. That square is set as the bounds and the intrinsic size at construction.
 */
package app.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;

import au.com.alrirex.util.StringUtil;

import icon.IconMap;

/**
 * A Font Awesome 4 icon ("fa-camera", ...) drawn from the icon font in one colour, as a square
 * drawable of the given size in dp.
 */
public class IconDrawable extends Drawable {

	private final String glyph;
	private final int size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IconDrawable(String icon, int sizeDp, int color, Context context) {
		String glyph = IconMap.getIcons().get(icon);
		// An unknown icon name draws "?" instead of failing.
		this.glyph = glyph == null ? "?" : glyph;
		// 24 dp at density 2.0 gives 48 px; 20 dp at 1.5 gives 30.
		this.size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
		paint.setTypeface(StringUtil.getIconTypeface());
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		setBounds(0, 0, size, size);
	}

	/** A 24dp grey icon (preference and menu entries). */
	public static IconDrawable create(String icon, Context context) {
		return new IconDrawable(icon, 24, 0xFF757575, context);
	}

	/** Puts the icon, in the button's text colour, before the button's text. */
	public static void setIcon(Button button, String icon) {
		IconDrawable d = new IconDrawable(icon, 20, button.getCurrentTextColor(), button.getContext());
		if (button instanceof MaterialButton) {
			((MaterialButton) button).setIcon(d);
		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Text size is the smaller side, so the glyph still fits if a host resizes the bounds to a
		// non-square shape.
		paint.setTextSize(Math.min(b.width(), b.height()));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline moves down by half of ascent plus descent, which centres the glyph: ascent
		// -40 and descent 10 put it 15 px below the centre.
		canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
