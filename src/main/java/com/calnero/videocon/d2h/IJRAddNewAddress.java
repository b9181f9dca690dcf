/*
 * Callbacks from the add-address form to its host: an error message, the resulting address, and
 * populateFragment.
 */
package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.shopping.CJRAddress;

/** Host of the add-address form. */
public interface IJRAddNewAddress {

    void onError(String message);

    void onAddressSelected(CJRAddress address);

    void populateFragment();
}
