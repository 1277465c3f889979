package com.fenvevo.readerlib.model;

/**
 * Card reader kinds a checkout preference can name. The server names them by these same
 * lower-case strings.
 */
public enum ReaderType {
    PINPLUS_GMX,
    PINPLUS_AIR,
    CHIPSIG,
    MIURA_ADYEN_READER;

    /**
     * Returns null for a null or unknown name.
     */
    public static ReaderType fromServerName(String name) {
        if (name == null) {
            return null;
        }
        for (ReaderType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
