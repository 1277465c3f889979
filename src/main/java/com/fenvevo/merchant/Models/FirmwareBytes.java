/*
 * Pairs a firmware file's name with its content; the constructor stores the array it is given and
 * getBytes returns that same array, so a change made by either side shows in the other.
 */
package com.fenvevo.merchant.Models;

/**
 * A downloaded firmware file whose checksum matched.
 */
public class FirmwareBytes {

    private final String mName;
    private final byte[] mBytes;

    public FirmwareBytes(String name, byte[] bytes) {
        mName = name;
        mBytes = bytes;
    }

    public String getName() {
        return mName;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
