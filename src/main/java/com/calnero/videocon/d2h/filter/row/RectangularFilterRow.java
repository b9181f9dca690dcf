/*
 * Lays out a filter's values as toggle buttons that wrap onto new horizontal rows, with an
 * optional chart label under a bold title. getView builds or reuses the view, clears the button
 * container and calls layoutRows. layoutRows sizes each button with measureTextWidth and packs
 * buttons left to right until a row reaches its width limit. createToggle marks values found among
 * the item's applied values, on the first layout only. Each toggle's listener keeps the value's
 * flag, the item's values map and, under single selection, the other buttons in step. Every change
 * ends in notifySelection, which reports the current selection to the listener.
 */
package com.calnero.videocon.d2h.filter.row;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;

public class RectangularFilterRow implements FilterRow {

    private final CJRFilterItem filterItem;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * basePadding is a raw pixel count that is not scaled by the grid unit. It pads each button's
     * sides and adds 20 to every measured width.
     */
    private int basePadding = 8;
    private boolean multipleSelection;
    private boolean removedItems;
    /**
     * Starts false and becomes true after the first layoutRows call, so applied values are matched
     * and reported only once per row object.
     */
    private boolean appliedValuesShown;
    /**
     * Both lists are taken from the filter item when the row is built, so every later layout reads
     * these same list objects.
     */
    private ArrayList<CJRFilterValue> filterValues;
    private ArrayList<CJRFilterValue> appliedValues;
    private int screenWidth;
    private int padding;
    private int itemPadding;
    private FilterListener listener;
    private int maxRowWidth;

    public RectangularFilterRow(CJRFilterItem filterItem, Context context, FilterListener listener,
            boolean isMultiSelection, boolean removedItems) {
        this.filterItem = filterItem;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.multipleSelection = isMultiSelection;
        this.removedItems = removedItems;
        filterValues = filterItem.getFilterValues();
        appliedValues = filterItem.getFilterApplied();
        screenWidth = AppUtils.getGridUnit(context);
        padding = screenWidth / 2;
        itemPadding = (int) (screenWidth * 0.5);
        this.listener = listener;
        // The row width limit is twelve grid units less the padding on both sides. With a unit of
        // 40 that is 480 minus 40, or 440 pixels.
        maxRowWidth = (screenWidth * 12) - (padding * 2);
    }

    @Override public View getView(View convertView) {
        RectangularViewHolder viewHolder = new RectangularViewHolder();
        if (convertView == null) {
            viewHolder = new RectangularViewHolder();
            convertView = inflater.inflate(R.layout.filter_type_linear_rectangular, null);
            // With a unit of 40 the view has no left or top padding, 20 on the right and 30 at the
            // bottom.
            convertView.setPadding(0, 0, padding, (int) (padding * 1.5));
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_filter_title);
            viewHolder.titleView.setPadding(padding, padding, padding, 0);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.grid_view);
            AppUtils.applyFont(context, viewHolder.titleView, Typeface.BOLD);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            layoutParams.topMargin = padding;
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = itemPadding;

            //changes for Show Chart Label
            viewHolder.showChartView =
                    (TextView) convertView.findViewById(R.id.show_chart);
            AppUtils.applyFont(context, viewHolder.showChartView, Typeface.NORMAL);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.showChartView.getLayoutParams();
            layoutParams.topMargin = padding;
            viewHolder.showChartView.setPadding(padding, padding, padding, 0);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RectangularViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(filterItem.getTitle());
        // A recycled container still holds the previous layout's rows; without this the new rows
        // would be appended after them.
        viewHolder.container.removeAllViews();
        layoutRows(viewHolder.container);

        //show the chart label only when this filter has a chart
        if (filterItem.isFilterChart()) {
            viewHolder.showChartView.setText(filterItem.getmFilterChartlabel());
            viewHolder.showChartView.setVisibility(View.VISIBLE);
        } else {
            // The label is hidden explicitly because a recycled view may still show the label of a
            // previous filter that had a chart.
            viewHolder.showChartView.setVisibility(View.GONE);
        }

