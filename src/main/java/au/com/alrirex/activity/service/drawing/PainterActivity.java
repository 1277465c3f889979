/*
 * Lets the user draw strokes over one of two drawings held in BaseApplication and hands the result
 * back there. onCreate sets up the shared pen Paint and the PaintView. The spinner sets the pen's
 * blur, and a dialog around ColorPickerView sets its colour through onColorChanged. PaintView
 * keeps an off-screen bitmap made at its first size, shows the stroke in progress over it, and
 * paints each finished stroke into it. Save stores that bitmap in the chosen slot, while Cancel
 * leaves both slots untouched.
 */
package au.com.alrirex.activity.service.drawing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

/**
 * Free-hand drawing on drawing 1 or 2 of a service record ("drawingNo" extra). The drawing starts
 * from BaseApplication.drawingBitmap1/2 and is handed back there when saved (RESULT_OK).
 */
public class PainterActivity extends BaseActivity implements ColorPickerView.OnColorSelectedListener {

    private int drawingNo;
    private PaintView paintView;
    private BlurStyleSpinner blurStyleSpinner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Dialog colorDialog;

    /** Spinner positions: none, normal, solid, outer, inner. */
    private static final BlurMaskFilter.Blur[] BLUR_STYLES = {
            null, BlurMaskFilter.Blur.NORMAL, BlurMaskFilter.Blur.SOLID, BlurMaskFilter.Blur.OUTER, BlurMaskFilter.Blur.INNER
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.painter);
        // Any value other than 1 selects drawing 2, both when loading here and when saving.
        drawingNo = getIntent().getIntExtra("drawingNo", 1);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width scales with screen density, so strokes keep the same physical thickness
        // on any screen.
        paint.setStrokeWidth(4 * BaseApplication.displayDensity);

        paintView = new PaintView(this, drawingNo == 1 ? BaseApplication.drawingBitmap1 : BaseApplication.drawingBitmap2);
        ((FrameLayout) findViewById(R.id.canvas_layout)).addView(paintView);

        blurStyleSpinner = findViewById(R.id.blur_style);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.blur_styles, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        blurStyleSpinner.setAdapter(adapter);
        blurStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshBlurStyle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.button_color).setOnClickListener(v -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            // A new picker is built on every press and starts from the current pen colour; the
            // dialog is kept so onColorChanged can close it.
            builder.setView(new ColorPickerView(this, this, paint.getColor(), BaseApplication.displayDensity));
            builder.setNegativeButton(R.string.cancel, null);
            colorDialog = builder.create();
            colorDialog.show();
        });
        findViewById(R.id.button_clear).setOnClickListener(v -> paintView.clear());
        findViewById(R.id.button_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.button_save).setOnClickListener(v -> {
            if (drawingNo == 1) {
                // The view's bitmap object itself goes into the slot; if the view never received a
                // size, that field is still null and null is stored.
                BaseApplication.drawingBitmap1 = paintView.bitmap;
            } else {
                BaseApplication.drawingBitmap2 = paintView.bitmap;
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Applies the blur style selected in the spinner to the pen.
     */
    public void refreshBlurStyle() {
        int position = blurStyleSpinner.getSelectedItemPosition();
        // Position 0 maps to null and removes the mask filter, and so does -1 (nothing selected)
        // or any index past the table; position 2 gives a SOLID blur of radius 3 × density.
        BlurMaskFilter.Blur style = (position >= 0 && position < BLUR_STYLES.length) ? BLUR_STYLES[position] : null;
        paint.setMaskFilter(style == null ? null : new BlurMaskFilter(3 * BaseApplication.displayDensity, style));
    }

    @Override
    public void onColorChanged(int color) {
        // This is the same Paint that PaintView draws with, so the new colour applies from the
        // next stroke; strokes already painted into the bitmap keep theirs.
        paint.setColor(color);
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }

    /**
     * White canvas (or a copy of the previous drawing) taking touch strokes.
     */
    private class PaintView extends View {
        Bitmap bitmap;
        private final Bitmap original;
        private Canvas canvas;
        private final Path path = new Path();
        private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

        PaintView(Context context, Bitmap original) {
            super(context);
            this.original = original;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The bitmap is made only once, at the first non-zero size, because the size is not
            // known before layout; later size changes keep the existing bitmap.
            if (bitmap != null || w == 0 || h == 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            if (original != null) {
                // The earlier drawing is stretched to fill the view and drawn over the white
                // background.
                canvas.drawBitmap(Bitmap.createScaledBitmap(original, w, h, true), 0, 0, bitmapPaint);
            }
        }

        void clear() {
            if (canvas != null) {
                // Clearing paints over everything, including the copied earlier drawing; before
                // the first size there is no canvas and nothing happens.
                canvas.drawColor(Color.WHITE);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }
            // The stroke in progress is drawn live over the bitmap until ACTION_UP commits it.
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // On release the path is painted into the bitmap and then reset, so onDraw
                    // stops drawing it separately.
                    if (canvas != null) {
                        canvas.drawPath(path, paint);
                    }
                    path.reset();
                    break;
                default:
                    // Other actions are not consumed and cause no redraw.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
