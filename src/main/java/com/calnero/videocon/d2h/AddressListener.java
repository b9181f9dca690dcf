/*
 * Callbacks for reporting a selected CJRAddress or an error message.
 */
package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.shopping.CJRAddress;

public interface AddressListener {
    public void onAddressSelected(CJRAddress address);
    public void onError(String error);
}
