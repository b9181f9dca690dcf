/*
 * Shows a numeric range filter as a labelled two-thumb slider and reports each chosen range to a
 * FilterListener. The constructor reads the first filter value, fills unset selections from the
 * absolute bounds and may restore a saved range. getView builds or reuses the slider view and
 * hooks its changes to applySelectedRange. That method is the only place the listener is called:
 * it stores the selection back into the first value, so later redraws put the thumbs where the
 * user left them, and sends the listener a new filter item carrying the range as one formatted
 * string.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.DiscreteRangeSeekBar;
import com.calnero.videocon.d2h.widget.RangeSeekBar;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;
import net.calnero.paytm.common.utility.FilterConstants;

/**
 * Implementation of {@link FilterRow} to display any type of range filter.
 */
public class RangeFilterRow implements FilterRow {

    private final Context context;
    private final LayoutInflater inflater;
    private CJRFilterItem filter;
    private final FilterListener listener;
    private ArrayList<CJRFilterValue> filterValues;
    /**
     * First entry of the filter's values and the only value this row reads; it carries the
     * absolute bounds, the current selection and the label prefix and suffix.
     */
    private CJRFilterValue firstValue;
    /**
     * Range saved on the filter item, restored by the constructor unless the filter is being
     * reset.
     */
    private CJRFilterValue appliedRange;

    /**
     * Holds AppUtils.getGridUnit, not a measured width; half of it gives the padding, e.g. a unit
     * of 16 gives 8.
     */
    private final int screenWidth;
    private final int padding;

    public RangeFilterRow(CJRFilterItem mfilterItem,  final Context mContext, FilterListener outFilterListener,boolean isFilterReset) {
        this.filter = mfilterItem;
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        filterValues = filter.getFilterValues();
        // Expects at least one value; on an empty list get(0) throws IndexOutOfBoundsException.
        firstValue = filterValues.get(0);
        appliedRange = filter.getFilterAppliedRange();
        // A selection of 0 counts as unset and is replaced by the absolute bound, e.g. selectedMax
        // 0 with absoluteMax 5000 becomes 5000; a chosen minimum of 0 is likewise replaced by
        // absoluteMin.
        if(!(firstValue.getSelectedMax() !=0)) {
            firstValue.setSelectedMax(firstValue.getAbsoluteMax());
        }if(!(firstValue.getSelectedMin() !=0)) {
            firstValue.setSelectedMin(firstValue.getAbsoluteMin());
        }
        this.screenWidth = AppUtils.getGridUnit(mContext);;
        padding = screenWidth / 2;
        // The listener must be assigned before the restore below, because applySelectedRange calls
        // it straight away.
        this.listener = outFilterListener;

        // The saved range is restored only when its lower end is not below 0 and its upper end is
        // above 0, and restoring notifies the listener during construction.
        if (!isFilterReset && appliedRange!=null && appliedRange.getAbsoluteMin() >= 0 && appliedRange.getAbsoluteMax() > 0) {
            applySelectedRange(appliedRange.getAbsoluteMin(), appliedRange.getAbsoluteMax());
        }
    }

    @Override
    public View getView(View convertView) {

        RangeViewHolder viewHolder;

        // The tag is cast without a check, so any recycled view handed in must have been built by
        // a RangeFilterRow.
        if (convertView == null || ((RangeViewHolder) convertView.getTag()).absMin != firstValue.getAbsoluteMin()
                || ((RangeViewHolder) convertView.getTag()).absMax != firstValue.getAbsoluteMax()) {
            viewHolder = new RangeViewHolder();
            convertView = inflater.inflate(R.layout.lyt_filter_type_range, null);
            convertView.setPadding(padding, padding, padding, padding);

            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_filter_title);
            LinearLayout.LayoutParams titleLayoutParam = (LinearLayout.LayoutParams) viewHolder.title.getLayoutParams();
            titleLayoutParam.topMargin = padding;

            // The slider is built only when a view is inflated, from the absolute bounds of the
            // row doing the inflating; a recycled view with other bounds is inflated afresh.
            viewHolder.slider = new DiscreteRangeSeekBar<>(firstValue.getAbsoluteMin(), firstValue.getAbsoluteMax(), 1,context);
            viewHolder.absMin = firstValue.getAbsoluteMin();
            viewHolder.absMax = firstValue.getAbsoluteMax();
            viewHolder.slider.setNotifyWhileDragging(true);

            RelativeLayout seekBarContainer = (RelativeLayout) convertView.findViewById(R.id.lyt_seek_bar_container);
            LinearLayout.LayoutParams seekbarLayoutParam = (LinearLayout.LayoutParams) seekBarContainer.getLayoutParams();
            seekbarLayoutParam.topMargin = padding;
            seekBarContainer.addView(viewHolder.slider);

            RelativeLayout lytValueIndicator = (RelativeLayout) convertView.findViewById(R.id.lyt_text_min_max_value);
            LinearLayout.LayoutParams valueIndicatorLayoutParam = (LinearLayout.LayoutParams) lytValueIndicator.getLayoutParams();
            valueIndicatorLayoutParam.bottomMargin = padding;
            lytValueIndicator.setPadding(padding, 0, padding, 0);


            viewHolder.minValue = (TextView) convertView.findViewById(R.id.txt_min_value);
            viewHolder.maxValue = (TextView) convertView.findViewById(R.id.txt_max_value);

            AppUtils.applyFont(context, viewHolder.title, 1);
            AppUtils.applyFont(context, viewHolder.minValue, 0);
            AppUtils.applyFont(context, viewHolder.maxValue, 0);

            convertView.setTag(viewHolder);
        }


