/*
 * Keeps the order being paid in one shared instance from Instance. setOrder starts a new order,
 * setters add customer and payment choices, and the server's transaction id and transaction are
 * attached as the payment proceeds. There are two reset levels: resetServerTransactionDetails
 * drops only the server results and pass-through parameters, while resetTransactionDetails also
 * restores card payment and a zero tip. calculateAmounts and getGross derive the total from amount
 * plus tip.
 */
package com.fenvevo.merchant.Models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The order being paid: amount, tip, currency and the caller's details, and the transaction the
 * server made for it.
 */
public class OrderModel {

    public static final int PAYMENT_TYPE_CARD = 0;
    public static final int PAYMENT_TYPE_CASH = 1;

    /**
     * Created lazily by the synchronized Instance, so concurrent first calls still get a single
     * object; only Instance assigns it.
     */
    private static OrderModel sInstance;

    private double mAmount;
    private double mTipAmount;
    private String mCurrency;
    private String mTitle;
    private String mForeignTransactionId;
    private String mCustomerPhone;
    private String mCustomerEmail;
    private boolean mSkipSuccessScreen;
    /**
     * Card is the default; resetTransactionDetails restores it.
     */
    private int mPaymentType = PAYMENT_TYPE_CARD;
    /**
     * Final and never replaced, so getPassThroughParams hands out the live map. Entries from
     * addPassThroughParams accumulate until a reset clears them, and a repeated key overwrites the
     * earlier value.
     */
    private final Map<String, Object> mPassThroughParams = new HashMap<>();
    private String mTransactionId;
    private Transaction mTransaction;

    public static synchronized OrderModel Instance() {
        if (sInstance == null) {
            sInstance = new OrderModel();
        }
        return sInstance;
    }

    /** A new order: amount, currency and title; the tip and the last transaction are dropped. */
    public void setOrder(double amount, String currency, String title) {
        // The reset runs before the new values are set, so a new order never carries the previous
        // transaction, pass-through parameters or payment type.
        resetTransactionDetails();
        mAmount = amount;
        mCurrency = currency;
        mTitle = title;
        mTipAmount = 0;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setTipAmount(double tipAmount) {
        mTipAmount = tipAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builds a new snapshot on each call, so a later setTipAmount does not change an Amounts
     * already returned.
     */
    public Amounts calculateAmounts() {
        return new Amounts(mAmount, mTipAmount);
    }

    /** The total with tip, two decimals, as sent to the server ("12.50"). */
    public String getGross() {
        // Locale.US keeps the decimal separator a dot whatever the device locale. The total is
        // rounded to two places: amount 10 and tip 2.5 give "12.50".
        return String.format(Locale.US, "%.2f", calculateAmounts().totalAmount());
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public void setForeignTransactionId(String foreignTransactionId) {
        mForeignTransactionId = foreignTransactionId;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        mCustomerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        mCustomerEmail = customerEmail;
    }

    public boolean skipSuccessScreen() {
        return mSkipSuccessScreen;
    }

    public void setSkipSuccessScreen(boolean skipSuccessScreen) {
        mSkipSuccessScreen = skipSuccessScreen;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }

    public Map<String, Object> getPassThroughParams() {
        return mPassThroughParams;
    }

    public void addPassThroughParams(Map<String, Object> params) {
        // HashMap.putAll throws on a null map, so callers must pass at least an empty one.
        mPassThroughParams.putAll(params);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public Transaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    /** Drops what the server said about the last attempt, keeping the order itself. */
    public void resetServerTransactionDetails() {
        mTransactionId = null;
        mTransaction = null;
        // Pass-through parameters are treated as per-attempt details, so they are cleared even
        // when the order itself is kept for another try.
        mPassThroughParams.clear();
    }

    /** Drops the transaction and the payment choices, keeping amount and currency. */
    public void resetTransactionDetails() {
        resetServerTransactionDetails();
        mPaymentType = PAYMENT_TYPE_CARD;
        mTipAmount = 0;
    }

    public static final class Amounts {
        private final double mAmount;
        private final double mTip;

        Amounts(double amount, double tip) {
            mAmount = amount;
            mTip = tip;
        }

        public double totalAmount() {
            // Plain double addition, so the sum can carry binary fractions; getGross rounds it
            // when formatting.
            return mAmount + mTip;
        }

        public double tipAmount() {
            return mTip;
        }
    }
}
