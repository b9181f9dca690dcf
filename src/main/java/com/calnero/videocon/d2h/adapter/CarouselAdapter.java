/*
 * PagerAdapter that feeds a ViewPager carousel of CJRHomePageItem images. instantiateItem inflates
 * a page, sizes its image to 16 by 8.5 grid units, and shows a spinner while the shared Volley
 * ImageLoader fetches a URL built for that size. It then adds the page to the pager, and
 * destroyItem strips and detaches it again. A tap on a page reports the pager's current item to a
 * CarouselClickListener, which is taken from the activity when it implements the interface or set
 * later through setCarouselClickListener.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

public class CarouselAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<CJRHomePageItem> items;
    private CarouselClickListener listener;
    private ViewPager pager;
    private Activity activity;

    public CarouselAdapter(Activity c, ArrayList<CJRHomePageItem> carouselItems, ViewPager pager) {
        inflater = LayoutInflater.from(c);
        items = carouselItems;
        // An activity that implements CarouselClickListener is registered automatically;
        // setCarouselClickListener can replace it later.
        if (c instanceof CarouselClickListener) {
            listener = (CarouselClickListener) c;
        }
        this.pager = pager;
        this.activity = c;
    }

    public void setCarouselClickListener(CarouselClickListener carouselClickedListener) {
        listener = carouselClickedListener;
    }

    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as its key object, so equality of view and
        // key is the test.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewLayout = inflater.inflate(R.layout.view_pager_item, container,
                false);

        final ProgressBar spinner = (ProgressBar) viewLayout.findViewById(R.id.loading);

        final ImageView imageView = (ImageView) viewLayout.findViewById(R.id.viewpager_image);
        ViewGroup.LayoutParams foreground = imageView.getLayoutParams();

        int width = AppUtils.getGridUnit(activity);
        // With a grid unit of 40 the image is 640 wide by 340 high; the cast truncates, so a unit
        // of 45 gives 720 by 382 rather than 382.5.
        int height = (int) (width * 8.5);
        width *= 16;
        foreground.height = height;
        foreground.width = width;
        CJRHomePageItem carouselitem = items.get(position);
        // If no URL comes back, no request is made and the spinner stays visible.
        final String imageUrl = AppUtils.buildImageUrl(activity.getApplicationContext(), carouselitem.getImageUrl(), 1, width, height);
        spinner.setVisibility(View.VISIBLE);

        if (imageUrl != null) {
            ImageLoaderHolder.INSTANCE.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                    // Volley can answer first with an empty container while the image loads, so
                    // the spinner is hidden only once a real bitmap arrives; an error leaves it
                    // showing.
                    if (container != null) {
                        Bitmap bmp = container.getBitmap();
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                            spinner.setVisibility(View.GONE);
                        }

                    }
                }

            }, width, height);
        }

        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClicked();
            }
        });
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the children of a RelativeLayout root and the click listener before detaching
        // the page from the pager.
        View view = (View) object;
        if (view instanceof RelativeLayout) {
            ((RelativeLayout) view).removeAllViews();
        }
        view.setOnClickListener(null);
        view.removeCallbacks(null);
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Reports the item at the pager's current index rather than the position the page was built
     * for, so it relies on the tapped page being the one on screen.
     */
    private void notifyItemClicked() {
        if (listener != null) {
            listener.onCarouselItemClick(items.get(pager.getCurrentItem()));
        }
    }

    public interface CarouselClickListener {
        void onCarouselItemClick(IJRDataModel clickedItem);
    }

    /**
     * items is the list the caller passed in, so this empties the caller's list as well before
     * refreshing the pager.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
