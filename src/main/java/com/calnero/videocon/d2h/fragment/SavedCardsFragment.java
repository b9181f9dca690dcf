/*
 * Lists the user's saved cards. onCreateView builds a SavedCardsAdapter over an initially empty
 * CJRSavedCards and the server passed under the "current_server" argument. onDataLoaded later
 * swaps in the loaded cards and toggles the empty-state layout. The arguments bundle must be set
 * before the view is created, because it is read without a null check.
 */
package com.calnero.videocon.d2h.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRProfileActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.SavedCardsAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRSavedCards;

public class SavedCardsFragment extends AbstractDataFragment implements
		View.OnClickListener {
	private ListView savedCardsList;
	private SavedCardsAdapter adapter;
	private Resources resources;
	/**
	 * Starts empty so the adapter has non-null data before the first load arrives.
	 */
	private CJRSavedCards savedCards = new CJRSavedCards();
	private RelativeLayout textLayout;
	private TextView savedCardsText;
	private LinearLayout noCardsLayout;
	private CJRServer server3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.lyt_fragment_savedcards, null);
		// Padding is a fraction of the grid unit, using integer division. For a unit of 16, the
		// header gets 8 above and below, and the text gets 4 on the left and 8 on the right.
		int gridUnit = AppUtils.getGridUnit(getActivity());
		AppUtils.getGridUnit(getActivity());
		resources = getActivity().getResources();
		server3 = (CJRServer) getArguments().getSerializable("current_server");
		savedCardsList = (ListView) view
				.findViewById(R.id.list_view_saved_cards);
		textLayout = (RelativeLayout) view
				.findViewById(R.id.lyt_text_saved_cards);
		savedCardsText = (TextView) view
				.findViewById(R.id.text_saved_cards);
		textLayout.setPadding(0, gridUnit / 2, 0, gridUnit / 2);
		savedCardsText.setPadding(gridUnit / 4, 0, gridUnit / 2, 0);
		AppUtils.applyFont(getActivity(), savedCardsText, 0);
		noCardsLayout = (LinearLayout) view
				.findViewById(R.id.lyt_no_saved_cards);
		savedCardsList.setItemsCanFocus(false);
		adapter = new SavedCardsAdapter(getActivity(), savedCards, server3);
		savedCardsList.setAdapter(adapter);
		initViews(view);
		// The instance, with its savedCards and adapter, survives configuration changes while the
		// views are rebuilt.
		setRetainInstance(true);
		return view;
	}

	private void initViews(View container) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void refreshContent() {

	}

	/**
	 * Nothing happens until the view has built the adapter, and nothing happens for null data; any
	 * other model type fails the cast. The header text is hidden in both branches. The no-cards
	 * layout stays visible unless there is at least one card and the host is AJRProfileActivity,
	 * so three cards loaded in another activity still show it.
	 */
	public void onDataLoaded(IJRDataModel datamodel) {
		if ((adapter != null) && (datamodel != null)) {
			savedCards = (CJRSavedCards) datamodel;
			if (((savedCards.getSavedCardList().size() > 0))
					&& (getActivity() instanceof AJRProfileActivity)) {
				textLayout.setVisibility(View.GONE);
				noCardsLayout.setVisibility(View.GONE);
			}else {
				textLayout.setVisibility(View.GONE);
				noCardsLayout.setVisibility(View.VISIBLE);
			}
			adapter.setSavedCards(savedCards);
		}
	}

}
