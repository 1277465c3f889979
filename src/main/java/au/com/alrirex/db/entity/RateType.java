/*
 * Named tax rate holding a percentage, a view order and two flags that mark it as the default for
 * services or for goods. Displayable reads it through getName and getViewOrder.
 */
package au.com.alrirex.db.entity;

import au.com.alrirex.util.StringUtil;

public class RateType extends BaseEntity implements Displayable {

    private String name;
    private Double rate;
    private boolean serviceDefaultFlg;
    private boolean goodsDefaultFlg;
    private Integer viewOrder;

    public Double getRate() {
        return rate;
    }

    public boolean isGoodsDefaultFlg() {
        return goodsDefaultFlg;
    }

    public boolean isServiceDefaultFlg() {
        return serviceDefaultFlg;
    }

    public void setGoodsDefaultFlg(boolean goodsDefaultFlg) {
        this.goodsDefaultFlg = goodsDefaultFlg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setServiceDefaultFlg(boolean serviceDefaultFlg) {
        this.serviceDefaultFlg = serviceDefaultFlg;
    }

    public void setViewOrder(Integer viewOrder) {
        this.viewOrder = viewOrder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getViewOrder() {
        return viewOrder;
    }

    /**
     * Renders the rate with StringUtil.formatPercent. When a name is set, the name comes first,
     * followed by a spaced colon. When StringUtil.isEmpty reports the name empty, only the
     * percentage is returned.
     */
    @Override
    public String toString() {
        if (StringUtil.isEmpty(name)) {
            return StringUtil.formatPercent(rate);
        } else {
            return String.format("%s  :  %s", name, StringUtil.formatPercent(rate));
        }
    }
}
