/*
 * Immutable reader settings, built through the nested Builder. Each setter fills one field and
 * returns the builder for chaining, and create copies the builder's current values into a new
 * instance. Fields never set keep the builder defaults: NOT_SET for the connection mode, false for
 * the flags and null for the reader type and address. A builder can be reused, and later setter
 * calls leave instances already created unchanged.
 */
package com.fenvevo.readerlib.model;

/**
 * How to talk to a PIN+ reader: the connection and, for the audio cable, the Manchester coding
 * and the audio input and output used.
 */
public class ReaderParameters {

    /**
     * BtSmartLink builds its parameters with BLUETOOTH_SMART here; an instance whose builder never
     * set a mode holds NOT_SET.
     */
    private final ConnectionMode mConnectionMode;
    /**
     * The three audio flags are plain values; nothing in this class checks them against the
     * connection mode.
     */
    private final boolean mUseManchester;
    private final boolean mUseVoiceRecognitionMode;
    private final boolean mUseOpenSL;
    private final ReaderType mReaderType;
    private final String mAddress;
    private final boolean mPinLight;

    /**
     * Each builder field is copied once, so the instance stays fixed even if the builder is
     * changed and reused afterwards.
     */
    private ReaderParameters(Builder builder) {
        mConnectionMode = builder.mConnectionMode;
        mUseManchester = builder.mUseManchester;
        mUseVoiceRecognitionMode = builder.mUseVoiceRecognitionMode;
        mUseOpenSL = builder.mUseOpenSL;
        mReaderType = builder.mReaderType;
        mAddress = builder.mAddress;
        mPinLight = builder.mPinLight;
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    /** The Bluetooth address of the reader. */
    public String getAddress() {
        return mAddress;
    }

    public boolean isPinLight() {
        return mPinLight;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public boolean isUseManchester() {
        return mUseManchester;
    }

    public boolean isUseVoiceRecognitionMode() {
        return mUseVoiceRecognitionMode;
    }

    public boolean isUseOpenSL() {
        return mUseOpenSL;
    }

    public static class Builder {
        /**
         * NOT_SET is the only non-null default. The reader type and address stay null until they
         * are set.
         */
        private ConnectionMode mConnectionMode = ConnectionMode.NOT_SET;
        private boolean mUseManchester;
        private boolean mUseVoiceRecognitionMode;
        private boolean mUseOpenSL;
        private ReaderType mReaderType;
        private String mAddress;
        private boolean mPinLight;

        public Builder setReaderType(ReaderType readerType) {
            mReaderType = readerType;
            return this;
        }

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        public Builder setPinLight(boolean pinLight) {
            mPinLight = pinLight;
            return this;
        }

        public Builder setConnectionMode(ConnectionMode connectionMode) {
            mConnectionMode = connectionMode;
            return this;
        }

        public Builder setUseManchester(boolean useManchester) {
            mUseManchester = useManchester;
            return this;
        }

        public Builder setUseVoiceRecognitionMode(boolean useVoiceRecognitionMode) {
            mUseVoiceRecognitionMode = useVoiceRecognitionMode;
            return this;
        }

        public Builder setUseOpenSL(boolean useOpenSL) {
            mUseOpenSL = useOpenSL;
            return this;
        }

        /**
         * Every call returns a new instance holding the builder's values at that moment.
         */
        public ReaderParameters create() {
            return new ReaderParameters(this);
        }
    }
}
