/*
 * Shows product images in a vertical pager, one zoomable PhotoView page per URL. The constructor
 * casts the host activity to ImagePagerHost, OnZoomChangeListener and OnImageTapListener, so the
 * activity must implement all three; pages report zoom state and taps back to it. instantiateItem
 * loads each image through the shared ImageLoader and adds the page to the VerticalViewPager. A
 * long press on an image offers to save it to the gallery.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.BasePagerAdapter;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.calnero.videocon.d2h.utils.VerticalViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ProductImagePagerAdapter extends BasePagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> items;
    private String logTag = ProductImagePagerAdapter.class.getName();
    /**
     * Image loading object.
     */
    private ImageLoader imageLoader;
    /**
     * Reference to host activity.
     */
    private ImagePagerHost host;

    /**
     * Read from the activity again in every instantiateItem.
     */
    private OnZoomChangeListener zoomListener;
    private OnImageTapListener tapListener;
    private boolean toggled;
    private PhotoView photoView;
    private VerticalViewPager pager;
    private Activity activity;

    /**
     * Constructor.
     *
     * @param activity - host activity
     * @param items    - list of item images to show
     */
    public ProductImagePagerAdapter(Activity activity,
                                    ArrayList<String> items, VerticalViewPager pager) {
        inflater = LayoutInflater.from(activity);
        this.items = items;
        this.host = (ImagePagerHost) activity;
        this.pager = pager;

        this.activity = activity;
        zoomListener = (OnZoomChangeListener) activity;
        tapListener = (OnImageTapListener) activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view, so the key object and the view are the
        // same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        zoomListener = (OnZoomChangeListener) activity;
        tapListener = (OnImageTapListener) activity;
        View rootView = inflater.inflate(R.layout.product_image_item, container, false);
        rootView.setClickable(true);
        final ProgressBar spinner = (ProgressBar) rootView.findViewById(R.id.loading);
        final PhotoView imageView = (PhotoView) rootView.findViewById(R.id.viewpager_image);
        imageView.setZoomable(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ImageView loadingImage = imageView;
        String itemImageUrl = items.get(position);
        // Above API 14 the URL gets a ".webp" suffix, so those devices request that format.
        if (AppUtils.getSdkVersion() > 14) {
            itemImageUrl += ".webp";
        }
        AppUtils.log(logTag, "image url : " + itemImageUrl);
        spinner.setVisibility(View.VISIBLE);

        // Fetched again for each page because destroyItem clears this field.
        imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();
        imageLoader.get(itemImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // onErrorResponse does nothing, so only a bitmap response hides the spinner.
                if (response != null) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        loadingImage.setImageBitmap(bitmap);
                        spinner.setVisibility(View.GONE);
                    }
                }
            }
        });

        uk.co.senab.photoview.b_2.c mMatrixChangeListener = new uk.co.senab.photoview.b_2.c() {
            @Override
            public void a(ImageView imageView, RectF position) {
                PhotoView image = (PhotoView) imageView;
                // On each matrix change, a scale above 1.1 reports false to the host and any scale
                // up to 1.1 reports true, e.g. 1.5 gives false and 1.0 gives true.
                if (image.getScale() > 1.1) {
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(false);
                    }
                } else {
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(true);
                    }
                }
            }
        };
        imageView.setOnMatrixChangeListener(mMatrixChangeListener);

        uk.co.senab.photoview.b_2.e onViewTapListener = new uk.co.senab.photoview.b_2.e() {
            @Override
            public void a(View view, float x, float y) {
                // Both branches call onImageTap, so every tap is forwarded whenever a listener
                // exists.
                if (tapListener != null) {
                    if (toggled) {
                        toggled = true;
                        tapListener.onImageTap();
                    } else {
                        toggled = false;
                        tapListener.onImageTap();
                    }
                }
            }
        };
        imageView.setOnViewTapListener(onViewTapListener);

        View.OnLongClickListener clickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onImageLongPress(v);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        };
        imageView.setOnLongClickListener(clickListener);

        // The page is tagged with its position and added to the container, which must be a
        // VerticalViewPager for the cast to hold.
        rootView.setTag(position);
        ((VerticalViewPager) container).addView(rootView);
        return rootView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((VerticalViewPager) container).removeView((View) object);
        // These references are cleared with each destroyed page; instantiateItem fetches the image
        // loader again, so later pages still load.
        host = null;
        imageLoader = null;
        photoView = null;
        pager = null;
    }

    /**
     * Interface for host activity.
     */
    public interface ImagePagerHost {
    }

    public interface OnZoomChangeListener {
        public void onZoomChanged(boolean enable);
    }

    public interface OnImageTapListener {
        public void onImageTap();
    }

    public void onImageLongPress(final View view) {
        // Shows a cancelable dialog; Save writes the pressed view's image, and either button
        // closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Save image").setCancelable(true);
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveImage(view);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }


    private void saveImage(View view) {
        view.setDrawingCacheEnabled(true);
        // A snapshot of the pressed view as drawn, including its current zoom, not the downloaded
        // bitmap.
        Bitmap bitmap = view.getDrawingCache();
        // insertImage returns the new image's URI string or null on failure; a missing snapshot
        // skips the insert and counts as a failure, and the title and description are empty.
        String savedUrl = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                activity.getContentResolver(), bitmap,"","");
        if (savedUrl == null) {
            Toast.makeText(activity,"Image could not be saved",Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity,"Image saved to gallery",Toast.LENGTH_SHORT).show();
    }
}
