/*
 * Binds a list of cart products to rows showing name, brand, seller, price, total, shipping,
 * promo, offer and error text, plus a thumbnail, a quantity spinner and a remove button. Each row
 * view is inflated once and caches its children in a CartViewHolder stored as the view's tag, then
 * is refilled on every bind. Quantity changes and removals are not applied here: both go to the
 * edit listener's applyPromo with a product id, a numeric code and a quantity string. Removal only
 * reaches applyPromo after a popup menu and a confirmation dialog. Tapping the name or thumbnail
 * opens the product detail screen, and updateProducts swaps in a new list and redraws.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.AJRProductDetail;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.fragment.ShoppingCartFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.List;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;

public class CartListAdapter extends AbstractListAdapter {
	private String logTag = CartListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Backing list. updateProducts replaces it and empties the old one in place, and every click
	 * callback reads it by position at click time rather than at bind time.
	 */
	private ArrayList<CJRCartProduct> cartProducts;

	/**
	 * Receives both quantity edits (code 111 with the new quantity) and removals (code 112 with
	 * "0") through applyPromo; it is called without a null check.
	 */
	private ShoppingCartFragment.PromoApplyListener editListener;
	/**
	 * Grid unit from AppUtils, used to make the offer and promo buttons three units tall.
	 */
	private int unitSize;

	/**
	 * Server and catalog are only forwarded as extras to the product detail screen.
	 */
	private CJRServer server;

	private CJRCatalog catalog;


	public CartListAdapter(Context c, ArrayList<CJRCartProduct> cartProductListList,
			ShoppingCartFragment.PromoApplyListener cartItemEditListener, CJRServer server,
			CJRCatalog catalog) {
		context = c;
		this.server = server;
		this.catalog = catalog;
		cartProducts = cartProductListList;
		inflater = LayoutInflater.from(c);
		editListener = cartItemEditListener;
		unitSize = AppUtils.getGridUnit(context);
	}

	@Override
	public int getCount() {
		return cartProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return getCartProduct(position);
	}

	public CJRCartProduct getCartProduct(int position) {
		return cartProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the product's hashCode, so products with equal hash codes share an id.
		return cartProducts.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CJRCartProduct cartProduct = cartProducts.get(position);

		// Holder lookups, the spinner tag and adapter, and view sizes and fonts are set only when
		// a row is first inflated. Recycled rows keep all of these, so only the per-item content
		// below is refreshed on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cart_list_item_new, parent, false);
			CartViewHolder holder = new CartViewHolder();
			holder.thumbnail = (NetworkImageView) convertView
					.findViewById(R.id.content_thumbnail);
			holder.promoText = (TextView) convertView.findViewById(R.id.promo_text);
			holder.nameText = (TextView) convertView.findViewById(R.id.product_name);
			holder.descText = (TextView) convertView.findViewById(R.id.desc_2);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.remove_button);
			holder.errorText = (TextView) convertView.findViewById(R.id.error_text);
			holder.brandText = (TextView) convertView.findViewById(R.id.brand);
			holder.soldByText = (TextView) convertView.findViewById(R.id.sold_by_text);
			holder.shippingText = (TextView) convertView.findViewById(R.id.shipping_charge);
			holder.offerText = (TextView) convertView.findViewById(R.id.offer_text);
			holder.offerButton = (Button) convertView.findViewById(R.id.offer_button);
			holder.promoButton = (Button) convertView.findViewById(R.id.promo_button);
			holder.offerLayout = convertView.findViewById(R.id.offer_text_layout);
			holder.promoLayout = convertView.findViewById(R.id.promo_text_layout);
			holder.promoDivider = convertView.findViewById(R.id.divider_promo);
			holder.totalPriceText = (TextView) convertView.findViewById(R.id.total_price);
			holder.quantitySpinner = (Spinner) convertView.findViewById(R.id.quantity_spinner);
			// The tag holds the product id that setupQuantitySpinner compares before filling the
			// spinner.
			holder.quantitySpinner.setTag(cartProduct.getProductId());
			setupQuantitySpinner(holder.quantitySpinner, cartProduct.getAvlbleQuantity(), position);
			applyViewSizes(holder);
			convertView.setTag(holder);
		}

		CartViewHolder holder = (CartViewHolder) convertView.getTag();
		if (cartProduct != null) {
			// The listener is replaced on every bind because it captures this row's position; the
			// product is looked up again when a selection arrives.
			holder.quantitySpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView, View view,
								int chosenIndex, long id) {
							ApsalarTracker.trackEvent("EventClickEditCartProductQuantityUpdate", 1);
							ApsalarTracker.trackEvent("EditCartUpdate", 2);

							CJRCartProduct product = getCartProduct(position);
							// Spinner index i means quantity i+1, and the current quantity is
							// capped at 99 to match the last entry. The call is skipped when the
							// selection equals the current quantity, so the programmatic
							// setSelection below sends no update. Example: quantity "3" selects
							// index 2, and 2+1 == 3 gives no call; picking index 4 sends "5".
							// parseInt throws NumberFormatException on a non-numeric quantity.
							if (chosenIndex + 1 != Math.min(Integer.parseInt(product.getQuantity()), 99)) {
								editListener.applyPromo(product.getProductId(),
										111,
										String.valueOf(chosenIndex + 1), null);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});
			// Promo text is shown whenever it is non-null, even if empty. Offer, brand, seller and
			// error below are hidden when blank after trimming.
			if (cartProduct.getPromoText() != null) {
				holder.promoText.setText(cartProduct.getPromoText() == null ? ""
						: cartProduct.getPromoText());
				holder.promoLayout.setVisibility(View.VISIBLE);
			} else {
				holder.promoLayout.setVisibility(View.GONE);
			}
			if ((cartProduct.getmOfferText() != null)
					&& !(cartProduct.getmOfferText().trim().equalsIgnoreCase(""))) {
				holder.offerLayout.setVisibility(View.VISIBLE);
				holder.offerText.setText(cartProduct.getmOfferText());
			} else {
				holder.offerLayout.setVisibility(View.GONE);
			}

			if (cartProduct.getBrand() != null && !cartProduct.getBrand().trim().equalsIgnoreCase("")) {
				holder.brandText.setText(Html.fromHtml(cartProduct.getBrand()));
				holder.brandText.setVisibility(View.VISIBLE);
			} else {
				holder.brandText.setVisibility(View.GONE);
			}

			if ((cartProduct.getMerchantName() != null)
					&& !cartProduct.getMerchantName().trim().equalsIgnoreCase("")) {
				// The seller name is embedded in HTML so the label renders bold and the name
				// italic; the name itself is also parsed as HTML.
				String merchant = "<b>Sold by : </b> <i>" + cartProduct.getMerchantName() + " </i>";
				holder.soldByText.setText(Html.fromHtml(merchant));
				holder.soldByText.setVisibility(View.VISIBLE);
			} else {
				holder.soldByText.setVisibility(View.GONE);
			}

			// The shipping line appears only for items that need shipping: a non-zero charge shows
			// its amount in rupees, and a zero charge shows "Free Shipping".
			if (cartProduct.getNeedShipping()) {
				if (cartProduct.getShippingCharges() != 0) {
					holder.shippingText.setText("Delivery Charge Rs "
							+ cartProduct.getShippingCharges());
					holder.shippingText.setVisibility(View.VISIBLE);
				} else {
					holder.shippingText.setText("Free Shipping");
				}
				holder.shippingText.setVisibility(View.VISIBLE);
			} else {
				holder.shippingText.setVisibility(View.GONE);
			}
			if (cartProduct.getName() != null) {
				holder.nameText.setText(cartProduct.getName() == null ? "" : cartProduct.getName());
			}

			// Quantities above 99 select the last entry, index 98, which reads "99". Example:
			// quantity "150" selects index 98, and the listener then sees 99 == min(150, 99) and
			// sends nothing.
			holder.quantity = cartProduct.getQuantity();
			if (Integer.parseInt(cartProduct.getQuantity()) > 99) {
				holder.quantitySpinner.setSelection(98);
			} else {
				holder.quantitySpinner.setSelection(Integer.parseInt(cartProduct.getQuantity()) - 1);
			}
			if ((cartProduct.getError() != null) && !cartProduct.getError().trim().equalsIgnoreCase("")) {
				holder.errorText.setText(cartProduct.getError());
				holder.errorText.setVisibility(View.VISIBLE);
			} else {
				holder.errorText.setVisibility(View.GONE);
			}
			holder.priceText.setText("Rs "
					+ AppUtils.formatPrice(String.valueOf(cartProduct.getPrice())));
			holder.totalPriceText.setText("Rs "
					+ AppUtils.formatPrice(String.valueOf(cartProduct
							.getTotalPrice())));

			// The name is captured now for the confirmation message, while the position is turned
			// into a product only when removal is confirmed.
			final String productName = cartProduct.getName();
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showRemoveMenu(v, position, productName);
				}
			});

			ProgressBar pb_loading = (ProgressBar) convertView.findViewById(R.id.loading);
			// The context is cast to Activity here, so the adapter must be built with an Activity;
			// a plain Context throws ClassCastException on the first bind.
			String itemImageUrl = AppUtils.buildImageUrl((Activity) context,
					cartProduct.getImageUrl(), 3, 200, 200);
			AppUtils.log(logTag, "image url : " + itemImageUrl);
			ImageLoader mImageLoaderNew = ImageLoaderHolder.INSTANCE.getImageLoader();
			holder.thumbnail.setImageUrl(itemImageUrl, mImageLoaderNew);
		}
		// The name and the thumbnail open the same detail screen. It is built from the product at
		// this position at tap time, with the item URL, server, catalog and origin "cart".
		holder.nameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CJRCartProduct product = getCartProduct(position);
				String url = product.getUrl();
				Intent productDetailIntent = new Intent(context, AJRProductDetail.class);
				productDetailIntent.putExtra("cart_item_url", url);
				productDetailIntent.putExtra("current_server", server);
				productDetailIntent.putExtra("current_catalog", catalog);
				productDetailIntent.putExtra("origin", "cart");
				context.startActivity(productDetailIntent);
				ApsalarTracker.trackEvent("PageNavigation", 2);
			}
		});
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CJRCartProduct product = getCartProduct(position);
				String url = product.getUrl();
				Intent productDetailIntent = new Intent(context, AJRProductDetail.class);
				productDetailIntent.putExtra("cart_item_url", url);
				productDetailIntent.putExtra("current_server", server);
				productDetailIntent.putExtra("current_catalog", catalog);
				productDetailIntent.putExtra("origin", "cart");
				context.startActivity(productDetailIntent);
				ApsalarTracker.trackEvent("PageNavigation", 2);
			}
		});
		return convertView;
	}

	/**
	 * Runs once per inflated row: the offer and promo buttons are set to three grid units tall,
	 * and each text view is passed to AppUtils.applyFont with 0.
	 */
	private void applyViewSizes(CartViewHolder holder) {
		holder.offerButton.getLayoutParams().height = unitSize*3;
		holder.promoButton.getLayoutParams().height = unitSize*3;
		AppUtils.applyFont(context, holder.brandText, 0);
		AppUtils.applyFont(context, holder.shippingText, 0);
		AppUtils.applyFont(context, holder.soldByText, 0);
		AppUtils.applyFont(context, holder.priceText, 0);
		AppUtils.applyFont(context, holder.strikePriceText, 0);
		AppUtils.applyFont(context, holder.descText, 0);
		AppUtils.applyFont(context, holder.promoText, 0);
		AppUtils.applyFont(context, holder.offerText, 0);
		AppUtils.applyFont(context, holder.totalPriceText, 0);
		AppUtils.applyFont(context, holder.nameText, 0);
	}

	/**
	 * Fills the spinner with the strings "1" to "99" (i runs from 1 while below 100), so entry
	 * index i stands for quantity i+1. The available-quantity argument does not limit the entries.
	 * The adapter is set only when the spinner's tag string is the same object as the product id
	 * at position, since it is compared with ==.
	 */
	private void setupQuantitySpinner(Spinner spnQuantity, String AvlbeQty, int position) {
		CJRCartProduct cartProduct = getCartProduct(position);
		if (spnQuantity.getTag().toString() == cartProduct.getProductId()) {
			List<String> list = new ArrayList<String>();
			int items = 100;
			for (int i= 1; i<items; i++) {
				list.add(String.valueOf(i));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.test_list_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnQuantity.setAdapter(dataAdapter);
		}

	}

	/**
	 * Cached child views of one row, kept as the row view's tag so findViewById runs only at
	 * inflation.
	 */
	static class CartViewHolder {
		NetworkImageView thumbnail;
		TextView promoText;
		TextView nameText;
		TextView descText;
		// never assigned
		TextView strikePriceText;
		TextView priceText;
		TextView totalPriceText;
		ImageView removeButton;
		TextView errorText;
		public TextView brandText;
		public TextView soldByText;
		View offerLayout;
		Button offerButton;
		Button promoButton;
		View promoLayout;
		View promoDivider;
		public TextView shippingText;
		TextView offerText;
		String quantity;
		Spinner quantitySpinner;
	}

	/**
	 * Replaces the backing list and redraws. A non-null list that differs from the current one
	 * causes the current list object to be emptied in place first, so any other holder of it sees
	 * it empty. A null list empties the current list instead. Passing isUpdate true resets the
	 * refreshing flag.
	 */
	public void updateProducts(ArrayList<CJRCartProduct> dataList, boolean isUpdate) {
		if (isUpdate) {
			refreshing = false;
		}
		if (dataList != null) {
			if (dataList != cartProducts) {
				cartProducts.clear();
			}
			cartProducts = dataList;
		} else {
			cartProducts.clear();
		}
		notifyDataSetChanged();
	}

	private boolean refreshing;

	/**
	 * Logs two analytics events, then shows a one-item popup anchored to the remove button. API 11
	 * and later use the framework PopupMenu and earlier versions the support-library one. The
	 * framework branch acts only on item id 1, while the support branch confirms removal on any
	 * item click.
	 */
	private void showRemoveMenu(View v, final int position, final String itemName) {
		ApsalarTracker.trackEvent("EventClickEditCartProductRemove", 1);
		ApsalarTracker.trackEvent("EditCartDelete", 2);

		if (AppUtils.getSdkVersion() >= 11) {
			final PopupMenu popupMenu = new PopupMenu(context, v);
			popupMenu.getMenu().add(0, 1, 0, "Remove from cart");
			popupMenu.show();
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case 1:
							confirmRemove(position, itemName);
							break;
					}
					popupMenu.dismiss();
					return true;
				}
			});
		}
		else{
			final android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(context,v);
			popupMenu.getMenu().add(0,1,0,"Remove from cart");
			popupMenu.show();
			popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					confirmRemove(position,itemName);
					popupMenu.dismiss();
					return true;
				}
			});
		}
	}

	/**
	 * The dialog cannot be cancelled by back or outside taps, so the user must pick Remove or
	 * cancel. Remove sends code 112 and quantity "0" for the product at position, read when the
	 * button is pressed; cancel does nothing.
	 */
	private void confirmRemove(final int position, String itemName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Remove \"" + itemName + "\" from your cart ?").setCancelable(false);
		builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// remove
				editListener.applyPromo(getCartProduct(position).getProductId(),
						112, "0", null);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		builder.show();
	}
}
