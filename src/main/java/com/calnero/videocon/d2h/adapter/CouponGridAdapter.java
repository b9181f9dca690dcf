/*
 * Binds coupon products to grid cells showing image, name, brand, an expandable details block and
 * a price button. The price button's look depends on whether the product ID is in the selected-ID
 * list. The hosting Activity must implement SelectionListener, because the constructor casts it,
 * and it must also be an AJRCoupons, because taps on a cell or its expand row go to its
 * onDealClicked. Tapping the price button runs toggleSelection, which edits the shared ID list,
 * reports the change to the listener and redraws. Binding also writes each product's isAdded and
 * hasVisibleDetails flags.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.AJRCoupons;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRGridProduct;
import net.calnero.paytm.common.entity.shopping.CJRLongRichDesc;

public class CouponGridAdapter extends AbstractListAdapter {

	private SelectionListener listener;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Product IDs currently selected, held by reference, so toggles change the caller's list too.
	 * It stays null until setCoupons, appendCoupons or setSelectedIds is called; getView treats
	 * null as nothing selected.
	 */
	private ArrayList<String> selectedIds;
	private int selectedIndex = -1;
	private Activity activity;
	private ArrayList<CJRGridProduct> coupons;
	private ImageLoader imageLoader;

	public CouponGridAdapter(Activity mActivity,
			ArrayList<CJRGridProduct> mCoupons) {
		this.activity = mActivity;
		this.coupons = mCoupons;
		inflater = LayoutInflater.from(mActivity);
		resources = mActivity.getResources();
		// A ClassCastException is thrown here if the Activity does not implement
		// SelectionListener.
		listener = (SelectionListener) mActivity;
	}

	public void setCoupons(ArrayList<CJRGridProduct> mCoupons,
			ArrayList<String> selectedCouponIds) {
		coupons = mCoupons;
		selectedIds = selectedCouponIds;
		this.notifyDataSetChanged();
	}

	public void appendCoupons(ArrayList<CJRGridProduct> mCoupons,
			ArrayList<String> selectedCouponIds) {
		// Adds to the list already held, so the list passed to the constructor or to setCoupons
		// grows in place.
		for (CJRGridProduct coupon : mCoupons) {
			coupons.add(coupon);
		}
		// The selection is replaced by the given list, not merged with the old one.
		selectedIds = selectedCouponIds;
		this.notifyDataSetChanged();
	}

	public void setSelectedIds(ArrayList<String> selectedCouponIds) {
		selectedIds = selectedCouponIds;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int index) {
		return coupons.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views and sizes are set up only when a cell is inflated; recycled cells keep them.
		if (convertView == null) {
			// The grid unit drives every size. For example, a unit of 40 gives padding of 20
			// sideways and 40 vertically, a 160x120 image, and a price button 70 high (1.75*40)
			// and 148 wide (3.7*40).
			int mPadding = AppUtils.getGridUnit(activity);
			convertView = this.inflater.inflate(R.layout.layout_coupon, parent,
					false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.image = (NetworkImageView) convertView
					.findViewById(R.id.image_coupon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.expandText = (TextView) convertView.findViewById(R.id.expand_text);
			viewHolder.details = (TextView) convertView
					.findViewById(R.id.coupon_details);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.text_price);
			viewHolder.expandImage = (ImageView) convertView
					.findViewById(R.id.expand_image);
			viewHolder.priceImage = (ImageView) convertView
					.findViewById(R.id.price_image);
			viewHolder.expandLayout = (RelativeLayout) convertView
					.findViewById(R.id.lyt_expand);
			viewHolder.priceLayout = (LinearLayout) convertView
					.findViewById(R.id.lyt_price);
			viewHolder.couponLayout = (RelativeLayout) convertView
					.findViewById(R.id.lyt_coupon);
			viewHolder.couponLayout.setPadding(mPadding / 2, mPadding,
					mPadding / 2, mPadding);
			viewHolder.image.getLayoutParams().width = 4 * mPadding;
			viewHolder.image.getLayoutParams().height = 3 * mPadding;
			viewHolder.priceLayout.getLayoutParams().height = (int) (1.75 * mPadding);
			viewHolder.priceLayout.getLayoutParams().width = (int) (3.7 * mPadding);
			convertView.setTag(viewHolder);
		}

		CJRGridProduct coupon = coupons.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// The shared loader is fetched again on every bind.
		imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();

		// Above API level 14 the WebP variant of the image is requested
		String couponImageURL = coupon.getImageUrl();
		if (AppUtils.getSdkVersion() > 14)
			couponImageURL += ".webp";

		viewHolder.image.setImageUrl(couponImageURL, imageLoader);

		viewHolder.title.setText(coupon.getName());
		viewHolder.expandText.setText(coupon.getBrand());

		bindDetails(viewHolder.details, viewHolder.expandImage, coupon);

		// The discounted price must parse as a float; an unparsable string throws
		// NumberFormatException here.
		float mCouponPrice = Float.parseFloat( coupon.getDiscountedPrice());
		// The selected state is an exact product-ID match in the list, and it is also written back
		// to the product's isAdded flag.
		if (selectedIds != null && selectedIds.contains(coupons.get(position).getProductID())) {
			viewHolder.priceImage.setImageResource(R.drawable.tick_white);
			viewHolder.price.setText(resources.getString(R.string.nice));
			viewHolder.priceLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.bg_btn_coupon_add_selected));
			viewHolder.price.setTextColor(Color.WHITE);
			coupons.get(position).setIsAdded(true);

		} else {

			coupons.get(position).setIsAdded(false);
			// A price of 0 shows the "free" string. Otherwise, for example, "149.5" is parsed to
			// 149.5f and shown as "Rs. " followed by AppUtils.formatPrice("149.5").
			if (mCouponPrice == 0) {
				viewHolder.price.setText(resources.getString(R.string.free));
			} else {
				viewHolder.price.setText(String.valueOf("Rs. "
						+ (AppUtils.formatPrice(String.valueOf(mCouponPrice)))));
			}
			// Clears any tick left on a recycled cell.
			viewHolder.priceImage.setImageResource(0);
			
			viewHolder.priceLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.bg_btn_coupon_add));
			viewHolder.price.setTextColor(resources
					.getColor(R.color.paytm_blue));
		}

		// The expanded state is stored on the product, so it survives cell recycling.
		if (coupons.get(position).getIsExpanded()) {
			viewHolder.details.setVisibility(View.VISIBLE);
			viewHolder.expandImage.setImageResource(R.drawable.arrow_down);
		} else {
			viewHolder.details.setVisibility(View.GONE);
			viewHolder.expandImage.setImageResource(R.drawable.arrow_right);
		}

		// Listeners are set again on every bind, so a recycled cell never reports the position it
		// held before. The expand row and the whole cell both go to onDealClicked.
		viewHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AJRCoupons) activity).onDealClicked(position, coupons.get(position));
			}
		});

		viewHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((AJRCoupons) activity).onDealClicked(position, coupons.get(position));
			}
		});
		// Only the price button changes the selection.
		viewHolder.priceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(position);
			}
		});

		return convertView;
	}

	/**
	 * Builds HTML details only from entries whose showOnTap is "1", compared case-insensitively.
	 * Entries are separated by a blank line, with the title in bold. Clears the details and hides
	 * the expand arrow when there is no description list.
	 */
	private void bindDetails(TextView textView, ImageView expandImage,
			CJRGridProduct gridProduct) {
		String details = "";
		ArrayList<CJRLongRichDesc> longRichDescs = gridProduct
				.getLongRichDesc();
		if (longRichDescs == null) {
			textView.setText("");
			expandImage.setVisibility(View.GONE);
			return;
		}

		for (CJRLongRichDesc cjrLongRichDesc : longRichDescs) {

			if (cjrLongRichDesc != null
					&& cjrLongRichDesc.getShowOnTap() != null
					&& cjrLongRichDesc.getShowOnTap().equalsIgnoreCase("1")) {
				// This flag is only ever set to true here, so once a product has had a tap-visible
				// entry, its arrow stays shown.
				gridProduct.setHasVisibleDetails(true);
				// The separator goes only before the second and later entries, so entries A and B
				// give "<b>A</b><br>descA<br><br><b>B</b><br>descB".
				if (details.trim().length() > 0) {
					details += "<br><br>";
				}
				details += "<b>" + cjrLongRichDesc.getmTitle() + "</b>"
						+ "<br>" + cjrLongRichDesc.getmDescription();
			}
		}
		if (gridProduct.getHasVisibleDetails()) {
			expandImage.setVisibility(View.VISIBLE);
		} else {
			expandImage.setVisibility(View.GONE);
		}
		textView.setText(Html.fromHtml(details));
		// Makes links in the rendered HTML respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Looks the product ID up in the selected list. If present, it is removed and reported as
	 * false; if absent, it is added and reported as true. The redraw then restyles the price
	 * button. selectedIds must already be set.
	 */
	public void toggleSelection(int index) {

		int selIndex = selectedIds.indexOf(coupons.get(index).getProductID());
		if (selIndex != -1) {
			selectedIds.remove(selIndex);
			listener.onSelectionChanged(coupons.get(index), false);
		} else {
			selectedIds.add(coupons.get(index).getProductID());
			listener.onSelectionChanged(coupons.get(index), true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles a product that may be a different object from the grid's entry; the grid entry is
	 * matched by product ID ignoring case. Any exception is printed and swallowed, and then no
	 * redraw happens.
	 */
	public void toggleCoupon(CJRGridProduct gridProductCoupon) {
		try {
			int selIndex = selectedIds.indexOf(gridProductCoupon.getProductID());

			int index = -1;
			for (int i = 0; i < coupons.size(); i++) {
				if (coupons.get(i).getProductID()
						.equalsIgnoreCase(gridProductCoupon.getProductID())) {

					index = i;
					break;
				}
			}
			// Adds only when the product is unselected and found in the grid. Every other case
			// takes the removal branch and reports the grid's copy if one was found, otherwise the
			// object passed in.
			if (selIndex == -1 && index != -1) {
				selectedIds.add(coupons.get(index).getProductID());
				listener.onSelectionChanged(coupons.get(index), true);
			} else {
				selectedIds.remove(selIndex);
				listener.onSelectionChanged(index != -1 ? coupons.get(index)
						: gridProductCoupon, false);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback the host Activity implements; isSelected is true when a product was added.
	 */
	public static interface SelectionListener {
		public void onSelectionChanged(CJRGridProduct gridProduct,
				boolean isSelected);
	}

	/**
	 * Caches a cell's child views in its tag so that recycled cells skip findViewById.
	 */
	public class ViewHolder {
		public NetworkImageView image;
		public ImageView expandImage;
		public TextView title;
		public TextView expandText;
		public TextView details;
		public TextView price;
		public ImageView priceImage;
		public RelativeLayout expandLayout;
		public LinearLayout priceLayout;
		public RelativeLayout couponLayout;

	}

}
