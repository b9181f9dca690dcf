/*
 * Shows the user's saved addresses. onCreate attaches an AddressListFragment, the fragment's ready
 * callback starts the address request, and the response either fills the list or shows an error.
 * The addresses field is the shared list: an address returned by the add-address screen is merged
 * into it before the fragment is refreshed. An expired session (410/401) goes to the sign-in flow,
 * which reopens this screen afterwards.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.AddressListFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;
import net.calnero.paytm.common.entity.shopping.CJRAddresses;
import net.calnero.paytm.common.http.PincodeCheckRequest;

/**
 * The signed-in user's delivery addresses (AddressListFragment), with a footer to add one
 * through AJRAddNewAddress (request 7, "new_address").
 */
public class DeliveryAddressActivity extends BaseActivity implements AddressListFragment.AddressSelectionListener,
        AbstractDataFragment.FragmentReadyListener, AbstractDataFragment.DataReceivedListener {

    private AddressListFragment addressFragment;
    /**
     * Starts empty, so an address added before the request returns still has a list to join; the
     * server's list replaces it wholesale.
     */
    private CJRAddressList addresses = new CJRAddressList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_delivery_address, null));
        setTitle(R.string.delivery_address);

        // After a configuration change the fragment manager has already restored the fragment, so
        // finding it by tag avoids adding a second copy.
        addressFragment = (AddressListFragment) getSupportFragmentManager().findFragmentByTag("fragment_address");
        if (addressFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("current_server", currentServer);
            bundle.putSerializable("current_catalog", currentCatalog);
            addressFragment = (AddressListFragment) Fragment.instantiate(this, AddressListFragment.class.getName(), bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_address, addressFragment, "fragment_address").commit();
        }
    }

    /**
     * The list can take data once its view exists.
     */
    @Override
    public void onFragmentReady(AbstractDataFragment fragment) {
        // The spinner stays until onDataModelResponse or onErrorResponse hides it; this activity
        // is both the success and the error listener of the request.
        findViewById(R.id.progress_delivery_address).setVisibility(View.VISIBLE);
        RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(
                ServerConfig.getInstance().getAddressUrl(), this, this, new CJRAddresses(), CartPrefs.getAuthHeaders(this)));
    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        // Only a CJRAddresses response is handled, and none once the screen is finishing; the base
        // class still sees every model first.
        if (isFinishing() || !(dataModel instanceof CJRAddresses)) {
            return;
        }
        findViewById(R.id.progress_delivery_address).setVisibility(View.GONE);
        CJRAddresses result = (CJRAddresses) dataModel;
        // A non-empty error field wins; otherwise a status of "Failure", in any case, shows
        // getMessage, e.g. status "FAILURE" with an empty error. Anything else counts as success.
        String error = !TextUtils.isEmpty(result.getError()) ? result.getError()
                : "Failure".equalsIgnoreCase(result.getStatus()) ? result.getMessage() : null;
        if (error != null) {
            AppUtils.showAlert(this, getString(R.string.error_get_address_title), error);
        } else {
            addresses = result.getAddress();
            addressFragment.setData(addresses);
            addressFragment.resetAdapter();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.progress_delivery_address).setVisibility(View.GONE);
        // The status code arrives as the error message; 410 or 401 signs the user out, finishes
        // this screen and asks the auth flow to reopen it.
        if (error != null && ("410".equals(error.getMessage()) || "401".equals(error.getMessage()))) {
            AppUtils.handleAuthError(this, error, DeliveryAddressActivity.class.getName(), null, true);
        } else if (error != null && !AppUtils.handleVolleyError(this, error)) {
            AppUtils.showParsingError(this, error.getUrl());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            CJRAddress address = (CJRAddress) data.getSerializableExtra("new_address");
            if (address != null) {
                // Removing first relies on CJRAddress equality, so an address already listed is
                // not shown twice and ends up last either way.
                addresses.remove(address);
                addresses.add(address);
                addressFragment.setData(addresses);
                addressFragment.resetAdapter();
            }
        }
    }

    /**
     * A tap on a row: this list is for looking at and adding addresses, so nothing happens.
     */
    @Override
    public void onDataReceived(IJRDataModel model) {
    }

    /**
     * The rows' edit and delete buttons are hidden on this screen, so this is not reached.
     */
    @Override
    public void onAddressSelected(CJRAddress address, boolean isToDelete) {
    }
}
