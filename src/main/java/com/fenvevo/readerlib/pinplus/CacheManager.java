package com.fenvevo.readerlib.pinplus;

import com.fenvevo.readerlib.pinplus.model.BaseMessage;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Collects the chunks a reader sends until they make whole PIN+ messages (see BaseMessage) and
 * hands each whole message to the listener.
 */
public class CacheManager {

    public interface MessageCompleteListener {
        void onMessageComplete(byte[] message);
    }

    private final MessageCompleteListener mListener;
    private final ByteArrayOutputStream mCache = new ByteArrayOutputStream();

    public CacheManager(MessageCompleteListener listener) {
        mListener = listener;
    }

    /** Drops a partly received message. */
    public synchronized void reset() {
        mCache.reset();
    }

    public synchronized void addChunk(byte[] chunk) {
        mCache.write(chunk, 0, chunk.length);
        byte[] cached = mCache.toByteArray();
        int length;
        while ((length = BaseMessage.getMessageLength(cached)) >= 0 && cached.length >= length) {
            mCache.reset();
            mCache.write(cached, length, cached.length - length);
            mListener.onMessageComplete(Arrays.copyOf(cached, length));
            cached = mCache.toByteArray();
        }
    }
}
