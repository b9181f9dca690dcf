/*
 * Shows up to three frequent recharge orders under an auto-complete field and narrows them by the
 * typed text. The Filter builds each new list from allOrders under filterLock in performFiltering,
 * which runs off the UI thread. publishResults then swaps displayedOrders, reports the new list
 * height to the HeightListener and refreshes the rows. getView reads rows through getOrder, so it
 * shows whatever list was published last.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.util.ArrayList;
import java.util.Locale;

import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;

public class AutoCompleteAdapter extends AbstractListAdapter implements Filterable
{

	/**
	 * Created on the first getFilter call and reused for every later filter request.
	 */
	private Filter filter;
	// Original content
	private ArrayList<CJRFrequentOrder> allOrders;
	// Items to show filtered
	private ArrayList<CJRFrequentOrder> displayedOrders;
	// Current content for filtering
	private String currentPrefix;
	/**
	 * Widest expected amount text; its measured width fixes the amount column so amounts line up
	 * across rows.
	 */
	private final String sampleText = "RS 99999";
	// Lock object
	private final Object filterLock = new Object();

	private LayoutInflater inflater;
	private Context context;
	private HeightListener listener;

	public AutoCompleteAdapter(Context context,
			ArrayList<CJRFrequentOrder> orders, HeightListener listener)
	{
		this.allOrders = orders;
		this.displayedOrders = orders;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		// Caps the list at three rows, e.g. 7 matches still show 3; publishResults uses the same
		// cap when sizing the height.
		if (displayedOrders.size() <= 3)
		{
			return displayedOrders.size();
		} else
		{
			return 3;
		}
	}

	@Override
	public Object getItem(int pos)
	{
		return getOrder(pos);
	}

	public CJRFrequentOrder getOrder(int pos)
	{
		return displayedOrders.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// Uses the order's hashCode as its id, so equal orders share an id.
		return displayedOrders.get(pos).hashCode();
	}

	@Override
	public View getView(int pos, View cell, ViewGroup parent)
	{
		if (cell == null)
		{
			cell = inflater.inflate(R.layout.layout_auto_complete_mobile_number,
					null);
			AutoCompleteViewHolder holder = new AutoCompleteViewHolder();
			holder.amount = (TextView) cell
					.findViewById(R.id.txt_recharge_amount);
			holder.number = (TextView) cell.findViewById(R.id.txt_mobile_number);
			holder.operator = (TextView) cell.findViewById(R.id.txt_operator);
			AppUtils.applyFont(context, holder.amount, 0);
			AppUtils.applyFont(context, holder.number, 0);
			AppUtils.applyFont(context, holder.operator, 0);
			final String maxText = sampleText;
			// Measured once when a cell is inflated; recycled cells keep this width.
			holder.amount.setWidth(measureTextWidth(holder.amount, maxText));
			cell.setTag(holder);
		}
		CJRFrequentOrder item = getOrder(pos);
		AutoCompleteViewHolder holder = (AutoCompleteViewHolder) cell.getTag();
		// set the amount parsed
		String amount = item.getRechargeAmount();
		// An empty or "0" amount leaves the field blank instead of showing "Rs 0".
		if (TextUtils.isEmpty(amount) || item.getRechargeAmount().equals("0"))
		{
			holder.amount.setText("");
		} else
		{
			holder.amount.setText("Rs " + item.getRechargeAmount());
		}
		// set the mobile number
		holder.number.setText(item.getRechargeNumber());
		holder.operator.setText(item.getOperator());
		return cell;
	}

	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new RechargeNumberFilter();
		}
		return filter;
	}

	private void reportHeight(int height)
	{
		// A zero height, as from a filter with no matches, is not reported, so the listener keeps
		// the previous height.
		if (height != 0)
		{
			if (listener != null)
			{
				listener.onHeightChanged(height);
			}
		}
	}

	public class RechargeNumberFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence prefix)
		{
			FilterResults filterResults = new FilterResults();
			currentPrefix = prefix != null ? prefix.toString() : null;
			// If no original list was given, the displayed list is copied to become it, so later
			// filters start from that full set.
			if (allOrders == null)
			{
				synchronized (filterLock)
				{
					allOrders = new ArrayList<CJRFrequentOrder>(displayedOrders);
				}
			}
			// Null or empty text restores a copy of every order.
			if (prefix == null || prefix.length() == 0)
			{
				synchronized (filterLock)
				{
					ArrayList<CJRFrequentOrder> list = new ArrayList<CJRFrequentOrder>(
							allOrders);
					filterResults.values = list;
					filterResults.count = list.size();
				}
			} else
			{
				synchronized (filterLock)
				{
					// The text is lowercased and then matched anywhere in the recharge number, not
					// only at its start, e.g. "987" matches "9198765432".
					String prefixString = prefix.toString()
							.toLowerCase(Locale.getDefault());

					ArrayList<CJRFrequentOrder> values = new ArrayList<CJRFrequentOrder>();
					for (CJRFrequentOrder order : allOrders)
					{
						if (order.getRechargeNumber().contains(prefixString))
						{
							values.add(order);
						}

					}
					filterResults.values = values;
					filterResults.count = values.size();
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{

			// Results are applied only while CartPrefs yields an instance; otherwise the list and
			// height stay as they were.
			if (CartPrefs.getInstance(context) != null)
			{

				int productCount = Math.min(results.count, 3);
				// Uses the match count capped at three rows, e.g. 5 results with a 56 px row give 168 px.
				int gridViewHeightNotExpanded = productCount
						* measureRowHeight();
				reportHeight(gridViewHeightNotExpanded);

				// Replaces the displayed list with the filter's new list; allOrders is left
				// untouched for the next filter.
				displayedOrders = (ArrayList<CJRFrequentOrder>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	private int measureRowHeight()
	{
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.auto_complete_list_item_padding);
		TypedValue value = new TypedValue();
		new DisplayMetrics();
		// Row height is the preferred item height plus padding above and below, e.g. 40 + 2 × 8 =
		// 56 px.
		return padding * 2
				+ context.getResources().getDimensionPixelSize(
						R.dimen.auto_complete_preferred_item_height);
	}

	/**
	 * Holds the three text views found once per inflated cell, so recycled cells skip
	 * findViewById.
	 */
	public class AutoCompleteViewHolder
	{
		TextView amount;
		TextView number;
		TextView operator;
	}

	/**
	 * Receives the list height in pixels after a filter pass; zero heights are never sent.
	 */
	public interface HeightListener
	{
		public void onHeightChanged(int height);
	}

	public int measureTextWidth(TextView tv, String text)
	{
		Rect bounds = new Rect();
		Paint textPaint = tv.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int pixelWidth = bounds.width();
		// Adds 12 dp of slack to the text bounds, e.g. 90 px of text at density 2 gives 90 + 24 =
		// 114 px.
		return pixelWidth + AppUtils.dpToPx(12, context);
	}
}
