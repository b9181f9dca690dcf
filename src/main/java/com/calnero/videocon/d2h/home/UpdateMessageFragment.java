/*
 * Shows an app-update prompt whose button opens this package's store listing. It tries the market:
 * scheme first and falls back to the web listing when no app handles that scheme. The progress bar
 * is shown on tap and hidden again in onResume.
 */
package com.calnero.videocon.d2h.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;

public class UpdateMessageFragment extends BaseDataFragment {

	private View rootView;
	private ProgressBar progressBar3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.update_message_activity, null,
				false);

		int griUnit = AppUtils.getGridUnit(getActivity());
		progressBar3 = (ProgressBar) rootView.findViewById(R.id.page_progress);
		View updateMessageText = rootView.findViewById(R.id.update_message);
		// The message gets one grid unit of padding on every side.
		updateMessageText.setPadding(griUnit, griUnit, griUnit, griUnit);
		Button updateBtn = (Button) rootView.findViewById(R.id.update_app_btn);
		AppUtils.applyFont(getActivity(), updateBtn, 0);
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressBar3.setVisibility(View.VISIBLE);
				
				// for market apk
				String appPackageName = getActivity().getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				} catch (Exception e) {progressBar3.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDataLoaded(IJRDataModel model, String url) {

	}

	@Override
	public void onItemSelected(CJRItem selectedItem) {

	}

	@Override
	public void onEditViewClick(View view) {
		
	}

	@Override
	public void refreshContent() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The bar shown on tap is hidden when the user comes back from the store.
		if (progressBar3 != null) {
			progressBar3.setVisibility(View.GONE);
		}
	}
}
