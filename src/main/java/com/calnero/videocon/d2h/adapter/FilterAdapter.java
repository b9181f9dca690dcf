/*
 * Supplies list rows for the values of one filter item, each row showing the value's name and
 * highlighting it when the value is checked. Sizes come from the app grid unit, which the
 * constructor computes once. getView inflates a row only when no recycled view is passed in, and
 * keeps the row's widgets in a holder stored as the view tag. Later binds of that row then only
 * reset the text, the checked state and the colours.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CheckableRelativeLayout;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;

public class FilterAdapter extends BaseAdapter {
    private final CJRFilterItem filterItem;
    private final LayoutInflater inflater;
    private final android.content.Context context;
    private final ArrayList<CJRFilterValue> filterValues;
    private final int gridUnit;
    private final int itemPadding;
    /**
     * Widgets of one row, found once at inflation and reused through the view tag.
     */
    public class FilterViewHolder {
        TextView title;
        CheckableRelativeLayout rowContainer;
    }

    public FilterAdapter(CJRFilterItem item, Context ctx, FilterListener listener) {

        this.filterItem = item;
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.filterValues = filterItem.getFilterValues();

        this.gridUnit = AppUtils.getGridUnit(ctx);
        // Half a grid unit; getView halves it again for the title's top and bottom padding, so a
        // grid unit of 40 px gives 10 px each.
        this.itemPadding = gridUnit/2;
    }

    @Override
    public int getCount() {
        return filterValues.size();
    }

    @Override
    public Object getItem(int position) {
        return filterValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the value's own hashCode rather than from the position.
        return filterValues.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final CJRFilterValue value = filterValues.get(position);
        FilterViewHolder holder;

        if (view == null) {
            holder = new FilterViewHolder();
            view = inflater.inflate(R.layout.item_fliter_type_list, null);
            holder.title = (TextView) view.findViewById(R.id.title);

            // Padding and font are set only here, at inflation, because recycled rows keep them.
            holder.title.setPadding(0, itemPadding/2, 0, itemPadding/2);
            AppUtils.applyFont(context, holder.title, 0);
            holder.rowContainer = (CheckableRelativeLayout) view.findViewById(R.id.row_container);
            view.setTag(holder);
        }else{
            holder = (FilterViewHolder) view.getTag();
        }

        holder.title.setText(value.getName());
        holder.rowContainer.setChecked(value.isChecked());

        // Colours are set in both branches because a recycled row may still carry the look of the
        // other state.
        boolean isChecked = value.isChecked();
        if (isChecked) {
            holder.rowContainer.setBackgroundResource(R.color.control_pressed);
            holder.title.setTextColor(android.graphics.Color.WHITE);
        } else {
            holder.rowContainer.setBackgroundResource(android.R.color.white);
            holder.title.setTextColor(android.graphics.Color.BLACK);
        }

        return view;
    }



}
