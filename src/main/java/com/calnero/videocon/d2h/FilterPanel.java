/*
 * Shows a slide-in filter panel with one row per filter item from a CJRFilters response, tracks
 * which items the user has applied, and turns them into a query string for the
 * FilterPanelListener. Data comes in through onResponse or onDataLoaded, then loadFilters, then
 * addFilterViews. Rows report back through onFilterSelected2, which moves the item to the front of
 * appliedFilterItems, rebuilds the selectedFilters chip list and recreates the adapter. Removing a
 * chip in onSelectionChanged resets the matching item in filterData and can call onFilterSelected2
 * again. Call setListener before applyFilters, and before loadFilters when chips already exist,
 * because neither checks the listener for null.
 */
package com.calnero.videocon.d2h;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.SelectedFilterAdapter;
import com.calnero.videocon.d2h.filter.row.CircularFilterRow;
import com.calnero.videocon.d2h.filter.row.ListFilterRow;
import com.calnero.videocon.d2h.filter.row.RangeFilterRow;
import com.calnero.videocon.d2h.filter.row.RectangularFilterRow;
import com.calnero.videocon.d2h.filter.row.RectangularFilterRow2;
import com.calnero.videocon.d2h.filter.row.ToggleFilterRow;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;
import net.calnero.paytm.common.entity.CJRFilters;
import net.calnero.paytm.common.entity.CJRSelectedFilter;
import net.calnero.paytm.common.entity.IJRDataModel;

/**
 * Acts as its own click listener, as the animation listener for the slide-out in hide, as the
 * Volley listener for filter data, and as the FilterListener handed to every row and to the chip
 * adapter.
 */
