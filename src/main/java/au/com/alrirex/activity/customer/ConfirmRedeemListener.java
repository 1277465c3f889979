/*
 * Toggles one loyalty reward between redeemed and not redeemed when the confirmation dialog's OK
 * button is pressed, adjusting the linked goods' stock, the redeem date, the saved record and the
 * history list.
 */
package au.com.alrirex.activity.customer;

import android.content.DialogInterface;

import app.data.GoodsMasterMgr;
import app.data.LoyaltyPointDao;

import au.com.alrirex.db.entity.Goods;

import java.util.Date;

class ConfirmRedeemListener implements DialogInterface.OnClickListener {
    final RedeemClickListener redeemListener;

    ConfirmRedeemListener(RedeemClickListener redeemListener) {
        this.redeemListener = redeemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // update stock
        if (redeemListener.point.getGoodsId() != null) {
            Goods goods = GoodsMasterMgr.findById(redeemListener.point.getGoodsId());
            // Redeeming takes one unit out of stock and reverting puts one back; the redeem date
            // changes only below, so this test reads the state before the toggle.
            if (redeemListener.point.isNotRedeemed()) goods.setStock(goods.getStock() - 1);
            else goods.setStock(goods.getStock() + 1);
            GoodsMasterMgr.update(goods);
        }
        if (redeemListener.point.isNotRedeemed()) {
            redeemListener.point.setRedeemDate(new Date());
        } else {
            redeemListener.point.setRedeemDate(null);
        }
        LoyaltyPointDao.update(redeemListener.point);
        redeemListener.adapter.notifyDataSetChanged();
    }

}
