package com.fenvevo.merchant.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Map;

/**
 * Picks an image URL from a server map keyed by screen density ("ldpi" ... "xxxhdpi").
 */
public final class BitmapUtils {

    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

    private BitmapUtils() {
    }

    /**
     * The entry for this screen's density, else the nearest larger one, else the nearest smaller;
     * null when the map has none of them.
     */
    public static String getImageUrlForScreenConfiguration(Context context, Map<String, ?> images) {
        if (images == null) {
            return null;
        }
        int wanted = densityIndex(context.getResources().getDisplayMetrics().densityDpi);
        for (int i = wanted; i < DENSITIES.length; i++) {
            Object url = images.get(DENSITIES[i]);
            if (url != null) {
                return url.toString();
            }
        }
        for (int i = wanted - 1; i >= 0; i--) {
            Object url = images.get(DENSITIES[i]);
            if (url != null) {
                return url.toString();
            }
        }
        return null;
    }

    private static int densityIndex(int dpi) {
        if (dpi <= DisplayMetrics.DENSITY_LOW) return 0;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return 1;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return 2;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return 3;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return 4;
        return 5;
    }
}
