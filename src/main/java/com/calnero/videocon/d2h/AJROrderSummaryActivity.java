/*
 * Loads one order from the server and lists its items. The URL is either the order-detail base URL
 * plus the "order_id" extra, or the home item's own URL, and the sign-in token is then added as a
 * query parameter. On success the reply is cast to an order summary and its ordered carts become
 * list rows. Errors go through the shared handlers, with 401 or 410 treated as a lost session. A
 * status line above the list is picked from the extras the payment page sets.
 */
package com.calnero.videocon.d2h;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJROrderSummary;
import net.calnero.paytm.common.entity.shopping.CJROrderedCart;
import net.calnero.paytm.common.http.PincodeCheckRequest;

/**
 * One order: extra "order_id" (from the payment page and the order history) or a home item
 * whose URL is the order's detail URL ("extra_home_data"). The payment page adds "is_cancel",
 * "Recharge" and "Add_to_paytm_cash".
 */
public class AJROrderSummaryActivity extends BaseActivity {

    /**
     * Spinner shown while the order request runs; both the success path and onErrorResponse hide
     * it.
     */
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.order_summary, null));
        setBackButtonEnabled(true);
        setTitle("Order summary");
        progress = findViewById(R.id.order_progress);
        String orderId = getIntent().getStringExtra("order_id");
        String url;
        // One of the two extras must be present: without "order_id" the "extra_home_data" item is
        // read and its URL used directly.
        if (orderId != null) {
            url = ServerConfig.getInstance().getOrderDetailUrl() + orderId;
            ((TextView) findViewById(R.id.txt_order_title)).setText("Order #" + orderId);
        } else {
            url = ((CJRItem) getIntent().getSerializableExtra("extra_home_data")).getURL();
        }
        ((TextView) findViewById(R.id.txt_order_status)).setText(getStatusText());
        // The separator depends on whether the URL already has a query: "/order/42" becomes
        // "/order/42?sso_token=T", while "/detail?id=42" becomes "/detail?id=42&sso_token=T".
        url += (Uri.parse(url).getQuery() == null ? "?" : "&") + "sso_token=" + CartPrefs.getSsoToken(this);
        // This activity is passed as the error listener, so failures land in onErrorResponse
        // below; the success listener casts the reply to CJROrderSummary, the type handed in as
        // the last argument.
        RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url,
                new Response.Listener<IJRDataModel>() {
                    @Override
                    public void onResponse(IJRDataModel model) {
                        showOrder((CJROrderSummary) model);
                    }
                }, this, new CJROrderSummary()));
    }

    /**
     * The first matching extra wins: cancelled outranks recharge, which outranks the wallet top-up
     * flag, which outranks "From" equal to "Payment"; with none of them the status line is empty.
     */
    private String getStatusText() {
        if (getIntent().getBooleanExtra("is_cancel", false)) {
            return "Your payment was cancelled.";
        } else if (getIntent().getBooleanExtra("Recharge", false)) {
            return "Thank you. Your recharge order has been placed.";
        } else if (getIntent().getBooleanExtra("Add_to_paytm_cash", false)) {
            return "Thank you. The money will be added to your wallet.";
        } else if ("Payment".equals(getIntent().getStringExtra("From"))) {
            return "Thank you. Your order has been placed.";
        }
        return "";
    }

    private void showOrder(CJROrderSummary order) {
        progress.setVisibility(View.GONE);
        // Each row joins product id, quantity and formatted price, e.g. id 7, quantity 2 and price
        // 499 give "Product 7   Qty 2   Rs " followed by what formatPrice returns for "499".
        ArrayList<String> rows = new ArrayList<>();
        for (CJROrderedCart item : order.getOrderedCartList()) {
            rows.add("Product " + item.getProductDetail().getId() + "   Qty " + item.getQuantity()
                    + "   Rs " + AppUtils.formatPrice(String.valueOf(item.getPrice())));
        }
        ((ListView) findViewById(R.id.list_order_items))
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progress.setVisibility(View.GONE);
        // The Volley error's message is compared with the status text; only "401" and "410" go to
        // handleAuthError, together with this class name and the current extras.
        if ("401".equals(error.getMessage()) || "410".equals(error.getMessage())) {
            AppUtils.handleAuthError(this, error, getClass().getName(), getIntent().getExtras(), true);
        } else if (!AppUtils.handleVolleyError(this, error)) {
            AppUtils.showAlert(this, getString(R.string.network_error_heading),
                    getString(R.string.network_error_message));
        }
    }
}
