/*
 * Reports picks from the operator list: an operator with its circle index, or a plan with its
 * circle index and list position.
 */
package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

/** Picks made in the operator list. */
public interface OperatorSelectionListener {

    void onOperatorSelected(CJRRechargeProduct product, int circleIndex);

    void onPlanSelected(CJRRechargeProduct product, int circleIndex, int position);
}
