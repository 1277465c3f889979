package com.fenvevo.readerlib.utils;

import com.google.common.io.BaseEncoding;

/** Bytes as hex text, for the log. */
public final class HexUtils {

    private HexUtils() {
    }

    public static String bsToString(byte[] bytes) {
        return bsToString(bytes, true);
    }

    /** Two upper-case hex digits a byte, spaced apart when asked; "null" for none. */
    public static String bsToString(byte[] bytes, boolean spaced) {
        if (bytes == null) {
            return "null";
        }
        return spaced ? BaseEncoding.base16().withSeparator(" ", 2).encode(bytes) : BaseEncoding.base16().encode(bytes);
    }
}
