/*
 * Target with no view, fixed at construction to a size, a scale type and an optional key. It never
 * reports cancellation, and both completion callbacks only return true, so a loader can fetch an
 * image by size alone.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import imageparams.ImageScaleType;
import imageparams.ImageSize;

public class SimpleImageTarget implements ImageTarget {

    protected final String key;
    protected final ImageSize imageSize;
    protected final ImageScaleType scaleType;

    public SimpleImageTarget(String key, ImageSize imageSize, ImageScaleType scaleType) {
        // Both are required because the size and scale-type getters use these fields directly.
        if (imageSize == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        }
        if (scaleType == null) {
            throw new IllegalArgumentException("scaleType must not be null");
        }

        this.key = key;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public ImageScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int getMemoryKey() {
        // With a null or empty key the object's own hashCode is used, so only targets built with
        // equal non-empty keys reliably share a memory key.
        return TextUtils.isEmpty(key) ? super.hashCode() : key.hashCode();
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean completeWithBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean completeWithDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public View getTarget() {
        // There is no view to show the image in, so callers get null.
        return null;
    }
}
