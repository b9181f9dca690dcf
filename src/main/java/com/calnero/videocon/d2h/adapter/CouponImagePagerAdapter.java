/*
 * Pages through image URLs, creating one 300x300 NetworkImageView per page that loads through the
 * shared Volley ImageLoader. The page view is itself the key object returned by instantiateItem,
 * so isViewFromObject compares the two directly and destroyItem just removes that view.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

public class CouponImagePagerAdapter extends PagerAdapter {

	private Context context;
	private ImageLoader imageLoader;

	/**
	 * The constructor replaces this initial list with the caller's list, held by reference.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private LayoutInflater inflater;

	public CouponImagePagerAdapter(Context context, ArrayList<String> arrayList) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageUrls = arrayList;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();
		NetworkImageView myImage = new NetworkImageView(context);
		// The 300x300 size is in raw pixels and is not scaled for screen density.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(300,
				300);
		myImage.setLayoutParams(lparams);

		// Above API level 14 the WebP variant of the image is requested
		String mImageUrl = imageUrls.get(position);
		if (AppUtils.getSdkVersion() > 14)
			mImageUrl += ".webp";
		myImage.setImageUrl(mImageUrl, imageLoader);
		AppUtils.log("PVN", "mImageUrl :: " + mImageUrl);
		container.addView(myImage);
		return myImage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
