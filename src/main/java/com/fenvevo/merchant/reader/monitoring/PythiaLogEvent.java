package com.fenvevo.merchant.reader.monitoring;

import java.util.Map;

/**
 * A backend log entry, posted on the reader module's bus.
 */
public class PythiaLogEvent {

    private final LogType mType;
    private final String mMessage;
    private final Map<String, String> mMetadata;

    public PythiaLogEvent(LogType type, String message, Map<String, String> metadata) {
        mType = type;
        mMessage = message;
        mMetadata = metadata;
    }
}
