/*
 * Builds the view for one filter as a bold title above a grid of its values, sized from the app's
 * grid unit. The constructor derives its spacing from AppUtils.getGridUnit once. getView inflates
 * and styles the layout only when no view is passed in, and keeps the title and grid in a holder
 * stored as the view's tag. On every call it sets the title and attaches a new FilterValueAdapter
 * built from the same filter item, listener and selection mode.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.adapter.FilterValueAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.ExpandableHeightGridView;

import net.calnero.paytm.common.entity.CJRFilterItem;

public class CircularFilterRow implements FilterRow {

    private final CJRFilterItem filterItem;
    private final LayoutInflater inflater;
    private final Context context;
    private final int screenWidth;
    private final int padding;
    private final FilterListener listener;
    private boolean multipleSelection;

    public CircularFilterRow(CJRFilterItem filterItem, Context context, FilterListener listener,
            boolean isMultiSelection) {
        this.filterItem = filterItem;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // One grid unit in pixels, with padding at half of it. A unit of 40 gives padding 20, grid
        // columns 80 wide and 20 pixels between cells.
        screenWidth = AppUtils.getGridUnit(context);
        padding = screenWidth / 2;
        this.listener = listener;
        this.multipleSelection = isMultiSelection;
    }

    @Override public View getView(View convertView) {
        CircularViewHolder viewHolder;
        // Only a fresh view is inflated and styled. A recycled one already carries its margins,
        // spacing and holder, which are read back from the tag.
        if (convertView == null) {
            viewHolder = new CircularViewHolder();
            convertView = inflater.inflate(R.layout.filter_type_circular, null);
            convertView.setPadding(padding, padding, padding, padding);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_filter_title);
            AppUtils.applyFont(context, viewHolder.titleView, Typeface.BOLD);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding / 2;
            viewHolder.gridView = (GridView) convertView.findViewById(R.id.grid_view);
            ((ExpandableHeightGridView) viewHolder.gridView).setExpanded(true);
            viewHolder.gridView.setColumnWidth(screenWidth * 2);
            viewHolder.gridView.setVerticalSpacing((int) (screenWidth * 0.5));
            viewHolder.gridView.setHorizontalSpacing((int) (screenWidth * 0.5));
            layoutParams = (LinearLayout.LayoutParams) viewHolder.gridView.getLayoutParams();
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CircularViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(filterItem.getTitle());

        // A new adapter is made on each bind so that a recycled view shows this row's values and
        // selection mode, not those of the row it last served.
        FilterValueAdapter adapter =
                new FilterValueAdapter(filterItem, context, listener, multipleSelection);
        viewHolder.gridView.setAdapter(adapter);

        return convertView;
    }

    /**
     * getView casts the tag to its own holder, so any view passed in must come from a row that
     * reports this same type.
     */
    @Override public int getRowType() {
        return FilterRowType.CIRCULAR_ROW.ordinal();
    }

    private class CircularViewHolder {
        TextView titleView;
        GridView gridView;
    }
}
