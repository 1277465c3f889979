/*
 * Draws a 270-degree arc that a self-rescheduling Runnable turns 6 degrees every 16 ms, about one
 * full turn per 960 ms. start sets the running flag and schedules the first tick. Each tick
 * advances the angle, asks for a redraw and schedules the next tick while the flag holds. stop
 * clears the flag and removes a pending tick. Scheduling and redraws go through the drawable's
 * callback, so the arc turns only while one is set.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.fenvevo.merchant.R;

/**
 * A spinning arc for progress of unknown length; start() sets it turning.
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable {

    private static final long FRAME_MS = 16;
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final int mSize;
    private float mAngle;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the start angle within 0 to 354 degrees.
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360f;
            invalidateSelf();
            // Checking the flag here ends the loop even if stop ran between ticks.
            if (mRunning) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    /**
     * Private; instances come from newInstance.
     */
    private IndeterminateProgressDrawable(int color, int size, float strokeWidth) {
        mSize = size;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static IndeterminateProgressDrawable newInstance(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        // A 48 dp square with a 4 dp stroke, e.g. 96 px and 8 px at density 2.0.
        return new IndeterminateProgressDrawable(context.getResources().getColor(R.color.sumup_highlight),
                (int) (48 * density), 4 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so the oval is shrunk by half the stroke width;
        // with an 8 px stroke that is 4 px per side, keeping the line inside the bounds.
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(getBounds());
        mBounds.inset(inset, inset);
        canvas.drawArc(mBounds, mAngle, 270f, false, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because most of the square is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps a second tick chain from being scheduled, which would double the turning
        // speed.
        if (!mRunning) {
            mRunning = true;
            scheduleSelf(mTick, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mTick);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
