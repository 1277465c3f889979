/*
 * Serializable model for an accessory attached to a button: an image reference, inline image data,
 * per-resolution image variants and an optional regex. The regex is compiled lazily into a cached
 * Pattern. Equality and hashing use only image, imageData and regex.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

public class Accessory implements Serializable {

    private String image;
    private String imageData;
    private String regex;
    private Map<String, String> imageMultiRes;
    /**
     * Cache for the compiled regex. It stays null until getRegexPattern first runs with a non-null
     * regex.
     */
    private Pattern mRegexPattern;

    public String getImage() {
        return image;
    }

    public String getImageData() {
        return imageData;
    }

    public String getRegex() {
        return regex;
    }

    public Map<String, String> getImageMultiRes() {
        return imageMultiRes;
    }

    public Pattern getRegexPattern() {
        // Compiles only once. A later setRegex call does not change the cached Pattern, and a null
        // regex returns null.
        if (regex != null && mRegexPattern == null) {
            mRegexPattern = Pattern.compile(regex);
        }
        return mRegexPattern;
    }

    protected void setImage(String image) {
        this.image = image;
    }

    protected void setRegex(String regex) {
        this.regex = regex;
    }

    protected void setImageMultiRes(Map<String, String> multiResImage) {
        this.imageMultiRes = multiResImage;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Accessory{");
        sb.append("image='").append(image).append('\'');
        sb.append(", imageData='").append(imageData).append('\'');
        sb.append(", regex='").append(regex).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // Accessory.
        if (o == null || getClass() != o.getClass()) return false;

        Accessory accessory = (Accessory) o;

        // Each field comparison treats two nulls as equal. Two accessories that differ only in
        // imageMultiRes are equal.
        if (image != null ? !image.equals(accessory.image) : accessory.image != null) return false;
        if (imageData != null ? !imageData.equals(accessory.imageData) : accessory.imageData != null)
            return false;
        if (regex != null ? !regex.equals(accessory.regex) : accessory.regex != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares with the usual 31 multiplier, with
        // null counted as 0, which keeps it consistent with equals.
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (imageData != null ? imageData.hashCode() : 0);
        result = 31 * result + (regex != null ? regex.hashCode() : 0);
        return result;
    }
}
