package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

/** Picks made in the operator list. */
public interface OperatorSelectionListener {

    void onCircleSelected(CJRRechargeProduct product, int circleIndex);

    void onProductSelected(CJRRechargeProduct product, int circleIndex, int position);
}
