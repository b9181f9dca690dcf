/*
 * Shows the rich push messages held by RichPushManager in a list, or an empty-state layout with a
 * button back to AJRMainActivty when there are none. Tapping a row calls h() on the message, reads
 * its extras Bundle, builds a CJRHomePageItem from the url keys and starts the activity that
 * AppUtils maps the url_type to. The messages field is the shared state: the adapter reads it for
 * every row, onCreateView and refreshMessages reload it, and the remove menu and clear-all action
 * change it before notifying the adapter. After most changes the host activity is told through
 * OnInboxActionListener, which it receives in onAttach and loses in onDetach.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.AJRMainActivty;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;

public class InboxFragment extends AbstractDataFragment {

	/**
	 * Host activity callback. It stays null when the activity does not implement
	 * OnInboxActionListener, and it is reset to null in onDetach.
	 */
	OnInboxActionListener listener;

	private ListView messageList;

	private InboxAdapter adapter;

	private RelativeLayout noMessageLayout;
	
	private Button goHomeButton;
	
	private View rootView;
	
	/**
	 * Base URL for row thumbnails. Each row appends "/" and its bundle's "status" value to it.
	 */
	private String imageBaseUrl;
	
	/**
	 * The single list the adapter uses for count, items and row binding. The remove menu and
	 * clearMessages change this same list object, so the adapter sees their changes right away.
	 */
	private List<RichPushMessage> messages;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		if (activity instanceof OnInboxActionListener) {
			listener = (OnInboxActionListener) activity;
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.push_message_inbox, null);
		messageList = (ListView) rootView.findViewById(R.id.message_list);
		noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.no_message_lyt);
		goHomeButton = (Button) rootView.findViewById(R.id.btn_go_home);
		AppUtils.applyFont(getActivity(),goHomeButton,0);
		imageBaseUrl = ServerConfig.getInstance().getNotificationCenterThumbnail();
		// The adapter is created only when the list has messages. If the inbox starts empty,
		// refreshMessages builds the adapter later.
		messages =  RichPushManager.b().c().d().c();
		if (messages.size() > 0) {
			adapter = new InboxAdapter(getActivity());
			messageList.setAdapter(adapter);
			messageList.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		} else {
			noMessageLayout.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}
		
		goHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),AJRMainActivty.class));
			}
		});
		
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,long arg3) {
				// The parent's adapter is the InboxAdapter set above, so the cast holds.
				final InboxAdapter adapter = (InboxAdapter) parent.getAdapter();
				final RichPushMessage message = adapter.getMessage(pos);
				if (message != null) {
					// After h() is called, notifyDataSetChanged redraws the row, and getView picks
					// the text colour from message.d().
					message.h();
					Bundle bundle = message.g();
					
					handlePushBundle(bundle);
						listener.onMessagesChanged();
						InboxFragment.this.adapter.notifyDataSetChanged();
				}
			}
		});
		
		return rootView;
	}

	/**
	 * Reads optional string extras, and any missing key stays null. showpopup becomes true only
	 * for a case-insensitive "true": "TRUE" gives true, while "yes" or an absent key gives false.
	 */
	private void handlePushBundle(Bundle bundle) {
		String url = null;
		String urlType = null;
		String productId = null;
		String quantity = null;
		String promocode = null;
		String amount = null;
		boolean showPopup = false;
		if (bundle.containsKey("url")) {
			url = bundle.getString("url");

		}

		if (bundle.containsKey("url_type")) {
			urlType =  bundle.getString("url_type");

		}
		
		if (bundle.containsKey("amount")) {
			amount =  bundle.getString("amount");

		}
		
		if (bundle.containsKey("product_id")) {
			productId =  bundle.getString("product_id");

		}
		
		if (bundle.containsKey("promo_code")) {
			promocode =  bundle.getString("promo_code");

		}
		
		if (bundle.containsKey("quantity")) {
			quantity =  bundle.getString("quantity");

		}
		if (bundle.containsKey("showpopup")) {
			String showPopupString =  bundle.getString("showpopup");
			if(!TextUtils.isEmpty(showPopupString) && showPopupString.equalsIgnoreCase("true")){
				showPopup = true;
			}else{
				showPopup = false;
			}
				

		}

		// Returns null when the bundle has no url_type, and in that case nothing is launched.
		CJRHomePageItem item = createHomePageItem(url, urlType);
		if (item != null) {
			item.setPushCashAdd(amount);
			item.setPushProductId(productId);
			item.setPushQuantity(quantity);
			item.setPushPromoCode(promocode);
			item.setPushShowPopup(showPopup);
			
		// The activity starts only when urlType is non-empty and AppUtils returns an intent. For
		// example, an empty url_type still yields an item but fails the isEmpty check, so no
		// activity starts.
		Intent targetIntent = AppUtils.getIntentForUrlType(urlType, getActivity(),
					item);

			if (!TextUtils.isEmpty(urlType) && targetIntent != null) {
				// The item travels under "extra_home_data" together with origin
				// "pushnotification", so the target screen can read the push fields set above.
				targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				targetIntent.putExtra("extra_home_data", item);
				targetIntent.putExtra("origin","pushnotification");
				startActivity(targetIntent);
			}
		}

	}

	/**
	 * Builds the item only from url and urlType. "grid" is matched without regard to case and sets
	 * the name "Products". The "prepaid"/"postpaid" check is a case-sensitive substring match, so
	 * "mobile_prepaid" gets an empty related-category list but "PREPAID" does not.
	 */
	private CJRHomePageItem createHomePageItem(String url, String urlType) {
		if (urlType == null) {
			return null;
		} else {
			CJRHomePageItem item = new CJRHomePageItem();
			item.setUrl(url);
			item.setUrlType(urlType);
			if (urlType
					.equalsIgnoreCase("grid")) {
				item.setName("Products");
			}

			if (urlType.contains("prepaid")
					|| urlType.contains("postpaid")) {
				ArrayList<CJRRelatedCategory> category = new ArrayList<CJRRelatedCategory>();
				item.setRelatedCategories(category);
			}
			return item;
		}
	}

	/**
	 * Logs two tracker events and shows a popup with one entry, "Remove from inbox" (id 1). The
	 * two branches choose between the framework PopupMenu and the support PopupMenu.
	 */
	private void showRemoveMenu(View v, final int position, final RichPushMessage message,
			final List<RichPushMessage> mRichPushInbox) {
		ApsalarTracker.trackEvent("EventClickEditCartProductRemove", 1);
		ApsalarTracker.trackEvent("EditCartDelete", 2);
		// The framework PopupMenu exists from API 11; older devices use the support version
		if (AppUtils.getSdkVersion() >= 11) {
			final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			popupMenu.getMenu().add(0, 1, 0,
					"Remove from inbox");
			popupMenu.show();
			popupMenu
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							message.h();
							message.i();
							// Removes by the index captured when the row was bound, from the list
							// passed in, which is the adapter's messages list.
							mRichPushInbox.remove(position);
							adapter.notifyDataSetChanged();
							popupMenu.dismiss();
							showDeletedToast();
							listener.onMessagesChanged();
							adapter.notifyDataSetChanged();
							return true;
						}
					});

		} else {

			final android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(
					getActivity(), v);
			popupMenu.getMenu().add(0, 1, 0,
					"Remove from inbox");
			popupMenu.show();
			popupMenu
					.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(
								MenuItem item) {
							message.h();
							message.i();

							mRichPushInbox.remove(position);
							adapter.notifyDataSetChanged();
							popupMenu.dismiss();
							showDeletedToast();
							listener.onMessagesChanged();
							return true;
						}
					});

		}

	}
	
	private void showDeletedToast() {
		Toast.makeText(getActivity(), "Deleted successfully", Toast.LENGTH_LONG).show();

	}

	@Override
	public void refreshContent() {
	}
	
	/**
	 * When adapter is null, which happens when the inbox was empty at view creation, it is created
	 * and the list shown once messages exist.
	 */
	public void refreshMessages(){
		// Reloads the list into the field the adapter reads, so a notify alone shows the new
		// contents.
		messages =  RichPushManager.b().c().d().c();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		} else if (messageList != null && messages.size() > 0) {
			adapter = new InboxAdapter(getActivity());
			messageList.setAdapter(adapter);
			messageList.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onEditViewClick(View view) {
		super.onEditViewClick(view);
		// The adapter is null when the inbox was empty at view creation. In that case the empty
		// layout is already showing.
		if(messageList.getAdapter() != null){
			((InboxAdapter)messageList.getAdapter()).clearMessages();
			noMessageLayout.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}
		List<RichPushMessage> richPushInbox = RichPushManager.b().c().d().c();

		if (richPushInbox.size() > 0) {

			for (RichPushMessage message : richPushInbox) {
				message.h();
				message.i();

			}

			
			listener.onMessagesChanged();
			showDeletedToast();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		List<RichPushMessage> richPushInbox = RichPushManager.b().c().d().c();

		if (richPushInbox.size() > 0) {

			for (RichPushMessage message : richPushInbox) {
				message.h();
			}
			listener.onMessagesChanged();
			
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Reads the outer messages field directly rather than keeping its own copy. This is why
	 * reloading the field in refreshMessages followed by a notify is enough.
	 */
	class InboxAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;


		/**
		 * Formats as abbreviated month, day, and 12-hour time with an AM/PM marker.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm a");
		


		@Override
		public Object getItem(int arg0) {
			return getMessage(arg0);
		}

		public InboxAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return messages.size();
		}

		public RichPushMessage getMessage(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates the row and looks up its views only when there is no recycled view. Fonts
			// are applied once per inflated row, and the holder is stored in the tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_item, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.titleView = (TextView) convertView.findViewById(R.id.message_title);
				viewholder.bodyView = (TextView) convertView.findViewById(R.id.message);
				viewholder.dateView = (TextView) convertView.findViewById(R.id.message_date);
				AppUtils.applyFont(context,viewholder.titleView,0);
				AppUtils.applyFont(context,viewholder.bodyView,0);
				AppUtils.applyFont(context,viewholder.dateView,0);
				viewholder.imageView = (NetworkImageView) convertView.findViewById(R.id.ua_image);
				viewholder.removeButton = (ImageView) convertView.findViewById(R.id.remove_button);
				convertView.setTag(viewholder);
			}
			final RichPushMessage message = messages.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			NetworkImageView imageView = holder.imageView;
            // A placeholder is shown while the thumbnail loads and when loading fails.
            imageView.setDefaultImageResId(R.drawable.uanotif_nomessage);
            imageView.setErrorImageResId(R.drawable.uanotif_nomessage);
			
			holder.dateView.setText(dateFormat.format(message.e()));
			Bundle bundle = message.g();
			if(bundle != null){
				if (message.c() != null) {
					holder.bodyView.setText(message.c());
					holder.bodyView.setVisibility(View.VISIBLE);
				} else {
					holder.bodyView.setVisibility(View.GONE);
				}
				
				if (bundle.get("name") != null) {
					holder.titleView.setText(bundle.getString("name"));
					holder.titleView.setVisibility(View.VISIBLE);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}

					// The thumbnail URL is imageBaseUrl + "/" + status. When either is missing,
					// the URL is cleared first so Volley does not put a previous image back into a
					// recycled row, and then the placeholder is set.
					if (imageBaseUrl != null && bundle.getString("status") != null) {
						String imgUrl = imageBaseUrl + "/" + bundle.getString("status");
						imageView.setImageUrl(imgUrl, ImageLoaderHolder.INSTANCE.getImageLoader());
						
					}else{
						imageView.setImageUrl(null, ImageLoaderHolder.INSTANCE.getImageLoader());
						imageView.setImageResource(R.drawable.uanotif_nomessage);
					}
			}else{
				imageView.setImageResource(R.drawable.uanotif_nomessage);
			}

			// Both branches set colours because rows are recycled, so a row can never keep the
			// colour from its earlier message.
			if (message.d()) {
				holder.titleView.setTextColor(getResources().getColor(R.color.gray));
				holder.bodyView.setTextColor(getResources().getColor(R.color.gray));
			} else {
				holder.titleView.setTextColor(Color.BLACK);
				holder.bodyView.setTextColor(Color.BLACK);
			}
			holder.dateView.setTextColor(getResources().getColor(R.color.gray));

			// The listener is attached again on each bind so that it captures this row's position
			// and message.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveMenu(v, position, message,messages);

				}
			});
			return convertView;

		}
		
		/**
		 * Empties the shared messages list in place and redraws, which leaves the adapter with
		 * zero rows.
		 */
		public void clearMessages(){
			messages.clear();
			notifyDataSetChanged();
		}

	}

	/**
	 * Cached in each row's tag so that getView does not repeat the findViewById calls.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView bodyView;
		TextView dateView;
		NetworkImageView imageView;
		ImageView removeButton;

	}
	
/**
 * Implemented by the host activity. This fragment calls onMessagesChanged after opening, removing,
 * clearing or pausing changes the inbox.
 */
public interface OnInboxActionListener {
		
		void setEditMode(boolean value);
		
		void onMessagesChanged();
		
	}



}
