package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An animated image for a screen, by density.
 */
public class Animation implements Serializable {

    private Map<String, String> images;
    private int frameDuration;

    public Map<String, String> getImages() {
        return images;
    }

    public int getFrameDuration() {
        return frameDuration;
    }
}
