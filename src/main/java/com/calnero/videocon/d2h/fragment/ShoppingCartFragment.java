/*
 * Displays the shopping cart: its item list, any cart error, the applied promo code banner and a
 * line with the item count. onAttach reads the cart from the arguments and wires the host activity
 * in as listener for clicks, readiness, promo removal and promo application. onCreateView builds
 * an expanded list over the cart items and runs the refresh steps. The host pushes new cart data
 * through setCart or updateCart, which feed the adapter and repeat the refreshes. The banner's
 * close button asks for confirmation before calling removePromo on the host.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.CartListAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;

public class ShoppingCartFragment extends AbstractDataFragment {

	private CJRShoppingCart cart;
	private ExpandableHeightListView cartItemList;
	private DataReceivedListener clickListener;
	private CartListAdapter cartAdapter;
	private FragmentReadyListener viewListener;
	private ImageButton promoCloseButton;
	private View promoLayout;
	PromoRemovalListener promoRemover;
	private int padding;
	private TextView cartReadyText;
	private PromoApplyListener promoApplyListener;
	private View rootView;
	private View promoSuccessLayout;
	/**
	 * Kept from onAttach so onCreateContextMenu can use the activity's menu inflater.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cart, null);
		padding = AppUtils.getGridUnit(getActivity());
		cartItemList = (ExpandableHeightListView) (rootView.findViewById(R.id.cart_item_list));
		// Expanded mode gives the list the height of all its rows.
		cartItemList.setExpanded(true);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		promoLayout = layoutInflater.inflate(R.layout.promo_code_apply_layout, null, false);
		promoCloseButton = (ImageButton) rootView.findViewById(R.id.promo_code_layout_close_button);
		cartReadyText = (TextView) rootView.findViewById(R.id.cart_ready);
		promoSuccessLayout = rootView.findViewById(R.id.promocode_success_layout);

		CJRServer server2 = (CJRServer) getArguments().getSerializable(
				"current_server");

		CJRCatalog catalog2 = (CJRCatalog) getArguments().getSerializable(
				"current_catalog");

		// cart was read from the arguments in onAttach, which runs before onCreateView, so getCart
		// is called on the loaded cart.
		if (cart.getCart().getCartItems() != null) {
			cartAdapter = new CartListAdapter(getActivity(), cart.getCart().getCartItems(),promoApplyListener,server2,catalog2);
			cartItemList.setAdapter(cartAdapter);
			cartItemList.setSelection(-1);
		}
		
		promoCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRemoveCodeDialog();
			}
		});

		// With a grid unit of 16 the text gets 16 at the sides and 21 above and below.
		cartReadyText.setPadding(padding, padding + 5, padding, padding + 5);

		// The refresh steps look views up in rootView and use cartReadyText, so they run only
		// after the lookups above.
		showCartError();
		updatePromoStatus();
		updateCartReadyVisibility();
		updateCartSummary();
		setRetainInstance(true);
		return rootView;
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose. Yes hides the banner at once and
	 * then asks the host to remove the code; No only closes the dialog.
	 */
	private void showRemoveCodeDialog() {
		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle("Remove Code");
			alertDialogBuilder.setMessage("Are you sure you want to remove this promocode?")
			.setCancelable(false);
			
			alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					promoSuccessLayout.setVisibility(View.GONE);
					promoRemover.removePromo();
				}
			});
			
			alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			alertDialogBuilder.show();
	}

	public void showCartError() {
		// cart must be non-null here; a null CJRCart or a null error hides the error text.
		CJRCart cartdata = cart.getCart();
		final TextView errormsg = (TextView) (rootView.findViewById(R.id.cart_error));
		if (cartdata != null && cartdata.getError() != null) {
			errormsg.setVisibility(View.VISIBLE);
			errormsg.setText(cartdata.getError());
		} else {
			errormsg.setVisibility(View.GONE);
		}
	}

	public void updateCartReadyVisibility() {
		// The ready text shows only when the cart holds at least one item.
		if ((cart != null && cart.getCart() != null)
				&& (cart.getCart().getCartItems()!=null && cart.getCart().getCartItems().size() > 0))
			cartReadyText.setVisibility(View.VISIBLE);
		 else  
			 cartReadyText.setVisibility(View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, menu);
	}

	protected void setClickListener(DataReceivedListener clickListener) {
		this.clickListener = clickListener;
	}

	protected void setViewListener(FragmentReadyListener viewListener) {
		this.viewListener = viewListener;
	}

	/**
	 * Replaces the cart and refreshes the list with isUpdate false. The error text is also set
	 * here before showCartError repeats the same check, and the ready text's visibility is
	 * refreshed as well.
	 */
	public void setCart(IJRDataModel datamodel) {
		cart = (CJRShoppingCart) datamodel;
		CJRCart cartdata = cart.getCart();
		if (cart != null && cart.getCart() != null
				&& cart.getCart().getCartItems() != null) {
			cartAdapter.updateProducts(cart.getCart().getCartItems(), false);
		} else {
			cartAdapter.updateProducts(null, false);
		}
		final TextView errormsg = (TextView) (rootView
				.findViewById(R.id.cart_error));
		if (cartdata != null && cartdata.getError() != null) {
			errormsg.setVisibility(View.VISIBLE);
			errormsg.setText(cartdata.getError());
		} else {
			errormsg.setVisibility(View.GONE);
		}

		showCartError();
		updatePromoStatus();
		updateCartReadyVisibility();
		updateCartSummary();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (viewListener != null) {
			viewListener.onFragmentReady(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		setClickListener((DataReceivedListener) activity);
		setViewListener((FragmentReadyListener) activity);
		promoRemover = (PromoRemovalListener) activity;
		promoApplyListener = (PromoApplyListener) activity;
		// The cart comes from the "cart_item" argument, so the arguments must be set before the
		// fragment is attached.
		cart = (CJRShoppingCart) getArguments().getSerializable("cart_item");
	}

	public void updatePromoStatus() {
		// Any missing level, from cart to promo status, hides the success banner.
		if (cart == null || cart.getCart() == null
				|| cart.getCart().getPromoStatus() == null) {
			rootView.findViewById(R.id.promocode_success_layout).setVisibility(
					View.GONE);
			return;
		}

		if (cart.getCart().getPromoStatus().equalsIgnoreCase("success")) {
			rootView.findViewById(R.id.promocode_success_layout).setVisibility(
					View.VISIBLE);
			// The message text is rewritten only when a non-blank code is present; otherwise the
			// banner keeps its previous text.
			if (cart.getCart().getPaytmPromocode() != null
					&& !cart.getCart().getPaytmPromocode().trim()
							.equalsIgnoreCase("")) {
				TextView promoMessage = (TextView) rootView
						.findViewById(R.id.promo_code_message);
				promoMessage.setText("Your code "
						+ cart.getCart().getPaytmPromocode()
						+ " is applied successfully");
			}
		} else
			rootView.findViewById(R.id.promocode_success_layout).setVisibility(
					View.GONE);

	}

	/**
	 * Like setCart, but it passes isUpdate through to the adapter and leaves the ready text's
	 * visibility unchanged.
	 */
	public void updateCart(IJRDataModel datamodel, boolean isUpdate) {
		cart = (CJRShoppingCart) datamodel;
		CJRCart cartdata = cart.getCart();
		if (cart != null && cart.getCart() != null
				&& cart.getCart().getCartItems() != null) {
			cartAdapter.updateProducts(cart.getCart().getCartItems(), isUpdate);
		} else {
			cartAdapter.updateProducts(null,isUpdate);
		}
		final TextView errormsg = (TextView) (rootView
				.findViewById(R.id.cart_error));
		if (cartdata != null && cartdata.getError() != null) {
			errormsg.setVisibility(View.VISIBLE);
			errormsg.setText(cartdata.getError());
		} else {
			errormsg.setVisibility(View.GONE);
		}

		showCartError();
		updatePromoStatus();
		updateCartSummary();
	}

	private void updateCartSummary() {
		if(cart != null && cart.getCart() != null && cart.getCart().getCartItems() != null) {
			int cartSize = cart.getCart().getCartItems().size();
			// A cart of 3 items reads "You have 3 items in your cart."; a cart of 1 item uses the
			// singular "item".
			if(cartSize > 1)
				cartReadyText.setText("You have " + cartSize +" items in your cart.");
			else
				cartReadyText.setText("You have " + cartSize +" item in your cart.");
		}
	}

	@Override
	public void refreshContent() {
	}

	/**
	 * Implemented by the host activity; it is called after the user confirms removing the promo
	 * code.
	 */
	public interface PromoRemovalListener {
		public void removePromo();
	}

	/**
	 * Implemented by the host activity and passed to CartListAdapter, which receives it as an
	 * argument when the adapter is built.
	 */
	public interface PromoApplyListener {
		public void applyPromo(String promoCode, int quantity, String productId, String skuId);
	}
}
