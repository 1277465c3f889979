package com.fenvevo.readerlib.Devices;

import com.fenvevo.readerlib.model.ReaderType;

/**
 * A detected card reader.
 */
public interface CardReaderDevice {

    ReaderType getReaderType();
}
