/*
 * Shows each value of one filter item as a fixed-size toggle button and reports the current
 * selection whenever the user toggles one. When a button changes, its listener updates that
 * value's checked flag and the item's values map. In single-selection mode it first unchecks every
 * other value and clears the map. It then sends the listener a new filter item holding the title,
 * type, filter param and the keys from getKeyForValue(true). Rows are recycled through a holder
 * kept in each view's tag.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;

public class FilterValueAdapter2 extends BaseAdapter {
    private final CJRFilterItem filterItem;
    private final LayoutInflater layoutInflater;
    /**
     * List obtained from filterItem.getFilterValues() at construction; both binding and the toggle
     * listener read and set checked flags on its elements.
     */
    private final ArrayList<CJRFilterValue> filterValues;
    private final FilterListener filterListener;
    private final Context context;
    /**
     * Grid unit from AppUtils that sizes every cell at 3.5 by 1.5 units; for example, a unit of 40
     * px gives a 140 by 60 px button.
     */
    private final int unitSize;
    /**
     * When false, toggling any value unchecks all others and resets the values map, so at most one
     * value is recorded.
     */
    private final boolean multipleSelection;

    public FilterValueAdapter2(CJRFilterItem filterItem, Context context, FilterListener filterListener, boolean multipleSelection) {
        this.filterItem = filterItem;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        filterValues = this.filterItem.getFilterValues();
        unitSize = AppUtils.getGridUnit(context);
        this.filterListener = filterListener;
        this.multipleSelection = multipleSelection;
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
        // The id is the value's hashCode, so ids are only as distinct and stable as
        // CJRFilterValue.hashCode().
        return filterValues.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {
        final CJRFilterValue filterValue = filterValues.get(position);

        final FilterViewHolder viewHolder;
        if (v == null) {
            // Inflating with the parent but not attaching it gives the root layout params, which
            // the sizing lines below depend on being non-null.
            v = layoutInflater.inflate(R.layout.item_filter_type_rectangular, vg, false);
            viewHolder = new FilterViewHolder();
            viewHolder.toggleButton = (ToggleButton) v.findViewById(R.id.btn_toggle);
            AppUtils.applyFont(context, viewHolder.toggleButton, 0);

            // Sizes are set only on inflation; recycled rows keep the size they were given then.
            v.getLayoutParams().width = (int) (unitSize * 3.5);
            v.getLayoutParams().height = (int) (unitSize * 1.5);

            viewHolder.toggleButton.getLayoutParams().width = (int) (unitSize * 3.5);
            viewHolder.toggleButton.getLayoutParams().height = (int) (unitSize * 1.5);

            v.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) v.getTag();
        }
        // detach the listener of a recycled row before its state is set
        viewHolder.toggleButton.setOnCheckedChangeListener(null);
        // The same label is used for the on and off text so the button's caption does not change
        // when it toggles.
        viewHolder.toggleButton.setText(filterValue.getName());
        viewHolder.toggleButton.setTextOff(filterValue.getName());
        viewHolder.toggleButton.setTextOn(filterValue.getName());
        // The listener is detached at this point, so restoring the checked state here does not
        // fire the selection callback.
        viewHolder.toggleButton.setChecked(filterValue.isChecked());
        if (filterValue.isChecked()) {
            viewHolder.toggleButton.setTextColor(Color.WHITE);
        } else {
            viewHolder.toggleButton.setTextColor(Color.BLACK);
        }

        viewHolder.toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row's position is captured at bind time and used to look up the changed
                // value again.
                CJRFilterValue changedValue = filterValues.get(position);
                changedValue.setChecked(isChecked);

                if (isChecked) {
                    viewHolder.toggleButton.setTextColor(Color.WHITE);
                } else {
                    viewHolder.toggleButton.setTextColor(Color.BLACK);
                }

                // In single-selection mode, every other value is unchecked by identity and the map
                // is emptied before the changed value is put back.
                if (!multipleSelection) {
                    for (CJRFilterValue s : filterValues) {
                        if (changedValue != s) {
                            s.setChecked(false);
                        }
                    }
                    filterItem.getValuesMap().clear();
                }
                // The changed value is stored with its new state, so in multi-selection mode an
                // unchecked value stays in the map as false.
                filterItem.getValuesMap().put(changedValue, isChecked);

                // A fresh item carries only the fields the listener needs, so the original
                // filterItem's value list is not handed out.
                CJRFilterItem selectedfilter = new CJRFilterItem();
                selectedfilter.setTitle(filterItem.getTitle());
                selectedfilter.setType(filterItem.getType());
                selectedfilter.setFilterParam(filterItem.getFilterParam());
                ArrayList<String> values = filterItem.getKeyForValue(true);
                selectedfilter.setValues(values);

                filterListener.onFilterSelected2(selectedfilter);
            }
        });
        return v;
    }

    public class FilterViewHolder {
        public ToggleButton toggleButton;
    }
}
