/*
 * Lists merchant names from a string-array resource and, when one is tapped, opens
 * AJRBarginActivity. It sends the tapped name, a merchant id chosen by row position, and the
 * product details this activity received in its own Intent extras. onCreate copies those extras
 * into fields first, so the click listener can forward them later unchanged along with the
 * inherited currentServer and currentCatalog.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

public class AJRMerchantList extends BaseActivity {

	String logTag = "AJRMerchantList";

	ListView listView;

	private String productId;

	private String productName;

	/**
	 * These hold extras copied in onCreate and forwarded unchanged; an extra the launching Intent
	 * lacks is null here and is forwarded as null.
	 */
	String merchantName, productDescription, productImageUrl, productOfferPrice,
			productUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_merchant);
		setUpActivity();

		productId = getIntent().getStringExtra("product_id");

		productName = getIntent().getStringExtra("product_name");

		merchantName = getIntent().getStringExtra("merchant_name");

		productDescription = getIntent().getStringExtra("product_description");

		productImageUrl = getIntent().getStringExtra("product_image_url");

		productOfferPrice = getIntent().getStringExtra("product_offer_price");

		productUrl = getIntent().getStringExtra("product_url");

		listView = (ListView) findViewById(R.id.list_view_merchanr);

		// The adapter shows this array in resource order, and that order must match the
		// position-to-id mapping in the click listener.
		String[] merchants = getResources()
				.getStringArray(R.array.merchant_list);

		listView.setAdapter(new MerchantAdapter(merchants));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				String merchantSelectedName = (String) listView
						.getItemAtPosition(position);

				String merchantPlusTextID;

				// Ids go by position, not by name: row 0 gets the first id, row 1 the second, and
				// every row from 2 up shares the third, so reordering the array changes which id
				// each merchant sends.
				if (position == 0) {
					merchantPlusTextID =  getString(R.string.merchant_plustxtid_1);
				} else if (position == 1) {
					merchantPlusTextID =  getString(R.string.merchant_plustxtid_2);
				} else {
					merchantPlusTextID = getString(R.string.merchant_plustxtid_3);
				}

				Intent barginIntent = new Intent(AJRMerchantList.this,
						AJRBarginActivity.class);
				// The tapped merchant name goes out as agent_name, while merchant_name carries the
				// value this activity received from its launching Intent.
				barginIntent.putExtra("agent_name", merchantSelectedName);
				barginIntent.putExtra("merchant_id", merchantPlusTextID);
				barginIntent.putExtra("merchant_name", merchantName);
				barginIntent.putExtra("product_description",
						productDescription);
				barginIntent.putExtra("product_image_url", productImageUrl);
				barginIntent.putExtra("product_offer_price", productOfferPrice);
				barginIntent.putExtra("product_id", productId);
				barginIntent.putExtra("product_name", productName);
				barginIntent.putExtra("product_url", productUrl);
				barginIntent.putExtra("current_server", currentServer);
				barginIntent.putExtra("current_catalog", currentCatalog);
				startActivity(barginIntent);
			}
		});
	}

	class MerchantAdapter extends BaseAdapter {

		String[] merchants;

		MerchantAdapter(String[] inMerchants) {
			merchants = inMerchants;
		}

		@Override
		public int getCount() {
			// A null or empty array yields 0 rows, so the list stays empty instead of failing.
			return merchants != null && merchants.length > 0 ? merchants.length
					: 0;
		}

		@Override
		public Object getItem(int arg0) {
			return merchants[arg0];
		}

		@Override
		public long getItemId(int position) {
			// The id is the name's hashCode, so two equal names get the same id.
			return merchants[position].hashCode();
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled row already carries its holder in its tag, so the inflate and the view
			// lookup happen only for a fresh row.
			if (arg1 == null) {
				arg1 = getLayoutInflater().inflate(
						R.layout.lyt_item_merchant_list, null);
				MerchantViewHolder holder = new MerchantViewHolder();
				holder.nameView = (TextView) arg1
						.findViewById(R.id.text_merchant_name);
				arg1.setTag(holder);
			}
			MerchantViewHolder holder = (MerchantViewHolder) arg1.getTag();
			holder.nameView.setText(merchants[arg0]);
			return arg1;
		}

		private class MerchantViewHolder {
			TextView nameView;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the notification, search and cart icons before the base class prepares the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setNotificationIconVisible(false);
		setSearchIconVisible(false);
		setCartIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSearchQuery(String query) {
	}

	@Override
	public void onNetworkRetry() {

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
