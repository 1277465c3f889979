package com.fenvevo.merchant.reader.monitoring;

/**
 * Level of a backend log entry.
 */
public enum LogType {
    INFO
}
