/*
 * Builds the data behind a receipt print callback: setters store two receipts, two merchant name
 * lines and a tender response, and the getters read transaction fields out of that response by
 * string key. getAdditionalData joins those fields into one "&key=value" string, and describe,
 * used by toString, prints the receipts plus that string. setTenderResponse must run before any
 * tender field getter, because they dereference the response without a null check and only
 * getAdditionalData guards against it.
 */
package com.adyen.library.callbacks;

import android.util.Log;

import com.adyen.adyenpos.transactionapi.emv.xmlmessage.todevice.StatusTenderResponse;
import com.adyen.library.util.CardSchemeToType;
import com.adyen.services.posregister.Receipt;
import com.adyen.util.Text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PrintReceiptRequest extends GenericCallbackRequest {
    private static final String logTag = "adyen-lib-" + PrintReceiptRequest.class.getSimpleName();

    private Receipt cardholderReceipt;
    private Receipt merchantReceipt;
    /**
     * Source of every transaction field; it stays null until setTenderResponse is called.
     */
    private StatusTenderResponse tenderResponse;
    private String merchantName1;
    private String merchantName2;

    private Map<String, String> extras;

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setCardholderReceipt(Receipt cardholderReceipt) {
        this.cardholderReceipt = cardholderReceipt;
    }

    public void setMerchantReceipt(Receipt merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public String getMerchantName1() {
        return merchantName1;
    }

    public void setMerchantName1(String merchantName1) {
        this.merchantName1 = merchantName1;
    }

    public String getMerchantName2() {
        return merchantName2;
    }

    public void setMerchantName2(String merchantName2) {
        this.merchantName2 = merchantName2;
    }

    public String getTxDate() {
        // When i() returns null or has no "txdate" entry, the current time in epoch milliseconds
        // is returned as a decimal string instead. A stored entry must be a String, or the cast
        // throws ClassCastException.
        return tenderResponse.i() != null && tenderResponse.i().get("txdate") != null ? (String) tenderResponse.i().get("txdate") : Long.toString(System.currentTimeMillis());
    }

    public String getTxTime() {
        // Same fallback as getTxDate, but read by a separate call, so the two fallback values can
        // differ by the milliseconds between the calls.
        return tenderResponse.i() != null && tenderResponse.i().get("txtime") != null ? (String) tenderResponse.i().get("txtime") : Long.toString(System.currentTimeMillis());
    }

    public String getApplicationPreferredName() {
        // Returns null when the key is absent; unlike the two date getters, this and the key
        // lookups below need i() to return non-null.
        return (String) tenderResponse.i().get("applicationPreferredName");
    }

    public String getAid() {
        return (String) tenderResponse.i().get("AID");
    }

    public String getMid() {
        return (String) tenderResponse.i().get("mid");
    }

    public String getTid() {
        return (String) tenderResponse.i().get("tid");
    }

    public String getPosEntryMode() {
        return (String) tenderResponse.i().get("posEntryMode");
    }

    public String getCardScheme() {
        // The BIN check runs after the CardSchemeToType.a mapping, so it overrides whatever the
        // mapping returned; a null BIN leaves the mapped value.
        String cardType = CardSchemeToType.a(getCardType());
        // store card BIN gets its own card type label
        if ("510008".equals(getCardBin()))
            cardType = "Harbourview";
        return cardType;
    }

    public String getCardType() {
        return (String) tenderResponse.i().get("cardType");
    }

    public String getPspAuthCode() {
        // Read from f() on the response itself rather than through the key lookup used by most
        // getters.
        return tenderResponse.f();
    }

    public String getCardSummary() {
        return (String) tenderResponse.i().get("cardSummary");
    }

    public String getCardIssueNumber() {
        return (String) tenderResponse.i().get("cardIssueNumber");
    }

    public String getStartMonth() {
        return (String) tenderResponse.i().get("startMonth");
    }

    public String getStartYear() {
        return (String) tenderResponse.i().get("startYear");
    }

    public String getExpiryMonth() {
        return (String) tenderResponse.i().get("expiryMonth");
    }

    public String getExpiryYear() {
        return (String) tenderResponse.i().get("expiryYear");
    }

    public String getTenderReference() {
        return tenderResponse.h();
    }

    public String getTransactionType() {
        return (String) tenderResponse.i().get("transactionType");
    }

    public String getMerchantReference() {
        return (String) tenderResponse.i().get("merchantReference");
    }

    public String getAmountCurrency() {
        return (String) tenderResponse.i().get("posAuthAmountCurrency");
    }

    public String getAmountValue() {
        return (String) tenderResponse.i().get("posAuthAmountValue");
    }

    public String getPspReference() {
        // The PSP reference is stored under the "transactionReferenceNumber" key, not under a key
        // named after it.
        return (String) tenderResponse.i().get("transactionReferenceNumber");
    }

    public String getOriginalAmountValue() {
        return (String) tenderResponse.i().get("posOriginalAmountValue");
    }

    public String getAdditionalAmountValue() {
        return (String) tenderResponse.i().get("posAdditionalAmountValue");
    }

    public String getIssuerCountry() {
        return (String) tenderResponse.i().get("cardIssuerCountryId");
    }

    public String getCardBin() {
        return (String) tenderResponse.i().get("cardBin");
    }

    public String getApplicationLabel() {
        return (String) tenderResponse.i().get("applicationLabel");
    }

    public String getCardHolderName() {
        return (String) tenderResponse.i().get("cardHolderName");
    }

    public String getCardHolderVerificationMethodResults() {
        return (String) tenderResponse.i().get("cardHolderVerificationMethodResults");
    }

    public void setTenderResponse(StatusTenderResponse tenderResponse) {
        this.tenderResponse = tenderResponse;
    }

    public String getAdditionalData() {

        // An unset response yields an empty string, which also lets describe() run before
        // setTenderResponse.
        if (tenderResponse == null)
            return "";

        // Every field is prefixed with "&", so the result starts with "&". Absent keys in this
        // first block are written as the text "null" by StringBuilder, for example "&mid=null".
        StringBuilder sb = new StringBuilder();
        sb.append("&txdate=").append(getTxDate());
        sb.append("&txtime=").append(getTxTime());
        sb.append("&applicationPreferredName=").append(getApplicationPreferredName());
        sb.append("&aidCode=").append(getAid());
        sb.append("&mid=").append(getMid());
        sb.append("&tid=").append(getTid());
        sb.append("&posEntryMode=").append(getPosEntryMode());
        // The two keys are crossed: "cardType" receives the mapped scheme label and "cardScheme"
        // receives the raw cardType value.
        sb.append("&cardType=").append(getCardScheme());
        sb.append("&cardScheme=").append(getCardType());
        sb.append("&cardSummary=").append(getCardSummary());
        sb.append("&panseq=").append(getCardIssueNumber());
        sb.append("&startMonth=").append(getStartMonth());
        sb.append("&startYear=").append(getStartYear());
        sb.append("&expiryMonth=").append(getExpiryMonth());
        sb.append("&expiryYear=").append(getExpiryYear());
        sb.append("&tenderReference=").append(getTenderReference());
        sb.append("&transactionType=").append(getTransactionType());
        sb.append("&amountCurrency=").append(getAmountCurrency());
        sb.append("&amountValue=").append(getAmountValue());
        sb.append("&pspReference=").append(getPspReference());
        sb.append("&originalAmount=").append(getOriginalAmountValue());
        // Both originalAmount and originalAmountValue carry the same posOriginalAmountValue entry.
        sb.append("&originalAmountValue=").append(getOriginalAmountValue());
        sb.append("&issuerCountry=").append(getIssuerCountry());
        sb.append("&cardBin=").append(getCardBin());
        sb.append("&applicationLabel=").append(getApplicationLabel());
        // pspAuthCode is left out entirely when Text.a flags it, whereas additionalAmountValue
        // below is always present and falls back to 0.
        if (!Text.a(getPspAuthCode())) {
            sb.append("&pspAuthCode=").append(getPspAuthCode());
        }
        if (!Text.a(getAdditionalAmountValue())) {
            sb.append("&additionalAmountValue=").append(getAdditionalAmountValue());
        } else {
            sb.append("&additionalAmountValue=").append(0);
        }
        // These four free-text values are URL-encoded as UTF-8, so "Main Street" becomes
        // "Main+Street"; values flagged by Text.a become empty rather than "null". If encoding
        // throws, the rest of this block is skipped and the string built so far is still returned.
        try {
            sb.append("&merchantReference=").append(Text.a(getMerchantReference()) ? "" : URLEncoder.encode(getMerchantReference(), "UTF-8"));
            sb.append("&cardHolderName=").append(Text.a(getCardHolderName()) ? "" : URLEncoder.encode(getCardHolderName(), "UTF-8"));
            sb.append("&merchantname1=").append(Text.a(getMerchantName1()) ? "" : URLEncoder.encode(getMerchantName1(), "UTF-8"));
            sb.append("&merchantname2=").append(Text.a(getMerchantName2()) ? "" : URLEncoder.encode(getMerchantName2(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "", e);
        }
        // Appended after the try block, so it is present even when encoding failed.
        sb.append("&cardHolderVerficiationMethodResults=").append(getCardHolderVerificationMethodResults());

        return sb.toString();
    }

    @Override
    public String toString() {
        // Logging this object therefore builds the whole additional data string.
        return describe();
    }

    public String describe() {
        StringBuilder sb = new StringBuilder("\n\n").
                append("PrintReceiptRequest").append("\n");

        // Each receipt line appears only when that receipt is set, printed through its d() value;
        // unset merchant names below print as "null".
        if (cardholderReceipt != null)
            sb.append("cardholderReceipt        : ").append(cardholderReceipt.d()).append("\n");

        if (merchantReceipt != null)
            sb.append("merchantReceipt        : ").append(merchantReceipt.d()).append("\n");

        sb.append("merchantname1        : ").append(merchantName1).append("\n").
                append("merchantname2        : ").append(merchantName2).append("\n").
                append("additionalData       : ").append(getAdditionalData()).append("]").
                append("-----------------------------\n");

        return sb.toString();
    }
}
