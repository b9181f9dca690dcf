/*
 * Shows recharge products, grouped by operator, in an expandable list and returns the user's
 * choice to the calling screen. onCreate asks FileReadWriteTask for data under the
 * operator_url_type key, and onDataLoaded either shows a valid product list or falls back to
 * fetchProducts. The network reply arrives in onDataModelResponse, which shows the list and passes
 * it back to FileReadWriteTask. Picks arrive through onOperatorSelected or onPlanSelected. Without
 * the indicative_plan extra, the product and circle index go straight back via setResult. With it,
 * the chosen operator, circle and planType drive fetchBrowsePlans, and a matching reply opens
 * AJRBrowsePlanActivity, whose result is passed on to this screen's caller.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.OperatorExpandableAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import com.calnero.videocon.customer.CategoryDetail;
import com.calnero.videocon.customer.CustomerResponseParser;
import com.calnero.videocon.customer.PackageDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlansHeader;
import net.calnero.paytm.common.entity.recharge.CJRCircle;
import net.calnero.paytm.common.entity.recharge.CJRIndicativePlanCache;
import net.calnero.paytm.common.entity.recharge.CJRIndicativePlanList;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

public class AJROperatorList extends BaseActivity implements OperatorSelectionListener {
    private ExpandableListView operatorListView;
    private ProgressBar progressBar;
    /**
     * True when no circle extra was given. A circle-specific product then expands to show its
     * circles instead of being selected at once.
     */
    private boolean isAllCircles;
    private String operatorUrl, operatorUrlType, circleFilter, planType;
    private CJRRechargeProductList productList;

    /**
     * Index of the open group, or -1 before any group has been expanded. The expand listener uses
     * it to keep only one group open.
     */
    private int selectedGroup = -1;
    /**
     * indicativePlan comes from the launching intent and selects the browse-plans path.
     * indicativePlanMatched records whether the last plan response fit the current operator and
     * circle.
     */
    private boolean indicativePlan, indicativePlanMatched;
    /**
     * operator and selectedCircle are filled on selection and are read by fetchBrowsePlans,
     * isIndicativePlanValid and the response check.
     */
    private String operator, selectedCircle, operatorType;
    /**
     * Key and action used when the indicative plan cache comes back from FileReadWriteTask; an
     * action of "read" means look up, any other value means store.
     */
    private String indicativePlanKey, indicativePlanAction;
    /**
     * Last browse-plans response that matched the request; it is sent to AJRBrowsePlanActivity.
     */
    private CJRBrowsePlansHeader browsePlans;
    private CJRIndicativePlanList indicativePlanList;
    private CJRRechargeProductList selectedProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.operator_list, null));

        setBackButtonEnabled(true);
        setDrawerEnabled(false);

        Bundle bundle = getIntent().getExtras();
		// The type extra becomes planType, the first path segment of the browse-plans URL. The
		// circle extra narrows both the adapter and the click handling.
		operatorUrl = bundle.getString("operator_url");
		operatorUrlType = bundle.getString("operator_url_type");
		indicativePlan = bundle.getBoolean("indicative_plan");
        planType = bundle.getString("type");
        operatorType = bundle.getString("operator_type");

        progressBar = (ProgressBar) findViewById(R.id.progress_fetch_operator);

        setTitle("Select Recharge Term");


        circleFilter = bundle.getString("circle");
        operatorListView = (ExpandableListView) AJROperatorList.this.findViewById(R.id.operator_list);

        // Without operator_url_type nothing is loaded here, and onDataLoaded ignores product
        // responses.
        if (operatorUrlType != null) {
            FileReadWriteTask fileAssistant = new FileReadWriteTask(this,
                    this, 111, null, operatorUrlType);
            fileAssistant.execute();
        }


        // A null circle and an empty circle both count as all circles.
        if (TextUtils.isEmpty(circleFilter)) {
            isAllCircles = true;
        } else {
            isAllCircles = false;
        }
        // Also called again in onResume, so the action bar is rebuilt on each return to this
        // screen.
        refreshActionBar();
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
    protected void onResume() {
        super.onResume();
        refreshActionBar();
    }



    /**
     * Populate Product list to Expandablelist view
     */
    private void populateProductList() {
        // Skipped while finishing, because async callbacks can still arrive after finish().
        if (!isFinishing()) {
            try {
                // With no data yet, an empty list stands in so the adapter can still be built; the
                // spinner only goes away once a real list exists.
                if (productList == null) {
                    productList = new CJRRechargeProductList();
                } else {
                    final ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_fetch_operator));
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (operatorListView != null) {
                // Collapses the previously open group whenever another one expands, so at most one
                // group is open at a time.
                operatorListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != selectedGroup) {
                            operatorListView.collapseGroup(selectedGroup);
                        }
                        selectedGroup = groupPosition;
                    }
                });

                operatorListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        TextView textView = (TextView) v.findViewById(R.id.operator_items);
                        ImageView imageView = (ImageView) v.findViewById(R.id.img_selected);
                        OperatorExpandableAdapter adapter = (OperatorExpandableAdapter) operatorListView.getExpandableListAdapter();
                        if (null != adapter) {
                            adapter.setSelectedViews(textView, imageView);
                            CJRRechargeProduct rechargeProduct = (CJRRechargeProduct) adapter
                                    .getGroup(groupPosition);
                            // Circle-specific products are selected directly only when a circle
                            // filter is set. Across all circles, the click just refreshes the
                            // views and falls through to expand the group.
                            if (adapter.isCircleSpecific(rechargeProduct)) {
                                if (!isAllCircles) {
                                    adapter.setSelectedGroup(groupPosition);
                                    adapter.notifyDataSetChanged();
                                    adapter.selectOperator(groupPosition);
                                    return true;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                adapter.setSelectedGroup(groupPosition);
                                adapter.notifyDataSetChanged();
                                adapter.selectOperator(groupPosition);
                                return true;
                            }
                        }
                        return false;
                    }
                });



                // The adapter is rebuilt from scratch on each call, with the current circle filter
                // and data type.
                ArrayList<CJRRechargeProduct> products = productList.getRechargeProduct();
                if (products == null) {
                    products = productList.getRechargeProduct();
                }
				operatorListView.setAdapter(new OperatorExpandableAdapter(this,
						products, circleFilter, operatorUrlType));

                // The cart badge is only refreshed when the cart holds at least one item.
                int itemQty = CartPrefs.getCartItemCount(this);
                if (itemQty > 0) {
                    updateCartBadge(String.valueOf(itemQty));
                }
            }
        }
    }

    /**
     * Requests browse plans for the current planType, operator and selectedCircle. If any of them
     * is empty, it only closes the progress dialog opened by the selection callbacks.
     */
    private void fetchBrowsePlans() {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(operator) || TextUtils.isEmpty(selectedCircle) || TextUtils.isEmpty(planType)) {
            dismissProgressDialog();
            return;
        }
        String baseUrl = ServerConfig.getInstance().getBrowsePlansUrl();
        try {
            // Each part is URL-encoded. For example, planType "dth", operator "Op A" and circle
            // "North" give base + "/dth?operator=Op+A&circle=North". A circle of "all", in any
            // case, leaves out the circle parameter.
            baseUrl += "/" + URLEncoder.encode(planType, "UTF-8") + "?operator=" + URLEncoder.encode(operator, "UTF-8");
            if (!selectedCircle.equalsIgnoreCase("all"))
                baseUrl += "&circle=" + URLEncoder.encode(selectedCircle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The header carries the type, circle and operator of this request. The response is
        // checked against the current values in onDataModelResponse.
        CJRBrowsePlansHeader rechargePlansHeader = new CJRBrowsePlansHeader();
        rechargePlansHeader.setType(planType);
        rechargePlansHeader.setCircle(selectedCircle);
        rechargePlansHeader.setOperator(operator);
        // This activity is both the listener and the error listener, so the reply lands in
        // onDataModelResponse or onErrorResponse.
        PincodeCheckRequest jsonRequest = new PincodeCheckRequest(baseUrl, this, this,
                rechargePlansHeader, null);

        RequestQueues.getDefaultQueue(
                getApplicationContext()).add(jsonRequest);
    }

    /**
     * Only the first plan is checked: its operator and circle must equal the current ones,
     * ignoring case. On a match, the list is kept in the field and indicativePlanMatched is set. A
     * null, empty or mismatched list clears the flag.
     */
    private boolean isIndicativePlanValid(CJRIndicativePlanList indicativePlanList) {
        boolean isIndicativePlanValid = false;
        if (indicativePlanList != null && indicativePlanList.getPlans() != null && indicativePlanList.getPlans().size() > 0) {
            if (indicativePlanList.getPlans().get(0).getOperator() != null && indicativePlanList.getPlans().get(0).getCircle() != null && !TextUtils.isEmpty(operator) && !TextUtils.isEmpty(selectedCircle) && indicativePlanList.getPlans().get(0).getOperator().equalsIgnoreCase(operator) && indicativePlanList.getPlans().get(0).getCircle().equalsIgnoreCase(selectedCircle)) {
                isIndicativePlanValid = true;
                this.indicativePlanList = indicativePlanList;
                indicativePlanMatched = true;
            } else {
                indicativePlanMatched = false;
            }
        } else {
            indicativePlanMatched = false;
        }
        return isIndicativePlanValid;
    }

    @Override
    public void onDataLoaded(IJRDataModel data, String type) {
        if (isFinishing()) {
            return;
        }
        if (operatorUrlType != null && operatorUrlType.equals(type)) {
			productList = null;
			productList = (CJRRechargeProductList) data;

            // An invalid or missing list is logged as empty rather than null.
            ArrayList<CJRRechargeProduct> temp = AppUtils.isValidProductList(productList)
                    ? productList.getRechargeProduct() : new ArrayList<CJRRechargeProduct>();
            Log.d(AJROperatorList.class.getName(), "data : " + temp);
            // The logging below assumes every product's circle list is non-null. Otherwise it
            // throws NullPointerException.
            Log.d(AJROperatorList.class.getName(), "size : " + temp.size());

            for (CJRRechargeProduct object : temp) {
                Log.d(AJROperatorList.class.getName(), "data1 : " + object.getBrand());
                Log.d(AJROperatorList.class.getName(), "data2 : " + object.getCircle());
                Log.d(AJROperatorList.class.getName(), "data3 : " + object.getOperatorLabel());
                Log.d(AJROperatorList.class.getName(), "data4 : " + object.getName());
                Log.d(AJROperatorList.class.getName(), "data5 : " + object.getmProductId());
                Log.d(AJROperatorList.class.getName(), "data6 : " + object.getProductType());
                Log.d(AJROperatorList.class.getName(), "data7 : " + object.getMaxAmount());
                Log.d(AJROperatorList.class.getName(), "data8 : " + object.getMinAmount());
                Log.d(AJROperatorList.class.getName(), "data9 : " + object.getStatus());
                Log.d(AJROperatorList.class.getName(), "data10 : " + object.getShortDesc());
                ArrayList<CJRCircle> temp1 = object.getCircles();

                for (int j = 0; j < temp1.size(); j++) {
                    Log.d(AJROperatorList.class.getName(), "circle " + j + temp1.get(j).getName());
                    Log.d(AJROperatorList.class.getName(), "circle " + j + temp1.get(j).getCongigList());

                }
            }

            // A valid list is shown at once and kept as selectedProducts. Otherwise the list is
            // requested from operatorUrl over the network.
            if (productList != null && AppUtils.isValidProductList(productList)) {
                populateProductList();
                selectedProducts = productList;
            } else {
                fetchProducts(operatorUrl);
            }
        }
        if ("indicative_paln_list".equals(type)) {
            // For a read, a cached list under indicativePlanKey that matches the current operator
            // and circle opens browse plans directly. A missing cache or a missing entry falls
            // back to a network request.
            if (!TextUtils.isEmpty(indicativePlanAction) && indicativePlanAction.equalsIgnoreCase("read")) {
                CJRIndicativePlanCache inCache = (CJRIndicativePlanCache) data;
                if (inCache != null) {
                    CJRIndicativePlanList indicativeCache = inCache.getIndicativePlanList(indicativePlanKey);
                    if (indicativeCache != null) {
                        if (!isIndicativePlanValid(indicativeCache)) {
                            indicativePlanMatched = false;
                        }
                        if (indicativePlanMatched) {
                            openBrowsePlanActivity();
                            dismissProgressDialog();
                        }
                    } else {
                        fetchBrowsePlans();
                    }
                } else {
                    fetchBrowsePlans();
                }
            } else if ("indicative_paln_list".equals(type)) {
                // For any other action, the current indicativePlanList is wrapped in a fresh cache
                // under indicativePlanKey and handed to FileReadWriteTask with code 112.
                CJRIndicativePlanCache inCache = new CJRIndicativePlanCache();
                inCache.setIndicativePlanList(indicativePlanKey, indicativePlanList);
                FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this,
                        112, inCache, "indicative_paln_list");
                fileAssistant.execute();
            }
        }
    }

    @Override
    public void onFileHeader(String type) {
        if (!isFinishing() && null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataModelResponse(IJRDataModel data) {
        if (isFinishing()) {
            return;
        }
        if (data instanceof CJRRechargeProductList) {
            progressBar = (ProgressBar) findViewById(R.id.progress_fetch_operator);

            selectedProducts = (CJRRechargeProductList) data;
            // Circles are filtered before the list is shown, and the same filtered list is then
            // handed to FileReadWriteTask under operatorUrlType.
            selectedProducts.filterCircleList();
            productList = selectedProducts;
            populateProductList();

            FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this,
                    112, selectedProducts,
                    operatorUrlType);
            fileAssistant.execute();
        } else if (data instanceof CJRBrowsePlansHeader) {
            CJRBrowsePlansHeader rechargePlansHeader = (CJRBrowsePlansHeader) data;
            if (operatorUrlType != null) {
                // A reply is accepted only if it has plans and checkBrowsePlanResponse confirms it
                // belongs to the current planType, operator and circle. A reply for an earlier
                // selection is therefore rejected.
                if (rechargePlansHeader != null && rechargePlansHeader.getBrowsePlans() != null && rechargePlansHeader.getBrowsePlans().size() > 0) {
                    if (rechargePlansHeader.checkBrowsePlanResponse(planType, operator, selectedCircle)) {
                        browsePlans = rechargePlansHeader;
                        indicativePlanMatched = true;
                    } else {
                        indicativePlanMatched = false;
                    }
                } else {
                    indicativePlanMatched = false;
                }
                if (indicativePlanMatched) {
                    openBrowsePlanActivity();
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    String errorMassage = getResources().getString(R.string.no_indicative_plan);
                    AppUtils.showAlert(AJROperatorList.this, "Plans data not available!", errorMassage);
                    OperatorExpandableAdapter adapter = (OperatorExpandableAdapter) operatorListView.getExpandableListAdapter();
                    if (adapter != null) {
                        adapter.setSelectionVisibility(View.GONE);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Requests recharge products from the api, or offers a retry when offline
     * and the list is still empty.
     *
     * @param url product list url
     */
    private void fetchProducts(String url) {
        if (isFinishing()) {
            return;
        }
        // The default request parameters are appended straight to the given url, so the url must
        // already be in a form that accepts them.
        String childUrl = RequestParams.getDefaultParams(getBaseContext(), false);

        if (AppUtils.isNetworkAvailable(AJROperatorList.this)) {
            PincodeCheckRequest jsonRequest = new PincodeCheckRequest(url + childUrl, this, this,
                    new CJRRechargeProductList());

            RequestQueues.getDefaultQueue(
                    getApplicationContext()).add(jsonRequest);
        } else {
            // When offline, a retry is queued only if the adapter exists and holds no products. An
            // already filled list, or no adapter at all, means no request is made.
            OperatorExpandableAdapter adapter = (OperatorExpandableAdapter) operatorListView.getExpandableListAdapter();
            if (null != adapter) {
                int productCount = adapter.productCount();
                if (productCount <= 0) {
                    PincodeCheckRequest jsonRequest = new PincodeCheckRequest(url + childUrl, this, this,
                            new CJRRechargeProductList());

                    retryRequestWhenOnline(jsonRequest);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isFinishing()) {
            return;
        }
        String errorMessage = "";

        dismissProgressDialog();
        ApsalarTracker.reportVolleyError(error);

        try {
            final ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_fetch_operator));
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (error != null && error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {
            // A message of "parsing_error", in any case, gets the parsing alert. Any other message
            // gets the network alert, with the failed URL appended.
            if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                AppUtils.showParsingError(this,error.getUrl());
            } else {
                errorMessage = getResources().getString(R.string.network_error_message)
                        + " " + error.getUrl();
                AppUtils.showAlert(AJROperatorList.this,getResources().getString(R.string.network_error_heading), errorMessage);
            }
        }
        // Hides the selected row's icon, so a failed request leaves no row marked.
        if (operatorListView != null) {
            OperatorExpandableAdapter adapter = (OperatorExpandableAdapter) operatorListView.getExpandableListAdapter();
            if (null != adapter) {
                adapter.setSelectionVisibility(View.GONE);
            }
        }

    }

    /**
     * Passes operator, circle, plan type and the matched browsePlans on to the plan screen. The
     * result is collected in onActivityResult.
     */
    public void openBrowsePlanActivity() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(AJROperatorList.this, AJRBrowsePlanActivity.class);
        intent.putExtra("operator", operator);
        // An empty circle is sent as "all", the same word fetchBrowsePlans treats as no circle
        // filter.
        if (!TextUtils.isEmpty(selectedCircle))
            intent.putExtra("circle", selectedCircle);
        else
            intent.putExtra("circle", "all");
        if (!TextUtils.isEmpty(planType))
            intent.putExtra("Type", planType);
        intent.putExtra("indicative_paln_list", browsePlans);
        intent.putExtra("current_server",currentServer);
        intent.putExtra("current_catalog",currentCatalog);

        // Request code 2 is not checked on return; every result is forwarded the same way.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onOperatorSelected(CJRRechargeProduct rechargeProduct,
                                   int selectedCircle) {
        if (isFinishing()) {
            return;
        }
        if (indicativePlan) {
            showProgressDialog(this, "Please wait...");
            // The circle name and product name become the browse-plans query. The dialog stays
            // open until a reply, an error or an empty input closes it.
            this.selectedCircle = rechargeProduct.getCircles().get(selectedCircle).getName();
            operator = rechargeProduct.getName();
            fetchBrowsePlans();
        } else {
            // Without indicative plans, the caller receives the whole product plus the circle
            // index, and this screen closes.
            Intent intent = new Intent();
            intent.putExtra("operator", rechargeProduct);
            intent.putExtra("Circle_index", selectedCircle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPlanSelected(CJRRechargeProduct rechargeProduct, int selectedCircle, int arrayPositionIndex) {
        if (isFinishing()) {
            return;
        }
        if (indicativePlan) {
            showProgressDialog(this, "Please wait...");
            this.selectedCircle = rechargeProduct.getCircles().get(selectedCircle).getName();
            Map<String, Integer> monthPriceList = new HashMap<String, Integer>();
            ArrayList<PackageDetail> pack = BaseRechargeFragment2.cachedPackages.getPackages();
            // With exactly one package, operator becomes the name of the ltrList entry at
            // arrayPositionIndex. If the index is out of range, operator keeps its previous value.
            if (pack.size() > 0 && pack.size() == 1) {
                ArrayList<CategoryDetail> ltrList = pack.get(0).getLtrList();
                for (int i = 0; i < ltrList.size(); i++) {
                    if (i == arrayPositionIndex) {
                        operator = ltrList.get(i).getName();
                    }
                }
            } else {
                // Price totals per term are taken from the first package only, then the
                // term at the given position in the sorted map becomes the operator.
                for (int packPks = 0; packPks < pack.size(); packPks++) {
                    ArrayList<CategoryDetail> ltrList = pack.get(packPks).getLtrList();
                    for (int i = 0; i < ltrList.size(); i++) {
                        if (packPks == 0) {
                            if (monthPriceList.containsKey(ltrList.get(i).getName())) {
                                // Duplicate names add up. For example, entries ("12M","300"),
                                // ("6M","160") and ("12M","20") give 12M=320 and 6M=160. A price
                                // that is not an integer makes Integer.parseInt throw
                                // NumberFormatException.
                                int price = monthPriceList.get(ltrList.get(i).getName()) + Integer.parseInt(ltrList.get(i).getPrice());
                                monthPriceList.put(ltrList.get(i).getName(), price);
                            } else {
                                monthPriceList.put(ltrList.get(i).getName(), Integer.parseInt(ltrList.get(i).getPrice()));
                            }
                        }
                    }
                }
                int iPlanCount = 0;
                // Positions count in the iteration order of the map returned by sortByValue. An
                // index past the end, or no packages at all, leaves operator unchanged.
                Map<String, Integer> sortedSpecifications = CustomerResponseParser.sortByValue(monthPriceList);
                for (Map.Entry<String, Integer> entry : sortedSpecifications.entrySet()) {
                    if (iPlanCount == arrayPositionIndex) {
                        operator = entry.getKey();
                    }
                    iPlanCount++;
                }
                Log.d("devuser1 AJROperatorList", "monthPriceList " + monthPriceList);
            }

            String[] postpaidPlanList = {"60 Months(200 days FREE)", "24 Months(75 days FREE)", "12 Months(30 days FREE)", "6 Months(14 days FREE)", "3 Months(4 days FREE)", "1 Month"};
            fetchBrowsePlans();
        } else {
            Intent intent = new Intent();
            intent.putExtra("operator", rechargeProduct);
            intent.putExtra("Circle_index", selectedCircle);
            intent.putExtra("arrayPositionIndex", arrayPositionIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSearchQuery(String query) {
        // The raw query is appended to the search URL without encoding, and the same string is
        // kept as the search key.
        String searchUrl = ServerConfig.getInstance().getSearchUrl();
        searchUrl += query;
        CJRSearch search = new CJRSearch();
        search.setSearchUrl(searchUrl);
        search.setSearcKey(query);
        launchScreen("search", search, "Operator List", 0, null, false, "search");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setCartIconVisible(false);
        setSearchIconVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the list from the current productList.
     */
    public void onProductListUpdated() {
        populateProductList();
    }

    @Override
    protected void onDestroy() {
        // Clears the held lists and the adapter and removes the inflated layout. Any exception is
        // swallowed so that super.onDestroy always runs.
        try {
            if (productList != null && productList.getRechargeProduct() != null){
                productList.getRechargeProduct().clear();
                productList =null;
            }
            if (selectedProducts != null && selectedProducts.getRechargeProduct() != null){
                selectedProducts.getRechargeProduct().clear();
                selectedProducts =null;
            }
            if (browsePlans != null && browsePlans.getBrowsePlans() != null){
                browsePlans.getBrowsePlans().clear();
                browsePlans =null;
            }
            if (null != operatorListView) {
                OperatorExpandableAdapter adap = (OperatorExpandableAdapter) operatorListView.getExpandableListAdapter();
                if (adap != null) {
                    adap.clear();
                }
            }
            contentFrame.removeAllViews();
        } catch (Exception e) {}
        super.onDestroy();
    }
}
