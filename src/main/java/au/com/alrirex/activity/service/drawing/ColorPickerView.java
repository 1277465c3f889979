/*
 * Draws a round colour picker sized from a scale factor and turns touches into colours. onDraw
 * paints the hue ring and a filled centre disc. While a press is off the centre, onTouchEvent sets
 * the disc colour from the touch angle. It reports the disc colour to the listener when a press
 * both starts and ends inside the centre. colorAt and interpolate map the angle to a hue along the
 * HUES table and carry over the current saturation and value.
 */
package au.com.alrirex.activity.service.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue ring with the current colour in its centre. Touching the ring picks a hue (keeping the
 * colour's saturation and value when they are not too low); touching the centre confirms the
 * colour to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorSelectedListener {
        void onColorChanged(int color);
    }

    /**
     * The first and last of the seven stops are equal, so the sweep closes at 360 degrees without
     * a seam; interpolate reads the same table, keeping touch and drawing in step.
     */
    private static final int[] HUES = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    private final OnColorSelectedListener listener;
    private final Paint ringPaint;
    private final Paint centerPaint;
    private final int centerX;
    private final int centerY;
    private final int centerRadius;
    private final RectF ringRect = new RectF();
    private boolean trackingCenter;

    public ColorPickerView(Context context, OnColorSelectedListener listener, int color, float scale) {
        super(context);
        this.listener = listener;
        // With scale 2 the centre sits at (200, 200), the view measures 400 by 400 and the centre
        // disc has radius 64.
        centerX = Math.round(100 * scale);
        centerY = Math.round(100 * scale);
        centerRadius = Math.round(32 * scale);

        Shader shader = new SweepGradient(0, 0, HUES, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32 * scale);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(color);
        centerPaint.setStrokeWidth(5 * scale);
    }

    public int getColor() {
        return centerPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius is centerX minus half the stroke, e.g. 100 − 16 = 84 at scale 1, so the
        // ring's outer edge meets the view's edge.
        float r = centerX - ringPaint.getStrokeWidth() * 0.5f;
        canvas.translate(centerX, centerY);
        ringRect.set(-r, -r, r, r);
        canvas.drawOval(ringRect, ringPaint);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(centerX * 2, centerY * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch outside the centre disc counts as a ring touch, even one beyond the
                // ring, because only its angle is used.
                trackingCenter = inCenter;
                if (inCenter) {
                    break;
                }
                // fall through: a touch on the ring picks at once
            case MotionEvent.ACTION_MOVE:
                if (!trackingCenter) {
                    centerPaint.setColor(colorAt(x, y));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Confirms only when the press began in the centre and is released there; sliding
                // off the centre before lifting sends nothing.
                if (trackingCenter && inCenter) {
                    listener.onColorChanged(centerPaint.getColor());
                }
                trackingCenter = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hue from the touch angle. SweepGradient runs clockwise on screen, so the angle is taken
     * with y pointing down and the hues are read in that order.
     */
    private int colorAt(float x, float y) {
        // A touch straight below the centre gives x = 0 and y > 0, so 90 degrees and a unit of
        // 0.25.
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        if (angle < 0) {
            angle += 360f;
        }
        float unit = angle / 360f;
        float[] hsv = new float[3];
        Color.colorToHSV(interpolate(unit), hsv);
        float[] current = new float[3];
        Color.colorToHSV(centerPaint.getColor(), current);
        // A saturation or value under 0.2 is raised to 1, so starting from black still yields a
        // fully bright hue rather than staying black.
        hsv[1] = current[1] < 0.2f ? 1f : current[1];
        hsv[2] = current[2] < 0.2f ? 1f : current[2];
        return Color.HSVToColor(hsv);
    }

    private static int interpolate(float unit) {
        // A unit of 0.25 gives p = 1.5, so i = 1 and the colour lies halfway between HUES[1] and
        // HUES[2]; only a unit of 1 reaches i = 6 and returns the last stop.
        float p = unit * (HUES.length - 1);
        int i = (int) p;
        if (i >= HUES.length - 1) {
            return HUES[HUES.length - 1];
        }
        p -= i;
        int c0 = HUES[i];
        int c1 = HUES[i + 1];
        return Color.rgb(
                Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * p),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * p),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * p));
    }
}