public class FilterPanel implements View.OnClickListener, Animation.AnimationListener, Response.ErrorListener,
        Response.Listener, FilterListener {
    private BaseActivity hostActivity;
    private Resources resources;
    private LayoutInflater inflater;

    private View rootView;
    private RelativeLayout topContainer;
    private TextView noFilterText;
    private RelativeLayout filterIconLayout;
    private CJRHorizontalListView filterListView;
    private LinearLayout filterContainer;
    private RelativeLayout progressBarLayout;
    private LinearLayout filterItemContainer;

    private Animation slideInAnimation;

    /**
     * The grid unit from AppUtils; the panel width, list heights and button size are all multiples
     * of it.
     */
    private int unitSize;
    private int paddingSize;

    /**
     * The last CJRFilters passed to loadFilters. applyFilters, onSelectionChanged and onClear read
     * item state from it by title and type, so those need a prior load.
     */
    private CJRFilters filterData;

    private SelectedFilterAdapter filterAdapter;

    /**
     * Items that have an active selection, most recently changed first, because onFilterSelected2
     * inserts at index 0. This order sets the order of the query parameters and of the chips.
     */
    private ArrayList<CJRFilterItem> appliedFilterItems = new ArrayList<>();
    /**
     * One entry per chip shown. The same list object goes to every SelectedFilterAdapter and is
     * returned by getSelectedFilters.
     */
    private ArrayList<CJRSelectedFilter> selectedFilters = new ArrayList<>();
    /**
     * A new list built from filterData's filter list on each loadFilters.
     */
    private ArrayList<CJRFilterItem> filterItems = new ArrayList<>();
    private Button showButton;
    private FilterPanelListener listener;

    /**
     * Every view is looked up under the given root except txtRefine, which is searched in the
     * whole activity. Sizes are fixed here once, in grid units.
     */
    public FilterPanel(View view, BaseActivity context){
        hostActivity = context;
        resources = hostActivity.getResources();
        inflater = LayoutInflater.from(hostActivity);

        rootView = view;

        slideInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_right);

        rootView.setOnClickListener(this);

        topContainer = (RelativeLayout) rootView.findViewById(R.id.top_container);

        noFilterText = (TextView) rootView.findViewById(R.id.txt_no_filter_selected);

        filterIconLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_filter_icon);

        filterListView = (CJRHorizontalListView) rootView.findViewById(R.id.list_filter_by);

        filterContainer = (LinearLayout) rootView.findViewById(R.id.lyt_filter_container);

        progressBarLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_progress_bar);

        filterItemContainer = (LinearLayout) rootView.findViewById(R.id.filter_item_container);

        unitSize = AppUtils.getGridUnit((Context) hostActivity);

        paddingSize = unitSize / 2;

        filterAdapter = new SelectedFilterAdapter(hostActivity, selectedFilters, this);
        filterListView.setAdapter(filterAdapter);

        filterIconLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        // The panel is 14 units wide and pinned to the right edge by left-padding the root. For
        // example, a 1080 px screen with a 60 px unit gives an 840 px panel and 240 px of padding.
        int filterScreenwidth = unitSize * 14;
        rootView.setPadding(AppUtils.getScreenWidth(hostActivity) - filterScreenwidth, 0, 0, 0);
        topContainer.getLayoutParams().width = filterScreenwidth;
        filterContainer.getLayoutParams().width = filterScreenwidth;

        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_header);
        headerLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterListView.getLayoutParams();
        // 2.5 units, truncated to int; a 60 px unit gives 150 px. The empty-state text below uses
        // the same height, so the two can take turns in the same space.
        params.height = ((int) (AppUtils.getGridUnit((Context) hostActivity)*2.5));

        noFilterText.getLayoutParams().height = ((int) (AppUtils.getGridUnit((Context) hostActivity)*2.5));
        noFilterText.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        AppUtils.applyFont((Context) hostActivity, noFilterText, 0);
        filterListView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        filterListView.setDividerWidth(paddingSize);

        TextView txtRefine = (TextView) hostActivity.findViewById(R.id.txt_refine);
        AppUtils.applyFont((Context) hostActivity, txtRefine, 1);

        TextView txtClearAll = (TextView) rootView.findViewById(R.id.txt_clear_all);
        AppUtils.applyFont((Context) hostActivity, txtClearAll, 1);
        TextView filterBy = (TextView) rootView.findViewById(R.id.txt_refine_by);
        AppUtils.applyFont((Context) hostActivity, filterBy, 1);
        txtClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });

        showButton = (Button) rootView.findViewById(R.id.show);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        // The button is 13 units by 2 units, so with the half-unit right margin it fits inside the
        // 14-unit panel.
        showButton.getLayoutParams().width = unitSize * 13;
        showButton.getLayoutParams().height = unitSize * 2;
        RelativeLayout.LayoutParams containerParams =
                (RelativeLayout.LayoutParams) showButton.getLayoutParams();
        containerParams.bottomMargin = paddingSize;
        containerParams.rightMargin = paddingSize;
    }

    // Builds the "param=value1,value2&..." query string from the applied filters and hands it to the listener.
    public void applyFilters() {
        // Result has the form "param=v1,v2&param2=1". For example, a range plus a list might give
        // "price=100,500&brand=12,15".
        StringBuilder urlBuilder = new StringBuilder();

        CJRFilterItem selectedItem;

        // Each applied item writes "param=" first. Each branch below then adds its values and
        // leaves either a trailing comma or a trailing '&'.
        for (CJRFilterItem item : appliedFilterItems) {
            urlBuilder.append(item.getFilterParam()).append("=");
            // Thousands separators are stripped, and the first '-' becomes the min/max separator.
            // For example, "1,000-5,000" becomes "1000-5000" and then "1000,5000,".
            if (item.getType().equals("range-slider")) {
                for (String value : item.getSelectedValues()) {
                    value = AppUtils.removeChar(value, ',');
                    value = value.replace('-', ',');
                    urlBuilder.append(value).append(",");
                }
            } else if (item.getType().equals("boolean")) {
                // A toggle writes 1 or 0 followed directly by '&', so the comma-to-'&' step below
                // skips it.
                urlBuilder.append((item.isToggleChecked() ? 1 : 0)).append("&");
            } else {
                // Display names are mapped to value IDs via the matching item in filterData, then
                // URL-encoded. A name with no matching value is left out.
                selectedItem = filterData.getFilterItemByTitle(item.getTitle(), item.getType());
                for (String name : item.getSelectedValues()) {
                    CJRFilterValue value = selectedItem.getFilterValueForName(name);
                    if (value != null) {
                        name = value.getID();
                        urlBuilder.append(Uri.encode(name)).append(",");
                    }
                }
            }
            // Turns the last value's comma into the '&' that separates it from the next parameter.
            if (urlBuilder.charAt(urlBuilder.length() - 1) == ',') {
                urlBuilder.replace(urlBuilder.lastIndexOf(","), urlBuilder.length(), "&");
            }
        }
        String url = urlBuilder.toString().trim();
        // Drops the final '&', so "a=1&b=2&" becomes "a=1&b=2". An empty string is passed on
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.charAt(url.length() - 1) == '&') {
            int idx = url.lastIndexOf('&');
            url = url.substring(0, idx);
        }
        // The slide-out starts before the listener is called; the panel is set to GONE later, in
        // onAnimationEnd.
        hide();
        listener.onApply(url);
    }

    public void setListener(FilterPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click on the view with id lyt_filter_main applies the filters, the same as the show
        // button. Clicks from any other id do nothing.
        switch (v.getId()){
            case R.id.lyt_filter_main:
                applyFilters();
                break;
            default:
                break;
        }
    }

    public interface FilterPanelListener {
        void onApply(String filterParams);
        void onShow();
    }

    private final Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        // The network alert appears only when the Volley error has a message; errors without one
        // are silently dropped.
        if (error.getMessage() != null) {
            AppUtils.showAlert(hostActivity, resources.getString(R.string.network_error_heading),
                    resources.getString(R.string.network_error_message));
        }
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to IJRDataModel and then to CJRFilters in onDataLoaded, so any
        // other response type throws ClassCastException.
        onDataLoaded((IJRDataModel) response);
    }

    public void onDataLoaded(IJRDataModel response) {
        // Data from the network is loaded with removed=false. Only clearAll passes true, which the
        // rectangular and range rows receive.
        loadFilters((CJRFilters) response, false);
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Does nothing if the panel is already visible. The chip list and empty text are refreshed
        // before the slide-in starts on topContainer.
        if (rootView.getVisibility() != View.VISIBLE) {
            updateEmptyState();
            if (slideInAnimation != null) {
                topContainer.startAnimation(slideInAnimation);
            }
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyState() {
        if (selectedFilters.size() > 0) {
            filterListView.setVisibility(View.VISIBLE);
            noFilterText.setVisibility(View.GONE);
        } else {
            filterListView.setVisibility(View.GONE);
            noFilterText.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Only the slide-out starts here. The root stays VISIBLE until onAnimationEnd sees this
        // animation finish.
        if (rootView.getVisibility() == View.VISIBLE) {
            Animation traslateBottomHide = AnimationUtils.loadAnimation(hostActivity,
                    R.anim.slide_out_right);
            topContainer.startAnimation(traslateBottomHide);
            traslateBottomHide.setAnimationListener(this);
        }
    }

    public void release() {
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the root only if the ended animation is still the one on topContainer, so an
        // animation that has been replaced does not hide the panel.
        if (rootView != null && topContainer.getAnimation() == animation) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onFilterChanged(String name, String value) {}

    @Override
    public void onFilterSelected2(CJRFilterItem item) {
        // Removing first and inserting at the front keeps each item in the list once, at the
        // position of its latest change.
        if (appliedFilterItems.contains(item)) {
            appliedFilterItems.remove(item);
        }
        // A toggle counts as applied only while checked; any other type only while it has at least
        // one selected value. Clearing every value therefore drops the item.
        if (item.getType().equals("boolean")) {
            if (item.isToggleChecked()) {
                appliedFilterItems.add(0, item);
            }
        } else if (item.getSelectedValues().size() > 0) {
            appliedFilterItems.add(0, item);
        }
        // Chips are rebuilt from appliedFilterItems, and a new adapter is set rather than
        // notifying the old one.
        rebuildSelectedFilters();
        updateEmptyState();
        recreateAdapter();
    }

    private void recreateAdapter() {
        filterAdapter = new SelectedFilterAdapter(hostActivity, selectedFilters, this);
        filterListView.setAdapter(filterAdapter);
    }

    public void clearAll() {
        // Works on a copy because onSelectionChanged removes entries from selectedFilters and may
        // rebuild it through onFilterSelected2 while the loop runs.
        ArrayList<CJRSelectedFilter> filteredList = new ArrayList<>(selectedFilters);
        selectedFilters.clear();
        filterAdapter.setFilters(selectedFilters);
        for (CJRSelectedFilter filter : filteredList) {
            onSelectionChanged(filter);
        }
        filteredList.clear();
        // Rows are rebuilt from the current filterData with removed=true after each item's
        // selection has been reset.
        filterItemContainer.removeAllViews();
        loadFilters(filterData,true);
    }

    @Override
    public void onClear() {
        // Rebuilds the rows from filterData but, unlike loadFilters, does not call createValueMap
        // again.
        filterItemContainer.removeAllViews();
        addFilterViews(filterData.getFilterList(),true);
        filterItemContainer.invalidate();
        updateEmptyState();
    }

    @Override
    public void onSelectionChanged(CJRSelectedFilter filter) {
        // The chip is removed first. The range and toggle branches below stop there, without
        // rebuilding chips or the adapter.
        selectedFilters.remove(filter);
        filterAdapter.setFilters(selectedFilters);

        // Looks up the item in filterData, so the reset below changes the loaded data that rows
        // and applyFilters read. It needs a match for the chip's title and type.
        CJRFilterItem item = filterData.getFilterItemByTitle(filter.getTitle(), filter.getType());
        ArrayList<CJRFilterValue> values = item.getFilterValues();

        if (item.getType().equalsIgnoreCase("range-slider")) {
            // A range item keeps its bounds in its first value, so at least one value must exist.
            // Setting selected min and max to the absolute bounds clears it.
            CJRFilterValue value = values.get(0);
            value.setSelectedMax(value.getAbsoluteMax());
            value.setSelectedMin(value.getAbsoluteMin());
            appliedFilterItems.remove(item);
            updateEmptyState();
        } else if (item.getType().equalsIgnoreCase("boolean") && item.getTitle().equals(filter.getTitle())) {
            item.setToggleChecked(false);
            appliedFilterItems.remove(item);
            updateEmptyState();
        } else {
            // For list-like types, the value whose name equals the chip's value is unchecked. Then
            // onFilterSelected2 runs once for each value with a non-null name, each time after
            // setValues reloads the selected keys.
            for (CJRFilterValue value : values) {
                if (value.getName() != null) {
                    if (value.getName().equals(filter.getValue())) {
                        value.setChecked(false);
                        item.updateValuesMap(value, false);
                    }
                    item.setValues(item.getKeyForValue(true));
                    onFilterSelected2(item);
                }
            }
        }
    }

    private void rebuildSelectedFilters() {
        // Starts from empty and adds one chip per selected value. For example, an item with
        // selected values ["A","B"] gives two chips with the same title and type. A checked toggle
        // gives one chip with value "true".
        selectedFilters.clear();
        for (CJRFilterItem item : appliedFilterItems) {
            if (item.getType().equalsIgnoreCase("boolean")) {
                if (item.isToggleChecked()) {
                    CJRSelectedFilter filter = new CJRSelectedFilter();
                    filter.setTitle(item.getTitle());
                    filter.setValue(String.valueOf(item.isToggleChecked()));
                    filter.setType(item.getType());
                    selectedFilters.add(filter);
                }
            } else {
                ArrayList<String> selectedValues = item.getSelectedValues();
                for (String name : selectedValues) {
                    CJRSelectedFilter filter = new CJRSelectedFilter();
                    filter.setTitle(item.getTitle());
                    filter.setValue(name);
                    filter.setType(item.getType());
                    selectedFilters.add(filter);
                }
            }
        }
    }

    public ArrayList<CJRSelectedFilter> getSelectedFilters() {
        // Returns the live list, not a copy.
        return selectedFilters;
    }

    public void loadFilters(CJRFilters response,boolean removed) {

        filterData = response;

        // createValueMap is called on every non-null item before rows are built, so rows can read
        // the value maps.
        filterItems = new ArrayList<CJRFilterItem>(filterData.getFilterList());

        for (CJRFilterItem item : filterItems) {
            if (item != null) {
                item.createValueMap();
            }
        }

        // Rows are added to whatever filterItemContainer already holds; clearAll and onClear empty
        // it before loading.
        addFilterViews(filterItems,removed);

        // onShow fires only when chips already exist, for example when data is reloaded after
        // selections were made.
        if (selectedFilters.size() > 0){
            listener.onShow();
        }
    }

    private void addFilterViews(ArrayList<CJRFilterItem> filterItems,boolean isRemoved) {
        View createdRow;
        View separator;
        for (CJRFilterItem item : filterItems) {
            // A null item gets no row and is skipped.
            if (item == null)
                continue;
            // Types are compared case-insensitively. A type not matched by any branch gets a
            // ListFilterRow.
            if (item.getType().equalsIgnoreCase("boolean")) {
                ToggleFilterRow newRow = new ToggleFilterRow(item, hostActivity, this);
                createdRow = newRow.getView(null);
                filterItemContainer.addView(createdRow);

                separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                filterItemContainer.addView(separator);
            } else if (item.getType().equalsIgnoreCase("linear-rectangular")) {
                // Only the "linear-rectangular" and "range-slider" rows receive the isRemoved
                // flag.
                RectangularFilterRow newRow = new RectangularFilterRow(item, hostActivity, this,true,isRemoved);
                createdRow = newRow.getView((View) null);
                filterItemContainer.addView(createdRow);

                separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                filterItemContainer.addView(separator);
            } else if (item.getType().equalsIgnoreCase("rectangular")) {
                RectangularFilterRow2 newRow = new RectangularFilterRow2(item, hostActivity, this,true);
                createdRow = newRow.getView(null);
                filterItemContainer.addView(createdRow);

                separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                filterItemContainer.addView(separator);
            }else if (item.getType().equalsIgnoreCase("circular")) {
                CircularFilterRow newRow = new CircularFilterRow(item, hostActivity, this,true);
                createdRow = newRow.getView(null);
                filterItemContainer.addView(createdRow);

                separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                filterItemContainer.addView(separator);
            } else if (item.getType().equalsIgnoreCase("range-slider")) {
                // A range row is built only when a first value exists and its absolute max is
                // strictly greater than its min. For example, min 500 and max 500 gives no row and
                // no separator.
                if (item.getFilterValues() != null && item.getFilterValues().size() > 0){
                    CJRFilterValue value = item.getFilterValues().get(0);
                    if (value.getAbsoluteMax() > value.getAbsoluteMin()) {
                        RangeFilterRow newRow = new RangeFilterRow(item, hostActivity, this,isRemoved);
                        createdRow = newRow.getView(null);
                        filterItemContainer.addView(createdRow);

                        separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                        filterItemContainer.addView(separator);
                    }
                }
            } else {
                ListFilterRow newRow = new ListFilterRow(item, hostActivity, this,false);
                createdRow = newRow.getView(null);
                filterItemContainer.addView(createdRow);

                separator = inflater.inflate(R.layout.separator_vertical_gray, null);
                filterItemContainer.addView(separator);
            }
        }
        // Drop the trailing separator after the last row
        try {
            // When no rows were added, the index is -1; the exception is caught and ignored.
            filterItemContainer.removeViewAt(filterItemContainer.getChildCount() - 1);
        } catch (Exception ignore){}
        filterItemContainer.invalidate();
    }
}
