package com.fenvevo.merchant.Models;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A VAT rate of the merchant. sNoVat is the "no VAT" entry; its label is set from the resources.
 */
public class kcVat {

    public static final kcVat sNoVat = new kcVat(0, 0.0);

    private static NumberFormat sRateFormat;

    private final int mId;
    private final double mRate;
    private String mLabel;

    public kcVat(int id, double rate) {
        mId = id;
        mRate = rate;
    }

    /** Rebuilds the rate format for the current locale. */
    public static synchronized void configChanged() {
        sRateFormat = NumberFormat.getPercentInstance(Locale.getDefault());
        sRateFormat.setMaximumFractionDigits(2);
    }

    public int getId() {
        return mId;
    }

    public double getRate() {
        return mRate;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /** The set label, else the rate as a percentage ("19%"). */
    public synchronized String getLabel() {
        if (mLabel != null) {
            return mLabel;
        }
        if (sRateFormat == null) {
            configChanged();
        }
        return sRateFormat.format(mRate / 100.0);
    }
}
