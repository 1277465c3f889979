package com.fenvevo.merchant.Models;

import com.fenvevo.readerlib.model.ReaderType;

import java.util.Map;

/**
 * One way of taking card payments the merchant may choose (a reader, or none), as the server lists
 * them.
 */
public class CheckoutPreference {

    private int id;
    private String title;
    private ReaderType readerType;
    private Map<String, String> images;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public boolean includesPinPlusGmx() {
        return readerType == ReaderType.PINPLUS_GMX;
    }

    public boolean includesPinPlusAir() {
        return readerType == ReaderType.PINPLUS_AIR;
    }

    public boolean includesMiuraAdyenReader() {
        return readerType == ReaderType.MIURA_ADYEN_READER;
    }
}
