package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;

import java.util.Arrays;
import java.util.List;

/**
 * Sends the downloaded firmware files to a PIN+ reader: a file is announced, then sent block by
 * block, each block after the reader confirmed the one before.
 */
public class PinPlusFirmwareFileLoadController {

    public interface FirmwareFileLoadResultListener {
        void onFileLoadResult(PinPlusResultEvent.Result result);
    }

    private static final int DEFAULT_BLOCK_SIZE = 1024;

    private final FirmwareFileLoadResultListener mListener;
    private List<FirmwareBytes> mFirmwareBytes;
    private PinPlusReaderDevice mDevice;
    private int mBlockSize = DEFAULT_BLOCK_SIZE;
    private byte[] mCurrentBytes;
    private int mOffset;

    public PinPlusFirmwareFileLoadController(FirmwareFileLoadResultListener listener) {
        mListener = listener;
    }

    public void setFirmwareBytes(List<FirmwareBytes> firmwareBytes) {
        mFirmwareBytes = firmwareBytes;
    }

    public void setPinPlusReaderDevice(PinPlusReaderDevice device) {
        mDevice = device;
    }

    public void setLoadFileBlockSize(int loadFileBlockSize) {
        mBlockSize = loadFileBlockSize;
    }

    public void resetProgress() {
        mCurrentBytes = null;
        mOffset = 0;
    }

    /** Announces file {@code index}; the reader's answer leads to uploadBinary. */
    public void uploadNextFile(int index) {
        FirmwareBytes file = mFirmwareBytes.get(index);
        mDevice.prepareFileLoad(file.getName(), file.getBytes().length);
    }

    /** Starts sending the blocks of file {@code index}. */
    public void uploadBinary(int index) {
        mCurrentBytes = mFirmwareBytes.get(index).getBytes();
        mOffset = 0;
        sendBlock();
    }

    /** The reader stored a block: send the next, or report the file loaded. */
    public void onFileBlockLoaded() {
        if (mCurrentBytes == null) {
            return;
        }
        mOffset = Math.min(mOffset + mBlockSize, mCurrentBytes.length);
        if (mOffset >= mCurrentBytes.length) {
            mCurrentBytes = null;
            mListener.onFileLoadResult(PinPlusResultEvent.Result.SUCCESS);
        } else {
            sendBlock();
        }
    }

    private void sendBlock() {
        mDevice.loadFileBlock(Arrays.copyOfRange(mCurrentBytes, mOffset, Math.min(mOffset + mBlockSize, mCurrentBytes.length)));
    }

    public void cleanup() {
        resetProgress();
    }
}
