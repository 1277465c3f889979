/*
 * Expense record holding the payment date, net price, tax rate, supplier, memo, category id and
 * name, and a receipt file name. Only price and taxRate feed the two derived getters. These
 * compute tax figures on each call rather than storing them, so changing either setter changes
 * both results.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

import app.support.PriceCalculator;

public class Expense extends BaseEntity {
    private static final long serialVersionUID = -763007076763284906L;

    private Date paymentDate;
    private Double price;
    private Double taxRate;
    private String supplier;
    private String memo;
    private Integer categoryId;
    private String categoryName;
    private String receiptFile;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getMemo() {
        return memo;
    }

    /**
     * Delegates to PriceCalculator.addTax with the stored price and rate. Both are boxed and may
     * be null, so the result for a missing value depends on PriceCalculator.
     */
    public Double getPriceWithTax() {
        return PriceCalculator.addTax(getPrice(), getTaxRate());
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getReceiptFile() {
        return receiptFile;
    }

    public String getSupplier() {
        return supplier;
    }

    /**
     * Uses extractTax on the same price and rate that getPriceWithTax reads, so both figures
     * always come from one pair of inputs.
     */
    public Double getTaxAmount() {
        return PriceCalculator.extractTax(getPrice(), getTaxRate());
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setReceiptFile(String receiptFile) {
        this.receiptFile = receiptFile;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

}