        viewHolder = (RangeViewHolder) convertView.getTag();
        viewHolder.title.setText(filter.getTitle());
        // The end labels show the absolute bounds, not the selection; each is prefix, space,
        // formatted value, space, suffix, with either part dropped when null, e.g. prefix "P" and
        // no suffix give "P " followed by the formatted value.
        String minValue = String.valueOf(firstValue.getAbsoluteMin());
        minValue = AppUtils.formatPrice(minValue);
        viewHolder.minValue.setText((firstValue.getFilterValuePrefix()!=null ? ""+firstValue.getFilterValuePrefix()+" " :"") + minValue + (firstValue.getFilterValueSufix()!=null ? " "+firstValue.getFilterValueSufix() : ""));
        String maxValue = String.valueOf(firstValue.getAbsoluteMax());
        maxValue = AppUtils.formatPrice(maxValue);
        viewHolder.maxValue.setText((firstValue.getFilterValuePrefix()!=null ? ""+firstValue.getFilterValuePrefix()+" " :"") + maxValue + (firstValue.getFilterValueSufix()!=null ? " "+firstValue.getFilterValueSufix() : ""));
        // Thumbs are set from the stored selection on every call, since a reused holder may still
        // show another row's selection.
        viewHolder.slider.setSelectedMaxValue(firstValue.getSelectedMax());
        viewHolder.slider.setSelectedMinValue(firstValue.getSelectedMin());
        // A fresh listener replaces whatever a recycled slider held, so drags update this row's
        // firstValue rather than that of the row that built the view.
        viewHolder.slider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                applySelectedRange(minValue, maxValue);
            }
        });

        return convertView;
    }


    /**
     * Stores the pair in firstValue, then sends a new CJRFilterItem that copies only title, type
     * and param, with values holding one string; min 100 and max 500 give formatPrice("100"),
     * RANGE_SEPARATOR and formatPrice("500") joined.
     */
    private void applySelectedRange(Integer min, Integer max) {
        CJRFilterItem filterSelected=new CJRFilterItem();
        firstValue.setSelectedMax(max);
        firstValue.setSelectedMin(min);
        filterSelected.setTitle(filter.getTitle());
        filterSelected.setType(filter.getType());
        filterSelected.setFilterParam(filter.getFilterParam());
        ArrayList<String> list = new ArrayList<String>();
        StringBuilder range=new StringBuilder();

        range.append(AppUtils.formatPrice(String.valueOf(min))).append(FilterConstants.RANGE_SEPARATOR).append(AppUtils.formatPrice(String.valueOf(max)));
        list.add(range.toString());
        filterSelected.setValues(list);
        listener.onFilterSelected2(filterSelected);
    }

    @Override
    public int getRowType() {
        // Returns the enum position, so reordering FilterRowType changes the number this row
        // reports.
        return FilterRowType.RANGE_SLIDER_ROW.ordinal();
    }

    /**
     * absMin and absMax record the bounds the slider was built with; getView compares them to
     * decide whether a view can be reused.
     */
    private class RangeViewHolder {
        TextView title;
        DiscreteRangeSeekBar<Integer> slider;
        TextView minValue, maxValue;
        int absMin, absMax;
    }
}
