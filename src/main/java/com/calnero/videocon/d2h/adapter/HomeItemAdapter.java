/*
 * Binds home page items either as image-only carousel cells or as product cells with name, prices
 * and offer tag; which one is decided by layoutType. Each bind stamps parentId on the item and
 * loads its thumbnail through the shared Volley ImageLoader at the thumbnail's size minus padding.
 * The view holder keeps the pending image request so that a recycled view can cancel it before
 * asking for a new one. clearItems empties the list held by the adapter and notifies observers.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

public class HomeItemAdapter extends AbstractListAdapter {
    private ArrayList<CJRHomePageItem> items;
    private LayoutInflater inflater;
    /**
     * "carousel_2" or "carousel-2", in any case, selects the carousel layout; any other value
     * selects the product layout. It must be non-null.
     */
    private String layoutType;
    private String parentId;
    private Activity activity;

    public HomeItemAdapter(Activity context, ArrayList<CJRHomePageItem> items, String layoutType, String parentId) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
        activity = context;
        this.parentId = parentId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {

        // 5 dp is removed from each side of the thumbnail when working out the requested image
        // size.
        int padding = AppUtils.dpToPx(5, activity);
        ItemViewHolder viewHolder;
        int layoutRes = R.layout.row_section_column_layout;
        // Passed to buildImageUrl: 2 for carousel cells and 3 for product cells.
        int img_size = 3;
        boolean isCarousel = false;
        if (layoutType.equalsIgnoreCase("carousel_2") || layoutType.equalsIgnoreCase("carousel-2")) {
            img_size = 2;
            layoutRes = R.layout.small_carousel_item;
            isCarousel = true;
        }

        final CJRHomePageItem item = items.get(position);
        // The parent id is written onto the item on every bind, not only the first.
        item.setParentItem(parentId);

        if (v == null) {
            v = inflater.inflate(layoutRes, null);

            viewHolder = new ItemViewHolder();
            viewHolder.thumbnail = (NetworkImageView) v.findViewById(R.id.content_thumbnail);

            // layoutType is never reassigned, so a recycled view always has the layout and sizing
            // chosen here.
            ViewGroup.LayoutParams layoutParams = viewHolder.thumbnail.getLayoutParams();
            final int unitSize = AppUtils.getGridUnit(activity);

            if (isCarousel) {
                // For example, with a 40 px unit a carousel thumbnail is 300 wide by 180 tall, and
                // a product thumbnail is 220 px square.
                layoutParams.height = (int) (4.5d * unitSize);
                layoutParams.width = (int) (7.5d * unitSize);
            } else {
                layoutParams.height = (int) (5.5d * unitSize);
                layoutParams.width = (int) (5.5d * unitSize);
            }
            viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.image_progress_bar);
            // The text and price views are looked up only for product cells; in carousel holders
            // they stay null and are touched only in non-carousel branches.
            if (!isCarousel) {
                viewHolder.productName = (TextView) v.findViewById(R.id.text_product_name);
                viewHolder.actualPrice = (TextView) v.findViewById(R.id.text_actual_price);
                viewHolder.offerPrice = (TextView) v.findViewById(R.id.text_offer_price);
                viewHolder.priceLayout = (RelativeLayout) v.findViewById(R.id.price_layout);
                viewHolder.actualPriceLayout = (RelativeLayout) v.findViewById(R.id.layout_actual_price);
                viewHolder.offerTag = (TextView) v.findViewById(R.id.offer_tag);


                // The name and the price row are made as wide as the thumbnail so text lines up
                // under the image.
                viewHolder.productName.getLayoutParams().width = layoutParams.width;
                viewHolder.priceLayout.getLayoutParams().width = layoutParams.width;

                AppUtils.applyFont(activity, viewHolder.productName, 0);
                AppUtils.applyFont(activity, viewHolder.actualPrice, 0);
                AppUtils.applyFont(activity, viewHolder.offerPrice, 0);
            }
            v.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) v.getTag();
        }


        if (!isCarousel) {
            // The offer tag is hidden first so a recycled row does not keep the previous item's
            // tag when this item has none.
            viewHolder.offerTag.setVisibility(View.GONE);
            if (item.getOfferTag() != null) {
                viewHolder.offerTag.setText(item.getOfferTag());
                viewHolder.offerTag.setVisibility(View.VISIBLE);
            }
            viewHolder.productName.setText(item.getName());
            // Both prices are shown only when a formatted actual price exists and differs from the
            // offer price. A formatted actual price longer than 8 characters hides its block; for
            // example "Rs 12,999" has 9 characters and is hidden.
            if (item.getFormatedActualPrice() != null && item.getActualPrice() != item.getOfferPrice()) {
                String formatedPrice = item.getFormatedActualPrice();
                viewHolder.actualPrice.setText(item.getFormatedActualPrice());
                viewHolder.offerPrice.setText(item.getFormatedOfferPrice());
                if (formatedPrice.length() > 8) {
                    viewHolder.actualPriceLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.actualPriceLayout.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.actualPriceLayout.setVisibility(View.GONE);
                // With no distinct discount, the single price shown in the offer field is the
                // formatted actual price.
                viewHolder.offerPrice.setText(item.getFormatedActualPrice());
            }
        }

        // For example, a carousel thumbnail 300 by 180 with 10 px padding asks for a 280 by 160
        // image.
        int height = viewHolder.thumbnail.getLayoutParams().height - (padding * 2);
        int width = viewHolder.thumbnail.getLayoutParams().width - (padding * 2);
        String url;
        // Dropbox-hosted images are used as they are, others are requested at the view's size
        if (ServerConfig.getInstance().getServerName().equalsIgnoreCase("Dropbox")) {
            url = item.getImageUrl();
        } else {
            url = AppUtils.buildImageUrl(activity, item.getImageUrl(), img_size, width, height);
        }
        // Both the thumbnail and the progress bar are tagged with the url being loaded for this
        // bind.
        viewHolder.thumbnail.setTag(url);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressBar.setTag(url);
        if (url != null) {
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
            final ImageView imageview = viewHolder.thumbnail;
            final ProgressBar progressbar = viewHolder.progressBar;
            progressbar.setVisibility(View.VISIBLE);
            // Cancelling the holder's earlier request stops a late response for the previous item
            // from landing in this recycled view.
            if (viewHolder.imageContainer != null) {
                viewHolder.imageContainer.cancelRequest();
            }
            // Volley may call onResponse immediately with a cached bitmap or with a null one. For
            // that reason the spinner is hidden only once a bitmap arrives. Errors leave the
            // spinner showing.
            viewHolder.imageContainer = ImageLoaderHolder.INSTANCE.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                    if (container != null) {
                        Bitmap bmp = container.getBitmap();
                        if (bmp != null) {
                            imageview.setImageBitmap(bmp);
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                }
            }, width, height);
        } else {
            // With no url, any pending request is dropped and the image cleared, leaving the
            // progress bar visible.
            if (viewHolder.imageContainer != null) {
                viewHolder.imageContainer.cancelRequest();
                viewHolder.imageContainer = null;
            }
            viewHolder.thumbnail.setImageBitmap(null);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public void clearItems() {
        // The list is the one passed to the constructor, so clearing it also empties the caller's
        // list.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public static class ItemViewHolder {
        NetworkImageView thumbnail;
        ImageLoader.ImageContainer imageContainer;
        ProgressBar progressBar;
        TextView productName;
        TextView offerPrice;
        TextView actualPrice;
        RelativeLayout priceLayout;
        RelativeLayout actualPriceLayout;
        TextView offerTag;
    }

}
