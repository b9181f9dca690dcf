/*
 * Base fragment for the home screens. It sends item taps to the screen that matches their URL
 * type, handles Volley replies and offers a retry prompt when the network is down. It also works
 * out the current server before content is shown. onAttach takes a cached catalog and server from
 * the arguments, and onCreate starts ServerLoadTask only when no server came that way. The task's
 * main-thread step publishes the server, reads the frequent-order URL and the cached frequent
 * orders, then calls the subclass's refreshContent. Navigation goes through the static
 * launchScreen, which maps a URL type to an activity class name, adds the extras for that type and
 * starts the activity.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.AJRCashWalletActivity;
import com.calnero.videocon.d2h.AJRElectricity;
import com.calnero.videocon.d2h.AJREmbedWebView;
import com.calnero.videocon.d2h.AJRGasActivity;
import com.calnero.videocon.d2h.AJRGridPageContainer;
import com.calnero.videocon.d2h.AJRLandlineActivity;
import com.calnero.videocon.d2h.AJRLedger;
import com.calnero.videocon.d2h.AJRMainActivty;
import com.calnero.videocon.d2h.AJROrderSummaryActivity;
import com.calnero.videocon.d2h.AJROrders;
import com.calnero.videocon.d2h.AJRProductDetail;
import com.calnero.videocon.d2h.AJRRechargeActivity;
import com.calnero.videocon.d2h.AJRSecondaryHome;
import com.calnero.videocon.d2h.AJRShoppingCart;
import com.calnero.videocon.d2h.AJRUpdateMessage;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.CategoryHideListener;
import com.calnero.videocon.d2h.FileAssistantCallback;
import com.calnero.videocon.d2h.HomeNavigationCallback;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.EditView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRDataModelItem;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

/**
 * Subclasses must supply onItemSelected and refreshContent. The other hooks (onDataReceived,
 * onRefreshData, onResultReceived, setItemsClickable, onSetupComplete, onFileHeader) do nothing
 * unless overridden.
 */
public abstract class BaseDataFragment extends Fragment implements Response.ErrorListener, Response.Listener<IJRDataModel>, FileAssistantCallback,EditView.OnEditActionListener {

    /**
     * Passed to the static launchScreen so a search launch can take its category id. It is never
     * assigned here, so unless a subclass sets it, the search category id is cleared.
     */
    protected CategoryHideListener categoryProvider;
    /**
     * Made visible when a launch starts and hidden again in onResume, so it covers the time until
     * this fragment is back in view.
     */
    protected ProgressBar progressBar;
    protected CJRCatalog catalog;
    protected CJRServer server;
    /**
     * Filled from the server in applyServer, so it stays null until the server task has finished.
     */
    protected String frequentOrderUrl;
    /**
     * Shared static lookup from URL type to a fully qualified activity class name. Keys are
     * matched by exact case, which is why both dash and underscore spellings and both dth casings
     * are listed. The external entry holds an empty name only so that the lookup returns non-null.
     */
    private static final HashMap<String, String> activityByUrlType = new HashMap<>();
    protected CJRFrequentOrderList frequentOrders;
    private String tag = BaseActivity.class.getName();
    /**
     * Set only when the attaching activity implements HomeNavigationCallback. It is cleared in
     * onDestroyView and onDestroy, so notifyHostReady does nothing after the view is gone.
     */
    private HomeNavigationCallback hostActivity;

