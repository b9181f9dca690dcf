/*
 * Lists filter items, giving each row to a FilterRow object chosen once per item in the
 * constructor from the item's type, compared ignoring case. "boolean" gives a toggle row,
 * "linear-rectangular" gives RectangularFilterRow, "rectangular" gives RectangularFilterRow2,
 * "circular" and "range-slider" get their own rows, and any other type gives ListFilterRow. Each
 * row object gets the listener and builds and binds its own view. View types come from each row's
 * getRowType.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.filter.row.CircularFilterRow;
import com.calnero.videocon.d2h.filter.row.FilterRow;
import com.calnero.videocon.d2h.filter.row.FilterRowType;
import com.calnero.videocon.d2h.filter.row.RectangularFilterRow2;
import com.calnero.videocon.d2h.filter.row.ListFilterRow;
import com.calnero.videocon.d2h.filter.row.RangeFilterRow;
import com.calnero.videocon.d2h.filter.row.RectangularFilterRow;
import com.calnero.videocon.d2h.filter.row.ToggleFilterRow;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;

public class FilterListAdapter extends BaseAdapter {
	private Context context;
	private final FilterListener listener;
	private ArrayList<CJRFilterItem> filters;
	private boolean multipleSelection;
	/**
	 * Kept parallel to the filter list by index and built only in the constructor.
	 */
	private final ArrayList<FilterRow> itemViews;

	public FilterListAdapter(Context cContext, ArrayList<CJRFilterItem> cFilters, FilterListener sListener, boolean multipleSelection) {
		this.context = cContext;
		this.filters = cFilters;

		itemViews = new ArrayList<FilterRow>();
		this.listener = sListener;
		this.multipleSelection = multipleSelection;
		createItemViews(cFilters);
	}

	@Override
	public int getViewTypeCount() {
		// ListView expects each getRowType value to lie between 0 and this count minus 1.
		return FilterRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return itemViews.get(position).getRowType();
	}

	@Override
	public int getCount() {

		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID comes from the item's hash code, so equal items share an ID.
		return filters.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView recycles views only within one view type, so each row gets back a view of its
		// own type.
		return itemViews.get(position).getView(convertView);
	}


	/**
	 * Builds one row per item in order, so row i matches filter i; each item's getType must be
	 * non-null.
	 */
	private void createItemViews(ArrayList<CJRFilterItem> filters) {
		for (CJRFilterItem jrFilterItem : filters) {
			if (jrFilterItem.getType().equalsIgnoreCase("boolean")) {
				itemViews.add(new ToggleFilterRow(jrFilterItem, context, listener));
			} else if (jrFilterItem.getType().equalsIgnoreCase("linear-rectangular")) {
				RectangularFilterRow linearRectangularFilterRow = new RectangularFilterRow(jrFilterItem, context, listener, multipleSelection, false);
				itemViews.add(linearRectangularFilterRow);
			} else if (jrFilterItem.getType().equalsIgnoreCase("rectangular")) {
				RectangularFilterRow2 rectangularFilterRow = new RectangularFilterRow2(jrFilterItem, context, listener, multipleSelection);
				itemViews.add(rectangularFilterRow);
			} else if (jrFilterItem.getType().equalsIgnoreCase("circular")) {
				CircularFilterRow circularFilterRow = new CircularFilterRow(jrFilterItem, context, listener, multipleSelection);
				itemViews.add(circularFilterRow);
			} else if (jrFilterItem.getType().equalsIgnoreCase("range-slider")) {
				RangeFilterRow rangeFilterRow = new RangeFilterRow(jrFilterItem, context, listener, false);
				itemViews.add(rangeFilterRow);
			} else {
				ListFilterRow listFilterRow = new ListFilterRow(jrFilterItem, context, listener, multipleSelection);
				itemViews.add(listFilterRow);
			}
		}
	}

	/**
	 * Only the item list is replaced. The row objects built in the constructor stay, and getView
	 * and getItemViewType keep indexing them by position.
	 */
	public void setFilters(ArrayList<CJRFilterItem> filterItems) {
		this.filters = filterItems;
		notifyDataSetChanged();
	}

}
