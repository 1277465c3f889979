package com.fenvevo.readerlib.pinplus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ChunkUtil {

    private ChunkUtil() {
    }

    /** Splits data into pieces of chunkSize bytes, the last one shorter if needed. */
    public static List<byte[]> chunk(byte[] data, int chunkSize) {
        final List<byte[]> chunks = new ArrayList<>();
        for (int start = 0; start < data.length; start += chunkSize) {
            chunks.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + chunkSize)));
        }
        return chunks;
    }
}
