/*
 * Result of a subscription check against a server: status code, order id, renewing flag, payment
 * state, cancel reason, and epoch-millisecond times for purchase, expiry, auto-resume and the
 * server's own clock. isExpired compares expiry with serverTime rather than the device clock. The
 * date getters wrap the stored longs in Date objects. describe writes every field except
 * serverError into a multi-line text dump.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class SubscriptionStatus extends BaseEntity {
    private static final long serialVersionUID = 8018588721177342454L;

    /**
     * Holds a failure from the check if one was set; no other method in the class reads it.
     */
    private Exception serverError;
    private String code;
    private boolean renewing;
    private int paymentState;
    private int cancelReason;
    /**
     * Times are milliseconds since the epoch, as java.util.Date expects. Only getAutoResumeDate
     * treats a value of 0 or less as absent.
     */
    private long expireTime;
    private long purchaseTime;
    private long autoResumeTime;
    private long serverTime;
    private String orderId;

    /**
     * Each time appears both as the raw long and as a Date printed in the default time zone, so
     * both forms of one value can be read side by side.
     */
    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Subscription Server Check: ").append("\n");

        buffer.append("code      \u2202       - ").append(code).append("\n");
        buffer.append("orderId    \t\t - ").append(orderId).append("\n");
        buffer.append("PurchaseDate     - ").append(new java.util.Date(purchaseTime)).append("\n");
        buffer.append("expireTime       - ").append(expireTime).append("\n");
        buffer.append("expireDate       - ").append(new java.util.Date(expireTime)).append("\n");
        buffer.append("autoResumeTime   - ").append(autoResumeTime).append("\n");
        buffer.append("autoResumeDate   - ").append(new java.util.Date(autoResumeTime)).append("\n");
        buffer.append("serverTime       - ").append(serverTime).append("\n");
        buffer.append("serverDate       - ").append(new java.util.Date(serverTime)).append("\n");
        buffer.append("renewing         - ").append(renewing).append("\n");
        buffer.append("paymentState     - ").append(paymentState).append("\n");
        buffer.append("cancelReason     - ").append(cancelReason).append("\n");
        return buffer.toString();
    }

    /**
     * Returns null for 0 or negative values. getExpireDate and getPurchaseDate, by contrast,
     * always build a Date and yield the epoch for 0.
     */
    public Date getAutoResumeDate() {
        if (autoResumeTime <= 0) {
            return null;
        } else {
            return new Date(autoResumeTime);
        }
    }

    public long getServerTime() {
        return serverTime;
    }

    /** Expired when the expire time is not after the server's time of the check. */
    public boolean isExpired() {
        // For example, expireTime 1000 with serverTime 1000 counts as expired. With both left at
        // 0, the status is also expired.
        return expireTime <= serverTime;
    }

    public int getCancelReason() {
        return cancelReason;
    }

    public String getCode() {
        return code;
    }

    public Date getExpireDate() {
        return new Date(expireTime);
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPaymentState() {
        return paymentState;
    }

    public Date getPurchaseDate() {
        return new Date(purchaseTime);
    }

    public Exception getServerError() {
        return serverError;
    }

    public boolean isRenewing() {
        return renewing;
    }

    public void setAutoResumeTime(long autoResumeTime) {
        this.autoResumeTime = autoResumeTime;
    }

    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCode(String subscriptionStatusCode) {
        this.code = subscriptionStatusCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setOrderId(String orderId) {

        this.orderId = orderId;
    }

    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setRenewing(boolean renewing) {
        this.renewing = renewing;
    }

    public void setServerError(Exception serverError) {
        this.serverError = serverError;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

}
