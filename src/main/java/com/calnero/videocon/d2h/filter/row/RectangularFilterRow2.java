/*
 * Shows a filter as a titled grid of value cells with an optional chart link, leaving the cells
 * themselves to FilterValueAdapter2. The constructor stores the filter, listener and selection
 * mode and derives spacing from the grid unit. getView inflates and sizes the layout once per
 * view, then on every call rebinds the title and chart link and attaches a new adapter for this
 * row's filter. Cell choices reach the listener through the adapter, while a chart click sends the
 * filter URL and chart label to onFilterChanged.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.FilterValueAdapter2;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.ExpandableHeightGridView;

import net.calnero.paytm.common.entity.CJRFilterItem;

/**
 * Implementation of {@link FilterRow} to display {@link CJRFilterItem} having rectangular {@code CJRFilterValue}.
 */
public class RectangularFilterRow2 implements FilterRow {

    private final Context context;
    private final LayoutInflater inflater;
    private final CJRFilterItem filter;
    private final FilterListener listener;

    private final int padding;
    /**
     * Grid unit from AppUtils, the base for every padding, margin and grid size below.
     */
    private final int screenWidth;

    /**
     * Passed on to each adapter built in getView; nothing else in this class reads it.
     */
    private boolean multipleSelection;

    public RectangularFilterRow2(CJRFilterItem filterItem, final Context mContext, FilterListener outFilterListener, boolean ismultipleSelectionAvailable) {
        this.filter = filterItem;
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        this.screenWidth = AppUtils.getGridUnit(mContext);
        this.padding = screenWidth / 2;
        this.listener = outFilterListener;
        this.multipleSelection = ismultipleSelectionAvailable;
    }

    @Override
    public View getView(View convertView) {

        RectangularViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new RectangularViewHolder();
            convertView = inflater.inflate(R.layout.filter_type_rectangular, null);
            // Bottom padding is a full grid unit while the other sides get half.
            convertView.setPadding(padding, padding, padding, screenWidth);

            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_filter_title);
            AppUtils.applyFont(context, viewHolder.title, 1);
            RelativeLayout.LayoutParams textViewParam = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams();
            textViewParam.topMargin = padding;
            textViewParam.bottomMargin = padding/2;

            viewHolder.chart = (TextView) convertView.findViewById(R.id.show_chart);
            AppUtils.applyFont(context, viewHolder.chart, 0);
            RelativeLayout.LayoutParams textChartParam = (RelativeLayout.LayoutParams) viewHolder.chart.getLayoutParams();
            textChartParam.topMargin = padding;

            viewHolder.grid = (GridView) convertView.findViewById(R.id.grid_view);
            ((ExpandableHeightGridView) viewHolder.grid).setExpanded(true);
            // Sizes scale from the grid unit and the int cast truncates: a unit of 16 gives 56 px
            // columns and 8 px gaps, a unit of 15 gives 52 px columns and 7 px gaps.
            viewHolder.grid.setColumnWidth((int) (screenWidth * 3.5));
            viewHolder.grid.setVerticalSpacing((int) (screenWidth * 0.5));
            viewHolder.grid.setHorizontalSpacing((int) (screenWidth * 0.5));
            viewHolder.grid.setPadding(0, 0, 0, padding);
            RelativeLayout.LayoutParams gridViewParam = (RelativeLayout.LayoutParams) viewHolder.grid.getLayoutParams();
            gridViewParam.topMargin = padding;
            gridViewParam.bottomMargin = screenWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RectangularViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(filter.getTitle());
        // A reused view is reset either way, since it may have shown another row's chart link.
        if (filter.isFilterChart()) {
            viewHolder.chart.setText(filter.getmFilterChartlabel());
            viewHolder.chart.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chart.setVisibility(View.GONE);
        }
        // Rebound on every call so a recycled view reports this row's URL and label, not those of
        // the row that inflated it.
        viewHolder.chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterChanged(filter.getFilterUrl(),filter.getmFilterChartlabel());
                AppUtils.log("tag", filter.getFilterUrl());
            }
        });

        // A new adapter on each call binds the grid to this row's filter values, including on
        // recycled views.
        FilterValueAdapter2 filterValueAdapter = new FilterValueAdapter2(filter, context, listener, multipleSelection);

        viewHolder.grid.setAdapter(filterValueAdapter);

        return convertView;
    }

    /**
     * Reports the rectangular kind by enum position.
     */
    @Override
    public int getRowType() { return FilterRowType.RECTANGULAR_ROW.ordinal(); }


    private class RectangularViewHolder {
        TextView title, chart;
        GridView grid;
    }
}