    @Override
    public void onResponse(IJRDataModel o) {
        // Volley success callback. Every parsed reply goes to onDataReceived, which subclasses
        // override to use it.
        onDataReceived((IJRDataModel) o);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeNavigationCallback) {
            hostActivity = (HomeNavigationCallback) activity;
        }
        if (getArguments() != null && getArguments().getSerializable("CACHED_CATALOG_DATA") != null) {
            catalog = (CJRCatalog) getArguments().getSerializable("CACHED_CATALOG_DATA");
        }
        if (getArguments() != null && getArguments().getSerializable("CACHED_SERVER_DATA") != null) {
            server = (CJRServer) getArguments().getSerializable("CACHED_SERVER_DATA");
        }
    }

    /**
     * Asks the host to reload its home screen, or does nothing if no callback host is attached.
     */
    protected void notifyHostReady() {
        if (hostActivity != null)
            hostActivity.onHomeReload();
    }

    @Override
    public void onFileHeader(String s) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() != null) {
            super.onCreate(savedInstanceState);
            // Loads only when no server came through the arguments.
            if (server == null && getActivity() != null) {
                loadServer();
            }
        }
    }

    static {
        {
            // Several types share one screen: every recharge spelling opens the recharge activity,
            // and grid, smart_list and search all open the grid container.
            activityByUrlType.put("homepage", AJRMainActivty.class.getName());
            activityByUrlType.put("homepage_secondary", AJRSecondaryHome.class.getName());
            activityByUrlType.put("product", AJRProductDetail.class.getName());
            activityByUrlType.put("grid", AJRGridPageContainer.class.getName());
            activityByUrlType.put("smart_list", AJRGridPageContainer.class.getName());
            activityByUrlType.put("mobile_prepaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("mobile_postpaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("datacard_prepaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("datacard_postpaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("mobile-prepaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("mobile-postpaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("datacard-prepaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("datacard-postpaid", AJRRechargeActivity.class.getName());
            activityByUrlType.put("dth", AJRRechargeActivity.class.getName());
            activityByUrlType.put("DTH", AJRRechargeActivity.class.getName());
            activityByUrlType.put("tollcard", AJRRechargeActivity.class.getName());
            activityByUrlType.put("search", AJRGridPageContainer.class.getName());
            activityByUrlType.put("embed", AJREmbedWebView.class.getName());
            activityByUrlType.put("external", "");
            activityByUrlType.put("recharges", AJRRechargeActivity.class.getName());
            activityByUrlType.put("electricity", AJRElectricity.class.getName());
            activityByUrlType.put("gas", AJRGasActivity.class.getName());
            activityByUrlType.put("landline", AJRLandlineActivity.class.getName());
            activityByUrlType.put("order_summary", AJROrderSummaryActivity.class.getName());
            activityByUrlType.put("my_orders", AJROrders.class.getName());
            activityByUrlType.put("cart", AJRShoppingCart.class.getName());
            activityByUrlType.put("cash_ledger", AJRLedger.class.getName());
            activityByUrlType.put("cash_wallet", AJRCashWalletActivity.class.getName());
        }

    }

    /**
     * Instance wrapper that skips the launch when the fragment has no activity or is detached.
     * Otherwise it shows the progress bar and passes this fragment's categoryProvider to the
     * static version.
     */
    public void launchScreen(String urlType, IJRDataModel model, String callingActivity, int
            position, ArrayList<? extends CJRItem> itemList, boolean isFromCatalogue,String origin) {
        if (getActivity() != null && !isDetached()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            launchScreen(getActivity(), categoryProvider, urlType, model, callingActivity, position, itemList, isFromCatalogue, origin);
        }
    }

    /** Opens the screen mapped to urlType from the given activity. */
    public static void launchScreen(Activity activity, CategoryHideListener categoryProvider, String urlType, IJRDataModel model,
            String callingActivity, int position, ArrayList<? extends CJRItem> itemList, boolean isFromCatalogue, String origin) {
        {
            // The model must be a CJRDataModelItem, because its name decides the home page case
            // below. For search it must also be a CJRSearch, and for external a CJRItem.
            final CJRDataModelItem dataModelItem = ((CJRDataModelItem) model);
            trackRechargeEvent(urlType);
            // Home pages other than the main one open the secondary home screen
            if (urlType.equalsIgnoreCase("homepage") && !dataModelItem.getName().equals("Paytm Home")) {
                urlType = "homepage_secondary";
            }
            // The lookup is case-sensitive even though the checks around it are not. For example,
            // homepage with the main home name matches, but HOMEPAGE with that name finds no entry
            // and falls through to the update screen.
            String activityToLaunch = activityByUrlType.get(urlType);
            if (activityToLaunch != null) {
                try {
                    // External types open the item's URL with the system's view action and get
                    // none of the extras below.
                    if (urlType.equalsIgnoreCase("external")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((CJRItem) model).getURL()));
                        activity.startActivity(browserIntent);
                    } else {
                        // Class.forName resolves the stored name. If the class is not found, the
                        // exception is printed and no screen opens.
                        Intent landingIntent = new Intent(activity, Class.forName(activityToLaunch));
                        landingIntent.putExtra("extra_home_data", model);
                        if (urlType.equalsIgnoreCase("search")) {
                            ApsalarTracker.trackEventWithArgs("SearchText", 2,
                                    "SearchText", ((CJRSearch) model).getSearchKey());
                            // The search keeps the provider's category only when a provider exists
                            // and the model is not flagged as coming from search. In every other
                            // case the category id is set to null.
                            if (categoryProvider != null && !((CJRSearch) model).isFromFromSearch()) {
                                ((CJRSearch) model).setCategoryId(categoryProvider.getCategoryId());
                            } else {
                                ((CJRSearch) model).setCategoryId(null);
                            }

                            landingIntent.putExtra("is_from_search", true);
                        }
                        if (callingActivity != null) {
                            landingIntent.putExtra("calling activity", callingActivity);
                        }
                        if (urlType.equalsIgnoreCase("product")) {
                            landingIntent.putExtra("extra_intent_item_list", itemList);
                            landingIntent.putExtra("extra_intent_item_position", position);
                        }
                        // Opening the main home reuses an existing main screen, clearing
                        // activities above it instead of stacking another. The category-menu flag
                        // is added only when a catalog item opens home from a different activity.
                        if(urlType.equalsIgnoreCase("homepage") && dataModelItem.getName().equals("Paytm Home")){
                            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            landingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(model instanceof CJRCatalogItem && !(activity instanceof AJRMainActivty)){
                                landingIntent.putExtra("launch_home_from_category_menu", true);
                            }
                        }
                        if (isFromCatalogue) {
                            landingIntent.putExtra("launched_from_catalog", true);
                        }
                        try{
                            // The origin is URL-encoded, so "home page" becomes "home+page". If
                            // encoding fails, this extra is simply left unset.
                            landingIntent.putExtra("origin", URLEncoder.encode(origin, "UTF-8"));
                        }catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        activity.startActivity(landingIntent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Any URL type with no map entry opens the update message screen instead.
                Intent updateIntent = new Intent(activity, AJRUpdateMessage.class);
                activity.startActivity(updateIntent);
            }
        }
    }

    /**
     * Logs one tracking event for data card, DTH or toll card types. It is called before the class
     * lookup, so the event is logged even if the launch then fails. A null or empty type logs
     * nothing.
     */
    private static void trackRechargeEvent(String urlType) {
        if (!TextUtils.isEmpty(urlType)) {
            if (urlType.equalsIgnoreCase("datacard_postpaid")
                    || urlType.equalsIgnoreCase("datacard-postpaid")
                    || urlType.equalsIgnoreCase("datacard_prepaid")
                    || urlType.equalsIgnoreCase("datacard-prepaid")) {
                ApsalarTracker.trackEvent("EventClickMobileRechargeDataCardRecharge", 1);
            }
            if (urlType.equalsIgnoreCase("dth") || urlType.equalsIgnoreCase("DTH")) {
                ApsalarTracker.trackEvent("EventClickMobileRechargeDTH", 1);
            }
            if (urlType.equalsIgnoreCase("tollcard")) {
                ApsalarTracker.trackEvent("EventClickMobileRechargeTollCard", 1);
            }
        }
    }

    /**
     * Shows a no-connection dialog. Its retry button puts the same request back on the default
     * queue if the network is now available; otherwise it opens the dialog again. It keeps
     * repeating until the device is online or the dialog is dismissed without pressing retry, and
     * does nothing if the fragment lacks an activity or is detached.
     */
    public void retryRequestWhenOnline(final Request<IJRDataModel> req) {
        if (getActivity() != null && !isDetached()) {

            AlertDialog.Builder networkDlg = new AlertDialog.Builder(getActivity());
            networkDlg.setTitle(getResources().getString(R.string.no_connection));
            networkDlg.setMessage(getResources().getString(R.string.no_internet));
            networkDlg.setPositiveButton(getResources().getString(R.string.network_retry_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        RequestQueues.getDefaultQueue(getActivity()).add(req);
                    } else {
                        retryRequestWhenOnline(req);
                    }
                }
            });
            networkDlg.show();
        }
    }

    public void onDataReceived(IJRDataModel data) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failures are only reported to the tracker. Subclasses that must react to an error
        // override this method.
        ApsalarTracker.reportVolleyError(volleyError);
    }

    public void onRefreshData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bar shown by launchScreen once the user comes back to this fragment.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onResultReceived(int requestCode, Intent data) {

    }

    public void setItemsClickable(boolean flag) {

    }

    public void onSetupComplete() {

    }
    /**
     * Starts ServerLoadTask with no arguments. An exception while starting it is printed, and the
     * fragment carries on without a server.
     */
    public void loadServer() {
        try {
            new ServerLoadTask().execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hostActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hostActivity = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard. This assumes the fragment already has an activity and a created
        // view at this point.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Called by subclasses' list handling when the user picks an item.
     */
    public abstract void onItemSelected(CJRItem item);

    /**
     * Called from applyServer once the server and frequent-order data are in place, so the
     * subclass can load or redraw its content.
     */
    public abstract void refreshContent();

    /**
     * Raw AsyncTask: fetchServer runs off the main thread and applyServer runs on it. Both return
     * early when the fragment has lost its activity.
     */
    public class ServerLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object... params) {
            return fetchServer((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyServer((CJRServer) result);
        }

        protected CJRServer fetchServer(Void... params) {
            if (getActivity() == null) {
                return null;
            }
            // The application-wide server takes priority; otherwise the selected entry of the
            // server_list stored on disk is used. Both paths write to the fragment's server field,
            // which applyServer reads in place of its argument.
            CJRServer cachedServer = ((CJRJarvisApplication) getActivity().getApplication()).getServer();
            if (cachedServer != null) {
                server = cachedServer;
            } else {
                // Fall back to the server list stored on disk
                try {
                    CJRServers serverList = (CJRServers) FileCache.loadModel(getActivity(),
                            "server_list");
                    if (serverList != null) {
                        server = serverList.getSelectedServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // cachedServer mirrors the field, so the result is null only when neither source
                // had a server.
                cachedServer = server;
            }
            return cachedServer;
        }

        protected void applyServer(CJRServer result){
            try{
                if(getActivity()==null){
                    return;
                }
                // Publishes the server to ServerConfig and to the application, so later fragments
                // find it in fetchServer's first branch.
                ServerConfig.getInstance().setServer(server);
                ((CJRJarvisApplication) getActivity().getApplication()).setServer(server);
                frequentOrderUrl = server.getFrequentOrderUrl();
                // Cached frequent orders replace the field only when present; otherwise the field
                // keeps its previous value.
                CJRFrequentOrderList cachedFrequentOrderList = ((CJRJarvisApplication) getActivity().getApplication()).getFrequentOrder();
                if (cachedFrequentOrderList != null) {
                    frequentOrders = cachedFrequentOrderList;
                }
                // refreshContent runs only after the server and frequent-order URL are set. Any
                // exception earlier in this block, such as when no server was found, is printed
                // and refreshContent is skipped.
                refreshContent();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
}
