/*
 * Shows an on/off filter with a title, using a Switch on newer platform versions and a CheckBox on
 * older ones. getView picks the layout by SDK level, fills the holder only when inflating, and on
 * every call rebinds the title and check state from the filter item. A user change writes the new
 * state back into the filter item, so a redraw shows it. It also sends the listener a fresh item
 * that carries the state and copies the title, type and param.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;

/**
 * Implementation of {@link FilterRow} to display a toggle filter.
 */
public class ToggleFilterRow implements FilterRow {

    private final Context context;
    private final LayoutInflater inflater;
    private final FilterListener listener;

    private final int padding;
    /**
     * The item passed in, held by reference; getView reads its toggle state and the listeners
     * write it.
     */
    private CJRFilterItem filter;

    public ToggleFilterRow(CJRFilterItem mfilterItem, final Context mContext, FilterListener outFilterListener) {
        this.filter = mfilterItem;
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        padding = AppUtils.getGridUnit(context) / 2;
        this.listener = outFilterListener;
    }

    @Override
    public View getView(View convertView) {

        // A new holder is made on each call but stored only when a view is inflated; otherwise the
        // one in the recycled view's tag is used.
        ToggleViewHolder holder = new ToggleViewHolder();

        // Switch needs API level 12 or above, older devices fall back to a CheckBox
        if (AppUtils.getSdkVersion() > 11) {
            // A recycled view must come from the same branch, since its tag holder is read without
            // checking which widget it holds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lyt_filter_type_switch, null);

                RelativeLayout toggleContainer = (RelativeLayout) convertView.findViewById(R.id.toggle_container);
                toggleContainer.setPadding(0, 0, 0, padding);

                holder.title = (TextView) convertView.findViewById(R.id.txt_filter_title);

                AppUtils.applyFont(context, holder.title, 1);
                holder.toggle = (Switch) convertView.findViewById(R.id.btn_toggle);

                convertView.setPadding(padding, padding, padding, padding);
                convertView.setTag(holder);
            }


            final ToggleViewHolder viewHolder = (ToggleViewHolder) convertView.getTag();
            viewHolder.title.setText(filter.getTitle());

            // The toggle is tagged with this row's title before setChecked runs, while the
            // previous row's listener may still be attached.
            viewHolder.toggle.setTag(filter.getTitle());
            viewHolder.toggle.setTextOff("OFF");
            viewHolder.toggle.setTextOn("ON");
            viewHolder.toggle.setChecked(filter.isToggleChecked());
            viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // Stops a recycled switch's old listener from acting: if the view last served
                    // "A" and now serves "B", setChecked above can fire A's listener, which
                    // compares "B" with "A" and does nothing. Two filters with the same title
                    // would pass this check.
                    if (viewHolder.toggle.getTag().toString().equals(filter.getTitle())) {
                        // Stored in the item so the next getView restores the state.
                        filter.setToggleChecked(isChecked);
                        CJRFilterItem filterSelected=new CJRFilterItem();
                        filterSelected.setToggleChecked(isChecked);
                        filterSelected.setTitle(filter.getTitle());
                        filterSelected.setType(filter.getType());
                        filterSelected.setFilterParam(filter.getFilterParam());
                        ArrayList<String> list = new ArrayList<String>();
                        listener.onFilterSelected2(filterSelected);
                    }
                }
            });
        } else {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_filter_type_switch_below_honey_comb, null);
                RelativeLayout toggleContainer = (RelativeLayout) convertView.findViewById(R.id.toggle_container);
                toggleContainer.setPadding(0, 0, 0, padding);

                holder.title = (TextView) convertView.findViewById(R.id.txt_filter_title);
                AppUtils.applyFont(context, holder.title, 1);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.btn_toggle);
                convertView.setPadding(padding, padding, padding, padding);
                convertView.setTag(holder);
            }
            ToggleViewHolder viewHolder = (ToggleViewHolder) convertView.getTag();
            viewHolder.title.setText(filter.getTitle());
            // The previous listener is detached before the check state comes from the filter.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            // With no listener attached, this setChecked notifies nobody, so binding never reports
            // a change the user did not make.
            viewHolder.checkBox.setChecked(filter.isToggleChecked());
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Same report as the Switch path; no title check is needed because the
                    // listener was detached before binding.
                    filter.setToggleChecked(isChecked);
                    CJRFilterItem filterSelected=new CJRFilterItem();
                    filterSelected.setToggleChecked(isChecked);
                    filterSelected.setTitle(filter.getTitle());
                    filterSelected.setType(filter.getType());
                    filterSelected.setFilterParam(filter.getFilterParam());
                    ArrayList<String> list = new ArrayList<String>();
                    listener.onFilterSelected2(filterSelected);
                }
            });
        }


        return convertView;

    }

    /**
     * Reports the toggle kind by enum position.
     */
    @Override
    public int getRowType() { return FilterRowType.TOGGLE_ROW.ordinal(); }


    /**
     * Only one of toggle and checkBox is filled, matching the branch that inflated the view; the
     * other stays null.
     */
    private static class ToggleViewHolder {
        TextView title;
        Switch toggle;
        CheckBox checkBox;
    }
}
