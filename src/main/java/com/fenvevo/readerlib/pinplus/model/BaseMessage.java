package com.fenvevo.readerlib.pinplus.model;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One PIN+ message as it goes between app and reader: a two-byte big-endian length, then that
 * many bytes of payload (a frame: command byte, then its data). A reader refusing a message
 * answers with a payload starting with NACK.
 */
public class BaseMessage {

    public static final int HEADER_LENGTH = 2;
    public static final byte NACK = 0x15;

    private final byte[] mPayload;

    /**
     * @param strict whether the message must end where its header says; otherwise bytes beyond
     *               that are ignored
     */
    public BaseMessage(byte[] message, boolean strict) throws PinPlusParseErrorException {
        final int length = getMessageLength(message);
        if (length < 0 || message.length < length || (strict && message.length != length)) {
            throw new PinPlusParseErrorException("Message of " + message.length + " bytes, header says " + length);
        }
        mPayload = Arrays.copyOfRange(message, HEADER_LENGTH, length);
    }

    public byte[] getPayload() {
        return mPayload.clone();
    }

    public boolean isNack() {
        return mPayload.length > 0 && mPayload[0] == NACK;
    }

    /** The message carrying the payload. */
    public static byte[] toMessage(byte[] payload) {
        return ByteBuffer.allocate(HEADER_LENGTH + payload.length).putShort((short) payload.length).put(payload).array();
    }

    /** The whole length (header included) of the message data starts with; -1 before the header is in. */
    public static int getMessageLength(byte[] data) {
        if (data.length < HEADER_LENGTH) {
            return -1;
        }
        return HEADER_LENGTH + ((data[0] & 0xff) << 8 | (data[1] & 0xff));
    }
}
