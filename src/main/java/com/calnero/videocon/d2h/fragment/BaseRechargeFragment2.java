/*
 * Drives a recharge form: it detects the operator for a number, finds the matching recharge
 * product and circle, fetches browse-plan data and finally hands a CJRRechargeData to a
 * RechargePresenter. Volley replies that use this fragment as listener arrive in onResponse, and
 * handleResponse dispatches them by model type. Product lists are read from and written to files
 * through FileReadWriteTask, which calls back into onDataLoaded; code 111 is passed with no model
 * to read and 112 with a list to save. The fields urlType, operatorName, selectedCircle,
 * circleIndex, selectedProduct and pendingProceed carry state between these asynchronous steps.
 * urlType, operatorUrl and the view fields are not assigned in this class and must be set before
 * the lookups run.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.customer.BrowsePlanBean;
import com.calnero.videocon.customer.CategoryDetail;
import com.calnero.videocon.customer.CustomerDetail;
import com.calnero.videocon.customer.CustomerResponseParser;
import com.calnero.videocon.customer.PackageDetail;
import com.calnero.videocon.d2h.ActivityCallbacks;
import com.calnero.videocon.d2h.AJRAuthActivity;
import com.calnero.videocon.d2h.AJRBrowsePlanActivity;
import com.calnero.videocon.d2h.AJRBrowsePlanActivityNew;
import com.calnero.videocon.d2h.AJRMainActivty;
import com.calnero.videocon.d2h.AJROperatorList;
import com.calnero.videocon.d2h.FileAssistantCallback;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.RechargePagerActivity;
import com.calnero.videocon.d2h.RechargePresenter;
import com.calnero.videocon.d2h.RequestListener;
import com.calnero.videocon.d2h.adapter.FrequentOrderAdapter;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlansHeader;
import net.calnero.paytm.common.entity.recharge.CJRCircle;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.recharge.CJRInstantOperator;
import net.calnero.paytm.common.entity.recharge.CJRRechargeData;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

/**
 * One instance is the callback for most of its own work: Volley success and error, frequent-order
 * adapter height changes, file read results and presenter events all land in methods of this
 * class, so they share and overwrite the same fields.
 */
