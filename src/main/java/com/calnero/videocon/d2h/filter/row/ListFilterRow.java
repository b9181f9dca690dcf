/*
 * Builds the view for one filter as a bold title above a list of its values; tapping an entry
 * flips that value's checked flag and reports the filter's current selection. Layout and styling
 * happen only when no view is passed in, and the title and list are kept in a holder on the view's
 * tag. Each bind then resets the title, the choice mode, a new FilterAdapter and a click listener
 * tied to this row's filter item. The click handler updates the value object and the item's values
 * map before it builds the summary sent to onFilterSelected2.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.adapter.FilterAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;

public class ListFilterRow implements FilterRow {

    private final CJRFilterItem filterItem;
    private final LayoutInflater inflater;
    private final Context context;
    private final int padding;
    private final int screenWidth;
    private final FilterListener listener;
    private boolean multipleSelection;

    public ListFilterRow(CJRFilterItem filterItem, Context context, FilterListener listener,
            boolean isMultiSelection) {
        this.filterItem = filterItem;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        screenWidth = AppUtils.getGridUnit(context);
        padding = screenWidth / 2;
        this.listener = listener;
        this.multipleSelection = isMultiSelection;
    }

    @Override public View getView(View convertView) {
        ListViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ListViewHolder();
            convertView = inflater.inflate(R.layout.filter_type_list, null);
            // With a grid unit of 40, padding is 20 on three sides and 10 at the bottom, and the
            // title gets 40 of padding below it.
            convertView.setPadding(padding, padding, padding, padding / 2);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.titleView.setPadding(0, 0, 0, screenWidth);
            AppUtils.applyFont(context, viewHolder.titleView, Typeface.BOLD);
            viewHolder.listView = (ListView) convertView.findViewById(R.id.list_view);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            layoutParams.topMargin = padding;
            ((ExpandableHeightListView) viewHolder.listView).setExpanded(true);
            layoutParams = (LinearLayout.LayoutParams) viewHolder.listView.getLayoutParams();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(filterItem.getTitle());
        // The choice mode is set on every bind, since a recycled view may have been built with
        // the other mode.
        viewHolder.listView.setChoiceMode(multipleSelection ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

        FilterAdapter adapter = new FilterAdapter(filterItem, context, listener);
        viewHolder.listView.setAdapter(adapter);
        viewHolder.listView.setItemsCanFocus(false);
        // The listener is replaced on every bind so that clicks on a recycled view act on this
        // row's filter item.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                                              long id) {
                // The click position is used as an index into getFilterValues, so the adapter's
                // rows must follow that list's order.
                CJRFilterValue value = filterItem.getFilterValues().get(position);
                boolean isChecked = !value.isChecked();
                value.setChecked(isChecked);
                filterItem.getValuesMap().put(value, isChecked);
                // The listener gets a new item, not the row's own. It carries only the title, type
                // and filter parameter, plus the values that getKeyForValue(true) returns after
                // the map update.
                CJRFilterItem selectedfilter = new CJRFilterItem();
                selectedfilter.setTitle(filterItem.getTitle());
                selectedfilter.setType(filterItem.getType());
                selectedfilter.setFilterParam(filterItem.getFilterParam());
                ArrayList<String> mFilterValues = filterItem.getKeyForValue(true);
                selectedfilter.setValues(mFilterValues);
                listener.onFilterSelected2(selectedfilter);
                TextView title = (TextView) view.findViewById(R.id.title);
                // The tapped row is recolored directly: a checked value gets the pressed color
                // with white text, and an unchecked one gets white with black text.
                if (isChecked) {
                    view.setBackgroundResource(R.color.control_pressed);
                    title.setTextColor(Color.WHITE);
                } else {
                    title.setTextColor(Color.BLACK);
                    view.setBackgroundResource(android.R.color.white);
                }
            }
        });

        return convertView;
    }

    @Override public int getRowType() {
        return FilterRowType.LIST_ROW.ordinal();
    }

    private class ListViewHolder {
        TextView titleView;
        ListView listView;

    }
}
