/*
 * Serializable data for the signature confirmation screen: payee, amount, cardholder and card
 * details, legal texts, button labels and a map of images. The type can be set from an enum or
 * from a string matched case-insensitively. Card scheme logos are read from the nested
 * "card_scheme_logo" entry of the images map.
 */
package com.fenvevo.merchant.serverdriven.model;

import com.fenvevo.android.logging.Log;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class SignatureData extends RefEntity implements Serializable {
    public static final String LOG_TAG = "SignatureData";
    /**
     * Key name under which the signature screen type is passed.
     */
    public static final String SIGNATURE_SCREEN_TYPE = "signature_screen_type";

    private Type mType;

    private String mToBusiness;
    private String mAmount;
    private String mCardholderName;
    private String mCardSchemeLogo;
    private String mCardNumber;
    private String mLegalText;
    private String mShortLegalText;
    private String mLongLegalText;
    private String mPayButtonText;
    private String mCancelButtonText;
    private Map<String, Object> mImages;

    public String getShortLegalText() {
        return mShortLegalText;
    }

    public void setShortLegalText(String mShortLegalText) {
        this.mShortLegalText = mShortLegalText;
    }

    public String getLegalText() {
        // Prefer the legal text over the long legal text
        if (mLegalText != null) {
            return mLegalText;
        }
        return mLongLegalText;
    }

    public void setLegalText(String mLegalText) {
        this.mLegalText = mLegalText;
    }

    public void setLongLegalText(String mLongLegalText) {
        this.mLongLegalText = mLongLegalText;
    }

    public String getToBusiness() {
        return mToBusiness;
    }

    public void setToBusiness(String mToBusiness) {
        this.mToBusiness = mToBusiness;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String mCardholderName) {
        this.mCardholderName = mCardholderName;
    }

    public String getCardSchemeLogo() {
        return mCardSchemeLogo;
    }

    public void setCardSchemeLogo(String mCardSchemeLogo) {
        this.mCardSchemeLogo = mCardSchemeLogo;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getSubstringOfCardNumber(int size){
        // Returns the last size characters. For "1234567890123456" with size 4 it gives "3456".
        // The card number must be non-null, and size must be between 0 and its length, or
        // substring throws StringIndexOutOfBoundsException.
        return mCardNumber.substring(mCardNumber.length() - size, mCardNumber.length());
    }

    public void setCardNumber(String mCardNumber) {
        this.mCardNumber = mCardNumber;
    }

    public String getPayButtonText() {
        return mPayButtonText;
    }

    public void setPayButtonText(String mPayButtonText) {
        this.mPayButtonText = mPayButtonText;
    }

    public String getCancelButtonText() {
        return mCancelButtonText;
    }

    public void setCancelButtonText(String mCancelButtonText) {
        this.mCancelButtonText = mCancelButtonText;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    /**
     * The argument must be non-null. Upper-casing with Locale.ROOT keeps the match independent of
     * the device locale, so "signature_elv" becomes SIGNATURE_ELV.
     */
    public void setType(String type) {
        try {
            mType = Type.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unknown name is only logged, and any previously set type is kept.
            Log.e(LOG_TAG, "Unknown signature data type: " + type);
        }
    }

    /**
     * The value under the "card_scheme_logo" key is expected
     * to be a Map<String, String>
     */
    public void setImages(Map<String, Object> images){
        mImages = images;
    }

    public Map<String,String> getCardSchemeLogos(){
        // The cast checks only that the value is a Map, and a non-Map value throws
        // ClassCastException here. Key and value types are not checked. A missing map or key
        // returns null.
        if(mImages != null && mImages.containsKey("card_scheme_logo")){
            return (Map<String,String>)mImages.get("card_scheme_logo");
        }
        return null;
    }

    public enum Type {SIGNATURE_CREDIT, SIGNATURE_ELV, SIGNATURE_ELV_LONG};


    @Override
    public String toString() {
        // Includes every field, the images map among them, in declaration order.
        String sb = "SignatureData{" + "mType=" + mType +
                ", mToBusiness='" + mToBusiness + '\'' +
                ", mAmount='" + mAmount + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                ", mCardSchemeLogo='" + mCardSchemeLogo + '\'' +
                ", mCardNumber='" + mCardNumber + '\'' +
                ", mLegalText='" + mLegalText + '\'' +
                ", mShortLegalText='" + mShortLegalText + '\'' +
                ", mLongLegalText='" + mLongLegalText + '\'' +
                ", mPayButtonText='" + mPayButtonText + '\'' +
                ", mCancelButtonText='" + mCancelButtonText + '\'' +
                ", mImages=" + mImages +
                '}';
        return sb;
    }
}
