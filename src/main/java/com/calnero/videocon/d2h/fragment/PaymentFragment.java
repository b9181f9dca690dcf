package com.calnero.videocon.d2h.fragment;

import android.support.v4.app.Fragment;

/**
 * Held by the cart screen in its payment container, which it never shows; payment itself goes
 * through AJRRechargePaymentActivity. No view.
 */
public class PaymentFragment extends Fragment {
}
