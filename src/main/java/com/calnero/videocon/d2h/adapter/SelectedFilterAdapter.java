/*
 * Shows the filters currently applied, one row each with a title, a value and a remove button. The
 * remove button reports its filter to the FilterListener and then calls onClear. Boolean filters
 * show only their title; other filters show "Title : " followed by the value. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.R;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRSelectedFilter;

public class SelectedFilterAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CJRSelectedFilter> filters;
	
	private FilterListener listener;

	public SelectedFilterAdapter(Context cContext, ArrayList<CJRSelectedFilter> cFilters, FilterListener sListener) {
		this.filters = cFilters;
		this.inflater = LayoutInflater.from(cContext);
		this.context = cContext;
		this.listener = sListener;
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
		return filters.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CJRSelectedFilter filter = filters.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_filter_type, null);
			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.values = (TextView) convertView.findViewById(R.id.values);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.remove);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both texts are reset first so that a recycled row keeps no value from a previous filter.
		holder.title.setText("");
		holder.values.setText("");
		// For example, a filter titled "Color" with value "Red" shows "Color : " and "Red", while
		// a boolean filter "In stock" shows only "In stock ".
		if(filter.getType().equalsIgnoreCase("boolean")){
			holder.title.setText(filter.getTitle() + " ");
		}else{
			holder.title.setText(filter.getTitle() + " : ");
			holder.values.setText(filter.getValue());
		}
		// The listener is replaced on every bind and captures this row's filter;
		// onSelectionChanged always runs before onClear.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSelectionChanged(filter);
				listener.onClear();
			}
		});
		return convertView;
	}
	
	public static class ViewHolder {
		TextView title, values;
		ImageView removeButton;
	}
	/**
	 * Replaces the list reference and redraws.
	 */
	public void setFilters(ArrayList<CJRSelectedFilter> filterItems) {
		this.filters = filterItems;
		notifyDataSetChanged();
	}

}
