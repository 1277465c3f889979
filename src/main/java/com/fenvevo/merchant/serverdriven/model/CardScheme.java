package com.fenvevo.merchant.serverdriven.model;

import android.content.Context;

import com.fenvevo.merchant.util.BitmapUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A card scheme a reader accepts: the BIN pattern that identifies it and its icon (by density).
 */
public class CardScheme implements Serializable {

    private String name;
    private String regex;
    private Map<String, String> icons;

    public String getName() {
        return name;
    }

    public String getIconUrl(Context context) {
        return BitmapUtils.getImageUrlForScreenConfiguration(context, icons);
    }

    public boolean matches(String bin) {
        return regex != null && bin != null && Pattern.compile(regex).matcher(bin).lookingAt();
    }
}