public class BaseRechargeFragment2 extends Fragment implements Response.ErrorListener, Response.Listener,
		FrequentOrderAdapter.HeightListener, FileAssistantCallback, RequestListener {

	/**
	 * Sentinel for circleIndex meaning no circle is chosen; while circleIndex holds it,
	 * selectProduct only stores its arguments and changes nothing on screen.
	 */
	protected static final int CIRCLE_UNKNOWN = -1;
	/**
	 * Request codes for startActivityForResult; handleActivityResult branches on them, so every
	 * value must stay distinct.
	 */
	protected static final int ACTIVITY_REQUEST_OPERATOR = 1;
	protected static final int ACTIVITY_REQUEST_BROWSE_PLANS = 2;
	private static final int ACTIVITY_REQUEST_CHECK_AUTH = 3;
	private static final int REQUEST_PICK_CONTACT = 100;
	/**
	 * Used by openNewBrowsePlans; its result carries plan_name and amount extras that
	 * handleActivityResult shows in the term and amount views.
	 */
	protected static final int REQUEST_CLEAR_PLANS = 420;
	/**
	 * Holds AppUtils.getGridUnit rather than a measured screen width; applyLayoutPadding and
	 * updateFastForwardState derive paddings from halves and fractions of it.
	 */
	protected int screenWidth;
	protected int pageIndex = 1;
	protected FragmentHost host;
	protected TextView operatorText;
	protected EditText amountEdit;
	protected String selectedCircle;
	protected String categoryKey = null;
	protected String operatorUrl;
	protected String urlType;
	/**
	 * Index into selectedProduct.getCircles(); set from the operator-list result, by
	 * findProductByOperator and by findProductById, which both reset it to -1 before searching.
	 */
	protected int circleIndex = CIRCLE_UNKNOWN;
	protected CJRItem rechargeItem;
	protected CJRRechargeProduct selectedProduct;
	protected TextView indicativeLabel;
	protected CheckBox fastForwardCheck;
	protected String operatorName;
	protected RadioGroup rechargeTypeGroup, checkedGroup;
	/**
	 * True while a proceed waits for the product list to load; onDataLoaded and handleRechargeList
	 * resume handleProceedClick when it is set, and onErrorResponse and failed lookups clear it.
	 */
	protected boolean pendingProceed = false;
	protected CJRFrequentOrderList frequentOrders;
	protected RelativeLayout fastForwardLayout;
	protected ActivityCallbacks activityCallbacks;
	protected TextView planCountText, indicativeTitle, clearLink;
	protected View rootView, toggleView;
	protected String frequentOrderUrl;
	protected Button proceedButton;
	private RechargePresenter rechargeTracker;
	private CJRBrowsePlansHeader browsePlansHeader;
	/**
	 * Set by validateBrowsePlans and by failed operator detection; onProceedClick opens the plan
	 * screen only while it is true.
	 */
	private boolean hasPlans;
	private ScrollRequester heightCallback;
	private String lastType;
	/**
	 * Circle from operator detection, handed to the operator list and to launchOperatorList;
	 * fetchInstantOperator and clearPendingCircle empty it.
	 */
	private String pendingCircle;
	protected CJRRechargeProductList rechargeProductList;
	protected WebView webView;
	protected String planName;
	protected String planAmount;
	public static ArrayList<BrowsePlanBean> cachedFrequentOrders;
	/**
	 * Static and shared by every instance; selectProduct takes its packages to build DTH term
	 * names and prices, and skips that path while it is null.
	 */
	public static CustomerDetail cachedPackages;
	protected AutoCompleteTextView numberEdit;
	/**
	 * Compared with the number field by getFrequentProductId to decide whether the last order's
	 * product id still applies; it is not assigned in this class.
	 */
	protected CJRFrequentOrder lastOrder;
	/**
	 * A tap on the CheckBox has already toggled it, while a tap on the surrounding layout has not,
	 * so the instanceof test toggles only in the second case and avoids a double toggle. The
	 * proceed label then follows the new checked state, and only when activity callbacks exist.
	 */
	protected View.OnClickListener fastForwardClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (!(view instanceof CheckBox) && fastForwardCheck != null) {
				fastForwardCheck.toggle();
			}
			
			if(fastForwardCheck!=null && activityCallbacks!=null){
				if (fastForwardCheck.isChecked()) {
					updateProceedButton(true);
				} else{
					updateProceedButton(false);
				}
			}

		}
	};
	
	/**
	 * Gaining focus reloads frequent orders and highlights divider sep_3; losing focus restores
	 * the plain divider. Nothing happens before rootView is set or when the divider is absent.
	 */
	protected View.OnFocusChangeListener operatorFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		    if(rootView != null){
		        View imageview = rootView.findViewById(R.id.sep_3);
		        if(imageview != null){
		            if (hasFocus) {
		                loadFrequentOrders();
		                imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
		            }else{
		                imageview.setBackgroundResource(R.drawable.edit_view_divider);
		            }
		        }
		    }
		}
	};

	/**
	 * Same pattern as the operator listener, applied to divider sep_7 under the amount field.
	 */
	protected View.OnFocusChangeListener amountFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
            if(rootView != null){
                View imageview = rootView.findViewById(R.id.sep_7);
                if(imageview != null){
                    if (hasFocus) {
                        loadFrequentOrders();
                        imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
                    }else{
                        imageview.setBackgroundResource(R.drawable.edit_view_divider);
                    }
                }
            }
		}
	};
	
	/**
	 * Unlike the operator and amount listeners, this one also sets dropDownEnabled back to true,
	 * so populateMobileOrders leaves the suggestion list open after clearFrequentAdapter had
	 * disabled it.
	 */
	protected View.OnFocusChangeListener dividerFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		    if(rootView != null){
		        View imageview = rootView.findViewById(R.id.sep_2);
		        if(imageview != null){
		            if (hasFocus) {
		                dropDownEnabled = true;
		                loadFrequentOrders();
		                imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
		            }else{
		                imageview.setBackgroundResource(R.drawable.edit_view_divider);
		            }
		        }
		    }
		}
	};
	
	/**
	 * Highlights the customer id field itself rather than a separate divider, and also re-enables
	 * the suggestion dropdown.
	 */
	protected View.OnFocusChangeListener customerIdFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		    if(rootView != null){
		        EditText imageview = (EditText)rootView.findViewById(R.id.customer_id_no);
		        if(imageview != null){
		            if (hasFocus) {
		                dropDownEnabled = true;
		                loadFrequentOrders();
		                imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
		            }else{
		                imageview.setBackgroundResource(R.drawable.edit_view_divider);
		            }
		        }
		    }
		}
	};

	/**
	 * Reports the tapped button's label to the analytics tracker, with categoryKey appended to the
	 * event name, then colors the checked button with the selected color and the other one dark
	 * grey. Any id other than radio_1 is treated as radio_2.
	 */
	protected RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(rootView != null){
                if (checkedId == R.id.radio_1) {
                    RadioButton mRadio1 = (RadioButton)rootView.findViewById(R.id.radio_1);
                    RadioButton mRadio2 = (RadioButton)rootView.findViewById(R.id.radio_2);

                    ApsalarTracker.trackEventWithArgs("TopUpSpecialRechargeToggle"+categoryKey,2, "ButtonTitle", mRadio1.getText());

                    if(mRadio1 != null && mRadio2 != null && getActivity() != null){
                        mRadio1.setTextColor(getActivity().getResources().getColor(R.color.radio_recharge_selected));
                        mRadio2.setTextColor(getActivity().getResources().getColor(R.color.unselected_dark_grey));
                    }
                } else {
                    RadioButton mRadio1= (RadioButton)rootView.findViewById(R.id.radio_1);
                    RadioButton mRadio2 = (RadioButton)rootView.findViewById(R.id.radio_2);

                    ApsalarTracker.trackEventWithArgs("TopUpSpecialRechargeToggle"+categoryKey, 2, "ButtonTitle", mRadio2.getText());

                    if(mRadio1 != null && mRadio2 != null && getActivity() != null){
                        mRadio2.setTextColor(getActivity().getResources().getColor(R.color.radio_recharge_selected));
                        mRadio1.setTextColor(getActivity().getResources().getColor(R.color.unselected_dark_grey));
                    }
                }
            }
		}
	};
	
	/**
	 * Read from the arguments in onAttach; when true, applyLayoutPadding hides the web view and
	 * refreshLayoutHeight reports the measured height to the host.
	 */
	protected boolean mobileInHomeLayout = false;

	/**
	 * Every Volley success that names this fragment as listener comes through here; the cast
	 * requires each such request to be built with an IJRDataModel result.
	 */
	@Override
	public void onResponse(Object response) {
		handleResponse((IJRDataModel) response);
	}

	/**
	 * The cast throws ClassCastException unless the given fragment implements FragmentHost.
	 */
	public void setHost(Fragment fragment) {
		host = (FragmentHost) fragment;
	}

	/**
	 * With fast forward checked, the label carries the amount; for example, an amount of 199 gives
	 * the proceed_btn_ff_selected text, a space and 199, and an empty amount gives the plain
	 * proceed text. Unchecked, a urlType containing postpaid picks the postpaid label, and any
	 * other type, including null, picks the prepaid one.
	 */
	protected void updateProceedButton(boolean isChecked) {
		if (proceedButton != null) {
			if (isChecked) {
				if(TextUtils.isEmpty(amountEdit.getText())){
					proceedButton.setText(getResources().getString(R.string.proceed));
				}else{
					proceedButton.setText(getResources().getString(R.string.proceed_btn_ff_selected) + " " + amountEdit.getText());
				}
			}else{
			    if(!TextUtils.isEmpty(urlType) && urlType.contains("postpaid")){
			        proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
			    }else{
				    proceedButton.setText(getResources().getString(R.string.proceed_btn_prepaid));
			    }
			}
		}
	}

	/**
	 * Derives every padding from the grid unit; screenWidth receives the same value. For example,
	 * a unit of 20 gives the all_view top padding of 10, the proceed layout 10 on each side and
	 * the proceed button a height of 20*4+10 = 90.
	 */
	protected void applyLayoutPadding() {
		if (getActivity() != null && rootView != null) {
			screenWidth = AppUtils.getGridUnit(getActivity());
			int unit = AppUtils.getGridUnit(getActivity());
			rootView.findViewById(R.id.all_view).setPadding(0, unit / 2, 0, 0);

			if (mobileInHomeLayout) {
				webView.setVisibility(View.GONE);
			}
			Log.d("alex ", "unit " + unit);
			rootView.findViewById(R.id.radio_fast_forward).setPadding(
					screenWidth / 2, 5, screenWidth / 2, 5);
			rootView.findViewById(R.id.lyt_proceed_btn).setPadding(
					screenWidth / 2, screenWidth / 2, screenWidth / 2,
					screenWidth / 2);

			rootView.findViewById(R.id.proceed_btn).getLayoutParams().height = unit * 4 + 10;
			// Fractional factors are truncated by the int cast; a unit of 20 gives 18 for the
			// number field's top, 16 for the operator label's top and 20/2.7 = 7 for its bottom.
			rootView.findViewById(R.id.edit_no).setPadding((int)(unit * 0.5),
					(int)(screenWidth * 0.9), unit * 2, 0);
			rootView.findViewById(R.id.text_mob_op).setPadding(unit * 2,
					(int)(screenWidth * 0.8), unit / 2, (int)(unit / 2.7));

			// The contact picker and change-operator views are null-checked, unlike the other
			// views here, so layouts without them still get padded.
			View contactPictker = rootView.findViewById(R.id.contact_picker);
			if (contactPictker != null) {
				contactPictker.setPadding(0, (int)(screenWidth * 0.8),
						(int)(unit * 1.5), unit / 2);
			}
			View chnageOperator = rootView.findViewById(R.id.text_change_op);
			if (chnageOperator != null) {
				chnageOperator.setPadding(unit, (int)(screenWidth * 0.9), unit,
						unit / 4);
			}
			rootView.findViewById(R.id.lyt_edit_amount).setPadding(unit * 2,
					(int)(screenWidth * 0.7), unit / 2, 0);
			rootView.findViewById(R.id.recharge_rad_btn).setPadding(0, unit, 0,
					unit);
			rootView.findViewById(R.id.txt_indicative_plan).setPadding(0, 0,
					unit, 0);
			rootView.findViewById(R.id.txt_indicative_plan_latest_plan)
					.setPadding(0, 0, unit, 0);
			rootView.findViewById(R.id.txt_support_all_plans).setPadding(0, 0,
					unit, 0);
			
			/*For vertical line in edit fileds */
			View imageviewSep1 = rootView.findViewById(R.id.number_sep_1);
			// The casts require each separator to sit in a RelativeLayout; each gets a one-unit
			// margin on the left and right.
			if(imageviewSep1.getLayoutParams() != null){
			    ((RelativeLayout.LayoutParams)imageviewSep1.getLayoutParams()).setMargins(unit, 0, unit, 0);
			}
			
			View imageviewSep2 = rootView.findViewById(R.id.sep_2);
			if(imageviewSep2.getLayoutParams() != null){
			    ((RelativeLayout.LayoutParams)imageviewSep2.getLayoutParams()).setMargins(unit, 0, unit, 0);
			}
			
			View imageviewSep3 = rootView.findViewById(R.id.sep_3);
			if(imageviewSep3.getLayoutParams() != null){
			    ((RelativeLayout.LayoutParams)imageviewSep3.getLayoutParams()).setMargins(unit, 0, unit, 0);
			}
			View imageviewSep6 = rootView.findViewById(R.id.sep_6);
            if(imageviewSep6.getLayoutParams() != null){
                ((RelativeLayout.LayoutParams)imageviewSep6.getLayoutParams()).setMargins(unit, 0, unit, 0);
            }
            View imageviewSep7 = rootView.findViewById(R.id.sep_7);
            if(imageviewSep7.getLayoutParams() != null){
                ((RelativeLayout.LayoutParams)imageviewSep7.getLayoutParams()).setMargins(unit, 0, unit, 0);
            }
						
			// The support text resource holds HTML markup, so it is rendered through Html.fromHtml
			// instead of being set as plain text.
			TextView view = (TextView) (rootView
					.findViewById(R.id.txt_support_all_plans));
			view.setText(Html
					.fromHtml(getActivity().getString(R.string.we_support_all)));

		}
	}

	/**
	 * Applies font style 0 to the header, amount, number, operator and proceed views; rootView is
	 * not null-checked here, so it must already be inflated.
	 */
	protected void applyTextStyles() {
		if(getActivity() != null){
		Context context = getActivity();
		AppUtils.applyFont(context, (TextView) (rootView
				.findViewById(R.id.header)), 0);
		AppUtils.applyFont(context, (TextView) (rootView
				.findViewById(R.id.edit_amount)), 0);
		AppUtils.applyFont(context, (TextView) (rootView
				.findViewById(R.id.edit_no)), 0);
		AppUtils.applyFont(context, (TextView) (rootView
				.findViewById(R.id.text_mob_op)), 0);
		AppUtils.applyFont(context, (TextView) (rootView
				.findViewById(R.id.proceed_btn)), 0);
		}
	}

	/**
	 * Returns null when no operator view exists; callers such as onProceedClick and
	 * handleInstantOperator test it with TextUtils.isEmpty, which treats null and empty alike.
	 */
	public String getOperatorText() {
		return operatorText != null ? operatorText.getText().toString() : null;
	}

	public String getNumberText() {
		return numberEdit != null ? numberEdit.getText().toString() : null;
	}

	public void setAmount(String amount) {
		if (amountEdit != null) {
			amountEdit.setText(amount);
		}
	}

	/**
	 * A non-empty name hides the detection spinner and shows the clear link; an empty one hides
	 * the clear link and the plan spinner, so the empty text that onComplete sets resets both.
	 */
	public void setOperatorText(String operator) {
		if (operatorText != null) {
			operatorText.setText(operator);
			if (!TextUtils.isEmpty(operator)) {
				setOperatorProgressVisible(View.GONE);
				if(clearLink != null){
				    clearLink.setVisibility(View.VISIBLE);
				}
			}else{
				if (clearLink != null) {
					clearLink.setVisibility(View.GONE);
					setPlanProgressVisible(View.GONE);
				}
			}
		}
	}

	public void setNumberHint(String email) {
		if (numberEdit != null) {
			numberEdit.setHint(email);
		}
	}

	/**
	 * Clearing focus after setting the text leaves the field unfocused once a picked contact has
	 * filled it.
	 */
	public void setNumber(String number) {
		if (numberEdit != null) {
			numberEdit.setText(number);
			numberEdit.clearFocus();
		}
	}

	/**
	 * Builds the plan-count caption; for example, operator Foo with circle North gives "of Foo
	 * North", while a circle of all or an empty circle gives "of Foo". With no operator, or for
	 * any visibility other than VISIBLE, the caption falls back to "of all Operators". It also
	 * requires indicativeTitle to be set when VISIBLE is passed.
	 */
	public void updatePlanLabel(int visibility, String circle) {
		if (indicativeLabel != null && planCountText != null) {
			if (visibility == View.VISIBLE) {
				indicativeTitle.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(operatorText.getText())){
					planCountText.setText("of " + operatorText.getText());
					if(!TextUtils.isEmpty(circle) && !circle.equalsIgnoreCase("all")){
						planCountText.append(" " + circle);
					}
				}else{
					planCountText.setText("of all Operators");
				}
			} else {
				planCountText.setText("of all Operators");
			}
		}
	}

	/**
	 * The parameter is a View visibility constant passed straight to the detection spinner.
	 */
	public void setOperatorProgressVisible(final int i) {
		if(rootView != null){
		    ProgressBar pbOperatorDetection = (ProgressBar) rootView.findViewById(R.id.pg_op_detection);
			if (pbOperatorDetection != null) {
				pbOperatorDetection.setVisibility(i);
			}
		}
	}

	/**
	 * Showing the plan spinner hides the plan label, count and title; hiding it leaves them as
	 * they are, so callers restore the label through updatePlanLabel.
	 */
	public void setPlanProgressVisible(int visibility) {
	    if(rootView != null){
	        ProgressBar pb = ((ProgressBar) rootView
	                .findViewById(R.id.pb_plan_detection));
	        pb.setVisibility(visibility);
	        if (visibility == View.VISIBLE) {
	            indicativeLabel.setVisibility(View.GONE);
	            planCountText.setVisibility(View.GONE);
	            indicativeTitle.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Runs only in the home-screen layout: it measures the root view and passes its height to the
	 * host through notifyHeightChanged.
	 */
	public void refreshLayoutHeight() {
		if (getActivity() != null && rootView != null && mobileInHomeLayout) {
			int height = measureViewHeight(getActivity(), rootView);
			notifyHeightChanged(height, true);

		}
	}

	public void setTypeGroupVisible(int visibility) {
		if (rechargeTypeGroup != null) {
			rechargeTypeGroup.setVisibility(visibility);
		}
		if (toggleView != null) {
			toggleView.setVisibility(visibility);
		}
	}

	public void setRadioLabels(String buttonLabel1, String buttonLabel2) {
		if(rootView != null){
		    RadioButton radio1 = (RadioButton) rootView.findViewById(R.id.radio_1);
		    if (radio1 != null) {
		        radio1.setText(buttonLabel1);
		    }

		    RadioButton radio2 = (RadioButton) rootView.findViewById(R.id.radio_2);
		    if (radio2 != null) {
		        radio2.setText(buttonLabel2);
		    }
		}
	}

	public void setConvenienceFeeVisible(int visibility) {
	    if(rootView != null){
	        TextView txtConvienceFee = ((TextView)rootView.findViewById(R.id.txt_convenience_amt));
	        if (txtConvienceFee != null) {
	            txtConvienceFee.setVisibility(visibility);
	        }
	    }
	}

	/**
	 * Requires a sign-in token. With one, the list cached on the application object is reused, and
	 * it is fetched only when that cache is empty; without one, a list already held is cleared
	 * from the adapter, which also disables the dropdown.
	 */
	private void loadFrequentOrders() {
		if (getActivity() != null) {
			if (CartPrefs.getSsoToken(getActivity()) != null) {
				/* check if frequent order list is cached */
				frequentOrders = ((CJRJarvisApplication) getActivity()
						.getApplication()).getFrequentOrder();
				if (frequentOrders == null) {
					fetchFrequentOrders();
				} else {
					AppUtils
							.log("PVN", "mFrequentOrderList != null");
					refreshFrequentOrders(false);
				}
			} else if (frequentOrders != null) {
				clearFrequentAdapter();
			}

		}
	}

	/**
	 * Re-attaches the held list to the number field and, when isFirstLoad is true, opens the
	 * suggestions; nothing happens without a sign-in token.
	 */
	public void refreshFrequentOrders(boolean isFirstLoad) {
		if (getActivity() != null) {
			if (CartPrefs.getSsoToken(getActivity()) != null) {
				setFrequentOrders(frequentOrders);
				loadOnFirstLoad(isFirstLoad);
			}

		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Hides the soft keyboard through the amount field's window token; any exception from the
	 * input service is swallowed.
	 */
	public void hideKeyboard() {
		if (getActivity() != null && amountEdit != null) {
			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts loading the server list if none is configured, then reads the recharge item, the
	 * home-layout flag and any frequent orders from the arguments. It keeps the activity as
	 * ActivityCallbacks only when the activity implements it, and creates the RechargePresenter
	 * that onDetach releases.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getActivity() != null) {

			fetchServerList();

			Bundle bundle = getArguments();
			if (bundle != null) {
				rechargeItem = (CJRItem) bundle
						.getSerializable("recharge_item");
				mobileInHomeLayout = bundle.getBoolean(
						"mobile_layout_in_home_screen", false);
				frequentOrders = (CJRFrequentOrderList) bundle
						.getSerializable("frequent_orders");
			}

			if (activity instanceof ActivityCallbacks) {
				activityCallbacks = (ActivityCallbacks) activity;
			}

			rechargeTracker = new RechargePresenter(getActivity(), this);
		}

	}

	/**
	 * The customer-recharge fragment ignores height changes; other fragments forward the height to
	 * the host with forceSet false, whatever invalidate holds.
	 */
	protected void notifyHeightChanged(int height, boolean invalidate) {
		if (this instanceof CustomerRechargeFragment) {
			
		} else if (host != null) {
			host.onHeightRequested(height, false);
		}
	}

	/**
	 * measure(0, 0) uses UNSPECIFIED measure specs, so the result is the height the view wants,
	 * not one bounded by its parent.
	 */
	protected int measureViewHeight(Activity activity, View view) {
		view.measure(0, 0);
		return view.getMeasuredHeight();
	}

	/**
	 * Hides the plan label, count and spinner only when VISIBLE is passed and the title view
	 * exists; other values do nothing.
	 */
	public void hidePlanDetection(int visibility) {
		if (indicativeTitle != null && visibility == View.VISIBLE) {
			indicativeLabel.setVisibility(View.GONE);
			planCountText.setVisibility(View.GONE);
			ProgressBar pb = ((ProgressBar) rootView
					.findViewById(R.id.pb_plan_detection));
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the list even when detached, and fills the adapters only while attached.
	 */
	public void setFrequentOrders(CJRFrequentOrderList frequentOrderList) {
		frequentOrders = frequentOrderList;
		if (getActivity() != null) {
			populateFrequentOrders();
		}
	}
	
	
	/**
	 * Dispatches on the concrete fragment type; a fragment of any other type gets no suggestions.
	 */
	public void populateFrequentOrders() {
		if (frequentOrders != null) {
			if (this instanceof MobileRechargeFragment) {
				populateMobileOrders();
			} else if (this instanceof DatacardRechargeFragment) {
				populateDatacardOrders();
			} else if (this instanceof CustomerRechargeFragment) {
				populateDthOrders();
			}
		}
	}

	/**
	 * Only a urlType equal to dth, ignoring case, attaches the prepaid DTH orders as suggestions
	 * for the number field, with itemClickListener filling the form on a tap.
	 */
	public void populateDthOrders() {
		if (getActivity() != null && numberEdit != null) {
			if (!TextUtils.isEmpty(urlType) && (urlType.equalsIgnoreCase("dth") || urlType.equalsIgnoreCase("DTH"))) {
				FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentOrders.getPrepaidDTHOrdres(),this);
				numberEdit.setAdapter(adapter);
				numberEdit.setOnItemClickListener(itemClickListener);
			}
		}
	}

	/**
	 * Accepts both underscore and hyphen spellings of the datacard types, choosing the prepaid or
	 * postpaid order list; other types leave the adapter unchanged.
	 */
	public void populateDatacardOrders() {
		if (getActivity() != null && numberEdit != null) {
			if (!TextUtils.isEmpty(urlType) && (urlType.equalsIgnoreCase("datacard_prepaid") || urlType.equalsIgnoreCase("datacard-prepaid"))) {
				FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentOrders.getPrepaidDatacardOrdres(), this);
				numberEdit.setAdapter(adapter);
				numberEdit.setOnItemClickListener(itemClickListener);
			} else if (!TextUtils.isEmpty(urlType) && (urlType.equalsIgnoreCase("datacard_postpaid") || urlType.equalsIgnoreCase("datacard-postpaid"))) {
				FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentOrders.getPostpaidDatacardOrders(),this);
				numberEdit.setAdapter(adapter);
				numberEdit.setOnItemClickListener(itemClickListener);
			}
		}
	}
	
	
	/**
	 * Picks the prepaid or postpaid mobile order list from urlType, accepting underscore or hyphen
	 * spellings.
	 */
	public void populateMobileOrders()
    {
        if(getActivity() != null && numberEdit != null){
            if(!TextUtils.isEmpty(urlType) &&  (urlType.equalsIgnoreCase("mobile_prepaid") || urlType.equalsIgnoreCase("mobile-prepaid"))){
                if(getActivity() != null){
                    FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentOrders.getPrepaidMobileOrdres(), this);
                    numberEdit.setAdapter(adapter);
                    numberEdit.setOnItemClickListener(itemClickListener);
                }               
            } else if(!TextUtils.isEmpty(urlType) &&  (urlType.equalsIgnoreCase("mobile_postpaid") || urlType.equalsIgnoreCase("mobile-postpaid"))){
                FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentOrders.getPostpaidMobileOrders(), this);
                numberEdit.setAdapter(adapter);
                numberEdit.setOnItemClickListener(itemClickListener);
            }
            
            // When dropDownEnabled is false, the dropdown that setting a new adapter may open is
            // dismissed on a later pass of the message loop.
            if(!dropDownEnabled){
               new Handler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        numberEdit.dismissDropDown();
                    }
                });
            }

        }
    }
	

	
	
	/**
	 * Fills the number and amount from the tapped order and clears the operator, so it is detected
	 * again. Passing false to setText stops the field from filtering and reopening the list, and
	 * the dismiss is posted so it runs after the click has been handled.
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            FrequentOrderAdapter adapter = (FrequentOrderAdapter) parent.getAdapter();
            CJRFrequentOrder order = adapter.getOrder(position);
            operatorText.setText("");
            numberEdit.setText(order.getRechargeNumber(), false);
            amountEdit.setText(order.getRechargeAmount());            
            maybeLoadProduct(order.getProductID()); 
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    numberEdit.dismissDropDown();
                }
            });
        }
    };

    /**
     * Only the customer-recharge fragment resolves the order's product id, and only when that id
     * is non-empty; for other fragments nothing happens.
     */
    private void maybeLoadProduct(String productId) {
    	if(this instanceof CustomerRechargeFragment){
	        if (!TextUtils.isEmpty(productId)){
	            loadProductForOrder(productId);
	        }
    	}
    }

    /**
     * Reads the product list stored under urlType (code 111, no model). When the file's header
     * equals urlType, it finds the product holding the given id; findProductById also sets
     * circleIndex, and the product is shown with the plan position -1.
     */
    private void loadProductForOrder(final String productId) {
        if(getActivity() != null) {
            FileReadWriteTask fileAssistant = new FileReadWriteTask(getActivity(), new FileAssistantCallback() {

				@Override
				public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {
					if (urlType != null && urlType.equals(fileHeader)) {
						rechargeProductList = (CJRRechargeProductList) dataModel;

						if (rechargeProductList != null) {
							selectedProduct = findProductById(productId, rechargeProductList);
							selectProduct(selectedProduct, circleIndex, -1);
						}
					}
				}

				@Override
				public void onFileHeader(String fileHeader) {
					
				}
			}, 111, null, urlType);
            fileAssistant.execute();
        }
    }

    /**
     * Opens the suggestions on a tap only when the field already has focus, is empty and its
     * adapter has entries; the cast requires the listener to be attached to an
     * AutoCompleteTextView.
     */
    public final View.OnClickListener dropDownClick = new View.OnClickListener() {

        public void onClick(View view) {
            AutoCompleteTextView edtMobileNumber = (AutoCompleteTextView)view;
            Log.d("alex",""+edtMobileNumber.toString());
            if(edtMobileNumber.hasFocus() && TextUtils.isEmpty(edtMobileNumber.getText().toString()) && edtMobileNumber.getAdapter() != null && edtMobileNumber.getAdapter().getCount() > 0) {
                edtMobileNumber.showDropDown();
            }
        }
    };

    /**
     * Releases the presenter created in onAttach and drops the reference; handleProceedClick
     * checks for null, so calls after detach skip the presenter.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rechargeTracker.release();
        rechargeTracker = null;
    }

    /**
     * Starts the picker from the activity with REQUEST_PICK_CONTACT, so the result is delivered to
     * the activity, and handleActivityResult expects to be passed that code and data. A device
     * without a picker app ends in the swallowed ActivityNotFoundException.
     */
    protected void openContactPicker() {
		if (getActivity() != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				getActivity().startActivityForResult(intent,
						REQUEST_PICK_CONTACT);
				ApsalarTracker.trackEvent("ContactsIconClick",
						2);
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	/**
	 * Opens the operator list seeded with the data's operator URL, its type and circle, but under
	 * ACTIVITY_REQUEST_BROWSE_PLANS, so its result goes through the browse-plan branch of
	 * handleActivityResult.
	 */
	public void launchOperatorList(CJRRechargeData data, String inType) {
		if (getActivity() != null) {

			Intent intent = new Intent(getActivity(), AJROperatorList.class);
			intent.putExtra("operator_url", data.getOperatorUrl());
			intent.putExtra("operator_url_type", data.getOperatorUrlType());
			intent.putExtra("indicative_plan", true);
			intent.putExtra("type", inType);
			intent.putExtra("circle", data.getCircle());

			getActivity().startActivityForResult(intent,
					ACTIVITY_REQUEST_BROWSE_PLANS);
		}
	}

	/**
	 * Opens the sign-in screen and asks it to set a result; the ACTIVITY_REQUEST_CHECK_AUTH branch
	 * of handleActivityResult then retries the proceed when the saved preference values are
	 * present.
	 */
	@Override
	public void onLoginRequired() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), AJRAuthActivity.class);
			intent.putExtra("parent_activity",
					RechargePagerActivity.class.getName());
			intent.putExtra("set_result_required", true);
			getActivity().startActivityForResult(intent,
					ACTIVITY_REQUEST_CHECK_AUTH);
		}
	}

    /**
     * These presenter callbacks require activityCallbacks to be set; it is assigned in onAttach
     * only when the activity implements ActivityCallbacks.
     */
    @Override
    public void onCancel() {
        activityCallbacks.dismissProgressDialog();
    }

    @Override
    public void onFailure(String message) {
        if (getActivity() != null) {
            activityCallbacks.showProgressDialog(getActivity(), message);
        }
    }

    @Override
    public void onRetry() {
        activityCallbacks.onNetworkRetry();
    }

    /**
     * Shown when a request could not be sent for lack of network. Choosing Yes re-queues the same
     * request if a connection is back, and otherwise shows this dialog again, so it repeats until
     * the network returns or the user backs out.
     */
    @Override
    public void onRequest(final Request<IJRDataModel> request) {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getResources().getString(R.string.no_connection));

            /* Setting Dialog Message */
            alertDialog.setMessage(getResources().getString(R.string.no_internet));

            /* On posetive click */
            alertDialog.setPositiveButton(getResources().getString(R.string.network_retry_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        RequestQueues.getDefaultQueue(getActivity()).add(request);
                    } else {
                        onRequest(request);
                    }
                }
            });
            /* Showing Alert Message */
            alertDialog.show();
        }
    }

    /**
     * Shows the network error alert; handleProceedClick and onDataLoaded also call it when a
     * waiting proceed finds no product.
     */
    @Override
    public void onSuccess() {
        if (getActivity() != null) {
            AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.network_error_heading),
                    getActivity().getResources().getString(R.string.network_error_message));
        }
    }

	/**
	 * Appends the default query parameters to the frequent-order URL and sends at most one request
	 * at a time, using the activity's loading flag as the guard. The error listener clears the
	 * flag here, and handleResponse clears it on success. Without ActivityCallbacks there is no
	 * guard, so each call sends a request.
	 */
	public void fetchFrequentOrders() {
		if (getActivity() != null) {
			frequentOrderUrl = ServerConfig.getInstance().getFrequentOrderUrl();
			if (frequentOrderUrl != null) {

				frequentOrderUrl += RequestParams.getDefaultParams(getActivity(), true);
				boolean isLoading = false;
				if (activityCallbacks != null) {
					isLoading = activityCallbacks.isFrequentOrderLoading();
				}
				if (!isLoading) {

					if (activityCallbacks != null) {
						activityCallbacks.setFrequentOrderLoading(true);
					}
					CJRFrequentOrderList frequentOrderList = new CJRFrequentOrderList();

					// The empty list passed in is the model the reply is parsed into; the reply
					// reaches handleResponse through this fragment's onResponse.
					RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(frequentOrderUrl, this, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError arg0) {
											if (activityCallbacks != null) {
												activityCallbacks.setFrequentOrderLoading(false);
											}
										}
									}, frequentOrderList));
				}

			}
		}
	}

	/**
	 * Starts the background load of the cached server list only when ServerConfig has no server
	 * yet; an exception from starting the task is printed and ignored.
	 */
	public void fetchServerList() {
		CJRServer server = ServerConfig.getInstance().loadServer();
		if (server == null) {
			try {
				new ServerListTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the fast-forward label in step with typed amounts; for example, 250 gives "Proceed to
	 * Pay Rs 250" and an empty field gives "Proceed". With the box unchecked, typing leaves the
	 * label alone.
	 */
	public void watchMobileInput() {
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (fastForwardCheck.isChecked()) {
					if (TextUtils.isEmpty(s)) {
						proceedButton.setText("Proceed");
					} else {
						proceedButton.setText("Proceed to Pay Rs "
								+ amountEdit.getText());
					}
				}
			}

		});
	}

	public void setOperatorClickable(boolean isClickable) {
		if (operatorText != null) {
			operatorText.setClickable(isClickable);
		}
	}

	public void clearAmount() {
		if (amountEdit != null) {
			amountEdit.setText("");
		}
	}

	/**
	 * Loads the cached server list and selects its server.
	 */
	public class ServerListTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Reads the cached list on a background thread and sets its selected server on the
		 * ServerConfig singleton; nothing is set when no list was cached.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			CJRServers serverlist = (CJRServers) FileCache.loadModel(getActivity(), "server_list");
			if (serverlist != null) {
				ServerConfig.getInstance().setServer(serverlist.getSelectedServer());
			}

			return null;
		}
	}

	/**
	 * Shared error handler for operator detection and product-list requests: it stops the
	 * detection spinner and drops any waiting proceed.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		setOperatorProgressVisible(View.GONE);
		pendingProceed = false;
	}

	/**
	 * Dispatches by model type: browse plans, a detected operator, a product list and frequent
	 * orders. A product list has its circle list filtered before use. Frequent orders clear the
	 * loading flag, are cached on the application object and are shown with isFirstLoad true.
	 * Other types, and any response after detach, are ignored.
	 */
	public void handleResponse(IJRDataModel dataModel) {
		if (getActivity() != null) {

			if (dataModel instanceof CJRBrowsePlansHeader) {
				CJRBrowsePlansHeader planList = (CJRBrowsePlansHeader) dataModel;
				handleBrowsePlans(planList);

			} else if (dataModel instanceof CJRInstantOperator) {
				CJRInstantOperator instantOperator = (CJRInstantOperator) dataModel;
				handleInstantOperator(instantOperator);

			} else if (dataModel instanceof CJRRechargeProductList) {
				rechargeProductList = (CJRRechargeProductList) dataModel;
				rechargeProductList.filterCircleList();
				Log.d("alex ", "inside method onResponse assigning mRechargeProductList " + rechargeProductList);
				handleRechargeList(rechargeProductList);
			} else if(dataModel instanceof CJRFrequentOrderList){
				if (activityCallbacks != null) {
					activityCallbacks.setFrequentOrderLoading(false);
	            }
				frequentOrders = (CJRFrequentOrderList) dataModel;
				if(frequentOrders != null) {
					CJRJarvisApplication application = ((CJRJarvisApplication)getActivity().getApplication());
                    application.setFrequentOrder(frequentOrders);
                }

				refreshFrequentOrders(true);
			}
		}
	}

	/**
	 * Uses detection only while the operator field is empty and a circle came back. It then stores
	 * the operator and circle, keeps the circle for the operator list and reads the stored product
	 * list, whose result arrives in onDataLoaded. Every other case marks plans as unavailable and
	 * stops the spinner.
	 */
	private void handleInstantOperator(CJRInstantOperator instantOperator) {
		if (instantOperator == null) {
			hasPlans = false;
			setOperatorProgressVisible(View.GONE);
		} else if (TextUtils.isEmpty(getOperatorText())) {
			operatorName = instantOperator.getOperator();
			
			if(!TextUtils.isEmpty(instantOperator.getCircle())) {
			
				operatorName = instantOperator.getOperator();
				selectedCircle = instantOperator.getCircle();
				pendingCircle = selectedCircle;
				
				// Product lookup continues asynchronously in onDataLoaded.
				loadRechargeFile();
			}else{
				hasPlans = false;
				setOperatorProgressVisible(View.GONE);
			}
		} else {
			hasPlans = false;
			setOperatorProgressVisible(View.GONE);
		}
	}
	
	/**
	 * Reads the product list saved under urlType with this fragment as callback, so onDataLoaded
	 * continues the lookup; with no urlType it only stops the spinner.
	 */
	public void loadRechargeFile() {
		if (getActivity() != null) {
			if (urlType == null) {
				setOperatorProgressVisible(View.GONE);
			} else {
				
				FileReadWriteTask fileAssistant = new FileReadWriteTask(
						getActivity(), this,
						111, null,
						urlType);

				fileAssistant.execute();

			}
		}
	}
	
	/**
	 * Postpaid and unknown types give a null plan type and skip validation, leaving hasPlans as it
	 * was.
	 */
	private void handleBrowsePlans(CJRBrowsePlansHeader planList) {
		setPlanProgressVisible(View.GONE);
		if (urlType != null) {
			String type = getPlanType();
			if (type != null && !validateBrowsePlans(planList, type)) {
				hasPlans = false;
			}

		}
	}
	
	/**
	 * Accepts the reply only when it has plans and checkBrowsePlanResponse agrees with the type,
	 * the current operator text and selectedCircle. On success the header is kept for
	 * openBrowsePlans and the count label is shown; on failure the label falls back and false is
	 * returned.
	 */
	private boolean validateBrowsePlans(CJRBrowsePlansHeader planList, String type) {
		boolean result = true;

		String operator = getOperatorText();
		if (planList != null && planList.getBrowsePlans() != null	&& planList.getBrowsePlans().size() > 0) {
			if (planList.checkBrowsePlanResponse(type, operator, selectedCircle)) {
				updatePlanLabel(View.VISIBLE, selectedCircle);
				browsePlansHeader = planList;
				hasPlans = true;
			} else {
				hasPlans = false;
				updatePlanLabel(View.GONE, selectedCircle);
				result = false;
			}
		} else {
			hasPlans = false;
			updatePlanLabel(View.GONE, selectedCircle);
			result = false;
		}

		return result;
	}

	/**
	 * Shows the given product with the selected circle and fills in the plan
	 * name and amount for the chosen position.
	 */
	public void selectProduct(CJRRechargeProduct rechargeProduct, int circleSelectionIndex, int ItemPosition) {
		// Packages come from the static cachedPackages shared by every instance, and stay null
		// when none were stored.
		ArrayList<PackageDetail> packageDetail = null;
		if(cachedPackages != null){
			packageDetail=cachedPackages.getPackages();
		}
		
		selectedProduct = rechargeProduct;
		circleIndex = circleSelectionIndex;

		// Nothing is shown without a product and a known circle; a product with no circle list
		// resets the form through onComplete instead.
		if (selectedProduct != null && circleIndex != CIRCLE_UNKNOWN) {
			if (selectedProduct.getCircles() != null) {
				// circleIndex must lie within the product's circle list, since get throws
				// IndexOutOfBoundsException otherwise.
				CJRCircle circle = selectedProduct.getCircles().get(circleIndex);
			
				if(!TextUtils.isEmpty(urlType))	{
							// For DTH, the product's short description becomes the hint of the
							// number field.
							if(urlType.equalsIgnoreCase("dth")){
								if(!TextUtils.isEmpty(selectedProduct.getShortDesc())){
									setNumberHint(selectedProduct.getShortDesc());
								}
							}
				
				}
			
				if (selectedProduct.getName() != null && (packageDetail == null || !"dth".equalsIgnoreCase(urlType))) {
					// Only DTH shows a term of the looked-up packages; other types show the operator.
					setOperatorText(selectedProduct.getName());
				} else if (selectedProduct.getName() != null) {
				// Reached only for DTH with packages stored. With a single package, ItemPosition
				// picks an entry of its list directly; the -1 that the file-load paths pass
				// matches no entry and leaves the text and amount unchanged.
				Map<String, Integer> monthPriceList = new HashMap<>();
				Log.d("alex", "packageDetail.size() "+packageDetail.size());
				if (packageDetail.size() > 0 && packageDetail.size() == 1) {
					ArrayList<CategoryDetail> ltrList = packageDetail.get(0).getLtrList();
					for (int i = 0; i < ltrList.size(); i++) {
						if (i == ItemPosition) {
							setOperatorText(ltrList.get(i).getName());
							setAmount(ltrList.get(i).getPrice());
						}
					}
				}else {
					// Prices of the first package are summed up per name
					for (int j = 0; j < packageDetail.size(); j++) {
						ArrayList<CategoryDetail> ltrList = packageDetail.get(j).getLtrList();
						for (int i = 0; i < ltrList.size(); i++) {
							if(j==0) {
								if (monthPriceList.containsKey(ltrList.get(i).getName())) {
									// Integer.parseInt throws NumberFormatException for a
									// non-numeric price. For example, entries (Monthly, 300) and
									// (Monthly, 50) in the first package give Monthly mapped to
									// 350.
									int price = monthPriceList.get(ltrList.get(i).getName()) + Integer.parseInt(ltrList.get(i).getPrice());
									monthPriceList.put(ltrList.get(i).getName(), price);
								} else {
									monthPriceList.put(ltrList.get(i).getName(), Integer.parseInt(ltrList.get(i).getPrice()));
								}
							}
						}
					}
					int i=0;
					// Entries are ordered by CustomerResponseParser.sortByValue, and ItemPosition
					// picks the entry at that place in the iteration; position 0 takes the first
					// entry, and -1 takes none.
					Map<String, Integer> map = CustomerResponseParser.sortByValue(monthPriceList);
					for(Map.Entry<String,Integer> entry : map.entrySet()) {
							if (i == ItemPosition) {
								setOperatorText(entry.getKey());
								setAmount("" + String.valueOf(entry.getValue()));
							}
							i++;
					}
					Log.d("alex", "monthPriceList " + monthPriceList);
				}
				} else {
					setOperatorText("");
				}

				// A circle named all leaves selectedCircle at its previous value.
				if(circle.getName() != null  && !circle.getName().equalsIgnoreCase("all")) {
					selectedCircle = circle.getName();
				}
	 			
					ArrayList<CJRRechargeProduct> config = circle.getCongigList();
					
					// The type radio group appears only when the circle has exactly two
					// configurations; their type strings become the labels, and getConfigSelected
					// maps radio_2 to 1.
					if (config == null || config.size() != 2) {
						setTypeGroupVisible(View.GONE);
					} else {
						setTypeGroupVisible(View.VISIBLE);
						if(config.get(0).getType() != null && config.get(1).getType() != null){
							setRadioLabels(config.get(0).getType(), config.get(1).getType());	
						}
					}

				// A fee that is empty or exactly the string "0" hides the convenience-fee view;
				// any other string shows it.
				if(!TextUtils.isEmpty(selectedProduct.getConvenientFee()) && !selectedProduct.getConvenientFee().equalsIgnoreCase("0")){
				    setConvenienceFeeVisible(View.VISIBLE);
				}else{
				    setConvenienceFeeVisible(View.GONE);
				}

				// Then fetches browse plans for the shown operator and circle and re-measures the
				// layout for the home-screen host.
				refreshRechargeDetails();
				refreshLayoutHeight();
			} else {
				onComplete();
			}
		}
	}
	
	/**
	 * Maps urlType to the browse-plan type; for example, mobile_prepaid gives mobile and
	 * datacard-prepaid gives datacard. dth gives dth and also sets selectedCircle to all. A type
	 * containing the lowercase text postpaid gives null, and so does a null type.
	 */
	private String getPlanType() {
		String planType = null;

		if (urlType != null && !urlType.contains("postpaid")) {
			if (urlType.toLowerCase().contains("mobile")) {
				planType = "mobile";
			} else if (urlType.toLowerCase().contains("dth")) {
				planType = "dth";
				selectedCircle = "all";
			} else if (urlType.toLowerCase().contains("datacard")) {
				planType = "datacard";
			}
		}
		
		return planType;
	}

	/**
	 * getPlanType runs first because, for DTH, it sets selectedCircle to all before that circle is
	 * used in the request.
	 */
	public void refreshRechargeDetails() {
		lastType = getPlanType();
		operatorName = getOperatorText();
		fetchBrowsePlans(operatorName, selectedCircle, lastType);
	}

	/**
	 * Requires network plus a non-empty operator, circle and type; otherwise nothing is sent and
	 * the plan spinner keeps its current state.
	 */
	private void fetchBrowsePlans(String inOperator, String inCircle, String inType) {

		if (getActivity() != null && AppUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(inOperator) && !TextUtils.isEmpty(inCircle) && !TextUtils.isEmpty(inType)) {
			
			setPlanProgressVisible(View.VISIBLE);
			
			String url = ServerConfig.getInstance().getBrowsePlansUrl();
			
			try {
				if(!TextUtils.isEmpty(url)){
					// Builds, for example, base/mobile?operator=Foo&circle=North, with each part
					// URL-encoded as UTF-8; the circle all is left out of the query.
					url += "/" + URLEncoder.encode(inType, "UTF-8");
					url += "?" + "operator" + "=" + URLEncoder.encode(inOperator, "UTF-8");
					if(!inCircle.equalsIgnoreCase("all")){
						url += "&" + "circle" + "=" + URLEncoder.encode(inCircle, "UTF-8");
					}
				
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			// An empty base URL hides the plan-detection views instead of sending a request.
			if (TextUtils.isEmpty(url)) {
				hidePlanDetection(View.VISIBLE);
			} else {
				// The header, pre-filled with type, circle and operator, is the model the reply is
				// parsed into; success reaches handleResponse, and the local error listener stops
				// the spinner and resets the label.
				CJRBrowsePlansHeader plansHeader = new CJRBrowsePlansHeader();
				plansHeader.setType(inType);
				plansHeader.setCircle(inCircle);
				plansHeader.setOperator(inOperator);
				
				Response.ErrorListener listener = new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						setPlanProgressVisible(View.GONE);
						updatePlanLabel(View.GONE, selectedCircle);
					}
				};
				
				RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(url, this, listener, plansHeader, null));
			}
		}
	}

	/**
	 * Resets the operator text, the circle and the detection spinner; lookups call it when no
	 * product or circle matches.
	 */
	@Override
    public void onComplete() {
        setOperatorText("");
        selectedCircle = "";
        setOperatorProgressVisible(View.GONE);
    }

	/**
	 * With an operator shown, it opens browse plans if validated plans exist and otherwise shows
	 * an alert. Without an operator, it opens the operator list seeded with the detected circle
	 * and the URL and type of this form.
	 */
	public void onProceedClick() {
		if (getActivity() != null) {
			if (activityCallbacks != null) {
				activityCallbacks.onBrowsePlanClicked(urlType);
			}

			String operator = getOperatorText();
			if (!TextUtils.isEmpty(operator)) {

				if (hasPlans) {
					openBrowsePlans();
				} else {
					String message = getResources().getString(R.string.no_indicative_plan);
					AppUtils.showAlert(getActivity(), "Plans data not available!", message);
				}

			} else {

				CJRRechargeData data = new CJRRechargeData();
				data.setCircle(pendingCircle);
				data.setOperatorUrl(operatorUrl);
				data.setOperatorUrlType(urlType);

				launchOperatorList(data, getPlanType());
				
			}
		}
	}

	/**
	 * An empty circle is sent as all. The cached plan header is attached only when it still
	 * matches the current type, operator and circle, so the plan screen otherwise receives no plan
	 * list.
	 */
	public void openBrowsePlans() {
		CJRRechargeData data = new CJRRechargeData();

		String operator = getOperatorText();
		data.setOperator(operator);
		
		if (!TextUtils.isEmpty(selectedCircle)) {
			data.setCircle(selectedCircle);
		} else {
			data.setCircle("all");
		}

		String type = getPlanType();

		CJRBrowsePlansHeader planList = null;

		if (browsePlansHeader != null && browsePlansHeader.getBrowsePlans() != null
				&& browsePlansHeader.getBrowsePlans().size() > 0
				&& browsePlansHeader.checkBrowsePlanResponse(type, operator, selectedCircle)) {
			planList = browsePlansHeader;
		}

		launchBrowsePlanActivity(data, planList, type);
	}

	/**
	 * The Type extra is added only when a plan type is known; postpaid forms therefore launch
	 * without it.
	 */
	public void launchBrowsePlanActivity(CJRRechargeData data, CJRBrowsePlansHeader planList, String type) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), AJRBrowsePlanActivity.class);
			intent.putExtra("operator", data.getOperator());
			intent.putExtra("circle", data.getCircle());
			
			if(!TextUtils.isEmpty(type)){
				intent.putExtra("Type", type);
			}

			if (planList != null) {
				intent.putExtra("indicative_paln_list", planList);
			}
			
			getActivity().startActivityForResult(intent,
					ACTIVITY_REQUEST_BROWSE_PLANS);
		}
	}
	
	/**
	 * The result comes back under REQUEST_CLEAR_PLANS and sets planName and planAmount in
	 * handleActivityResult.
	 */
	public void openNewBrowsePlans() {
		if (getActivity() != null) {
			Log.d("alex", "gotoBrowsePlanActivity");
			Intent intent = new Intent(getActivity(),AJRBrowsePlanActivityNew.class);

			getActivity().startActivityForResult(intent,REQUEST_CLEAR_PLANS);
		}
	}


	/**
	 * Clears pendingCircle, shows the detection spinner and asks the detection URL for the
	 * operator of the number, as ?client=androidapp&version=V&number=N. Nothing is sent while
	 * offline.
	 */
	public void fetchInstantOperator(String mobNumber) {
		if (getActivity() != null && AppUtils.isNetworkAvailable(getActivity())) {
			pendingCircle = "";
			setOperatorProgressVisible(View.VISIBLE);
			String url = ServerConfig.getInstance().getAutoDetectionUrl();
			url += "?" + "client=androidapp";
			url += "&" + "version=" + RequestParams.getAppVersion(getActivity());
			url += "&" + "number=" + mobNumber;
			// This fragment is both listener and error listener, so a failure stops the spinner
			// through onErrorResponse and a reply goes to handleInstantOperator.
			RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(url, this, this, new CJRInstantOperator()));
		}
	}
	
	
	/**
	 * Called when the recharge product list for the url type was read from file
	 */
	@Override
    public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {
        
        // Results for a header other than urlType are ignored, since the file reads for other
        // types also report here.
        if (urlType != null && urlType.equals(fileHeader)) {
              
                CJRRechargeProductList rechargeProductList = (CJRRechargeProductList) dataModel;

                // A missing or invalid stored list falls through to a network fetch from
                // operatorUrl, and handleRechargeList continues the lookup once the reply arrives.
                if (rechargeProductList != null && AppUtils.isValidProductList(rechargeProductList)) {
                    ArrayList<CJRRechargeProduct> products =
                            rechargeProductList.getRechargeProduct();
                    if (products == null) {
                        products = rechargeProductList.getRechargeProduct();
                    }

                    if (rechargeProductList != null && products != null
                            && products.size() > 0) {
                        // Matches by the detected operator and circle. A match resumes a waiting
                        // proceed or else shows the product. No match ends a waiting proceed with
                        // the network error alert, or otherwise resets the form.
                        selectedProduct = findProductByOperator(operatorName, selectedCircle,rechargeProductList);

                        if (selectedProduct != null) {
                            if (pendingProceed) {
                                handleProceedClick();
                            } else {
                            	setOperatorProgressVisible(View.GONE);
                               selectProduct(selectedProduct, circleIndex,-1);
                            }
                        } else {
                            if (pendingProceed) {
                                pendingProceed = false;
                                onSuccess();
                            } else {
                                onComplete();
                            }
                        }
                    } else {
                       	loadRechargeProductList(operatorUrl, urlType);
                    }
                } else {
                    loadRechargeProductList(operatorUrl, urlType);
                }
            }
    }

    /**
     * Sends nothing while offline; the list's urlType is preset so that handleRechargeList can
     * save the reply under that type.
     */
    protected void loadRechargeProductList(String url, String listUrlType) {
        Log.d("alex","loadRechargeProductList  url "+url +"urlType "+listUrlType);
        if (getActivity() != null) {

            CJRRechargeProductList rechargeProductList = new CJRRechargeProductList();
            rechargeProductList.setUrlType(listUrlType);
            
            String defaultParams = RequestParams.getDefaultParams(getActivity(), false);
           
            if (AppUtils.isNetworkAvailable(getActivity())) {
                RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(url + defaultParams, this, this, rechargeProductList));
                
            }
        }
    }

    @Override
    public void onFileHeader(String fileHeader) {
        
    }

	/**
	 * Finds product matched with operator and circle
	 */
	protected CJRRechargeProduct findProductByOperator(String operator,String circle,CJRRechargeProductList rechargeProductList) {
	
		// Returns null for a null list or on any exception, for example a product whose circle
		// list is null.
		CJRRechargeProduct rechargeProducttoBeSend = null;
		if (rechargeProductList == null) {
			return null;
		}

		try {
			
			ArrayList<CJRRechargeProduct> rechargeProducts = rechargeProductList
					.getRechargeProduct();
			if (rechargeProducts == null) {
				rechargeProducts = rechargeProductList.getRechargeProduct();
			}

			int size = 0;
			if (rechargeProducts != null) {
				size = rechargeProducts.size();
			}
			Log.d("alex","size "+size);
			// Stops at the first product whose name equals operator ignoring case. With an empty
			// circle, that product is returned at once when its name also matches case exactly.
			// Otherwise the circle is searched, so North at position 3 sets circleIndex to 3. A
			// returned product must match the name including case.
			for (int i = 0; i < size; i++) {

				rechargeProducttoBeSend = rechargeProducts.get(i);
				String operatorName = rechargeProducts.get(i).getName();
				Log.d("alex","operatorName "+operatorName);
				if (operatorName == null || !operatorName.equalsIgnoreCase(operator)) {
					continue;
				}

				// Without a circle the operator alone is the match; with one, its index is looked up below.
				if (rechargeProducttoBeSend != null && rechargeProducttoBeSend.getName() != null && rechargeProducttoBeSend.getName().equals(operator)
						&& TextUtils.isEmpty(circle)) {
					break;
				}

				ArrayList<CJRCircle> circles = rechargeProducttoBeSend.getCircles();
				int j = 0, circleCount = circles.size();
				// Reset before searching, so a miss leaves -1, which equals CIRCLE_UNKNOWN.
				circleIndex = -1;

				for (j = 0; j < circleCount; j++) {

					CJRCircle circleData = circles.get(j);
					String circleName = circleData.getName();
					if (circleName == null || !circleName.equalsIgnoreCase(circle)) {
						continue;
					}
					circleIndex = j;
					break;
				}

				// No circle with that name: the form is reset and null is returned.
				if (j == circleCount && circleIndex == -1) {
					rechargeProducttoBeSend = null;
					onComplete();
				}

				break;
			}
			
			if (rechargeProducttoBeSend != null && rechargeProducttoBeSend.getName() != null && rechargeProducttoBeSend.getName().equals(operator)) {
				return rechargeProducttoBeSend;
			} else {
				rechargeProducttoBeSend = null;
			}

		} catch (Exception e) {

			rechargeProducttoBeSend = null;
		}
		
		return rechargeProducttoBeSend;
	}

	/**
	 * Method to handle proceed button Click
	 */
	protected void handleProceedClick() {
	    // Every recharge gets the same fixed operator string, whatever the operator field shows.
	    Log.d(BaseRechargeFragment2.class.getName(), "handleProceedClick");
		if (getActivity() != null) {
			try {
				Log.d(BaseRechargeFragment2.class.getName(),"handleProceedClick1");
				if(activityCallbacks != null) {
					activityCallbacks.onProceedClicked(urlType);
				}
          

				CJRRechargeData rechargeData = new CJRRechargeData();
				hideKeyboard();
				rechargeData.setNo(numberEdit.getText().toString());
				rechargeData.setAmount(amountEdit.getText().toString());
				rechargeData.setOperator("Videocon d2h");
				
				rechargeData.setOperatorUrl(operatorUrl);
				rechargeData.setOperatorUrlType(urlType);
				Log.d(BaseRechargeFragment2.class.getName(), operatorText.getText().toString());
				Log.d(BaseRechargeFragment2.class.getName(),"mRechargeProduct " + selectedProduct);
				// With a product known, full data goes to the presenter: circle, fast-forward
				// state, chosen config and circle index. An empty number, amount or operator sends
				// the bare data. Otherwise the product list is loaded once with pendingProceed set
				// so that onDataLoaded or handleRechargeList resume here. A second attempt while
				// still waiting shows the network error alert.
				if (selectedProduct != null) {
					pendingProceed = false;
					rechargeData.setRechargeProduct(selectedProduct);
					rechargeData.setCircle(selectedCircle);
					rechargeData.setFastForward(fastForwardCheck.isChecked());
					rechargeData.setConfigSelected(getConfigSelected());
					rechargeData.setCircleSelectionIndex(circleIndex);
					if (rechargeTracker != null) {
						rechargeTracker.setRechargeData(rechargeData);
					}
				} else if (TextUtils.isEmpty(numberEdit.getText().toString()) 
						|| TextUtils.isEmpty(amountEdit.getText().toString()) || TextUtils.isEmpty(operatorText.getText().toString())) {
					if (rechargeTracker != null) {
						rechargeTracker.setRechargeData(rechargeData);
					}
				} else {
					if (!pendingProceed) {
						pendingProceed = true;

						loadRechargeFile();
					} else {
						onSuccess();
					}
				}
				
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Method to handle proceed button Click
	 */
	protected void proceedWithCustomer(final String customerId, final String amount) {
	    // Same flow as handleProceedClick, but the customer id and amount come from the caller
	    // instead of the fields, the circle is forced empty and fast forward is off.
	    Log.d(BaseRechargeFragment2.class.getName(), "handleProceedClick");
		if (getActivity() != null) {
			try {
				Log.d(BaseRechargeFragment2.class.getName(),"handleProceedClick1");
				if(activityCallbacks != null) {
					activityCallbacks.onProceedClicked(urlType);
				}
          

				CJRRechargeData rechargeData = new CJRRechargeData();
				hideKeyboard();
				rechargeData.setNo(customerId);
				rechargeData.setAmount(amount);
				rechargeData.setOperator("Videocon d2h");
				
				rechargeData.setOperatorUrl(operatorUrl);
				rechargeData.setOperatorUrlType(urlType);
				Log.d(BaseRechargeFragment2.class.getName(), "Videocon d2h");
				Log.d(BaseRechargeFragment2.class.getName(),"mRechargeProduct " + selectedProduct);
				// Cleared before the checks, so both the data sent and any later file-based lookup
				// see an empty circle.
				selectedCircle = "";
				if (selectedProduct != null) {
					pendingProceed = false;
					rechargeData.setRechargeProduct(selectedProduct);
					rechargeData.setCircle(selectedCircle);
					rechargeData.setFastForward(false);
					rechargeData.setConfigSelected(getConfigSelected());
					rechargeData.setCircleSelectionIndex(circleIndex);
					if (rechargeTracker != null) {
						rechargeTracker.setRechargeData(rechargeData);
					}
				} else if (TextUtils.isEmpty(customerId) 
						|| TextUtils.isEmpty(amount)) {
					if (rechargeTracker != null) {
						rechargeTracker.setRechargeData(rechargeData);
					}
				} else {
					if (!pendingProceed) {
						pendingProceed = true;
						Log.d("Alex", "if showServerConnectionError");
						loadRechargeFile();
					} else {
						Log.d("Alex", "elshowServerConnectionError");
						onSuccess();
					}
				}
				
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get seleted config
	 */
	public int getConfigSelected() {
		// Returns 1 only when the type group is visible and radio_2 is checked, else 0, following
		// the order of the labels taken from the circle's two configurations.
		int configSelected = 0;
		
		if(rechargeTypeGroup != null && rechargeTypeGroup.getVisibility() == View.VISIBLE && rechargeTypeGroup.getCheckedRadioButtonId() == R.id.radio_2){
			configSelected = 1;
		}
		
		return configSelected;
	}

	/**
	 * Writes the loaded recharge list to file and, if an operator and circle
	 * are known, selects the matching product.
	 */
	private void handleRechargeList(CJRRechargeProductList rechargeProductList) {

		// Reached from handleResponse with a freshly parsed network list.
		Log.d("alex",
				"handleRechargeProductListResponse writing response to file ");
		Log.d("alex",
                "mRechargeProductList.getUrlType()" + rechargeProductList.getUrlType());
		
		if(getActivity() != null){

			if (rechargeProductList != null
					&& !TextUtils.isEmpty(rechargeProductList.getUrlType())) {
				// Saves the list under its own url type (code 112 with the model) in the
				// background; the lookup below does not wait for the save.
				FileReadWriteTask fileAssistant = new FileReadWriteTask(
						getActivity(), this,
						112,
						rechargeProductList, rechargeProductList.getUrlType());

				fileAssistant.execute();
			}

			// Runs only after operator detection or a plan selection has stored both an operator
			// name and a circle. The form's operator text takes priority, and the detected name is
			// the fallback.
			if (!TextUtils.isEmpty(operatorName) && !TextUtils.isEmpty(selectedCircle)) {
				
				String operator;
				
				operator = getOperatorText();

				if (TextUtils.isEmpty(operator)) {
					operator = operatorName;
				}
			
				selectedProduct = findProductByOperator(operator, selectedCircle, rechargeProductList);

				if (selectedProduct != null) {

				    if(pendingProceed){
				        handleProceedClick();
				    }else{
						setOperatorProgressVisible(View.GONE);
				       selectProduct(selectedProduct, circleIndex,-1);
				    }
				}else{
					// No match ends any waiting proceed and resets the form.
					pendingProceed = false;
					onComplete();
				}

				
			}
		}
	}

	/**
	 * Handles the browse-plan result. It refetches plans for the current state and fills the
	 * amount, or clears it when none came back. When no operator is shown yet, it adopts the
	 * returned operator and circle and reads the stored product list to resolve them. The title
	 * then sets the type radio.
	 */
	public void handleBrowsePlanSelected(String amount, String planName, 
			String circle, String title) {
		
		refreshRechargeDetails();

		if (amount != null) {
			setAmount(amount);
			
			ApsalarTracker.trackEventWithArgs(
					"BrowsePlanSelected", 2, "offer_price", amount);
			
		} else {
			setAmount("");
		}

		if (!TextUtils.isEmpty(planName) && TextUtils.isEmpty(getOperatorText())) {
			operatorName = planName;
			setOperatorText(planName);
			
			selectedCircle = circle;
			loadRechargeFile();
		}

		selectRadioForTitle(title);
		updatePlanLabel(View.VISIBLE, selectedCircle);
	}

	public void clearPendingCircle() {
		pendingCircle = "";
	}

	/**
	 * The three listed titles check the second type radio, and any other non-empty title checks
	 * the first; nothing changes while the group is hidden.
	 */
	private void selectRadioForTitle(String title) {
		if (rechargeTypeGroup != null && !TextUtils.isEmpty(title)
				&& rechargeTypeGroup.getVisibility() == View.VISIBLE) {
			RadioButton radio1 = (RadioButton) rootView
					.findViewById(R.id.radio_1);
			RadioButton radio2 = (RadioButton) rootView
					.findViewById(R.id.radio_2);

			if (title.equalsIgnoreCase("7180")
					|| title.equalsIgnoreCase("7177")
					|| title.equalsIgnoreCase("7179")) {
				radio2.setChecked(true);
			} else {// assume radio1 in all other cases...
				radio1.setChecked(true);
			}
		}
	}

	/**
	 * Makes the operator field unclickable before opening the list, so a second tap cannot start
	 * another one; the result returns under ACTIVITY_REQUEST_OPERATOR.
	 */
	protected void openOperatorList() {
		if (getActivity() != null) {
			
			setOperatorClickable(false);

			Intent intent = new Intent(getActivity(), AJROperatorList.class);
			intent.putExtra("operator_url", operatorUrl);
			intent.putExtra("operator_url_type", urlType);
			intent.putExtra("circle", pendingCircle);
			intent.putExtra("type", getPlanType());
			getActivity().startActivityForResult(intent,
					ACTIVITY_REQUEST_OPERATOR);
		}
	}

	/**
	 * Handles the results of the activities started from this fragment.
	 */
	public void handleActivityResult(int requestCode, Intent data) {

		// Ignored while detached; each branch reads the extras its screen returns.
		Log.d("alex",
                "handleOnActivityResult"
                        + requestCode);
		if (getActivity() != null) {
		if (requestCode == ACTIVITY_REQUEST_OPERATOR) {

			// The operator result must carry both the product and Circle_index.
			// arrayPositionIndex, which defaults to -1, picks a DTH package entry in
			// selectProduct. A NullPointerException during selection resets the operator and
			// circle.
			if (data != null && data.hasExtra("operator")
					&& data.hasExtra("Circle_index")) {

				try {
					selectedProduct = (CJRRechargeProduct) data
							.getSerializableExtra("operator");
					circleIndex = data.getIntExtra("Circle_index", 0);
                    int arrayPositionIndex=data.getIntExtra("arrayPositionIndex",-1);
                    Log.d(BaseRechargeFragment2.class.getName(),"arrayPositionIndex :"+arrayPositionIndex);


					selectProduct(selectedProduct, circleIndex,arrayPositionIndex);

				} catch (NullPointerException e) {
					e.printStackTrace();
					setOperatorText("");
					selectedCircle = "";
				}
			}
		} else if (requestCode == ACTIVITY_REQUEST_BROWSE_PLANS) {
			
			String amount = null;
			String planName = null;
			String circle = null;
			String title = null;

			// The operator is read only when an amount came back, and the circle only with an
			// operator.
			if (data != null && data.hasExtra("amount")) {
				amount = data.getStringExtra("amount");

				if (data.hasExtra("operator")) {
					planName = data.getStringExtra("operator");

					if (data.hasExtra("circle")) {
						circle = data.getStringExtra("circle");
						
					}
				}
			}

			if (data.hasExtra("title")) {
				title = data.getStringExtra("title");
			}

			handleBrowsePlanSelected(amount, planName, circle, title);

			updatePlanLabel(View.VISIBLE, selectedCircle);

		} else if (requestCode == ACTIVITY_REQUEST_CHECK_AUTH) {
			/**
			 * Get all value from preferences. If values are ok then proceed
			 * with recharge
			 */
			String amount = getPrefString("amount");
			// The sign-in branch reads values kept in default preferences. It proceeds only when
			// amount, number and product id are all non-empty, and handleProceedClick then reads
			// the form fields, not these values.
			String no = getPrefString("mob_number");
			String productId = getPrefString("product_id");
			getPrefString("Type");
			getPrefString("operator");
			selectedCircle = getPrefString("circle");

			if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(no) && !TextUtils.isEmpty(productId)) {
				if(activityCallbacks != null){
					activityCallbacks.showProgressDialog(getActivity(), "please wait...");
				}

				handleProceedClick();
			}
		} else if (requestCode == REQUEST_CLEAR_PLANS) {
			Log.d("alex", "handleOnActivityResult");
			// A plan named custom, in any case, shows an editable amount, clears it, places the
			// cursor at its end, forces the soft keyboard and focuses it. Any other plan shows its
			// fixed amount as text. The local amountEdit here hides the field of the same name.
			planName = data.getStringExtra("plan_name");
			planAmount = data.getStringExtra("amount");


            TextView rechargeTerm =(TextView)rootView.findViewById(R.id.recharge_term);
            TextView rechargeAmount = (TextView)rootView.findViewById(R.id.amount);
            EditText amountEdit = (EditText)rootView.findViewById(R.id.amount_edit);

            if(!TextUtils.isEmpty(planName) &&  planName.equalsIgnoreCase("custom")){
            	amountEdit.setVisibility(View.VISIBLE);
            	rechargeAmount.setVisibility(View.GONE);
            	rechargeTerm.setText(planName);
            	amountEdit.setText("");
            	Selection.setSelection(amountEdit.getText(), amountEdit.getText().length());
            	InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            	        InputMethodManager.HIDE_IMPLICIT_ONLY);
            	amountEdit.requestFocus();

            }else {
				amountEdit.setVisibility(View.GONE);
				rechargeAmount.setVisibility(View.VISIBLE);
				rechargeTerm.setText(planName);
				rechargeAmount.setText(planAmount);

			}
		} else if (requestCode == REQUEST_PICK_CONTACT) {
			handleContactPick(data);
		} else {
			
			updatePlanLabel(View.VISIBLE, selectedCircle);
			refreshRechargeDetails();
			
		}
	  }
	}
	
	/**
	 * Returns an empty string when detached or when the key is missing.
	 */
	protected String getPrefString(String key) {
		String returnString = "";
		
		if(getActivity() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			returnString = prefs.getString(key, "");
		}
		
		return returnString;
	}
	
	/**
	 * Writes synchronously with commit; getActivity is not checked, so the fragment must be
	 * attached.
	 */
	protected void putPrefString(String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	/**
	 * Get PhoneCursor from contact URI 
	 * @param data
	 */
	private void handleContactPick(Intent data) {
		// Reads the first phone number of the picked contact, or shows the invalid-number alert
		// when the cursor is empty; the cursor is closed in finally in both cases.
		if(getActivity() != null && data != null) {
			Uri uri = data.getData();

			if (uri != null) {
				Cursor cursor = null;
				try {
					cursor = getActivity().getContentResolver().query(
							uri,
							new String[] { Phone.NUMBER },
							null, null, null);

					if (cursor != null && cursor.moveToFirst()) {
						int column = cursor.getColumnIndex(Phone.NUMBER);
						String number = cursor.getString(column);
						handleContactNumber(number);

					} else {
					    AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_mobileno_msg));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}
	
	/**
	 * Strips dashes and spaces, removes a known prefix, and then requires ten characters matching
	 * the pattern. For example, "98765 43210" becomes 9876543210 and is accepted, which resets the
	 * operator and fills the number field.
	 */
	private void handleContactNumber(String MobileNumber) {

		if(getActivity() != null){
			MobileNumber = MobileNumber.replace("-", "");
			MobileNumber = MobileNumber.replace(" ", "");
			MobileNumber = normalizeContactNumber(MobileNumber);
			
			if(MobileNumber != null){
				// The first character must come from the class [7,8,9] and the other nine must be
				// digits, anchored at both ends.
				Pattern p = Pattern.compile("^([7,8,9]{1}+[0-9]{9})$");
				Matcher m = p.matcher(MobileNumber);
				// Check for 10 digit mobile number only...
				
				if (MobileNumber == null || !m.find()) {
				    AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_mobileno_msg));
	                return;
	            }
				
				onComplete();
				ApsalarTracker.trackEvent("ContactSelected", 2);
				setNumber(MobileNumber);
				return;
			
			}else {
				AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_mobileno_msg));
			}
		}
	}
	
	/**
	 * Returns null for empty input, or when the text left after the prefix is not exactly ten
	 * characters long.
	 */
	private String normalizeContactNumber(String inContactNumber) { 
		String contactNumber = null;

		// Check for input string. 
		if (inContactNumber != null && !TextUtils.isEmpty(inContactNumber)) { 
			// A number starting with the mobile_number_prefix_91 string loses its first three
			// characters; one starting with the mobile_number_prefix_0 string loses the first one;
			// any other number keeps them all.
			int index = 0; 
			inContactNumber = inContactNumber.trim(); 

			// Parse the input string and evaluate the contact number 
			// Number with +91 Prefix  
			if (inContactNumber.startsWith(getString(R.string.mobile_number_prefix_91))) { 
				// Fetch mobile number for index 3 
				index = 3; 
			} else if(inContactNumber.startsWith(getString(R.string.mobile_number_prefix_0))){ //Number with 0 prefix  
				// Fetch mobile number for index 1 
				index = 1; 
			} // No Special numbers. default fetch for index 0  
			
			contactNumber = inContactNumber.substring(index, inContactNumber.length()); 
			contactNumber = contactNumber.trim(); 
			contactNumber = contactNumber.replaceAll(" ", ""); 
			
			if (contactNumber.length() == 10) 
			{ 
				// Return number after extracting +91 or 0 or "". 
			} else { 
				contactNumber = null; 
			} 
		} 
		return contactNumber; 
	}
	
	/**
	 * For the customer fragment, the product is matched by the last order's id only while the
	 * number still equals that order's, and is then shown; selectProduct ignores a null product.
	 * Other fragments only match by operator and circle, without updating the form.
	 */
	private void selectProductFromList(CJRRechargeProductList cjrRechargeProductList) {
		
		if(this instanceof CustomerRechargeFragment){
			String productId = getFrequentProductId();
			if(productId != null){
			 
				selectedProduct = findProductById(productId, cjrRechargeProductList);
			}
			
			selectProduct(selectedProduct, circleIndex,-1);
		
		} else {
			selectedProduct = findProductByOperator(operatorName, selectedCircle,cjrRechargeProductList);
		}
		
	}

    /**
     * Network fallback for loadProductsByUrl. The reply is parsed into a list tagged with urlType;
     * its circles are filtered, it is saved with code 112, and then the product is selected.
     * Nothing is sent while offline.
     */
    private void fetchRechargeProducts(String url, String urlType) {
        if (getActivity() != null) {

        	String defaultParams = RequestParams.getDefaultParams(getActivity(), false);
           
            CJRRechargeProductList rechargeProductList = new CJRRechargeProductList();
            Log.i("UL DTH", url+ defaultParams.toString());
        	rechargeProductList.setUrlType(urlType);
        	
            if (AppUtils.isNetworkAvailable(getActivity())) {
            	Response.Listener<IJRDataModel> responseListener = new Response.Listener<IJRDataModel>() {

					@Override
					public void onResponse(IJRDataModel response) {
						if(response instanceof CJRRechargeProductList){
							BaseRechargeFragment2.this.rechargeProductList = (CJRRechargeProductList)response;
							BaseRechargeFragment2.this.rechargeProductList.filterCircleList();
							
							if (!TextUtils.isEmpty(BaseRechargeFragment2.this.rechargeProductList.getUrlType())) {
				                FileReadWriteTask fileAssistant = new FileReadWriteTask(
				                        getActivity(), BaseRechargeFragment2.this,
				                        112,
				                        BaseRechargeFragment2.this.rechargeProductList,
				                        BaseRechargeFragment2.this.rechargeProductList.getUrlType());

				                fileAssistant.execute(); 
				            }
							
							selectProductFromList(BaseRechargeFragment2.this.rechargeProductList);
						}
					}
            	};
            	
                // Success goes to the local listener, not handleResponse, so this list skips
                // handleRechargeList; failures still reach onErrorResponse.
                RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(url + defaultParams, responseListener, this, rechargeProductList));
            }
        }
    }

    /**
     * Reads the stored list for listUrlType first and goes to the network only when the file is
     * missing or invalid; the header check drops results for other types.
     */
    public void loadProductsByUrl(final String url, final String listUrlType) {
        if (getActivity() != null && listUrlType != null) {

			FileReadWriteTask fileAssistant = new FileReadWriteTask(
                    getActivity(), new FileAssistantCallback() {

						@Override
						public void onDataLoaded(
								IJRDataModel dataModel, String fileHeader) {

							if (listUrlType != null && listUrlType.equals(fileHeader)) {
								CJRRechargeProductList rechargeProductList = (CJRRechargeProductList) dataModel;

								if (rechargeProductList != null && AppUtils.isValidProductList(rechargeProductList)) {
									BaseRechargeFragment2.this.rechargeProductList = (CJRRechargeProductList) dataModel;
									BaseRechargeFragment2.this.rechargeProductList.filterCircleList();

									selectProductFromList(BaseRechargeFragment2.this.rechargeProductList);
								}else {
									fetchRechargeProducts(url, listUrlType);
								}
							}
						}

						@Override
						public void onFileHeader(String fileHeader) {

						}
					},
                    111,
                    null, listUrlType);
            fileAssistant.execute();
        }
    }

   /**
    * Searches every circle's configuration list for the product id, ignoring case, and returns the
    * enclosing product with circleIndex set to that circle. For example, an id found in circle 2
    * of product 0 gives product 0 and index 2. A miss over a non-empty list leaves circleIndex at
    * -1, and any exception returns null.
    */
   private CJRRechargeProduct findProductById(String productId,CJRRechargeProductList rechargeProductList) {
        CJRRechargeProduct rechargeProducttoBeSend = null;
        if (rechargeProductList == null) {
            return null;
        }

        try {
            ArrayList<CJRRechargeProduct> rechargeProducts;
            rechargeProducts = rechargeProductList.getRechargeProduct();

            if (rechargeProducts == null) {
                rechargeProducts = new ArrayList<CJRRechargeProduct>();
            }

            int size = rechargeProducts.size();

            for (int i = 0; i < size; i++) {
                CJRRechargeProduct rechargeProduct = rechargeProducts.get(i);


   		        ArrayList<CJRCircle> circles = rechargeProduct.getCircles();

                int j = 0, circleCount = circles.size();
                circleIndex = -1;

                for (j = 0; j < circleCount; j++) {

                    CJRCircle circleData = circles.get(j);
   		        
                    ArrayList<CJRRechargeProduct> configList = circleData.getCongigList();

                    int configCount = configList.size();

                    for (int k = 0; k < configCount; k++) {
						if(configList.get(k) != null && configList.get(k).getmProductId() != null && configList.get(k).getmProductId().equalsIgnoreCase(productId)){
							 rechargeProducttoBeSend = rechargeProduct;
							 circleIndex = j;
                        }
                    }

                    if (rechargeProducttoBeSend != null) {
                        break;
                    }
                }

                if (rechargeProducttoBeSend != null) {
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            rechargeProducttoBeSend = null;
        }

        return rechargeProducttoBeSend;

    }
    
   /**
    * Returns the last order's product id only when callbacks exist and the number field still
    * shows that order's number, compared ignoring case; otherwise it returns null.
    */
   private String getFrequentProductId() {
       String productId = null;

       if(lastOrder != null && !TextUtils.isEmpty(lastOrder.getProductID()) && 
    		   activityCallbacks != null && !TextUtils.isEmpty(lastOrder.getRechargeNumber()) && 
    		   lastOrder.getRechargeNumber().equalsIgnoreCase(numberEdit.getText().toString())){
    	   
            productId = lastOrder.getProductID();
       }

       return productId;

   }

    /**
     * Set to false by clearFrequentAdapter and back to true by the divider and customer-id focus
     * listeners; populateMobileOrders reads it.
     */
    public boolean dropDownEnabled = true;
    /**
     * Empties the current suggestion adapter and disables the dropdown, which loadFrequentOrders
     * does when no sign-in token exists.
     */
    public void clearFrequentAdapter() {
        if(numberEdit != null){
           FrequentOrderAdapter adapter = (FrequentOrderAdapter) numberEdit.getAdapter();
           if(adapter != null){
               adapter.clearOrders();
           }
           dropDownEnabled = false;
        }
    }

    
    /**
     * Acts only on the first load after a fetch. Mobile forms open the dropdown, while datacard
     * and DTH forms call hooks that are empty in this class.
     */
    public void loadOnFirstLoad(boolean isFirstLoad){
        if(isFirstLoad && frequentOrders != null){
            if(this instanceof MobileRechargeFragment){
                showFrequentDropDown(isFirstLoad);
            }else if(this instanceof DatacardRechargeFragment){
                onDatacardFirstLoad();
            }else if(this instanceof CustomerRechargeFragment){
                onDthFirstLoad();
            }
        }
    }

    /**
     * Mobile forms open the list only while the number field is empty; any other urlType opens it
     * without that check.
     */
    public void showFrequentDropDown(boolean isFirstLoaded){

        if(!isFirstLoaded || frequentOrders == null){
            return;
        }
        if(!TextUtils.isEmpty(urlType) &&  (urlType.equalsIgnoreCase("mobile_prepaid") || urlType.equalsIgnoreCase("mobile-prepaid"))){
            if(!TextUtils.isEmpty(numberEdit.getText().toString())){
                return;
            }
        } else if(!TextUtils.isEmpty(urlType) && (urlType.equalsIgnoreCase("mobile_postpaid") || urlType.equalsIgnoreCase("mobile-postpaid"))){
            if(!TextUtils.isEmpty(numberEdit.getText().toString())){
                return;
            }
            frequentOrders.getPostpaidMobileOrders();
        }        
        AppUtils.log("TAG", "Frequent Order List dropdown called");
        numberEdit.showDropDown();
    }

    /**
     * Empty hook, called by loadOnFirstLoad for the datacard fragment.
     */
    public void onDatacardFirstLoad() {
        
    }
    
    /**
     * Empty hook, called by loadOnFirstLoad for the customer-recharge fragment.
     */
    public void onDthFirstLoad(){
        
    }

	/**
	 * Interface for callback to parent fragment
	 */
	public interface FragmentHost {
		/**
		 * notifyHeightChanged always passes false for forceSet.
		 */
		public void onHeightRequested(int expectedHeight, boolean forceSet);

		public void attachFragment(Fragment fragment);
	}

	/**
	 * Reads from ServerConfig whether to show and pre-check the fast-forward box; a
	 * NullPointerException there keeps the defaults of shown and unchecked. Hiding the box
	 * unchecks it, resets the label and doubles the proceed layout's top padding to a full unit.
	 * Nothing runs without both callbacks and the box.
	 */
	public void updateFastForwardState() {
		boolean isFrequencyChecked = false;
		boolean showFastForward = true;
		if (activityCallbacks != null && fastForwardCheck != null) {
			try {
				showFastForward = ServerConfig.getInstance()
						.isFfCheckboxShown();
				isFrequencyChecked = ServerConfig.getInstance()
						.isFfCheckboxChecked();

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (!showFastForward) {
				fastForwardCheck.setChecked(false);
				updateProceedButton(false);
				if(rootView != null){
					rootView.findViewById(R.id.lyt_fast_forward)
							.setVisibility(View.GONE);
					rootView.findViewById(R.id.lyt_proceed_btn).setPadding(
							screenWidth / 2, screenWidth, screenWidth / 2,
							screenWidth / 2);
				}
			} else {
				if (isFrequencyChecked) {
					fastForwardCheck.setChecked(true);
					updateProceedButton(true);
				} else {
					fastForwardCheck.setChecked(false);
					updateProceedButton(false);
				}
			}
		}
	}
	
	public void clearInputFocus() {
		if(numberEdit != null){
			numberEdit.clearFocus();
		}
	}
	
    /**
     * Space left between the number field and the bottom of the visible window.
     */
    public int computeAvailableHeight(){
        // Returns 0 when detached. Otherwise it returns the visible frame height minus the number
        // field's top on screen; for example, a 1800 px frame with the field at y 600 leaves 1200.
        Rect r = null;
        if(getActivity() == null){
            return 0;
        }
        
        r = new Rect();
        View rootview = getActivity().getWindow().getDecorView();
        rootview.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        AppUtils.getScreenWidth(getActivity());
        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int[] location = new int[2];
        numberEdit.getLocationOnScreen(location);
        int  numberTop= location[1];
        
        return visibleHeight - numberTop;

    }
	
    @Override
    public void onHeightChanged(int height) {
                    // Called when the suggestion adapter's height changes: it scrolls the number
                    // field into view and lets the dropdown size itself to its content.
                    computeAvailableHeight();
                    scrollToInput();
                    numberEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);              
  }
    
    /**
     * Acts only inside AJRMainActivty and when a ScrollRequester is held; it passes the field's
     * top in global coordinates.
     */
    public void scrollToInput(){
        if(getActivity() != null && getActivity() instanceof AJRMainActivty){
            if(heightCallback != null){
                Rect bounds = new Rect();
                numberEdit.getGlobalVisibleRect(bounds);
                heightCallback.onScrollRequested(true, bounds.top);
            }
        }
    }
    
    public interface ScrollRequester{
        public void onScrollRequested(boolean enabled, int scrollPosition);
    }

    /**
     * Shows the fast-forward box again, unchecked, without updating the proceed label.
     */
    @Override
    public void onDismiss() {
        if(fastForwardCheck != null){
            fastForwardCheck.setVisibility(View.VISIBLE);
            fastForwardCheck.setChecked(false);
        }
    }
}
