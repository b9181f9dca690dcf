/*
 * A fragment that shows a coupon grid in a ListView and asks the host activity for more coupons as
 * the user nears the end of the list. onAttach stores the activity as a CouponActionListener. The
 * inner scroll listener fires onScrollEnd2 on that callback, either from onScroll when within a
 * threshold of the end or when scrolling stops at the bottom. showCoupons replaces the adapter's
 * data, appendCoupons adds a page, and updateSelection and selectCoupon change which coupons are
 * marked. All four do nothing with the adapter until onCreateView has built it.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnero.videocon.d2h.CouponActionListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.CouponGridAdapter;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRCouponGrid;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;

public class CouponGridFragment extends AbstractDataFragment {

	private ListView listView;
	private CouponScrollListener scrollListener;
	private CouponActionListener callback;
	private CouponGridAdapter couponAdapter;
	/**
	 * Starts as an empty grid rather than null, so onCreateView can hand its layout list to the
	 * adapter before any data arrives.
	 */
	private CJRCouponGrid coupons = new CJRCouponGrid();
	/**
	 * A snapshot of the last onScroll values, which onScrollStateChanged reads to decide whether
	 * scrolling stopped at the bottom.
	 */
	public int firstVisibleIndex;
	public int visibleCount;
	public int totalCount;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_grid, null);
		emptyText = (TextView)view.findViewById(R.id.no_coupons_text);
		listView = (ListView)view.findViewById(R.id.coupon_list);

		// The listener is kept across view recreation, so its loading and previousTotal state
		// carry over to the new ListView.
		if (scrollListener == null) {
			scrollListener = new CouponScrollListener();
		}
		listView.setOnScrollListener(scrollListener);

		couponAdapter = new CouponGridAdapter(getActivity(), coupons.getGridLayout());
		listView.setAdapter(couponAdapter);
		return view;
	}

	@Override
	public void refreshContent() {}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host activity does not implement
		// CouponActionListener.
		callback = (CouponActionListener)activity;
		super.onAttach(activity);
	}

	private class CouponScrollListener implements AbsListView.OnScrollListener {

		/**
		 * loading stays true from a load request until the item count grows, which blocks
		 * duplicate requests. previousTotal is the count seen when the last page arrived.
		 */
		private int threshold = 10;
		private int previousTotal = 0;
		private boolean loading = true;

		public CouponScrollListener(){
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

			// A drop in item count means the list was replaced, so tracking restarts as though
			// nothing had loaded yet.
			if (totalItemCount < previousTotal) {
				previousTotal = 0;
				loading = true;
			}

			if (loading) { 
				if (totalItemCount > previousTotal) { 
					loading = false; 
					previousTotal = totalItemCount; 
				}    	
			} 	

			// Requests more once the unseen rows below the screen are within the threshold. For
			// example, total 30, visible 8 and first 12 gives 22 <= 22, so it fires and sets
			// loading until the total passes 30.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) { 
				if(callback != null) {
					callback.onScrollEnd2(true);
					loading = true;
				}
			}

			firstVisibleIndex = firstVisibleItem;
			visibleCount = visibleItemCount;
			totalCount = totalItemCount;			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// A separate trigger that fires whenever scrolling stops with the last item on screen,
			// even while a load is pending, so the callback can be called more than once per page.
			if (scrollState == SCROLL_STATE_IDLE) {
				if ((firstVisibleIndex+visibleCount) >=  totalCount) {
					if(callback != null) {
						callback.onScrollEnd2(true);
					}
				}
			}
		}
	}

	public void showCoupons(IJRDataModel datamodel, ArrayList<String> selectionList) {
		// The cast throws if the model is not a CJRCouponGrid. The empty text shows for an empty
		// list, a null layout or a missing adapter.
		coupons = (CJRCouponGrid)datamodel;
		if (couponAdapter != null && coupons.getGridLayout() != null) {
			if (coupons.getGridLayout().size() > 0) {
				if(emptyText != null){
					emptyText.setVisibility(View.GONE);
				}
			}
			else {
				if(emptyText != null){
					emptyText.setVisibility(View.VISIBLE);
				}
			}
			couponAdapter.setCoupons(coupons.getGridLayout(),selectionList);
		} else {
			if(emptyText != null){
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	public void appendCoupons(IJRDataModel datamodel, ArrayList<String> selectionList) {
		// coupons now holds only the new page, while the adapter keeps the earlier rows and adds
		// these.
		coupons = (CJRCouponGrid)datamodel;
		if (couponAdapter != null && coupons.getGridLayout() != null) {
			couponAdapter.appendCoupons(coupons.getGridLayout(),selectionList);
		}
	}

	public void updateSelection(ArrayList<String> selectionList) {
		if(selectionList != null && couponAdapter != null) {
			couponAdapter.setSelectedIds(selectionList);
		}
	}

	public void selectCoupon(CJRGridProduct coupon) {
		if(couponAdapter != null) {
			couponAdapter.toggleCoupon(coupon);
		}
	}
}