        // A click sends the filter URL and chart label to onFilterChanged. The click listener is
        // set even when the label is hidden.
        viewHolder.showChartView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onFilterChanged(filterItem.getFilterUrl(),
                        filterItem.getmFilterChartlabel());
                AppUtils.log("tag", filterItem.getFilterUrl());
            }
        });

        return convertView;
    }

    @Override public int getRowType() {
        return FilterRowType.LINEAR_RECTANGULAR.ordinal();
    }

    /**
     * Packs buttons greedily: xPrevious is the width already used in the current row, and a button
     * that would reach availableWidth starts a new row. With a limit of 440 and widths 160, 200
     * and 160, the first two share a row at 360. The third would reach 520, so it opens a second
     * row and sets xPrevious to 160. Values with an empty name get no button.
     */
    public void layoutRows(LinearLayout mContainer) {
        int xPrevious = 0;
        final int availableWidth = maxRowWidth;
        int buttonWidth;

        LinearLayout currentRow = new LinearLayout(context);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int count = 0; count < filterValues.size(); count++) {
            CJRFilterValue value = filterValues.get(count);
            String buttonText = value.getName();
            if (!TextUtils.isEmpty(buttonText)) {
                ToggleButton button = createToggle(value);
                buttonWidth = measureTextWidth(button, buttonText);
                LinearLayout mContainerLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                mContainerLayout.setPadding(itemPadding, itemPadding, 0, 0);
                mContainerLayout.addView(button, layoutParams);
                button.getLayoutParams().width = buttonWidth;
                // Button height is fixed at 1.75 grid units, which is 70 pixels for a unit of 40.
                // Each wrapper adds itemPadding on its left and top, and xPrevious does not count
                // it.
                button.getLayoutParams().height = (int) (screenWidth * 1.75);
                int newXPos = xPrevious + buttonWidth;
                // The test is >=, so a button that would exactly fill the limit also moves to a
                // new row.
                if (newXPos >= availableWidth) {
                    // The current row is flushed only if it has buttons, so a first button that is
                    // already too wide does not add an empty row.
                    if (currentRow.getChildCount() > 0) {
                        mContainer.addView(currentRow);
                        currentRow = new LinearLayout(context);
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    currentRow.addView(mContainerLayout, layoutParams);
                    // A button narrower than the limit starts the new row and sets xPrevious to
                    // its width. A button whose measured width equals the limit, as any width
                    // capped by measureTextWidth does, is shrunk by two paddings (440 to 400 for a
                    // unit of 40), and its row is closed at once.
                    if (buttonWidth < availableWidth) {
                        xPrevious = buttonWidth;
                    } else {
                        int modifiedWidth = availableWidth - (padding * 2);
                        button.getLayoutParams().width = modifiedWidth; // Don't Change
                        xPrevious = 0;
                        mContainer.addView(currentRow);
                        currentRow = new LinearLayout(context);
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    }
                } else {
                    layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    currentRow.addView(mContainerLayout, layoutParams);
                    xPrevious = newXPos;
                }
            }
        }

        // The last, partly filled row is added here; an empty one is skipped.
        if (currentRow.getChildCount() > 0) {
            mContainer.addView(currentRow);
        }
        appliedValuesShown = true;
    }

    /**
     * Returns the text's bound width plus 2.5 base paddings and two item paddings, or maxRowWidth
     * when the text alone is wider. With text 100 wide, basePadding 8 and itemPadding 20, this
     * gives 100 + 20 + 40 = 160. Text 500 wide gives 440 for a unit of 40.
     */
    public int measureTextWidth(final TextView view, String text) {
        Rect r = new Rect();
        Paint textPaint = view.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), r);
        int viewWidth = r.width();
        int result =
                viewWidth > maxRowWidth ? maxRowWidth : (int) (viewWidth + (basePadding * 2.5)
                        + (itemPadding * 2));
        return result;
    }

    private ToggleButton createToggle(final CJRFilterValue value) {
        // Unless removedItems is set, a value whose name matches an applied one (ignoring case) is
        // marked checked. It is also reported to the listener while the button is built, on the
        // first layout pass only.
        if (!removedItems && !appliedValuesShown) {
            for (int i = 0; i < appliedValues.size(); i++) {
                if (value.getName().equalsIgnoreCase(appliedValues.get(i).getName())) {
                    value.setChecked(true);
                    notifySelection(value, true);
                    break;
                }
            }
        }
        String title = value.getName();
        // The button's checked state and text color come from the value's flag, which the block
        // above may have just set from the applied values.
        ToggleButton button = (ToggleButton) inflater.inflate(
                R.layout.filter_item_linear_rectangular, null);
        button.setText(title);
        button.setTextOn(title);
        button.setTextOff(title);
        button.setChecked(value.isChecked());
        if(value.isChecked()){
            button.setTextColor(Color.WHITE);
        }else{
            button.setTextColor(Color.BLACK);
        }

        // The name is the tag the single-selection handler uses to find sibling buttons. When
        // names repeat, findViewWithTag returns the first matching view in the container.
        button.setTag(value.getName());
        button.setPadding(basePadding, 0, basePadding, 0);
        AppUtils.applyFont(context, button, Typeface.NORMAL);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String tag = (String) buttonView.getTag();
                final CJRFilterValue changedValue = value;
                changedValue.setChecked(isChecked);

                if(isChecked){
                    buttonView.setTextColor(Color.WHITE);
                }else{
                    buttonView.setTextColor(Color.BLACK);
                }

                // With single selection, checking a value clears every other value's flag and the
                // whole values map first. After that, the map holds only this value.
                if (!multipleSelection && isChecked) {
                    // Three parents up from the button are its wrapper, its row and the container
                    // that holds every row, so the search below covers all of this filter's
                    // buttons.
                    View rowView = (View) buttonView.getParent().getParent().getParent();
                    for (CJRFilterValue filterValue : filterValues) {
                        if (changedValue != filterValue) {
                            filterValue.setChecked(false);
                            // Unchecking another button fires that button's own listener only if
                            // it was checked. That listener flags its value false and reports it
                            // before the map is cleared.
                            View other = rowView.findViewWithTag(filterValue.getName());
                            if (other instanceof ToggleButton) {
                                ((ToggleButton) other).setChecked(false);
                            }
                        }
                    }
                    filterItem.getValuesMap().clear();
                }
                notifySelection(changedValue, isChecked);
            }
        });

        return button;
    }

    /**
     * Writes the change into the item's values map. It then sends the listener a new item carrying
     * the title, type and filter parameter, plus the values that getKeyForValue(true) returns
     * afterward.
     */
    private void notifySelection(CJRFilterValue changedValue, boolean isChecked) {
        filterItem.getValuesMap().put(changedValue, isChecked);
        CJRFilterItem selectedfilter = new CJRFilterItem();
        selectedfilter.setTitle(filterItem.getTitle());
        selectedfilter.setType(filterItem.getType());
        selectedfilter.setFilterParam(filterItem.getFilterParam());
        ArrayList<String> mFilterValues = filterItem.getKeyForValue(true);
        selectedfilter.setValues(mFilterValues);
        listener.onFilterSelected2(selectedfilter);
    }

    private class RectangularViewHolder {
        TextView titleView;
        TextView showChartView;
        LinearLayout container;
    }
}
