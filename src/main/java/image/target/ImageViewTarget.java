/*
 * Adapts an ImageView as an image target on top of ViewTarget. When the base class reports no
 * positive width or height, it falls back to the ImageView's private maximum-size fields, read by
 * reflection. It takes the scale type from the view and shows results through setImageBitmap or
 * setImageDrawable.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import imageparams.ImageScaleType;
import imageutils.ExceptionLogger;

public class ImageViewTarget extends ViewTarget {

    // Reads a private int field of ImageView by reflection; returns 0 unless the value is a real limit
    private static int readImageViewIntField(Object targetOwner, String fieldName) {
        int fieldValue = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Any failure, such as a missing field or a value of another type, is caught and
            // logged, and the method returns 0.
            int fieldVal = (Integer) field.get(targetOwner);
            // A stored 200 is returned as is, while 0, negatives and Integer.MAX_VALUE all give 0.
            if (fieldVal > 0 && fieldVal < Integer.MAX_VALUE) {
                fieldValue = fieldVal;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return fieldValue;
    }

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();

        // The base size is used unless it is 0 or less: with base 0 and mMaxHeight 300 the result
        // is 300, and with an unset maximum it stays 0.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = readImageViewIntField(imageView, "mMaxHeight");
            }
        }

        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();

        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = readImageViewIntField(imageView, "mMaxWidth");
            }
        }

        return width;
    }

    @Override
    public ImageScaleType getScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        // If viewRef no longer yields a view, the base class scale type is used.
        if (imageView != null) {
            return ImageScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    @Override
    protected void showBitmap(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void showDrawable(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // An AnimationDrawable does not play on its own once set, so it is started here.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public ImageView getTarget() {
        return (ImageView) super.getTarget();
    }
}
