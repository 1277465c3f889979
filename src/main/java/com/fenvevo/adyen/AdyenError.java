package com.fenvevo.adyen;

/**
 * Adyen Error class
 */
public class AdyenError extends Throwable {
    /**
     * The class extends Throwable rather than Exception, so catch (Exception e) blocks do not
     * catch it. It is a checked type, so callers must declare or catch it.
     */
    private final Status mStatus;
    private final String mAdyenErrorMessage;

    /**
     * Creates a new Adyen error.
     *
     * @param status            status of the error
     * @param adyenErrorMessage message of the error
     */
    public AdyenError(Status status, String adyenErrorMessage) {
        super(adyenErrorMessage);

        mStatus = status;
        mAdyenErrorMessage = adyenErrorMessage;
    }

    /**
     * Returns the status of the error.
     *
     * @return Status of the error
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns the stored message directly. It equals the superclass message because both come from
     * the same constructor argument, and it may be null.
     */
    @Override
    public String getMessage() {
        return mAdyenErrorMessage;
    }

    /**
     * This class describes the status of the error returned in the Adyen flow
     */
    public enum Status {
        /**
         * Signals that a network error occurred.
         */
        NETWORK_ERROR,

        /**
         * Signals that there was a problem with BTLE.
         */
        BTLE_ERROR,

        /**
         * Signals that something went wrong with the Adyen Terminal.
         */
        TERMINAL_ERROR,

        /**
         * Signals that something went wrong with the transaction.
         */
        TRANSACTION_ERROR,

        /**
         * Signals that something unexpected went wrong.
         */
        UNEXPECTED_ERROR,

        /**
         * Signals that the app currently trying to use the SDK hasn't been registered.
         */
        APP_NOT_REGISTERED_ERROR,

        /**
         * Signals that the app registration failed.
         */
        APP_REGISTRATION_ERROR
    }
}
