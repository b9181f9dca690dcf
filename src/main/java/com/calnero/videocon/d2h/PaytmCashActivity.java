/*
 * Shows the signed-in user's Paytm Cash balance. onCreate inflates the layout into the content
 * frame and calls loadPaytmCash, which needs a stored SSO token and a network connection before it
 * queues a request, with this activity as both listeners. A successful response stores the balance
 * model and writes it into a text view. Errors are sorted into auth handling, generic Volley
 * handling, parsing alerts or a network alert. Both callbacks do nothing once the activity is
 * finishing.
 */
package com.calnero.videocon.d2h;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.net.HttpURLConnection;

import net.calnero.paytm.common.entity.CJRPaytmCash;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

public class PaytmCashActivity extends BaseActivity {

	private Resources resources;
	private CJRPaytmCash paytmCash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentFrame is inherited, and the screen's layout is added inside it rather than set as
		// the whole content view.
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		contentFrame.addView(inflater.inflate(R.layout.paytm_cash_layout, null));
		setHomeIconVisible(true);
        resources = getResources();
        setTitle(resources.getString(R.string.paytm_cash));
        loadPaytmCash();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    public void onSearchQuery(String query) {
        
    }

	private void loadPaytmCash() {
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The key really includes the trailing "=", and WalletPaymentActivity reads and clears the
		// token under the same key, so the two must stay in step.
		String ssoToken = pref.getString("sso_token=", null);
		
		// A missing or empty token shows a please-login alert and sends no request.
		if(ssoToken!=null && ssoToken.length()>0){
			
			String url = RequestParams.getDefaultParams(getBaseContext(), true);
			// The default query parameters are appended straight after the cash URL.
			url = ServerConfig.getInstance().getPaytmCashUrl()+url;
			
			if (AppUtils.isNetworkAvailable(this)) {
				Log.d("TAG",">>>>finalUrl: "+url);
				// This activity is both the response and the error listener, so results arrive in
				// onDataModelResponse or onErrorResponse.
				PincodeCheckRequest request = new PincodeCheckRequest(
						url, this, this, new CJRPaytmCash());
				RequestQueues.getDefaultQueue(getApplicationContext()).add(
						request);
			} else {
				AppUtils.showAlert(
	    				this,
	    				resources
	    						.getString(R.string.title_connection_problem),
	    				resources
	    						.getString(R.string.msg_connection_problem));
			}
		}else{
			AppUtils.showAlert(
    				this,
    				resources
    						.getString(R.string.app_name),
    				resources
    						.getString(R.string.msg_please_login));
		}
	}
	
	/**
	 * Assumes the inflated layout contains lyt_progress_bar. It hides the bar only while it is
	 * visible, so calling it twice is harmless.
	 */
	private void hideProgressBar() {
		View v = findViewById(R.id.lyt_progress_bar);
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
		return;
	}

	private void updatePaytmCashView() {
		
		hideProgressBar();
		TextView cashTxtView = (TextView) findViewById(R.id.paytm_cash);
		
		// On a null model the progress bar is still hidden, but the text is left untouched.
		if(paytmCash!=null){
			
			// The text reads as the available-cash label, then " Rs ", then the balance exactly as
			// the model formats it.
			String text = resources.getString(R.string.available_paytm_cash)+" Rs "+paytmCash.getPaytmCashBalance();
			
			cashTxtView.setText(text);
		}
	}
	
	@Override
	public void onDataModelResponse(IJRDataModel data) {
		// Skipping the update while finishing avoids touching views of a screen that is closing.
		if(!isFinishing()){
	    	if (data instanceof CJRPaytmCash) {
				paytmCash = ((CJRPaytmCash) data);
				updatePaytmCashView();
	    	}
		}
	    
    }
	
	@Override
    public void onErrorResponse(VolleyError error) {
    	
    	if(!isFinishing()){
    		ApsalarTracker.reportVolleyError(error);
        	hideProgressBar();
        	if(error != null){
            	// Volley messages are compared as strings against "410" and "401". Either one goes
            	// to handleAuthError, with false as its last argument.
            	if(!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_GONE)) ||
        	   			error.getMessage().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED)))){
                	AppUtils.handleAuthError(this, error, null, null, false);
            	}else{
                	// A null message ends handling here, with the progress bar already hidden.
                	// Otherwise handleVolleyError gets the first chance, and only if it returns
                	// false does a parsing alert or a network alert with the failing URL appear.
                	if(error.getMessage() != null){
      		  			if(!AppUtils.handleVolleyError(this, error)){
      	                    if(error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
  	                        	AppUtils.showParsingError(this, error.getUrl());
  	                        } else {
  	                        	String message = getResources().getString(R.string.network_error_message);
  	                        	message += " "+error.getUrl();
  		                        AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading)
    		    						, message);
  	                        }
      		  			}
                	}
            	}
        	}
    	}
	}
	
	@Override
	public void onSearchCleared() {
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Search is hidden on this screen, which is why onSearchQuery and onSearchCleared do
		// nothing.
		setSearchIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
