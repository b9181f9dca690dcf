/*
 * Shows the values of one filter item as square toggle buttons and reports each change to a
 * FilterListener. Each toggle sets the value's checked flag and updates the item's values map. It
 * then builds a new CJRFilterItem with the same title, type and filter parameter, plus the strings
 * returned by getKeyForValue(true), and passes it to onFilterSelected2. With multiple selection
 * off, toggling one value unchecks all others and resets the map first.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;

public class FilterValueAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final ArrayList<CJRFilterValue> filterValues;
    private final FilterListener listener;
    /**
     * One grid unit from AppUtils; rows and toggles are sized as two of these.
     */
    private final int itemSize;
    private final int halfSize;
    private final boolean multipleSelection;
    private final CJRFilterItem filterItem;

    public FilterValueAdapter(CJRFilterItem item, Context c, FilterListener l, boolean allowMultipleSelection) {
        filterItem = item;
        inflater = LayoutInflater.from(c);
        context = c;
        filterValues = filterItem.getFilterValues();
        itemSize = AppUtils.getGridUnit(c);
        halfSize = itemSize / 2;
        listener = l;
        multipleSelection = allowMultipleSelection;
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
        return filterValues.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CJRFilterValue value = filterValues.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter_type_circular, parent, false);
            FilterViewHolder holder = new FilterViewHolder();

            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.btn_toggle);
            AppUtils.applyFont(context, holder.toggleButton, 0);

            // The row and its toggle are forced into a square two grid units on each side.
            convertView.getLayoutParams().width = itemSize * 2;
            convertView.getLayoutParams().height = itemSize * 2;
            holder.toggleButton.getLayoutParams().width = itemSize * 2;
            holder.toggleButton.getLayoutParams().height = itemSize * 2;
            convertView.setTag(holder);
        }

        final FilterViewHolder viewHolder = (FilterViewHolder) convertView.getTag();
        // detach the listener of a recycled toggle before its state is set
        viewHolder.toggleButton.setOnCheckedChangeListener(null);
        // The same label is used in both states, so only the text color signals selection: white
        // when checked, black when not.
        viewHolder.toggleButton.setText(value.getName());
        viewHolder.toggleButton.setTextOff(value.getName());
        viewHolder.toggleButton.setTextOn(value.getName());
        viewHolder.toggleButton.setChecked(value.isChecked());
        if (value.isChecked()) {
            viewHolder.toggleButton.setTextColor(0xffffffff);
        } else {
            viewHolder.toggleButton.setTextColor(0xff000000);
        }
        // set filter selections
        viewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The position is captured at bind time and the value is read from the list again when
            // the toggle changes.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CJRFilterValue changedValue = filterValues.get(position);

                changedValue.setChecked(isChecked);

                if (isChecked) {
                    viewHolder.toggleButton.setTextColor(0xffffffff);
                } else {
                    viewHolder.toggleButton.setTextColor(0xff000000);
                }

                // In single-selection mode the other values are unchecked and the map is cleared
                // first, so after this put it holds only the value just toggled, whether checked or
                // not.
                if (!multipleSelection) {
                    for (CJRFilterValue other : filterValues) {
                        if (other != changedValue) {
                            other.setChecked(false);
                        }
                    }
                    filterItem.getValuesMap().clear();
                }
                filterItem.getValuesMap().put(changedValue, isChecked);
                // A new item carries only the current selection, so the listener never receives
                // the adapter's own filter item.
                CJRFilterItem selectedfilter = new CJRFilterItem();
                selectedfilter.setTitle(filterItem.getTitle());
                selectedfilter.setType(filterItem.getType());
                selectedfilter.setFilterParam(filterItem.getFilterParam());
                ArrayList<String> values = filterItem.getKeyForValue(true);
                selectedfilter.setValues(values);
                listener.onFilterSelected2(selectedfilter);
            }
        });

        return convertView;
    }


    public class FilterViewHolder {
        public ToggleButton toggleButton;
    }
}
