/*
 * Holds the signature as a list of strokes, each a list of x,y points in view pixels. A touch down
 * opens a new stroke, moves add points, and lifting adds a last point and tells the
 * ChangeListener. onDraw paints the payment details as text lines at the top, then a signing line
 * and legal text near the bottom, then the strokes. getSignatureAsBitmap and toJson export only
 * the strokes. A touch down in the bottom band opens the legal page instead when a short legal
 * text with a long version exists. That switches the ViewAnimator to its next page and swaps the
 * menu items set on this view.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;

import com.fenvevo.merchant.serverdriven.model.SignatureData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cardholder's signature pad: records the strokes drawn on it and shows the payment's
 * details (cardholder, amount, card number, legal text) above the signing line. A tap on the short
 * legal text, when there is a long one, flips to the legal page.
 */
public class SignatureView extends View {

    public interface ChangeListener {
        void onSignatureChanged(SignatureView widget);
    }

    /**
     * One inner list per stroke; each float[] is {x, y} in view pixels.
     */
    private final List<List<float[]>> mStrokes = new ArrayList<>();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChangeListener mListener;
    private SignatureData.Type mType;
    private String mCardHolderName;
    private String mAmount;
    private String mCardSchemeLogoUrl;
    private String mCardNumber;
    private String mLegalText;
    private String mShortLegalText;
    /**
     * Set together with the short text; only when true does the bottom band open the legal page.
     */
    private boolean mHasLongLegalText;
    private String mParceladosText;
    private ViewAnimator mViewAnimator;
    private MenuItem mConfirmItem;
    private MenuItem mCancelLegalItem;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnChangeListener(ChangeListener listener) {
        mListener = listener;
    }

    public void inflateViewForSignatureType(SignatureData.Type type) {
        mType = type;
        invalidate();
    }

    public SignatureData.Type getSignatureType() {
        return mType;
    }

    public void setCardHolderName(String name) {
        mCardHolderName = name;
        invalidate();
    }

    public void setAmount(String amount) {
        mAmount = amount;
        invalidate();
    }

    public void setCardSchemeLogoUrl(String url) {
        mCardSchemeLogoUrl = url;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
        invalidate();
    }

    public void setLegalText(String legalText) {
        mLegalText = legalText;
        invalidate();
    }

    public void setShortLegalText(String shortLegalText, boolean hasLongLegalText) {
        mShortLegalText = shortLegalText;
        mHasLongLegalText = hasLongLegalText;
        invalidate();
    }

    public void setParceladosText(String text) {
        mParceladosText = text;
        invalidate();
    }

    public void setViewAnimator(ViewAnimator viewAnimator) {
        mViewAnimator = viewAnimator;
    }

    public void setConfirmItem(MenuItem item) {
        mConfirmItem = item;
    }

    public void setCancelLegalItem(MenuItem item) {
        mCancelLegalItem = item;
    }

    /**
     * True until the first touch down, since that already adds a stroke.
     */
    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    public void clear() {
        mStrokes.clear();
        invalidate();
        // The listener hears of the clear too, so it can see the pad is empty again.
        notifyChanged();
    }

    /**
     * The strokes as {"width":..,"height":..,"strokes":[[[x,y],...],...]}; null while nothing is
     * drawn.
     */
    public JSONObject toJson() {
        // Null rather than an empty object, so callers can tell that nothing was signed.
        if (mStrokes.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // The view's size goes with the points so a receiver can scale them, since the
            // coordinates are in this view's pixels.
            json.put("width", getWidth());
            json.put("height", getHeight());
            JSONArray strokes = new JSONArray();
            for (List<float[]> stroke : mStrokes) {
                JSONArray points = new JSONArray();
                for (float[] p : stroke) {
                    JSONArray point = new JSONArray();
                    point.put((double) p[0]);
                    point.put((double) p[1]);
                    points.put(point);
                }
                strokes.put(points);
            }
            json.put("strokes", strokes);
            return json;
        } catch (JSONException e) {
            // JSONArray.put rejects NaN or infinite numbers; that case gives null, like an empty
            // pad.
            return null;
        }
    }

    /** The strokes alone, black on white, at the view's size. */
    public Bitmap getSignatureAsBitmap() {
        // createBitmap refuses a zero size, which getWidth and getHeight return before layout; the
        // 1-pixel minimum avoids that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawStrokes(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && mHasLongLegalText && mShortLegalText != null
                && event.getY() > getHeight() - 2 * mTextPaint.getTextSize()) {
            openLegalPage();
            return true;
        }
        // Only the plain action codes are handled; anything else, such as a cancel, goes to View's
        // default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStrokes.add(new ArrayList<float[]>());
                addPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addPoint(event);
                return true;
            case MotionEvent.ACTION_UP:
                addPoint(event);
                // The listener is told once per finished stroke, not for every point.
                notifyChanged();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Each target is optional; those not set are skipped.
     */
    private void openLegalPage() {
        if (mViewAnimator != null) {
            mViewAnimator.showNext();
        }
        if (mConfirmItem != null) {
            mConfirmItem.setVisible(false);
        }
        if (mCancelLegalItem != null) {
            mCancelLegalItem.setVisible(true);
        }
    }

    private void addPoint(MotionEvent event) {
        // Covers a move or lift that arrives with no stroke begun, which would otherwise fail on
        // get(-1).
        if (mStrokes.isEmpty()) {
            mStrokes.add(new ArrayList<float[]>());
        }
        mStrokes.get(mStrokes.size() - 1).add(new float[]{event.getX(), event.getY()});
        invalidate();
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onSignatureChanged(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line height is 1.4 text sizes and also serves as the left margin; with 28 px text
        // that is 39.2 px, so the first detail sits at y 39.2 and the next at 78.4.
        float line = mTextPaint.getTextSize() * 1.4f;
        float y = line;
        for (String text : new String[]{mCardHolderName, mAmount, mCardNumber, mParceladosText}) {
            // Missing or empty details are skipped, so the rest close up with no gap.
            if (text != null && !text.isEmpty()) {
                canvas.drawText(text, line, y, mTextPaint);
                y += line;
            }
        }
        // The signing line sits three line heights above the bottom and spans the width minus one
        // line height at each side.
        float signLine = getHeight() - 3 * line;
        canvas.drawLine(line, signLine, getWidth() - line, signLine, mTextPaint);
        // The short legal text is drawn in place of the full one when both are set.
        String legal = mShortLegalText != null ? mShortLegalText : mLegalText;
        if (legal != null) {
            canvas.drawText(legal, line, getHeight() - line, mTextPaint);
        }
        // Strokes are drawn last so they lie on top of the text.
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (List<float[]> stroke : mStrokes) {
            if (stroke.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(stroke.get(0)[0], stroke.get(0)[1]);
            for (int i = 1; i < stroke.size(); i++) {
                path.lineTo(stroke.get(i)[0], stroke.get(i)[1]);
            }
            // A one-point stroke, a tap, would have zero length; a 1 px segment lets the round cap
            // draw it as a dot.
            if (stroke.size() == 1) {
                path.lineTo(stroke.get(0)[0] + 1, stroke.get(0)[1]);
            }
            canvas.drawPath(path, mStrokePaint);
        }
    }
}
