package com.fenvevo.readerlib.Devices;

import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;

/**
 * A detected PIN+ reader. Commands go out as frames over the link it was detected on; the
 * reader's answers come back through the reader manager as response or error events.
 */
public class PinPlusReaderDevice implements CardReaderDevice {

    /** Frame asking the reader for its device info (serial, firmware). */
    public static final byte CMD_DEVICE_INFO = 0x01;
    /** Frame asking the reader to echo at the given tx and rx dividers. */
    public static final byte CMD_SPEED_PROBE = 0x53;
    /** Frame announcing a firmware file (name, size); the reader answers when it can take it. */
    public static final byte CMD_PREPARE_FILE_LOAD = 0x20;
    /** Frame carrying one block of a firmware file. */
    public static final byte CMD_LOAD_FILE_BLOCK = 0x21;
    /** Frame switching the reader off. */
    public static final byte CMD_POWER_OFF = 0x30;

    /** The connection a reader was found on (BLE, Bluetooth classic, audio cable, USB). */
    public interface Link {
        void transmit(byte[] frame);
    }

    private final ReaderType mReaderType;
    private final Link mLink;
    private ReaderParameters mParameters;

    public PinPlusReaderDevice(ReaderType readerType, Link link) {
        mReaderType = readerType;
        mLink = link;
    }

    @Override
    public ReaderType getReaderType() {
        return mReaderType;
    }

    public ReaderParameters getParameters() {
        return mParameters;
    }

    public void setParameters(ReaderParameters parameters) {
        mParameters = parameters;
    }

    public void transmit(byte[] frame) {
        mLink.transmit(frame);
    }

    /** Asks the reader for its device info; it answers with a response event. */
    public void deviceInfo() {
        transmit(new byte[]{CMD_DEVICE_INFO});
    }

    public void prepareFileLoad(String name, int size) {
        byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(5 + nameBytes.length);
        frame.put(CMD_PREPARE_FILE_LOAD).putInt(size).put(nameBytes);
        transmit(frame.array());
    }

    public void loadFileBlock(byte[] block) {
        byte[] frame = new byte[block.length + 1];
        frame[0] = CMD_LOAD_FILE_BLOCK;
        System.arraycopy(block, 0, frame, 1, block.length);
        transmit(frame);
    }

    public void powerOff() {
        transmit(new byte[]{CMD_POWER_OFF});
    }
}
