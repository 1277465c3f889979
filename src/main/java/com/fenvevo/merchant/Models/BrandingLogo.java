package com.fenvevo.merchant.Models;

import java.util.Map;

/**
 * A co-branding logo for one usage (e.g. "signature_android"), with image URLs by density folder.
 */
public class BrandingLogo {

    private String usage;
    private Map<String, String> images;

    /** Null when the usage differs or there is no image for that folder. */
    public String getImageUrlForUsageAndResolution(String usage, String imageFolder) {
        if (this.usage == null || !this.usage.equals(usage) || images == null) {
            return null;
        }
        return images.get(imageFolder);
    }
}
