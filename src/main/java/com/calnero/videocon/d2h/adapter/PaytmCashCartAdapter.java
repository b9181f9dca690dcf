/*
 * Shows a read-only list of cart products, with each row displaying the name, brand, price in
 * rupees and a thumbnail loaded through the shared Volley ImageLoader. getCount, getItem and
 * getItemId treat a null list as empty. Each row view is inflated once, padded by one grid unit on
 * each side, and keeps its child views in a holder stored as its tag.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRCartProduct;

public class PaytmCashCartAdapter extends AbstractListAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<CJRCartProduct> cartList;
	public PaytmCashCartAdapter(Context context, ArrayList<CJRCartProduct> cartList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.cartList = cartList;
	}

	@Override
	public int getCount() {
		return (cartList == null) ? 0 : cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return (cartList == null) ? null : cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (cartList == null) ? 0 : cartList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.paytm_cash_cart, parent, false);
			PaytmCashViewHolder holder = new PaytmCashViewHolder();
			holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.content_thumbnail);
			holder.descText = (TextView) convertView.findViewById(R.id.desc_1);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount);
			holder.brandText = (TextView) convertView.findViewById(R.id.brand_name);
			// One grid unit of horizontal padding and none vertically.
			int _8dp = AppUtils.getGridUnit(context);
			convertView.setPadding(_8dp, 0, _8dp, 0);
			convertView.setTag(holder);
		}
		PaytmCashViewHolder holder = (PaytmCashViewHolder) convertView.getTag();
		// Unlike the other methods, this reads cartList without a null check; it relies on
		// getCount returning 0 for a null list so that no row is requested.
		CJRCartProduct product = cartList.get(position);
		if (product != null) {
			holder.descText.setText(product.getName());
			holder.brandText.setText(product.getBrand());
			// An empty or null price shows no text at all rather than a bare "Rs ".
			if (!TextUtils.isEmpty(product.getPrice())) {
				holder.amountText.setText("Rs "+ AppUtils.formatPrice(String.valueOf(product.getPrice())));
			} else {
				holder.amountText.setText("");
			}
			if (!TextUtils.isEmpty(product.getImageUrl())) {
				ImageLoader imageLoaderNew = ImageLoaderHolder.INSTANCE.getImageLoader();
				holder.thumbnail.setImageUrl(product.getImageUrl(), imageLoaderNew);
			} else {
				// A null URL is still passed instead of skipping the call, so a recycled row drops
				// the previous product's image request.
				holder.thumbnail.setImageUrl(null, ImageLoaderHolder.INSTANCE.getImageLoader());
			}
		}
        return convertView;
	}

	public static class PaytmCashViewHolder {
		NetworkImageView thumbnail;
		TextView descText;
		TextView amountText;
		TextView brandText;
	}

}
