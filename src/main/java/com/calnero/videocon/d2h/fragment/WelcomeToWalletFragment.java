/*
 * Builds a wallet welcome screen with a two-page swipe pager and two text grids filled from
 * string-array resources. onCreateView inflates the layout and passes it to populateViews, which
 * attaches the pager adapter, then adds a two-column benefits grid and a three-by-three merchants
 * grid as rows of TextViews. The adapter inflates the same page layout for each position.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.SmartViewPager;

public class WelcomeToWalletFragment extends AbstractDataFragment {
	public WelcomeToWalletFragment() {
	}

	@Override
	public void refreshContent() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_welcome_to_wallet,
				null);
		populateViews(view);
		return view;
	}

	private void populateViews(View view) {
		Activity activity = getActivity();
		// One grid unit of padding per row, split as half above and half below.
		int padding = AppUtils.getGridUnit(activity);
		SmartViewPager viewPager = view.findViewById(R.id.view_pager);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new WalletPagerAdapter(getActivity()));

		//benefits description
		String[] data = activity.getResources().getStringArray(R.array.benefits_list);
		LinearLayout lytBenefits = view.findViewById(R.id.lyt_benefits_desp);
		int index, colCount = 2;
		// Steps by colCount, so each pass fills one row; for example, 5 benefits give rows
		// starting at 0, 2 and 4.
		for (index = 0; index < data.length; index = index + colCount) {
			LinearLayout row = new LinearLayout(activity);
			row.setPadding(0, padding / 2, 0, padding / 2);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(attr);

			for (int col = 0; col < colCount; col++) {
				TextView componentText = new TextView(activity);
				// Zero width with weight 1 shares the row width equally between cells.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				componentText.setLayoutParams(layoutParams);
				// A short last row keeps its blank TextView so cells stay aligned to the two
				// columns; with 5 items, index 4 plus col 1 is 5 and is left empty.
				if ((index + col) < data.length)
					componentText.setText(data[index + col]);
				row.addView(componentText);
			}

			lytBenefits.addView(row);
		}

		//merchants
		String[] merchantData = activity.getResources().getStringArray(R.array.merchant_list);
		LinearLayout lytMerchants = view.findViewById(R.id.lyt_merchants);
		int merchantColCount = 3;
		int merchantRowCount = 3;
		// Ensures only the first cell past the data gets the trailing label; later ones are
		// blanked.
		boolean merchantExtraComponentAdded = false;
		// Always nine cells, whatever the array size; with 7 merchants, cells 0 to 6 hold names,
		// cell 7 the label and cell 8 is blank, while 9 or more merchants show the first nine and
		// no label.
		for (int rows = 0; rows < merchantRowCount; rows++) {

			LinearLayout row = new LinearLayout(activity);
			row.setPadding(0, padding / 2, 0, padding / 2);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(attr);

			for (int col = 0; col < merchantColCount; col++) {
				int dataIndex = (rows * merchantColCount) + col;
				TextView componentText = new TextView(activity);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				componentText.setLayoutParams(layoutParams);
				if (dataIndex >= merchantData.length) {
					if (merchantExtraComponentAdded)
						componentText.setText("");
					else {
						componentText.setText("and many more..");
						merchantExtraComponentAdded = true;
					}
				} else {
					componentText.setText(merchantData[(rows * merchantColCount) + col]);
				}
				row.addView(componentText);
			}
			lytMerchants.addView(row);
		}
	}

	public class WalletPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public WalletPagerAdapter(Activity activity) {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			// Fixed page count; each page inflates the same layout.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so the view is compared
			// with that object.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.welcome_wallet_pager, container, false);
			// The adapter adds the page to the container itself before returning it.
			container.addView(imageLayout);
			return imageLayout;
		}

	}
}
