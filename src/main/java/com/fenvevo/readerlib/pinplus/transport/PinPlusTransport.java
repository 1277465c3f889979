package com.fenvevo.readerlib.pinplus.transport;

/**
 * A connection to a PIN+ reader that carries whole messages; it reports to its TransportListener.
 */
public interface PinPlusTransport {

    /** What a transport reports; the calls may come on any thread. */
    interface TransportListener {
        void onTransportReady();

        void onReceive(byte[] message);

        void onMessageSent(String message);

        void onTransportDisconnected();

        void onFatalTransportError();

        /** Starts (again) the time the reader has to become ready. */
        void installInitTimeout();

        void cancelInitTimeout();
    }

    boolean isConnected();

    void sendData(byte[] data);

    void cleanup();
}
