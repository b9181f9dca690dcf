/*
 * Shows the signed-in user's order history as a paged list, with order search, a local filter,
 * opening an order's summary and repeating an earlier order. Every request this activity sends
 * uses it as the Volley listener, and onResponse dispatches each reply by its model type.
 * OrderScrollListener asks for the next page as the list nears its end. The shared flags loading,
 * reloadFirstPage and replaceOnNextUpdate decide whether a reply replaces or extends orderList or
 * searchOrderList. A recharge cart reply starts a chain of requests: wallet balance, then wallet
 * token, then checkout, each started by the handler of the previous reply.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.CJROrder;
import net.calnero.paytm.common.entity.CJROrderList;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.CJRStatusError;
import net.calnero.paytm.common.entity.CJRsearchOrderList;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargeData;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJROrderSummary;
import net.calnero.paytm.common.entity.shopping.CJROrderSummaryProductDetail;
import net.calnero.paytm.common.entity.shopping.CJROrderedCart;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance acts as the response and error listener for its own order, search, wallet and
 * checkout requests, as the search bar callback, and as the reload target; both onNetworkRetry and
 * onConfigLoaded re-run the first-page load.
 */
public class AJROrders extends BaseActivity2 implements
		Response.ErrorListener ,Response.Listener<IJRDataModel>,SearchBar.SearchTextListener, SlideMenuHelper.Reloadable
{
	/**
	 * Non-null while search results are being shown; setting it back to null is how the screen
	 * returns to the full history, as onBackPressed and onCreate check.
	 */
	CJRsearchOrderList searchOrderList;
	private Context context;
	private String logTag = BaseActivity2.class.getName();
    private Resources resources;
    private ListView orderListView;
    /**
     * Accumulated pages of the unfiltered history; the adapter is first built on the list returned
     * by its getOrderList, and the local filter searches this list too.
     */
    private CJROrderList orderList;
    /**
     * Read and cleared by OrderListAdapter.updateItems: when true the adapter takes the new list
     * as its rows, otherwise it only redraws the rows it already holds.
     */
    private boolean replaceOnNextUpdate;
    /**
     * True while the outstanding order request is for the first page, so onResponse clears the
     * held items before adding the reply's; next-page requests set it false, and it is cleared
     * after each handled page.
     */
    private boolean reloadFirstPage;
    /**
     * True while an order or search request is outstanding; OrderScrollListener asks for no
     * further page until a reply, an error or onResume sets it false again.
     */
    private Boolean loading;
    private RelativeLayout nextPageProgress;
    private int padding,screenWidth;
    /**
     * Taken from the launching intent's is_payment extra, false when the extra is absent.
     */
    private Boolean fromPayment;
    /**
     * State for the repeat-recharge chain, filled step by step: handleRechargeCart sets
     * rechargeCart and rechargeData, handleCashWallet sets cashWallet, and placeRechargeOrder and
     * storeRechargeParams read them later.
     */
    private CJRRechargeData rechargeData;
	private CJRCashWallet cashWallet;
	private CJRRechargeCart rechargeCart;
	/**
	 * Maps the chain's progress and failure hooks onto this activity: offline requests go to
	 * retryRequestWhenOnline, progress to the activity's dialog, and a missing session or wallet
	 * token to handleSessionExpired.
	 */
	private LoadingController loadingController = new LoadingController() {
		@Override
		public void enqueueRequest(Request<IJRDataModel> request) {
			retryRequestWhenOnline(request);
		}

		@Override
		public void showProgress(String message) {
			showProgressDialog(AJROrders.this, message);
		}

		@Override
		public void hideProgress() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestFailed() {
			dismissProgressDialog();
		}

		@Override
		public void onSessionMissing() {
			handleSessionExpired();
		}

		@Override
		public void onWalletTokenMissing() {
			handleSessionExpired();
		}
	};

    /**
     * Paging trigger for the list; a fresh instance is installed whenever the list switches
     * between the full history and search results, so its counters start from zero for the new
     * list.
     */
    private class OrderScrollListener implements AbsListView.OnScrollListener {

               
        /**
         * Number of rows from the end of the list at which the next page is requested.
         */
        private int scrollThreshold = 2;
        /**
         * Together with loadAllowed, stops duplicate page requests. With 10 rows loaded, the first
         * scroll callback records 10 and sets loadAllowed false. After page two is requested,
         * loadAllowed goes back to true. Until the new rows arrive the total stays at 10, which is
         * not above 10, so the request condition stays false. When the total reaches 20, the
         * listener arms again.
         */
        private int previousItemCount = 0;
        private boolean loadAllowed = true;
        /**
         * "searchList" (any case) pages searchOrderList through fetchSearchResults; any other
         * value pages orderList.
         */
        private String listSource;
        
        public OrderScrollListener(String inFrom)
        {
        	listSource = inFrom;
		}
        
		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(loadAllowed && totalItemCount > previousItemCount)
                {
                    loadAllowed = false;
                    previousItemCount = totalItemCount;
                }
                // Fires when the last visible row is within scrollThreshold of the end. With 10
                // rows, 6 visible and the first visible at index 2, the check is 10 - 6 = 4 <= 2 +
                // 2, so the next page is requested.
                if(!loadAllowed && !loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem+scrollThreshold))
                {
                	// Without a next URL nothing is requested and loadAllowed stays false, so each
                	// later scroll only re-tests the condition.
                	if(!TextUtils.isEmpty(listSource) && listSource.equalsIgnoreCase("searchList"))
                	{
                		if(searchOrderList != null && !TextUtils.isEmpty(searchOrderList.getNextUrl()))
                		{
                			nextPageProgress.setVisibility(View.VISIBLE);
                			fetchSearchResults(searchOrderList.getNextUrl());
                			loadAllowed = true;
                		}
                	}else
                	{
                		if(!TextUtils.isEmpty(orderList.getNextUrl()))
                        {
	                    	nextPageProgress.setVisibility(View.VISIBLE);
	                    	// Marks the reply as a later page, so onResponse adds it to the held
	                    	// items instead of clearing them first.
	                    	reloadFirstPage = false;
	                    	appendDefaultParams(orderList.getNextUrl());
	                        loadAllowed = true;
	                    }   
                	}
                }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
    
    
    /**
     * The orders layout is added into content_frame first, because order_list_view and the
     * progress views are looked up from it afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.orders_layout_new, null));
    	context = this;
    	setCartIconVisible(false);
    	setSearchIconVisible(true);

        resources =  this.getResources();
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(resources.getString(R.string.your_order));
        screenWidth = AppUtils.getScreenWidth(this);
        // Half a grid unit, used as padding for rows and for the empty-state button.
        padding = AppUtils.getGridUnit(this)/2;
        fromPayment = getIntent().getBooleanExtra("is_payment", false);
        
        orderListView = (ListView)findViewById(R.id.order_list_view);
        nextPageProgress = (RelativeLayout) findViewById(R.id.next_page_loading_progress);
        
        // If search results are held, they are dropped and the full history is shown again;
        // otherwise the first page is loaded.
        if(searchOrderList != null && searchOrderList.getOrderList() != null && searchOrderList.getOrderList().size() > 0)
        {
        	searchOrderList = null;
        	if(orderList != null && orderList.getOrderList().size() > 0)
            {
            	replaceOnNextUpdate = true;
            	updateAdapterWithOrders(orderList);
            }
        }else
        {
		    // Loads the first page only when the server and catalog are already known; otherwise
		    // loadServerConfig is called.
		    if(currentServer != null && currentCatalog != null)
        			openShoppingCart();
        	else
        	loadServerConfig();
        }
        
    }

    /**
     * While search results are shown, the first back press returns to the full history, but only
     * if that history has orders. Otherwise the activity finishes and the recharge home screen is
     * launched.
     */
    @Override
	public void onBackPressed() {
		if(searchOrderList != null && searchOrderList.getOrderList() != null && searchOrderList.getOrderList().size() > 0)
        {
        	searchOrderList = null;
        	if(orderList != null && orderList.getOrderList().size() > 0)
            {
            	replaceOnNextUpdate = true;
            	updateAdapterWithOrders(orderList);
            	return;
            }
        }
		 
		
		
		super.onBackPressed();
		// Runs after super.onBackPressed, so the home screen is started as this activity finishes.
		launchHome(null);
	}
	/**
	 * Clears any progress left from before the pause and sets loading to false, so the scroll
	 * listener can request pages again.
	 */
	@Override
    protected void onResume()
    {
    	super.onResume();
    	refreshActionBar();
    	dismissProgressDialog();
    	hideNextPageProgress();
    	loading = false;
    }
    
    /**
     * Loads the first page of the order history. It needs a non-empty token stored under the
     * "sso_token=" preference key; without one it only shows the login alert. reloadFirstPage is
     * set so the reply replaces the held items.
     */
    private void openShoppingCart() 
    {
    	String ssoToken = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("sso_token=", null);
    	
    	
    	if(ssoToken != null && ssoToken.length() > 0)
    	{
    		String insString = RequestParams.appendParams(ServerConfig.getInstance().getMyOrdersUrl(), getBaseContext());
			insString += "&pagesize=10";

			String FinlURL= "https://cart.shop.example/v1/myOrders/search?sso_token="+ ssoToken +
					"&deviceIdentifier=samsung-GT-N7100-350000000000000&client=androidapp&version=4.3.3&pagesize=10&key=videocon%20d2h";

			
			// The token is masked before the URL is logged.
			Log.d("TAG", ">>>FinlURL: "+FinlURL.replace(ssoToken, "***"));
			
    		reloadFirstPage = true;
    		appendDefaultParams(FinlURL);
    	}
    	else
    		AppUtils.showAlert(AJROrders.this, resources.getString(R.string.app_name),
    				resources.getString(R.string.msg_please_login));
	}

    
   
    
   
    /**
     * Sends an order-page request whose model is CJROrderList, so onResponse handles the reply in
     * its order-list branch. When offline, only an alert is shown and loading is left unchanged.
     */
    private void appendDefaultParams(String inURL)
    {
    	if(AppUtils.isNetworkAvailable(this))
    	{
    		loading = true;
    		PincodeCheckRequest orderHistoryRequest = new PincodeCheckRequest(inURL,this,this,new CJROrderList());
    		RequestQueues.getDefaultQueue(getApplicationContext()).add(orderHistoryRequest);
    	}
    		
    	else
			AppUtils.showAlert(this, resources.getString(R.string.title_connection_problem),
					resources.getString(R.string.msg_connection_problem));
    }
   
    
  
    
    /**
     * The same as appendDefaultParams, but with a CJRsearchOrderList model, so the reply is
     * handled by the search branch of onResponse.
     */
    private void fetchSearchResults(String inURL)
    {
    	if(AppUtils.isNetworkAvailable(this))
    	{
    		loading = true;
    		Log.d(logTag, "Call CJRVolley alex onSearchTextChanged");
    		PincodeCheckRequest orderHistoryRequest = new PincodeCheckRequest(inURL,this,this,new CJRsearchOrderList());
    		RequestQueues.getDefaultQueue(getApplicationContext()).add(orderHistoryRequest);
    	}
    		
    	else
			AppUtils.showAlert(this, resources.getString(R.string.title_connection_problem),
					resources.getString(R.string.msg_connection_problem));
    }
    
    
    /**
     * Any failure here, such as the view missing from the layout, is caught and only its stack
     * trace printed.
     */
    private void hideProgressBar()
    {
    	try {
			View viewProgressControl = findViewById(R.id.lyt_progress_bar);
			if(viewProgressControl.getVisibility() == View.VISIBLE)
				viewProgressControl.setVisibility(View.GONE);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
    }
    
    /**
     * Creates the adapter the first time orders are available, wiring row clicks and paging. After
     * that it only asks the adapter to redraw. It does nothing while the activity is finishing,
     * and with an empty list it shows the empty layout instead.
     */
    private void showOrderList()
    {
    	if(!isFinishing())
    	{
	    	ArrayList<CJROrder> orderArray = orderList.getOrderList();
	    	if(orderArray != null && orderArray.size() > 0)
			{
	    		if(orderListView.getAdapter() == null)
	    		{
	    			hideProgressBar();
	    			OrderListAdapter adapter = new OrderListAdapter(this, R.layout.order_list_item_new,orderArray);
	                orderListView.setAdapter(adapter);
	                orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    				@Override
	    				public void onItemClick(AdapterView<?> arg0, View arg1, int inPosition,
	    						long arg3) {
	    					
	    					// The clicked position is looked up in the adapter's current rows,
	    					// which may be search or filter results rather than orderList.
	    					OrderListAdapter adapter = (OrderListAdapter)orderListView.getAdapter();
	    					if(adapter != null)
	    					{
	    						showProgressDialog(AJROrders.this, "Please wait....");
	    						openOrderSummary(adapter.getOrderIdAt(inPosition));
	    					}
	    				}
	    			});
	                // Paging is attached only here, when the adapter is first created; later lists
	                // install their own listener.
	                orderListView.setOnScrollListener(new OrderScrollListener("originalList"));
	    		}else
	    		{
	    			OrderListAdapter adapter = (OrderListAdapter)orderListView.getAdapter();
	    			if(adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    				
	    				if(!TextUtils.isEmpty(orderList.getNextUrl()))
	    				{
	    					
	    				}
	    			}
	    		}
			}else
			{
				// With no orders, the list is hidden and the empty layout shown.
				hideProgressBar();
				findViewById(R.id.no_items_lyt).setVisibility(View.VISIBLE);
				// With a padding of 8, the button gets 13 on the left and right and 4 on the top
				// and bottom.
				findViewById(R.id.place_now_buton).setPadding(padding+5,padding/2,padding+5, padding/2);
				orderListView.setVisibility(View.GONE);
			}
    	}
    }

    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
	    
	
    
    /**
     * An empty title and an empty message are each replaced by the generic network-error strings,
     * independently of each other.
     */
    private void showError(CJRError inError)
    {
    	String title = inError.getTitle();
		String message = inError.getMessage();
		if(TextUtils.isEmpty(title))
			title = resources.getString(R.string.network_error_heading);
		if(TextUtils.isEmpty(message))
			message  = resources.getString(R.string.network_error_message);
		AppUtils.showAlert(this, title, message);
    }
	/**
	 * Single success callback for every request sent here. It does nothing once the activity is
	 * finishing. Otherwise it dispatches by model type: search pages, order pages, order
	 * summaries, wallet balance, wallet token, checkout result and recharge cart.
	 */
	@Override
	public void onResponse(IJRDataModel inModel) {

		Log.d(logTag, "alex onResponse");
		CJROrderList newOrderList;
		if(!isFinishing())
    	{
			// Search replies are tested first, so a reply of this type is never taken by the
			// order-list branch, even if it also matches that type.
			if(inModel instanceof CJRsearchOrderList)
			{
				CJRsearchOrderList cjsearchOrderList = (CJRsearchOrderList)inModel;
				loading = false;
				Log.d(logTag, "newOrderList.getStatus() "+cjsearchOrderList.getStatus());

				
				// A status result of "failure" (any case) shows the server's message, or the
				// generic one, and returns without touching the held lists.
				if(cjsearchOrderList.getStatus() != null)
				{
					CJRStatusError errorList = cjsearchOrderList.getStatus();
					if(!TextUtils.isEmpty( errorList.getResult() ) && errorList.getResult().equalsIgnoreCase("failure"))
					{
						CJRError err = errorList.getMessage();
						if(err != null)
						{
							showError(err);
						}
						else
						{
							AppUtils.showAlert(this, resources.getString(R.string.network_error_heading),
									resources.getString(R.string.network_error_message));
						}
						
						dismissProgressDialog();
						hideProgressBar();
						ListView orderList = (ListView)findViewById(R.id.order_list_view);
						OrderListAdapter adapter = (OrderListAdapter)orderList.getAdapter();
						
						return;
					 }
				}
				
				// A reply that carries an error object is reported and leaves the list as it was.
				if(cjsearchOrderList.getError() != null)
				{
					
					CJRError err  = cjsearchOrderList.getError();
					dismissProgressDialog();
					
					showError(err);
					hideProgressBar();
					ListView orderList = (ListView)findViewById(R.id.order_list_view);
					OrderListAdapter adapter = (OrderListAdapter)orderList.getAdapter();
					
				}else
				{
					if(cjsearchOrderList.getOrderList() != null)
					{
						// The first search page becomes searchOrderList and sets
						// replaceOnNextUpdate, so the adapter switches to it. Later pages are
						// appended and take over its next URL.
						if(searchOrderList == null)
						{
							replaceOnNextUpdate = true;
							searchOrderList = cjsearchOrderList;
						}else
						{
							searchOrderList.addNewItems(cjsearchOrderList.getOrderList());
							searchOrderList.setNextUrl(cjsearchOrderList.getNextUrl());
						}
						updateAdapterWithSearchResults(searchOrderList);
					}
					hideNextPageProgress();
				}
			}
			else if(inModel instanceof CJROrderList)
			{
				hideNextPageProgress();
				newOrderList = (CJROrderList)inModel;
				loading = false;
				// Same failure handling as the search branch. The next-page spinner has already
				// been hidden above.
				if(newOrderList.getStatus() != null)
				{
					CJRStatusError errorList = newOrderList.getStatus();
					if(!TextUtils.isEmpty( errorList.getResult() ) && errorList.getResult().equalsIgnoreCase("failure"))
					{
						CJRError err = errorList.getMessage();
						if(err != null)
						{
							showError(err);
						}
						else
						{
							AppUtils.showAlert(this, resources.getString(R.string.network_error_heading),
									resources.getString(R.string.network_error_message));
						}
						
						hideProgressBar();
						ListView orderList = (ListView)findViewById(R.id.order_list_view);
						OrderListAdapter adapter = (OrderListAdapter)orderList.getAdapter();
						
						return;
					 }
				}
				
				if(newOrderList.getError() != null)
				{
					
					CJRError err  = newOrderList.getError();
					
					showError(err);
					hideProgressBar();
					ListView orderList = (ListView)findViewById(R.id.order_list_view);
					OrderListAdapter adapter = (OrderListAdapter)orderList.getAdapter();
					
				}else if(newOrderList.getOrderList() != null)
				{
					
					// The first page becomes orderList, or replaces its items on a reload; later
					// pages are appended to it and take over its next URL.
					if(orderList == null)
					{
						orderList = newOrderList;
					}else
					{
						// On a reload, the items are cleared in place. Outside search, a new
						// scroll listener is installed, because the old one still holds the
						// previous item count and would not arm for a shorter list.
						if(reloadFirstPage && orderList.getOrderList() != null)
						{
							orderList.getOrderList().clear();
							if(searchOrderList == null)
								orderListView.setOnScrollListener(new OrderScrollListener("originalList"));
						}
						orderList.addNewItems(newOrderList.getOrderList());
						orderList.setNextUrl(newOrderList.getNextUrl());
					}
					reloadFirstPage = false;
					showOrderList();
				}
				
			}else if(inModel instanceof CJROrderSummary)
			{
				CJROrderSummary orderSummary = (CJROrderSummary)inModel;
				handleOrderSummary(orderSummary);
			}

			else if(inModel instanceof CJRCashWallet)
			{
				CJRCashWallet wallet = (CJRCashWallet) inModel;
				handleCashWallet(wallet);
			}
			else if(inModel instanceof CJRPGTokenList)
			{
				CJRPGTokenList pgList = (CJRPGTokenList) inModel;
				handlePgTokenList(pgList);
			}
			else if(inModel instanceof CJRRechargePayment)
			{
				CJRRechargePayment payment = (CJRRechargePayment)inModel;
				handleRechargePayment(payment);
			}
			else if(inModel instanceof  CJRRechargeCart){
				dismissProgressDialog();
				CJRRechargeCart cjrRechargeCart =(CJRRechargeCart)inModel;
				// Success needs a cart status whose result is "SUCCESS" in any case, plus no error
				// reported by AppUtils.hasCartError. Anything else shows the server's title and
				// message when they are non-blank, or the generic strings otherwise.
				if(cjrRechargeCart.getCartStatus()!=null && cjrRechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS") && !AppUtils.hasCartError(cjrRechargeCart, this)){
					handleRechargeCart((CJRRechargeCart) inModel);
				}else{
					String errorMessage = getResources().getString(R.string.network_error_message);
					if(cjrRechargeCart.getCartStatus()!=null && cjrRechargeCart.getCartStatus().getMessage()!=null &&
							cjrRechargeCart.getCartStatus().getMessage().getMessage()!=null && cjrRechargeCart.getCartStatus().getMessage().getMessage().trim().length()>0){
						errorMessage = cjrRechargeCart.getCartStatus().getMessage().getMessage();
					}

					String errorTitle = getResources().getString(R.string.network_error_heading);
					if(cjrRechargeCart.getCartStatus()!=null && cjrRechargeCart.getCartStatus().getMessage()!=null &&
							cjrRechargeCart.getCartStatus().getMessage().getTitle()!=null
							&& cjrRechargeCart.getCartStatus().getMessage().getTitle().trim().length()>0){
						errorTitle = cjrRechargeCart.getCartStatus().getMessage().getTitle();
					}
					AppUtils.showAlert(this, errorTitle,errorMessage);
				}
			}

    	}
	}
	/**
	 * Treats the cart's first item as the recharge, so the cart must hold at least one item. It
	 * copies the item's id, name and total price, and takes the number from the "recharge_number"
	 * configuration when a configuration is present. Then it asks for the wallet balance.
	 */
	private void handleRechargeCart(CJRRechargeCart rechargeCart)
	{
		this.rechargeCart = rechargeCart;
		CJRCartProduct item = rechargeCart.getCart().getCartItems().get(0);
		rechargeData = new CJRRechargeData();
		rechargeData.setProductId(item.getProductId());
		rechargeData.setOperator(item.getName());
		rechargeData.setAmount(item.getTotalPrice());
		if (item.getConfigurationList() != null)
			rechargeData.setNo(item.getConfigurationList().get("recharge_number"));
		ApsalarTracker.trackEvent("FastForward", 2);
		requestCashWallet();
	}

	/**
	 * Posts to the balance URL with the token as the ssotoken header. Online, the request is
	 * queued with this activity as both listeners. Offline, it is handed to loadingController for
	 * a later retry, with an error listener that only ends the progress. Any exception is caught
	 * and printed.
	 */
	private void requestCashWallet()
	{
		try
		{
			String url = ServerConfig.getInstance().getCheckBalanceUrl();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ssotoken", CartPrefs.getSsoToken(context));
			if (AppUtils.isNetworkAvailable(context))
			{
				RequestQueues.getDefaultQueue(context).add(new CartAddRequest(url, this, this, new CJRCashWallet(),
						null, headers, null, Request.Method.POST));
			} else
			{
				loadingController.enqueueRequest(new CartAddRequest(url, this, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (loadingController != null)
						{
							loadingController.onRequestFailed();
						}

					}
				}, new CJRCashWallet(), null, headers, null, Request.Method.POST));

			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * A reply without a response body counts as a failure: its status message is mapped to
	 * readable text and shown. Otherwise the balance is kept for checkout and the wallet token is
	 * requested.
	 */
	private void handleCashWallet(CJRCashWallet cashWallet)
	{
		String msg = "";
		if (cashWallet.getResponse() == null)
		{
			msg = getErrorMessage(cashWallet.getStatusMessage());
			AppUtils.showAlert(context, "Error", msg);
			if(loadingController!=null)
			{
				loadingController.hideProgress();
				loadingController.onRequestFailed();
			}
		} else
		{
			this.cashWallet = cashWallet;
			requestWalletToken();
		}
	}

	/**
	 * Checks the codes in the order listed, and the first substring match wins. For example, a
	 * status containing "GE_1001" yields the session_timed_out text. Unknown text is returned as
	 * it is; null input, or a missing string resource, yields the generic network message.
	 */
	private String getErrorMessage(String str)
	{
		String errorMsg = null;
		try
		{
			if (str != null)
			{
				if (str.contains("GE_1027"))
				{
					errorMsg = context.getResources().getString(R.string.user_doesnt_exist);
				} else if (str.contains("GE_1025"))
				{
					errorMsg = context.getResources().getString((R.string.user_doesnt_exist_sent_wallet_create_invitation));
				} else if (str.contains("GE_0001"))
				{
					errorMsg = context.getResources().getString((R.string.unknown_error));
				} else if (str.contains("GE_1001"))
				{
					errorMsg = context.getResources().getString((R.string.session_timed_out));
				} else if (str.contains("GE_1002"))
				{
					errorMsg = context.getResources().getString((R.string.user_not_authorized));
				} else if (str.contains("GE_1003"))
				{
					errorMsg = context.getResources().getString((R.string.invalid_user_id));
				} else if (str.contains("GE_1004"))
				{
					errorMsg = context.getResources().getString((R.string.unable_to_perform_database_operation));
				} else if (str.contains("GE_1005"))
				{
					errorMsg = context.getResources().getString((R.string.user_identity_cannot_be_established));
				} else if (str.contains("GE_1006"))
				{
					errorMsg = context.getResources().getString((R.string.object_could_not_be_found));
				} else if (str.contains("GE_1019"))
				{
					errorMsg = context.getResources().getString((R.string.unable_to_fetch_wallet_balance));
				} else if (str.contains("GE_1023"))
				{
					errorMsg = context.getResources().getString((R.string.no_corresponding_wallet_entry));
				} else if (str.contains("AM_1001"))
				{
					errorMsg = context.getResources().getString((R.string.could_not_complete_request));
				} else if (str.contains("AM_1002"))
				{
					errorMsg = context.getResources().getString((R.string.invalid_request));
				} else
				{
					// unknown codes are shown as the server sent them
					errorMsg = str;
				}
			}
		} catch (Resources.NotFoundException ex)
		{
			ex.printStackTrace();
		}

		return (errorMsg != null) ? errorMsg : context.getResources().getString(R.string.network_error_message);

	}
	/**
	 * Reads the same "sso_token=" key. When it is present, CartPrefs.requestWalletToken is called
	 * with this activity as the listeners. When it is empty, the progress is ended and the session
	 * is treated as missing.
	 */
	private void requestWalletToken()
	{
		String ssoToken = PreferenceManager.getDefaultSharedPreferences(context).getString("sso_token=", "");
		if (!TextUtils.isEmpty(ssoToken))
		{
			if (loadingController != null)
				loadingController.showProgress("Please wait");
			CartPrefs.requestWalletToken(ssoToken, (Activity) context, this, this);
		} else if (loadingController != null)
		{
			loadingController.hideProgress();
			loadingController.onSessionMissing();
		}
	}
	/**
	 * With a token, checkout goes ahead. Without one, the recharge details are saved to
	 * preferences first, and then the missing token is handled like an expired session.
	 */
	private void handlePgTokenList(CJRPGTokenList pgList)
	{
		String walletToken = CartPrefs.getWalletToken(pgList);
		if(!TextUtils.isEmpty(walletToken))
		{
			placeRechargeOrder(walletToken);
		}else
		{
			if(loadingController != null)
				loadingController.hideProgress();

			storeRechargeParams();
			if(loadingController != null)
				loadingController.onWalletTokenMissing();

		}
	}

	/**
	 * Builds a body of the form {"cart_items":[{"product_id","qty","configuration":{...}}]} from
	 * the cart's first item. If building the JSON fails, the progress dialog is closed and nothing
	 * is sent.
	 */
	private void placeRechargeOrder(String walletToken)
	{
		CJRCart cart = rechargeCart.getCart();
		CJRCartProduct cartProduct = rechargeCart.getCart().getCartItems().get(0);
		JSONObject jsonCart = new JSONObject();

		JSONArray cartItemList = new JSONArray();
		JSONObject cartItem = new JSONObject();
		try
		{
			cartItem.put("product_id", cartProduct.getProductId());
			cartItem.put("qty", cartProduct.getQuantity());
			Map<String, String> configList =cartProduct.getConfigurationList();
			JSONObject config = new JSONObject();
			if (configList != null)
			{
				for (String key : configList.keySet())
				{
					// Every configuration value is sent as a string.
					config.put(key, configList.get(key).toString());
				}
			}
			cartItem.put("configuration", config);

			cartItemList.put(cartItem);

			jsonCart.put("cart_items", cartItemList);
		} catch (Exception e)
		{
			e.printStackTrace();
			dismissProgressDialog();
			return;
		}

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		// After the default parameters, wallet_token and client_id are always added. withdraw is
		// added only when the balance covers the cart.
		String url = ServerConfig.getInstance().getCartCheckoutUrl();
		url =AppUtils.addDefaultParams(context, url);
		String client_id = AppUtils.getClientId(context);
		// The separator depends on whether addDefaultParams already left a query on the URL.
		if(Uri.parse(url).getQuery() !=null)
		{
			url = url+ "&wallet_token=" + walletToken+ "&client_id=" +client_id;
		}
		else
		{
			url = url+ "?wallet_token=" + walletToken+ "&client_id=" +client_id;
		}
		if(cashWallet!=null)
		{
			// Both sides are compared as floats, fractions included. A total of "199.75" and a
			// balance of 200.40 give 199.75 <= 200.40, so withdraw=1 is added. If the total cannot be
			// parsed it stays 0, and withdraw=1 is added as well.
			float walleCash =(float) cashWallet.getResponse().getAmount();
			float cartValue = 0;
			try
			{
				cartValue = Float.parseFloat(		cart.getCartItems().get(0).getTotalPrice());
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if(cartValue <= walleCash)
			{
				url = url+ "&withdraw=" + 1;
			}
		}

		// Online, the checkout is queued with its own error listener. Offline, it goes to
		// loadingController with this activity as both listeners, so a later reply still reaches
		// handleRechargePayment through onResponse.
		if(AppUtils.isNetworkAvailable(context))
		{
			RequestQueues.getDefaultQueue(context).add(new CartAddRequest(url, this, new Response.ErrorListener() {
				@Override
				public void onErrorResponse ( VolleyError error){

					ApsalarTracker.reportVolleyError(error);

					if (loadingController != null)
						loadingController.hideProgress();

					if (error != null) {
						if(error.getMessage() != null)
							error.printStackTrace();

						Log.d(logTag, "error.getMessage() " + error.getMessage());
						// An error message of exactly "410" or "401" is handed to the shared
						// authentication-error handling. Other errors are shown only when
						// handleVolleyError returns false for them.
						if (!TextUtils.isEmpty(error.getMessage()) &&
								(error.getMessage().equalsIgnoreCase("410")
										|| error.getMessage().equalsIgnoreCase("401"))) {
							AppUtils.handleAuthError((Activity) context, error, null, null, false);
						} else if (error.getMessage() != null && !AppUtils.handleVolleyError(context, error)) {
							if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
								String message = context.getResources().getString(R.string.message_error_data_display);
								String title = context.getResources().getString(R.string.error_data_display);
								AppUtils.showAlert(context, title, message);
							} else {
								// The failing request's URL is shown after the generic message.
								String msg = context.getResources().getString(R.string.network_error_message) + " " +
										error.getUrl();
								AppUtils.showAlert(context, context.getResources().getString(R.string.network_error_heading),
										msg);
							}
						}
					}

				}
			}, new CJRRechargePayment(), null, headers,jsonCart.toString(),Request.Method.POST));
		}else if(loadingController != null)
		{
			loadingController.enqueueRequest((new CartAddRequest(url, this, this, new CJRRechargePayment(),
					null, headers,jsonCart.toString(),Request.Method.POST)));
		}
	}
	/**
	 * Saves the recharge fields under fixed preference keys. The "sso_token=" entry is written
	 * with null, which SharedPreferences treats as a removal, so the later order, search and
	 * repeat calls find no token until it is stored again.
	 */
	private void storeRechargeParams()
	{
		saveRechargePref("amount", rechargeData.getAmount());
		saveRechargePref("operator", rechargeData.getOperator());
		saveRechargePref("circle", rechargeData.getCircle());
		saveRechargePref("mob_number",rechargeData.getNo());
		saveRechargePref("Type", rechargeData.getOperatorUrlType());
		saveRechargePref("product_id", rechargeData.getProductId());
		saveRechargePref("sso_token=",null);
	}

	/**
	 * commit writes synchronously, so each value is stored before the next call.
	 */
	private void saveRechargePref(String key ,String Value)
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, Value);
		editor.commit();
	}
	/**
	 * A status of "SUCCESS" (any case) opens the payment result screen with the reply. An error
	 * that has both a title and a message shows them. In any other case only the progress is
	 * ended.
	 */
	private void handleRechargePayment(CJRRechargePayment rechargePayment)
	{
		if(loadingController != null)
			loadingController.hideProgress();

		if(rechargePayment != null && rechargePayment.getStatus() != null &&
				rechargePayment.getStatus().equalsIgnoreCase("SUCCESS"))
		{
			Intent i = new Intent(context, AJRRechargePaymentActivity.class);
			i.putExtra("Recharge_Payment_info", rechargePayment);
			i.putExtra("From", "Recharge");
			context.startActivity(i);
		}else if(rechargePayment != null && rechargePayment.getError() != null &&
				rechargePayment.getError().getTitle()!= null &&
				rechargePayment.getError().getMessage() != null)
		{
			AppUtils.showAlert(context, rechargePayment.getError().getTitle(), rechargePayment.getError().getMessage());
		}
	}

	/**
	 * Rows change only when an adapter exists and the list is non-empty, with updateItems deciding
	 * between replacing and redrawing. A fresh full-history scroll listener is installed either
	 * way.
	 */
	private void updateAdapterWithOrders(CJROrderList inOrderList)
    {
    	OrderListAdapter adapter = (OrderListAdapter)orderListView.getAdapter();
    	ArrayList<CJROrder> array = inOrderList.getOrderList();
    	
    	
    	if(adapter != null && array != null && array.size() > 0)
    	{
    		hideProgressBar();
    		dismissProgressDialog();
    		adapter.updateItems(array);
    		
    	}
    	orderListView.setOnScrollListener(new OrderScrollListener("originalList"));
    }
    
    
    /**
     * The search counterpart of updateAdapterWithOrders: the progress dialog is always dismissed,
     * and the scroll listener pages search results.
     */
    private void updateAdapterWithSearchResults(CJRsearchOrderList inOrderList)
    {
    	OrderListAdapter adapter = (OrderListAdapter)orderListView.getAdapter();
    	ArrayList<CJROrder> array = inOrderList.getOrderList();
    	
    	
    	if(adapter != null && array != null && array.size() > 0)
    	{
    		hideProgressBar();
    		dismissProgressDialog();
    		adapter.updateItems(array);
    		
    	}
    	dismissProgressDialog();
    	orderListView.setOnScrollListener(new OrderScrollListener("searchList"));
    }
    
	/**
	 * Shared error callback. It resets every progress indicator and sets loading to false, so
	 * paging can resume. A message of "410" or "401" goes to authentication handling. Otherwise
	 * handleVolleyError gets the first chance, then a parse error gets its own alert, and anything
	 * else shows the generic message with the URL.
	 */
	@Override
	public void onErrorResponse(VolleyError inError) {
		
		Log.d(logTag, "alex inside onErrorResponse");
		if(!isFinishing())
    	{
			ApsalarTracker.reportVolleyError(inError);

			hideProgressBar();
			dismissProgressDialog();
			hideNextPageProgress();
			loading = false;
			String msgs = inError.getMessage();
			if(inError != null)
			{
				Log.d(logTag, "alex insie if msg is "+msgs);

				if(!TextUtils.isEmpty(inError.getMessage()) && (inError.getMessage().equalsIgnoreCase("410") || 
					inError.getMessage().equalsIgnoreCase("401")))
				{
					AppUtils.handleAuthError(this, inError,AJROrders.class.getName(),null,false);
				}else if(inError.getMessage() != null && !AppUtils.handleVolleyError(this, inError))
				{
					Log.d(logTag, "alex insie else if msg is "+inError.getAlertTitle());

					if(inError.getMessage() != null && inError.getMessage().equalsIgnoreCase("parsing_error"))
					{
						Log.d(logTag, "alex display error if PARSE_ERROR");
						AppUtils.showParsingError(this, inError.getUrl());
					}	
					else
					{
						Log.d(logTag, "alex display error else");
						String msg = getResources().getString(R.string.network_error_message)+" "+inError.getUrl();
						AppUtils.showAlert(this, "", msg);
					}
				}
			}
			
    	}
		
	}
 
    
    /**
     * Used after every page reply and error, whichever request showed the spinner.
     */
    private void hideNextPageProgress()
    {
    	if(nextPageProgress.getVisibility() == View.VISIBLE)
    		nextPageProgress.setVisibility(View.GONE);
    }
    /**
     * Draws order rows and filters them locally. Its rows are whichever list it was last given,
     * which may be orderList's list, search results or a filter result.
     */
    private class OrderListAdapter extends BaseAdapter implements Filterable
	{
    	private class OrderViewHolder {
			
			private TextView dateView;
			private TextView detailsView;
			private TextView amountView;
			private TextView statusView;
			private TextView orderNumberView;
			private TextView quantityView;
			private TextView discountedPriceView;
			private TextView retryRepeatView;
		}
		private ArrayList<CJROrder> items;
		private Context context;
		private LayoutInflater inflater;
		private int layoutId;
		
		public OrderListAdapter(Context inContext, int inLayoutId, ArrayList<CJROrder> inItems)
		{
			super();
			inflater = LayoutInflater.from(inContext);
			layoutId = inLayoutId;
			items = inItems;
			context = inContext;
		}
		
		/**
		 * With replaceOnNextUpdate set, the given list becomes the rows and the flag is cleared.
		 * Otherwise the argument is ignored and only the current rows are redrawn.
		 */
		public void updateItems(ArrayList<CJROrder> inItems)
		{
			if(replaceOnNextUpdate)
			{
				items = inItems;
				notifyDataSetChanged();
				replaceOnNextUpdate = false;
			}else
			{
				notifyDataSetChanged();
			}
			
		}
		
		@Override
		public int getCount() {
			return (items != null) ? items.size() : 0;
		}

		@Override
		public Object getItem(int inPosition) {
			// Returns null only for an empty or absent list; a position past the end throws.
			return (items != null && items.size() > 0) ? items.get(inPosition) : null;
		}
		@Override
		public long getItemId(int inPosition) {
			return inPosition;
		}

		/**
		 * A holder is built only for a newly inflated row; recycled rows keep theirs in the tag,
		 * and every row is bound again.
		 */
		@Override
		public View getView(int inPosition, View inConvertView, ViewGroup inParent) {
			View itemView = inConvertView;
			if(inConvertView == null)
			{
				itemView =inflater.inflate(layoutId, null);
				OrderViewHolder holder = createViewHolder(layoutId, itemView, inPosition);
				itemView.setTag(holder);
			}
			bindItemView(layoutId, itemView, inPosition);
			return itemView;
		}
		
		public String getOrderIdAt(int inPosition)
		{
			return items.get(inPosition).getOrderID();
		}
		 
		/**
		 * Only the order_list_item_new layout is bound; any other layout id leaves the row as
		 * inflated.
		 */
		private void bindItemView(int inLayoutId, View inConvertView, int inPosition )
		{
			switch(inLayoutId)
			{
				case R.layout.order_list_item_new:
					OrderViewHolder holder = (OrderViewHolder)inConvertView.getTag();
					final CJROrder order = items.get(inPosition);
					
					// formatOrderDate gives "dd MMM yyyy hh.mm a". With a three-letter month, the
					// first 11 characters are the date, index 11 is the space, and the rest is the
					// time, which is drawn in grey.
					holder.dateView.setText(Html.fromHtml("<font color=#000000>"+formatOrderDate(order.getDate()).substring(0, 11)+
							"</font> <font color=#929292>"+formatOrderDate(order.getDate()).substring(12)+"</font>"));
					if(!TextUtils.isEmpty(order.getOrderID()))
						holder.orderNumberView.setText("Order NO. "+order.getOrderID());
					else
						holder.orderNumberView.setText("");
					if(!TextUtils.isEmpty(order.getName()))
						holder.detailsView.setText(order.getName());
					else
						holder.detailsView.setText("");
					
					if(!TextUtils.isEmpty(order.getAmount()))
						holder.amountView.setText("Rs "+AppUtils.formatPrice(order.getAmount()));
					else
						holder.amountView.setText("");
					
					int mItemCount = order.getItemCount();
					
					// Shows how many more items the order has beyond the first: a count of 3 shows
					// "+ 2 items", 2 shows "+ 1 item", and 1 or 0 hides the view.
					if(order.getItemCount() > 0 && (mItemCount-1) > 0)
					{
						holder.quantityView.setVisibility(View.VISIBLE);
						holder.quantityView.setText("+ "+((mItemCount-1) > 1 ? (mItemCount-1)+" items" : (mItemCount-1)+" item"));
					}else
					{
						holder.quantityView.setVisibility(View.GONE);
					}
					
					String status = order.getStatus();
					String statusIcon = order.getStatusIcon();
					if(!TextUtils.isEmpty(status))
					{
					 
						holder.statusView.setText(status);
						if(!TextUtils.isEmpty(statusIcon))
						{
							updateRepeatRetryButton(holder.retryRepeatView , statusIcon , status);
							// The click repeats the order through repeatOrder, after tracking the
							// button's label.
							holder.retryRepeatView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (v instanceof TextView) {
										TextView view = (TextView) v;
										ApsalarTracker.trackEventWithArgs("YourOrdersRepeatRetryClick", 2,
												"ButtonTitle", view.getText());
									}

									repeatOrder(order.getOrderID());
								}
							});
						}else
						{
							holder.retryRepeatView.setVisibility(View.GONE);
						}
						
					}else
					{
						holder.retryRepeatView.setVisibility(View.GONE);
					}
					
					// Second pass over the status: it shows the status in upper case and picks a
					// background. "Successful" and "Failed" (any case) have their own; every other
					// status gets the in-progress one.
					if(!TextUtils.isEmpty(status))
					{
						holder.statusView.setText(status.toUpperCase());
						if(status.equalsIgnoreCase("Successful"))
							holder.statusView.setBackgroundResource(R.drawable.successful_order_background);
						else if(status.equalsIgnoreCase("Failed"))
							holder.statusView.setBackgroundResource(R.drawable.failed_order_background);
						else
							holder.statusView.setBackgroundResource(R.drawable.inprogress_order_background);
					}else
					{
						holder.retryRepeatView.setVisibility(View.GONE);
						holder.statusView.setText("");
						holder.retryRepeatView.setVisibility(View.GONE);
					}
					
					
					break;
			}
		}
		
		/**
		 * "Queued" and "In Process" hide the button. Otherwise an icon of "SUCCESS" shows
		 * "Repeat", and any other icon leaves the button hidden.
		 */
		private void updateRepeatRetryButton( TextView txtRepeatRetry, String statusIcon, String status)
		{
			if(status.equalsIgnoreCase("Queued") || status.equalsIgnoreCase("In Process"))
			{
				txtRepeatRetry.setVisibility(View.GONE);
			}else
			{
				txtRepeatRetry.setVisibility(View.VISIBLE);
				Log.d(logTag, " statusIcon "+statusIcon);
				if(statusIcon.equalsIgnoreCase("SUCCESS"))
					txtRepeatRetry.setText("Repeat");
				else
				{
					txtRepeatRetry.setVisibility(View.GONE);
					txtRepeatRetry.setText("Retry");
				}
			}
			
		}
		
		/**
		 * Looks up the row's views once, then sets their fonts and the padding derived from the
		 * activity's grid unit, and stores them in the holder.
		 */
		private OrderViewHolder createViewHolder(int inLayoutId, View inConvertView, int inPosition)
		{
			OrderViewHolder holder = null;
			switch(inLayoutId)
			{
				case R.layout.order_list_item_new:
					holder = new OrderViewHolder();
					holder.dateView = (TextView) inConvertView.findViewById(R.id.order_date);
					holder.detailsView  = (TextView) inConvertView.findViewById(R.id.order_details);
					holder.amountView = (TextView) inConvertView.findViewById(R.id.order_amount);
					holder.statusView  = (TextView) inConvertView.findViewById(R.id.order_status);
					holder.orderNumberView = (TextView) inConvertView.findViewById(R.id.order_number);
				    holder.quantityView = (TextView) inConvertView.findViewById(R.id.order_qty);
				    holder.discountedPriceView = (TextView) inConvertView.findViewById(R.id.order_discounted_price);
				 
				    AppUtils.applyFont(context, holder.dateView, 0);
				    AppUtils.applyFont(context, holder.detailsView, 1);
				    AppUtils.applyBoldFont(AJROrders.this, holder.amountView, 1);
				    AppUtils.applyBoldFont(AJROrders.this, holder.statusView, 1);
				    AppUtils.applyFont(context,holder.orderNumberView, 0);
				    AppUtils.applyFont(context, holder.quantityView, 0);
				    AppUtils.applyFont(context,holder.discountedPriceView, 0);
				    
				    inConvertView.setPadding(padding, padding, 0,0);
				    holder.detailsView.setPadding(0,0, padding, padding/2);
				    inConvertView.findViewById(R.id.order_list_item_new).setPadding(padding, padding, padding,padding);
				    
				    
				    
				    holder.retryRepeatView = (TextView) inConvertView.findViewById(R.id.retry_repeat);
				    holder.retryRepeatView.setPadding(5, 5, 5, 5);
				    
				    AppUtils.applyBoldFont(AJROrders.this, holder.retryRepeatView, 0);
				    
				    break;
				
			}
			
			return holder;
		}
		
		
		/**
		 * Filters the full orderList, not the search results. An order matches when its name or
		 * its formatted date contains the constraint, ignoring case; a null constraint returns the
		 * whole orderList.
		 */
		Filter filter = new Filter() {
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The result list becomes the rows. An empty result hides the list and shows "No
				// Results".
				items = (ArrayList<CJROrder>)results.values;
                
               
                if(results.count > 0)
                {
                	
                	AJROrders.this.findViewById(R.id.txt_no_records).setVisibility(View.GONE);
                	ListView orderList  = (ListView)AJROrders.this.findViewById(R.id.order_list_view);
                	orderList.setVisibility(View.VISIBLE);
                	notifyDataSetChanged();
                }
                else
                {
                	TextView txtNoRecords = (TextView)AJROrders.this.findViewById(R.id.txt_no_records);
                	txtNoRecords.setVisibility(View.VISIBLE);
                	txtNoRecords.setText("No Results");
                	
                	ListView orderList  = (ListView)AJROrders.this.findViewById(R.id.order_list_view);
                	orderList.setVisibility(View.GONE);
                	
                	notifyDataSetInvalidated();
                }
				
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();

				final ArrayList<CJROrder> tempList = new ArrayList<CJROrder>();
				ArrayList<CJROrder> orginalList  = orderList.getOrderList();
				
				if (constraint != null && orginalList != null) {
		            int listSize = orginalList.size();
		            for (int i = 0; i < listSize; i++) {
		                CJROrder order = orginalList.get(i);
		                String value = order.getName();
		                String constaintLowercase = constraint.toString().toLowerCase();
		                
		                if(!TextUtils.isEmpty(value) && value.toLowerCase().contains(constaintLowercase))
		                {
		                	tempList.add(order);	
		                }
		                
		                value = formatOrderDate(order.getDate());
		                // The contains check stops an order whose name and date both match from
		                // being added twice.
		                if(!TextUtils.isEmpty(value) && value.toLowerCase().contains(constaintLowercase)
		                		&& !tempList.contains(order))
		                {
		                	tempList.add(order);
		                }
		                
		                
		                filterResults.values = tempList;
		                filterResults.count = tempList.size();
		            }
		            return filterResults;
		        } else {
		        	filterResults.values = orderList.getOrderList();
			        filterResults.count = orderList.getOrderList().size();

			        return filterResults;
		        }
				
			}
		};
		
		@Override
		public Filter getFilter() {
			return filter;
		}
		
		/**
		 * Parses a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and formats it in the
		 * device's time zone, with dashes replaced by spaces. Text that cannot be parsed is
		 * returned unchanged; null or blank input gives "".
		 */
		private String formatOrderDate(String inDate)
		{
			if(inDate != null && inDate.trim().length() > 0)
			{
				SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = null;
				try {
					date = SDF.parse(inDate);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
				SimpleDateFormat S = new SimpleDateFormat("dd-MMM-yyyy hh.mm a");
				S.setTimeZone(TimeZone.getDefault());
				String finalFormat = (date != null) ? S.format(date) : null;
				if(!TextUtils.isEmpty(finalFormat))
					inDate = finalFormat.replace("-", " ");
			}else
			{
				inDate = "";
			}
			return inDate;
		}
	}
    
    /**
     * Opens the recharge screen with the URL stored under "dth", or an empty URL if none is
     * stored. CLEAR_TOP and NEW_TASK bring that screen to the front rather than stacking another
     * copy.
     */
    public void launchHome(View inView)
    {
    	final CJRHomePageItem homePageItem = new CJRHomePageItem();
      	 String url = PreferenceManager.getDefaultSharedPreferences(this).getString("dth", "");
      	 Log.d(logTag," "+url);
       	 
      	 homePageItem.setUrl(url);
      
       	Intent i = new Intent(AJROrders.this,AJRRechargeActivity.class);
       	i.putExtra("extra_home_data", homePageItem);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);	
    }
    

	/**
	 * Drops earlier search results, so the first reply replaces the rows. Queries under 100
	 * characters are URL-encoded as the key parameter and sent with the shared request parameters.
	 * Longer queries, or a missing token, end the progress and show an alert.
	 */
	@Override
	public void onSearchQuery(String searchText) {
		if(searchOrderList != null)
        {
        	searchOrderList = null;
        	
        }
		showProgressDialog(this, "Please wait....");
		
		if(searchText.length() < 100)
		{
			String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");

			
			if(!TextUtils.isEmpty(ssoToken))
			{
				try {
					String url = ServerConfig.getInstance().getOrderSearchUrl() +"?key="+URLEncoder.encode(searchText, "UTF-8");
					String insString = RequestParams.appendParams(url, getBaseContext());
					Log.d("alex onSearchTextChanged", insString);
					
					fetchSearchResults(insString);
				} catch (UnsupportedEncodingException e) {	
					e.printStackTrace();
				}
				
			}else
			{
				hideProgressBar();
				dismissProgressDialog();	
				AppUtils.showAlert(this, resources.getString(R.string.app_name),
	    				resources.getString(R.string.msg_please_login));
			}
		}else
		{
			hideProgressBar();
			dismissProgressDialog();
			AppUtils.showAlert(this, resources.getString(R.string.app_name),
    				resources.getString(R.string.msg_order_search_restriction));
		}
	}
	
	/**
	 * Passes the current server and catalog along with the order id.
	 */
	private void openOrderSummary(String inOrderNo)
	{
		Intent intent = new Intent(this,AJROrderSummaryActivity.class);
		intent.putExtra("order_id", inOrderNo);
		intent.putExtra("From", "Order_history");
		intent.putExtra("current_server", currentServer);
		intent.putExtra("current_catalog", currentCatalog);
		startActivity(intent);
	}
	
	/**
	 * Hides the base activity's menu items on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
    	setMenuItemsVisible(false);
    	return super.onPrepareOptionsMenu(menu);
    }

	
	/**
	 * Requests the order's details with actions=1. The reply comes back as a CJROrderSummary,
	 * which onResponse hands to handleOrderSummary. Without a token, the dialog is closed and the
	 * login alert shown.
	 */
	private void repeatOrder(String inOrderId)
	{
		showProgressDialog(AJROrders.this, "Please wait....");
		 
		String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");
		
		if(!TextUtils.isEmpty(ssoToken))
		{
			String url = ServerConfig.getInstance().getOrderDetailUrl() + inOrderId + "?sso_token=" + ssoToken;
			url += "&actions=1";
			
			PincodeCheckRequest actionOnCartRequest = new PincodeCheckRequest(url,this,this,new CJROrderSummary(), null);
			RequestQueues.getDefaultQueue(getApplicationContext()).add(actionOnCartRequest);
		}else
		{
			dismissProgressDialog();
			AppUtils.showAlert(this, resources.getString(R.string.app_name),
					resources.getString(R.string.msg_please_login));
		}
	}

	/**
	 * For orders that isMarketplaceOrder accepts, each item with product details is passed to
	 * updateCartItem along with the total item count. Items without product details are skipped.
	 * Any other order goes to addToCart.
	 */
	private void handleOrderSummary(final CJROrderSummary inOrderSummary)
	{
		if(isMarketplaceOrder(inOrderSummary))
		{
			ArrayList<CJROrderedCart> array = inOrderSummary.getOrderedCartList();
			if(array != null)
			{
				int itemsSize = array.size();
				// Reset before the loop, so counting starts from zero for this order.
				updatedItemCount = 0;
				for(int index = 0; index < itemsSize; index++)
				{
					CJROrderSummaryProductDetail productDetail = array.get(index).getProductDetail();
					if(productDetail != null)
					{
						String productId = String.valueOf(productDetail.getId());
						String qty = String.valueOf(array.get(index).getQuantity());
						
						String paytm_cash = ServerConfig.getInstance().getPaytCashProductId();
						// If the order holds the cash product, repeating stops and the summary
						// action is handled instead. Items earlier in the list have already been
						// passed to updateCartItem by then.
						if(!TextUtils.isEmpty(paytm_cash) && !TextUtils.isEmpty(productId) &&
								paytm_cash.equalsIgnoreCase(productId) )
						{
							addToCart(inOrderSummary);
							return;
						}else
							updateCartItem(productId, qty, itemsSize, array.get(index).getPrice());
					}
				}
				// An order without items sends no cart update, so no reply would end the progress.
				if(itemsSize == 0)
					dismissProgressDialog();
			}
			
		}else
			addToCart(inOrderSummary);
	}

	/**
	 * Shows the full history again only if it has orders, setting replaceOnNextUpdate so the
	 * adapter takes that list back.
	 */
	@Override
	public void onSearchCleared() {
		if(orderList != null && orderList.getOrderList().size() > 0)
        {
        	replaceOnNextUpdate = true;
        	updateAdapterWithOrders(orderList);
        }
		
	}

	/**
	 * Reloads the first page; reloadFirstPage makes the reply replace the held rows.
	 */
	@Override
	public void onNetworkRetry() {
		openShoppingCart();
	}

	/**
	 * Called once the server config is loaded, the case onCreate hands off when the server or
	 * catalog is not yet known.
	 */
	@Override
	public void onConfigLoaded() {
		openShoppingCart();
	}

}
