/*
 * Loads image files into bitmaps scaled to fit a requested box, snapshots a view into a bitmap,
 * builds timestamp file names, and builds a dialog that shows a photo sized to the screen.
 * createPhotoZoomDialog computes its box from the screen metrics in BaseApplication and hands it
 * to decodeScaledBitmap, which decodes twice: once for bounds only, then with a power-of-two
 * sample size before a final exact rescale.
 */
package au.com.alrirex.util;

import static app.support.DebugLog.logDebug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import net.tapnail.R;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Returns a bitmap that keeps the image's aspect ratio and fits inside width by height, or
     * null when the bounds cannot be read.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {

        // first time, get original image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // bitmap null check
        if (outHeight == 0 || outWidth == 0) {
            logDebug(TAG, "imageHeight or Width 0");
            return null;
        }

        logDebug(TAG, "outWH : " + outWidth + " : " + outHeight + " path : " + path + " exists : " + new File(path).exists());

        // set outwidth so that ratio is not changed
        if ((long) outWidth * height > (long) outHeight * width) {
            height = outHeight * width / outWidth;
        } else {
            width = outWidth * height / outHeight;
        }

        // inSampleSize use power of 2
        int scale = 1;
        // Doubling stops once both decoded sides are at most twice the box: for 4000x3000 into
        // 800x600, scale goes 1, 2, 4 and decoding yields about 1000x750.
        while (outWidth / scale > width * 2 || outHeight / scale > height * 2) {
            scale *= 2;
        }

        // decode again with the sample size
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        // set the size
        logDebug(TAG, "width : " + outWidth + " -> " + width + " hight : " + outHeight + " -> " + height);
        logDebug(TAG, "scale W : " + (float) outWidth / (float) width + " scale H : " + (float) outHeight / (float) height + " sampleSize : " + scale);

        scaledOptions.inSampleSize = scale;
        scaledOptions.outHeight = height;
        scaledOptions.outWidth = width;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, scaledOptions);

        // scale again for the exact size
        if (scaledBitmap != null && height != 0 && width != 0) {
            logDebug(TAG, "width : " + scaledBitmap.getWidth() + " hight : " + scaledBitmap.getHeight());
            logDebug(TAG, "scaling after decode,,,");
            // Integer division can make a side 0, as a 10000x10 image in a 100x100 box gets height
            // 10*100/10000 = 0; the zero check then returns the sampled bitmap as it is, since
            // createScaledBitmap rejects a zero size.
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, width, height, false);
        }

        return scaledBitmap;
    }

    /**
     * The view must already be laid out; a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    // file name generation
    public enum ImageFormat {
        PNG,
        JPG
    }

    /**
     * Formats the current time as yyyyMMdd_HHmmss-SSS, adds _index when index is above 0, then
     * .png for PNG and .jpg for anything else, null included; index 2 with PNG gives the timestamp
     * followed by _2.png, and two calls in the same millisecond with the same index give the same
     * name.
     */
    public static String buildFileName(int index, ImageFormat format) {
        // file name is current date time in yyyyMMdd_HHmmss-SSS.jpg, except for
        // drawing object
        DateFormatter formatter = new DateFormatter("yyyyMMdd_HHmmss-SSS", Locale.US);
        String filename = formatter.format(new Date());
        StringBuffer sb = new StringBuffer(filename);
        if (index > 0) {
            sb.append("_").append(index);
        }

		/* mark ext */
        sb.append(".");
        if (format == ImageFormat.PNG) {
            sb.append("png");
        } else {
            /*assume as jpg */
            sb.append("jpg");
        }
        return sb.toString();
    }

    public static String buildFileName(ImageFormat format) {
        // Passing -1 leaves out the index suffix.
        return buildFileName(-1, format);
    }

    public static Dialog createPhotoZoomDialog(Context context, final File imageFile) {
        final Dialog photoZoomPopup = new Dialog(context);
        photoZoomPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoZoomPopup.setContentView(R.layout.photo_zoom);
        ImageView zoomImageView = (ImageView) photoZoomPopup.findViewById(R.id.photo1);

        // For a missing file the dialog comes back with an empty image and no tap-to-dismiss
        // listener.
        if (imageFile.exists()) {
            BitmapFactory.Options opth = new BitmapFactory.Options();
            // first time, get original image size
            opth.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getPath(), opth);
            int imageWidth = opth.outWidth;
            int imageHeight = opth.outHeight;
            logDebug(TAG, "org image w " + imageWidth + " h " + imageHeight);

            // The photo box is the screen less 50 dp on each axis; a 1080x1920 screen at density 3
            // gives 930x1770.
            int destH = BaseApplication.screenHeight - (int) (50 * BaseApplication.displayDensity);
            int destW = BaseApplication.screenWidth - (int) (50 * BaseApplication.displayDensity);

            // Fits to height first, then to width if too wide: a 4000x3000 image gives
            // 4000*1770/3000 = 2360, over 930, so the size becomes 930x697.
            int finalW = imageWidth * destH / imageHeight;
            int finalH = destH;

            if (finalW > destW) {
                finalW = destW;
                finalH = imageHeight * destW / imageWidth;
            }
            logDebug(TAG, "image w " + finalW + " h " + finalH);

            // The ImageView takes the computed size whether or not the decode below succeeds.
            zoomImageView.setLayoutParams(new LinearLayout.LayoutParams(finalW, finalH));
            Bitmap image = ImageUtil.decodeScaledBitmap(imageFile.getAbsolutePath(), finalW, finalH);
            if (image != null) {
                logDebug(TAG, "zoomed image w " + image.getWidth() + " h " + image.getHeight());
                zoomImageView.setImageBitmap(image);
            }
            // Tapping the photo closes the dialog.
            zoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoZoomPopup.dismiss();
                }
            });
        }
        return photoZoomPopup;
    }
}
