/*
 * Describes where a loaded image goes: its requested size and scale type, a memory key,
 * cancellation, and bitmap or drawable completion callbacks.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import imageparams.ImageScaleType;

public interface ImageTarget {

    boolean completeWithBitmap(Bitmap bitmap);
    boolean completeWithDrawable(Drawable drawable);

    int getHeight();
    int getWidth();
    ImageScaleType getScaleType();

    boolean isCancelled();
    int getMemoryKey();
    View getTarget();
}
