/*
 * Shows the rich push message inbox as a list, lets the user open a message's action or remove the
 * message, and falls back to an empty-state layout with a home button. onCreate only inflates the
 * layout and finds views. onNetworkRetry reads the inbox, builds the adapter and attaches the
 * listeners, and it also sets imageBaseUrl, which the adapter reads whenever it binds a row.
 * Tapping a row passes the message's Bundle to handlePushData, which turns keys such as url,
 * url_type and amount into a CJRHomePageItem through buildHomePageItem and starts the Intent that
 * AppUtils.getIntentForUrlType returns. Each row's remove icon opens a popup menu whose action
 * drops the message from the adapter's list and switches to the empty state when none remain.
 */
package com.calnero.videocon.d2h;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;

/**
 * Activity to display Message Center Inbox
 */
public class AJRMessageInbox extends BaseActivity {

	// Views
	private ListView messageList;
	/**
	 * Shown in place of the list whenever the inbox has no messages.
	 */
	private RelativeLayout noMessageLayout;
	private Button goHomeButton;
	/**
	 * Set in onNetworkRetry; the remove handlers call notifyDataSetChanged on this field, so they
	 * refresh the adapter that was created last.
	 */
	private MessageAdapter messageAdapter;

	/**
	 * Base for thumbnail URLs; it stays null until onNetworkRetry runs, and while it is null every
	 * row shows the default icon.
	 */
	private String imageBaseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("Updates");
		setDrawerEnabled(false);
		setBackButtonEnabled(true);
		// The inbox layout is added into the base content frame, so the findViewById calls below
		// must come after addView.
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.push_message_inbox,
				null));
		messageList = (ListView) findViewById(R.id.message_list);
		noMessageLayout = (RelativeLayout) findViewById(R.id.no_message_lyt);
		goHomeButton = (Button) findViewById(R.id.btn_go_home);
		AppUtils.applyFont(this, goHomeButton, 0);
		setUpActivity();
	}

	@Override
	public void onSearchQuery(String query) {

	}

	@Override
	public void onNetworkRetry() {

		// Read before the adapter is created, because getView reads imageBaseUrl on every bind.
		imageBaseUrl = ServerConfig.getInstance()
				.getNotificationCenterThumbnail();

		// Get messages
		List<RichPushMessage> richPushInbox = RichPushManager.b().c().d()
				.c();

		// Show "No Message Found" if the message list is empty
		if (richPushInbox.size() > 0) {
			// Bind List view to Message Adapter
			messageAdapter = new MessageAdapter(this, richPushInbox);
			// The adapter keeps this same List object rather than a copy, so removals made through
			// showRemoveMenu change what it displays.
			messageList.setAdapter(messageAdapter);
			messageList.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		} else {
			noMessageLayout.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}

		// listener for goHome Button.
		goHomeButton.setOnClickListener(new View.OnClickListener() {

			// onNetworkRetry sets this listener again on each run, and each new listener replaces the
			// last one.
			public void onClick(View v) {
				Intent homeIntent = new Intent(AJRMessageInbox.this,
						AJRMainActivty.class);
				startActivity(homeIntent);
			}
		});

		// List item click listener
		messageList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int pos, long arg3) {

						// The adapter is taken from the parent view, so the click resolves against
						// the adapter that drew the row.
						MessageAdapter adapter = (MessageAdapter) parent
								.getAdapter();

						RichPushMessage message = adapter.getMessage(pos);

						// mark message as read
						if (message != null) {
							message.h();

							// The Bundle returned by g() drives navigation; a null Bundle makes
							// handlePushData return without doing anything.
							Bundle data = message.g();

							handlePushData(data);
						}

					}
				});

	}

	// method to handle the click on message details
	private void handlePushData(Bundle data) {
		if (data == null) {
			return;
		}
		// Keys that are absent leave these values null, and the nulls are passed on to the home
		// item setters.
		String actionStringValue = null;
		String actionTypeStringValue = null;
		String productIdString = null, quantityString = null, promoCodeString = null, amountString = null;
		boolean showPopupBoolean = false;

		// extracting bundle data
		if (data.containsKey("url")) {
			actionStringValue = data.getString("url");
		}

		// type of url
		if (data.containsKey("url_type")) {
			actionTypeStringValue = data.getString("url_type");
		}

		if (data.containsKey("amount")) {
			amountString = data.getString("amount");
		}

		// product id
		if (data.containsKey("product_id")) {
			productIdString = data.getString("product_id");
		}

		// promo code
		if (data.containsKey("promo_code")) {
			promoCodeString = data.getString("promo_code");
		}

		// quantity
		if (data.containsKey("quantity")) {
			quantityString = data.getString("quantity");
		}

		// show pop up or not
		if (data.containsKey("showpopup")) {
			String showPopupString = data.getString("showpopup");
			// Matching ignores case: "true" or "TRUE" sets the flag, while any other value, an
			// empty string or a null leaves it false.
			if (!TextUtils.isEmpty(showPopupString) && showPopupString.equalsIgnoreCase("true")) {
				showPopupBoolean = true;
			} else {
				showPopupBoolean = false;
			}
		}

		// Build Notification
		CJRHomePageItem homeItem = buildHomePageItem(actionStringValue,
				actionTypeStringValue);

		// Resolve Notification
		Intent dispatchIntent = null;
		// A null item means the message had no url_type, so nothing is launched.
		if (homeItem != null) {
			homeItem.setPushCashAdd(amountString);
			homeItem.setPushProductId(productIdString);
			homeItem.setPushQuantity(quantityString);
			homeItem.setPushPromoCode(promoCodeString);
			homeItem.setPushShowPopup(showPopupBoolean);
			dispatchIntent = AppUtils.getIntentForUrlType(actionTypeStringValue,
					this, homeItem);

			// Launching needs both a non-empty url_type and a resolved Intent; otherwise the tap
			// is dropped without any feedback.
			if (!TextUtils.isEmpty(actionTypeStringValue)
					&& dispatchIntent != null) {
				dispatchIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dispatchIntent.putExtra("extra_home_data",
						homeItem);
				dispatchIntent.putExtra("origin", "pushnotification");
				startActivity(dispatchIntent);
			}
		}
	}

	/*
	 * Holder class for Message Center inbox list item Views
	 */
	static class MessageViewHolder {
		TextView titleView;
		TextView bodyView;
		TextView dateView;
		ImageView iconView;
		ImageView removeView;
	}

	/**
	 * Custom adapter to manage Message Center Inbox.
	 */
	class MessageAdapter extends BaseAdapter {

		private Context context;
		private List<RichPushMessage> messages;
		private LayoutInflater inflater;
		/**
		 * Formats the message time as abbreviated month, day, 12-hour time and an AM/PM marker in
		 * the default locale; each adapter has its own instance.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm a");

		@Override
		public Object getItem(int arg0) {
			return getMessage(arg0);
		}

		/**
		 * Create a new adapter.
		 * 
		 * @param context
		 *            The current context.
		 * @param objects
		 *            The messages to represent in the ListView.
		 */
		public MessageAdapter(Context context, List<RichPushMessage> objects) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.messages = objects;
		}

		@Override
		public int getCount() {
			// The list passed to the constructor must be non-null, because nothing here checks it.
			return this.messages.size();
		}

		public RichPushMessage getMessage(int position) {
			// A position outside the list throws IndexOutOfBoundsException, as List.get does.
			return this.messages.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so item listeners always receive 0 as the id argument.
			return 0;
		}

		// handles message styling and icon
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_item, null);

				MessageViewHolder viewholder = new MessageViewHolder();
				viewholder.titleView = (TextView) convertView
						.findViewById(R.id.message_title);
				viewholder.bodyView = (TextView) convertView
						.findViewById(R.id.message);
				viewholder.dateView = (TextView) convertView
						.findViewById(R.id.message_date);

				AppUtils.applyFont(context, viewholder.titleView, 0);
				AppUtils.applyFont(context, viewholder.bodyView, 0);
				AppUtils.applyFont(context, viewholder.dateView, 0);

				// message icon
				viewholder.iconView = (ImageView) convertView
						.findViewById(R.id.ua_image);

				viewholder.removeView = (ImageView) convertView
						.findViewById(R.id.remove_button);
				convertView.setTag(viewholder);
			}

			RichPushMessage message = this.messages.get(position);
			MessageViewHolder holder = (MessageViewHolder) convertView.getTag();

			// Each bind first resets the icon and clears its tag, so a recycled row never keeps an
			// earlier message's image, and a load still pending for the old URL no longer matches
			// the tag.
			holder.iconView.setImageResource(R.drawable.uanotif_nomessage);
			holder.iconView.setTag(null);

			// date
			holder.dateView.setText(this.dateFormat.format(message.e()));

			// get bundle for more info
			Bundle messageBundle = message.g();
			if (messageBundle != null) {

				// The body is shown only when c() returns non-null, and the title only when the
				// bundle has a name value; otherwise each view is hidden.
				if (message.c() != null) {
					holder.bodyView.setText(message.c());
					holder.bodyView.setVisibility(View.VISIBLE);
				} else {
					holder.bodyView.setVisibility(View.GONE);
				}

				if (messageBundle.get("name") != null) {
					holder.titleView.setText(messageBundle.getString("name"));
					holder.titleView.setVisibility(View.VISIBLE);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}

				// image view
				if (imageBaseUrl != null
						&& messageBundle.getString("status") != null) {
					// The icon URL is the base, a slash and the status value; for example, base B
					// with status S gives B/S.
					final String iconUrl = imageBaseUrl + "/"
							+ messageBundle.getString("status");
					final ImageView image = holder.iconView;
					// The URL is stored as the view's tag so the callbacks below can tell whether
					// this row still wants this image.
					image.setTag(iconUrl);

					ImageLoaderHolder.INSTANCE.getImageLoader().get(iconUrl,
							new ImageLoader.ImageListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// If the row has since been rebound to another message, its
									// tag differs and the error is ignored.
									if (iconUrl.equals(image.getTag())) {
										image.setImageResource(R.drawable.uanotif_nomessage);
									}
								}

								@Override
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean isImmediate) {
									if (response != null) {
										Bitmap bitmap = response.getBitmap();
										// Volley's ImageLoader can call onResponse immediately
										// with a null bitmap before the load completes, so a null
										// bitmap is skipped, and a stale row is skipped through
										// the tag check.
										if (bitmap != null && iconUrl.equals(image.getTag())) {
											image.setImageBitmap(bitmap);
										}
									}
								}
							});

				} else {
					// fallback for no custom image computed.
					holder.iconView.setImageResource(R.drawable.uanotif_nomessage);
				}
			} else {
				// fallback for no extras
				holder.iconView.setImageResource(R.drawable.uanotif_nomessage);
			}

			// Seen messages have a gray title and body
			if (message.d()) {
				holder.titleView.setTextColor(getResources().getColor(
						R.color.gray));
				holder.bodyView.setTextColor(getResources().getColor(
						R.color.gray));
			} else {
				holder.titleView.setTextColor(Color.BLACK);
				holder.bodyView.setTextColor(Color.BLACK);
			}

			// The date stays gray whether or not the message has been seen.
			holder.dateView.setTextColor(getResources()
					.getColor(R.color.gray));

			// Position and message are captured at bind time; notifyDataSetChanged after a removal
			// rebinds the visible rows, which gives their listeners the new indices.
			final RichPushMessage msg = message;
			final int pos = position;
			holder.removeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showRemoveMenu(v, pos, msg, MessageAdapter.this.messages);
				}
			});

			return convertView;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setSearchIconVisible(false);
		setCartIconVisible(false);
		setNotificationIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	// show menu to remove an item
	private void showRemoveMenu(View v, final int position,
			final RichPushMessage message, final List<RichPushMessage> mRichPushInbox) {

		// Two tracking events are sent every time the menu opens, before the user chooses
		// anything.
		ApsalarTracker.trackEvent("EventClickEditCartProductRemove", 1);
		ApsalarTracker.trackEvent("EditCartDelete", 2);

		// API 11 and up use the framework PopupMenu, and older versions use the support library
		// one; both branches handle the menu in the same way.
		if (AppUtils.getSdkVersion() >= 11) {
			final android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(
					this, v);
			popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE,
					"Remove from inbox");
			popupMenu.show();

			popupMenu
					.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {

						public boolean onMenuItemClick(MenuItem item) {
							// The message is handled through h() and i() before it leaves the
							// list, and the removal uses the index captured when the row was
							// bound.
							message.h();
							message.i();
							mRichPushInbox.remove(position);
							messageAdapter.notifyDataSetChanged();
							// Removing the last message swaps the list for the empty-state layout,
							// matching what onNetworkRetry shows for an empty inbox.
							if (mRichPushInbox.isEmpty()) {
								noMessageLayout.setVisibility(View.VISIBLE);
								messageList.setVisibility(View.GONE);
							}
							popupMenu.dismiss();
							showDeletedToast();
							return true;
						}
					});

		} else {

			final android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(
					this, v);
			popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE,
					"Remove from inbox");
			popupMenu.show();

			popupMenu
					.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

						public boolean onMenuItemClick(MenuItem item) {
							message.h();
							message.i();
							mRichPushInbox.remove(position);
							messageAdapter.notifyDataSetChanged();
							if (mRichPushInbox.isEmpty()) {
								noMessageLayout.setVisibility(View.VISIBLE);
								messageList.setVisibility(View.GONE);
							}
							popupMenu.dismiss();
							showDeletedToast();
							return true;
						}
					});
		}
	}

	private void showDeletedToast() {
		Toast.makeText(this, "Deleted successfully", Toast.LENGTH_LONG).show();
	}

	// /////Helper Method For Resolving Notification//////////
	private CJRHomePageItem buildHomePageItem(String actionStringValue,
			String actionTypeStringValue) {
		CJRHomePageItem homePageItem;
		// Without a url_type no item is built, which keeps handlePushData from launching anything.
		if (actionTypeStringValue == null) {
			return null;
		}
		homePageItem = new CJRHomePageItem();
		homePageItem.setUrl(actionStringValue);
		homePageItem.setUrlType(actionTypeStringValue);

		// Only the type grid, in any letter case, gets the Products name.
		if (actionTypeStringValue.equalsIgnoreCase("grid")) {
			homePageItem.setName("Products");
		}

		// contains is case-sensitive and matches anywhere in the string: a type such as
		// mobile_prepaid gets an empty related-category list, while Prepaid does not.
		if (actionTypeStringValue.contains("prepaid")
				|| actionTypeStringValue.contains("postpaid")) {
			ArrayList<CJRRelatedCategory> mRelatedCategory = new ArrayList<CJRRelatedCategory>();
			homePageItem.setRelatedCategories(mRelatedCategory);
		}
		return homePageItem;
	}
}
