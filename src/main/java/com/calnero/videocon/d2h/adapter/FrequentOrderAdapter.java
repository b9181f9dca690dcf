/*
 * Shows up to three frequent recharge orders as auto-complete suggestions and filters them by
 * typed number prefix. The constructor points both the full and the visible list at the same
 * caller's list; OrderFilter builds a new list on each filter pass and publishResults swaps it in
 * as the visible list. Each published result also reports a popup height, the number of visible
 * rows (capped at three) times a fixed row height, to a HeightListener. getView draws a row from
 * the visible list, with the amount column given a fixed width measured from a sample string so
 * amounts line up.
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

public class FrequentOrderAdapter extends AbstractListAdapter implements Filterable {

    /**
     * The unfiltered source for every filter pass; visibleOrders holds the last published result.
     */
    private ArrayList<CJRFrequentOrder> allOrders;
    private ArrayList<CJRFrequentOrder> visibleOrders;
    private LayoutInflater inflater;
    /**
     * Only measured, never displayed: its text width sets the fixed amount column width.
     */
    private final String sampleAmount = "RS 99999";
    private String lastPrefix;
    /**
     * Guards the copies of allOrders made during filtering, which runs on the filter's worker
     * thread.
     */
    private final Object lock = new Object();
    private Filter filter;
    private HeightListener listener;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public FrequentOrderAdapter(Context context, ArrayList<CJRFrequentOrder> orders, HeightListener numberListListener) {
        allOrders = orders;
        visibleOrders = orders;
        this.context = context;
        inflater = LayoutInflater.from(context);
        listener = numberListListener;
    }

    /**
     * Caps the list at three rows even when more orders match, e.g. five matches still give a
     * count of 3.
     */
    @Override
    public int getCount() {
        if (visibleOrders.size() <= 3) {
            return visibleOrders.size();
        } else {
            return 3;
        }
    }

    public CJRFrequentOrder getOrder(int index) {
        return visibleOrders.get(index);
    }

    /**
     * Uses the order's hash code as the row id, so equal orders share an id.
     */
    @Override
    public long getItemId(int position) {
        return visibleOrders.get(position).hashCode();
    }

    /**
     * Views are inflated once and reused through the holder tag; fonts and the amount width are
     * set only at inflation time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_auto_complete_mobile_number, null);

            holder = new OrderViewHolder();
            holder.amountView = (TextView) convertView.findViewById(R.id.txt_recharge_amount);
            holder.numberView = (TextView) convertView.findViewById(R.id.txt_mobile_number);
            holder.operatorView = (TextView) convertView.findViewById(R.id.txt_operator);

            AppUtils.applyFont(context, holder.amountView, 0);
            AppUtils.applyFont(context, holder.numberView, 0);
            AppUtils.applyFont(context, holder.operatorView, 0);
            // enforce width so that amounts are aligned
            holder.amountView.setWidth(measureTextWidth(holder.amountView, sampleAmount));

            convertView.setTag(holder);
        }

        CJRFrequentOrder order = getOrder(position);
        holder = (OrderViewHolder) convertView.getTag();
        String amount = order.getRechargeAmount();
        // An empty or "0" amount leaves the column blank, while e.g. "150" shows as "Rs 150".
        if (!TextUtils.isEmpty(amount) && !order.getRechargeAmount().equals("0"))
            holder.amountView.setText("Rs " + order.getRechargeAmount());
        else
            holder.amountView.setText("");
        holder.numberView.setText(order.getRechargeNumber());
        holder.operatorView.setText(order.getOperator());

        return convertView;

    }

    /**
     * Created lazily and then reused for every later filter request.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    public class OrderFilter extends Filter {

        /**
         * Runs off the UI thread and returns a new list rather than changing visibleOrders, which
         * only publishResults replaces.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults filterResults = new FilterResults();
            lastPrefix = prefix != null ? prefix.toString() : null;
            // If the full list is null, it is rebuilt from the currently visible orders before
            // matching.
            if (allOrders == null) {
                synchronized (lock) {
                    allOrders = new ArrayList<>(visibleOrders);
                }
            }

            // A null or empty prefix yields a copy of all orders, so clearing the input shows
            // everything again.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<CJRFrequentOrder> list = new ArrayList<>(allOrders);
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
            } else {
                synchronized (lock) {
                    // Matching is a plain startsWith on the recharge number against the
                    // lower-cased prefix, e.g. "98" matches "9876543210" but not "8898...".
                    String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
                    ArrayList<CJRFrequentOrder> values = new ArrayList<>();
                    for (CJRFrequentOrder order : allOrders) {
                        if (order.getRechargeNumber().startsWith(prefixString)) {
                            values.add(order);
                        }
                    }
                    filterResults.values = values;
                    filterResults.count = values.size();
                }
            }

            return filterResults;
        }

        /**
         * Results are applied only when CartPrefs yields an instance; otherwise the visible list
         * and height stay as they were.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            CartPrefs cart = CartPrefs.getInstance(context);
            if (cart != null) {
                // With 5 matches and a row height of 48 px, say, this reports 3 × 48 = 144 px;
                // zero matches give 0, which reportPopupHeight does not pass on.
                int itemcount = Math.min(results.count, 3);
                int h = itemcount * computeItemHeight();
                reportPopupHeight(h);
                // Replaces the visible list reference before notifying, so getCount and getView
                // read the new result.
                visibleOrders = (ArrayList<CJRFrequentOrder>) results.values;
                notifyDataSetChanged();
            }
        }


    }

    /**
     * A zero height is dropped, so an empty result leaves the listener with the last non-zero
     * height.
     */
    private void reportPopupHeight(int height) {
        if (height != 0 && listener != null) {
            listener.onHeightChanged(height);
        }
    }

    /**
     * Row height is the preferred item height plus padding on top and bottom, e.g. 40 px plus 2 ×
     * 4 px gives 48 px.
     */
    private int computeItemHeight() {
        int edgePadding = context.getResources().getDimensionPixelSize(R.dimen.auto_complete_list_item_padding);

        TypedValue heightValue = new TypedValue();
        DisplayMetrics display = new DisplayMetrics();

        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.auto_complete_preferred_item_height);
        int contentHeight = itemHeight + (2 * edgePadding);

        return contentHeight;
    }

    /**
     * Measures the sample text's bounding width with the view's own paint and adds 12 dp, so the
     * column fits the sample in that view's font.
     */
    public int measureTextWidth(TextView paddedView, String sampleText) {
        Rect bounds = new Rect();
        Paint textPaint = paddedView.getPaint();
        textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        int padding = AppUtils.dpToPx(12, context);
        int width = bounds.width() + padding;
        return width;
    }

    /**
     * While allOrders and visibleOrders are still the same list from the constructor, clearing one
     * empties both, including the caller's list.
     */
    public void clearOrders() {
        if (allOrders != null) {
            allOrders.clear();
            visibleOrders.clear();
        }

        if (visibleOrders != null) {
            visibleOrders.clear();
        }
    }

    public class OrderViewHolder {
        TextView numberView;
        TextView amountView;
        TextView operatorView;
    }

    /**
     * Receives the popup height in pixels after each published filter result.
     */
    public interface HeightListener {
        void onHeightChanged(int height);
    }
}
