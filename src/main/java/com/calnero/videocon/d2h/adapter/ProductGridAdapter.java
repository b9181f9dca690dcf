/*
 * Lays out products two per row in a list: row p shows products 2p and 2p+1, and when the product
 * count is odd the right half of the last row is hidden. getView builds a GridRowHolder of two
 * ProductViewHolders on first inflation and sizes the cells from a grid unit. bindItem then fills
 * each half with name, prices, a network image with its spinner, and click handlers that call
 * openProduct. replaceProducts, appendProducts and clearProducts change the backing list that the
 * row count comes from.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRGridProduct;

/**
 * Adapter for filling and managing two-column catalog list.
 */
public class ProductGridAdapter extends AbstractListAdapter implements View.OnClickListener{
    /**
     * Screen-based size unit; item sizes are multiples of it.
     */
    private int screenWidth;
    /**
     * Display image width (7 units).
     */
    private int imageWidth;
    /**
     * Set to ten grid units in initHolder.
     */
    private int itemPadding;

    /**
     * Display image height (7 units).
     */
    private int imageHeight;

    /**
     * The list passed in is used directly, so appendProducts and clearProducts change the caller's
     * list too.
     */
    private ArrayList<CJRGridProduct> products;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Constructor
     * @param activity activity for layout inflater
     * @param products list of products to display
     */
    public ProductGridAdapter(Activity activity,
                              ArrayList<CJRGridProduct> products) {
        this.activity = activity;
        this.products = products;
        inflater = LayoutInflater.from(activity);
        // Grid unit from AppUtils; every cell size below is a multiple of it.
        screenWidth = AppUtils.getGridUnit(this.activity);
    }

    /**
     * Replaces product list
     * @param products new product list
     */
    public void replaceProducts(ArrayList<CJRGridProduct> products) {
        this.products = products;
        this.notifyDataSetChanged();
    }

    /**
     * Two-column list, so count = products.size() / 2 (+1 if odd number of products)
     */
    @Override
    public int getCount() {
        int count;
        if (products.size() == 0) {
            count = 0;
        } else {
            // Rounds up for an odd count, e.g. 5 products give (5 + 1) / 2 = 3 rows and 4 products
            // give 2.
            count = (products.size() + 1) / 2;
        }
        return count;
    }

    /**
     * Returns item from position.
     */
    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    /**
     * Item id = position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and fills view from given position data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridRowHolder rowHolder;
        // The first inflation creates holders for both halves; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_list_item, parent, false);
            RelativeLayout leftItemLyt = (RelativeLayout)convertView.findViewById(R.id.left_item);
            RelativeLayout rightItemLyt = (RelativeLayout)convertView.findViewById(R.id.right_item);

            rowHolder = new GridRowHolder();
            rowHolder.leftHolder = new ProductViewHolder();
            rowHolder.rightHolder = new ProductViewHolder();
            initHolder(leftItemLyt, rowHolder.leftHolder);
            initHolder(rightItemLyt, rowHolder.rightHolder);

            View v = convertView.findViewById(R.id.item_separator);
            // The separator is one grid unit wide.
            v.getLayoutParams().width = screenWidth;
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (GridRowHolder)convertView.getTag();
        }

        // Maps a row to its product indices, e.g. row 2 covers products 4 and 5.
        final int leftPosition = position * 2;
        int rightPosition = (position * 2) + 1;

        bindItem(rowHolder.leftHolder, leftPosition);
        AppUtils.log("PVN", "position :: " + position + " leftPosition ::" + leftPosition + " rightPosition :: " + rightPosition + " mProductList.size() :: " + products.size());
        // With 5 products, row 2's right index 5 is out of range, so that half is hidden.
        if (rightPosition < products.size()) {
            bindItem(rowHolder.rightHolder, rightPosition);
        } else {
            // if number of products is odd, we will hide right item
            hideItem(rowHolder.rightHolder);
        }

        return convertView;
    }

    private void hideItem(ProductViewHolder holder) {
        holder.imageLayout.setVisibility(View.GONE);
        holder.descriptionLayout.setVisibility(View.GONE);
    }

    /**
     * Binds product data to a cell view.
     *
     * @param holder holder to use for binding data
     * @param position item position in product list
     */
    private void bindItem(ProductViewHolder holder, final int position) {

        // A recycled row may have had this half hidden by hideItem, so both layouts are shown
        // again before binding.
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.descriptionLayout.setVisibility(View.VISIBLE);

        if (products.size() > position) {
            final CJRGridProduct product = products.get(position);
            // The requested image size comes from imageWidth and imageHeight, which initHolder
            // sets before any bind in getView.
            final String imageUrl = AppUtils.buildImageUrl(activity, product.getImageUrl(), 5, imageWidth, imageHeight);
            holder.progressBar.setVisibility(View.GONE);
            // The URL tag lets image callbacks from a recycled cell's earlier binding see a
            // different tag and leave the current spinner alone.
            holder.progressBar.setTag(imageUrl);
            holder.image.setTag(imageUrl);
            final ProgressBar progressbar = holder.progressBar;
            progressbar.setVisibility(View.VISIBLE);
            holder.name.setText(product.getName());
            holder.discountedPrice.setText("Rs " + AppUtils
                    .formatPrice(product.getDiscountedPrice()));
            // hide discount percent by default
            holder.discountPercent.setVisibility(View.GONE);
            // The actual price is shown only when it exists and differs, ignoring case, from the
            // discounted price.
            if (product.getActualPrice() != null
                    && !product.getDiscountedPrice().equalsIgnoreCase(
                    product.getActualPrice())) {
                // Show Actual Price with line
                String price = "Rs " + AppUtils
                        .formatPrice(product.getActualPrice());
                holder.actualPrice.setText(price);
                // A string longer than eight characters drops the actual price area, e.g. "Rs
                // 1,299" (8) is kept while "Rs 12,999" (9) is hidden.
                if (price.length() > 8) {
                    // Long price text: hide the actual price area
                    holder.actualPriceLayout.setVisibility(View.GONE);
                } else {
                    // Short price text: show actual price and discount percent
                    holder.actualPriceLayout.setVisibility(View.VISIBLE);
                    // The percent gets "% off" appended, e.g. 20 shows "20% off".
                    if (product.getDiscountPercent() != null
                            && product.getDiscountedPrice().trim().length() > 0) {
                        holder.discountPercent
                                .setText(product.getDiscountPercent() + "% off");
                        holder.discountPercent.setVisibility(View.VISIBLE);
                    } else {
                        holder.discountPercent.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.actualPriceLayout.setVisibility(View.GONE);
            }
            ImageLoader.ImageContainer imageContainer = holder.imageContainer;
            // request for the image
            holder.image.setImageUrl(imageUrl,
                    ImageLoaderHolder.INSTANCE.getImageLoader());
            // hide the loading spinner once this cell's image has loaded or failed
            if (imageUrl == null) {
                // With no URL there is nothing to wait for, so the spinner goes away at once.
                progressbar.setVisibility(View.GONE);
            } else {
                // A second request for the same URL, used only to watch its outcome; the returned
                // container is kept on the holder.
                holder.imageContainer = ImageLoaderHolder.INSTANCE.getImageLoader().get(imageUrl,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // The spinner hides only when a bitmap arrived and this cell is
                                // still bound to the same URL.
                                if (response.getBitmap() != null && imageUrl.equals(progressbar.getTag())) {
                                    progressbar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed load also hides the spinner, with the same URL check.
                                if (imageUrl.equals(progressbar.getTag())) {
                                    progressbar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            // on image click
            holder.imageLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // position is the product index captured at bind time, not the row
                                // index.
                                openProduct(position);
                        }
                    });
            // on description click
            holder.descriptionLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openProduct(position);
                        }
                    });
        }
    }

    public void openProduct(int position) {
        // Logs a tracking event, then hands the product, its index, the full list and the "grid"
        // source to the host; a host that is not a BaseActivity fails the cast.
        CJRGridProduct product = products.get(position);

        // apsalar event
        ApsalarTracker.trackEventWithArgs("CategoryProduct", 2, "ProductId", product.getProductID(), "ProductName", product.getName());

        ((BaseActivity)activity).launchScreen(product.getURLType(),
                product, null, position, products, false, "grid");

    }
    /**
     * Inits cell view holder object.
     *
     * @param convertView cell layout inflated view
     * @param holder holder object to use for cell data binding
     */
    private void initHolder(View convertView, ProductViewHolder holder) {

        // Sizes are recomputed from the grid unit on every holder init, e.g. a 20 px unit gives
        // 140 px square images.
        imageWidth = 7 * screenWidth;
        itemPadding = 10 * screenWidth;
        imageHeight = 7 * screenWidth;

        holder.image = (NetworkImageView)convertView.findViewById(R.id.product_image);
        holder.name = (TextView)convertView.findViewById(R.id.product_name);
        holder.discountedPrice = (TextView)convertView.findViewById(R.id.discounted_price);
        holder.actualPrice = (TextView)convertView.findViewById(R.id.actual_price);
        holder.discountPercent = (TextView)convertView.findViewById(R.id.discount_percent);
        holder.actualPriceLayout = (RelativeLayout)convertView.findViewById(R.id.layout_actual_price);
        holder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.lyt_product_image);
        holder.descriptionLayout = (RelativeLayout)convertView.findViewById(R.id.lyt_description);
        holder.progressBar = (ProgressBar)convertView.findViewById(R.id.img_loading);

        AppUtils.applyFont(activity, holder.name, 0);
        AppUtils.applyFont(activity, holder.discountedPrice, 0);
        AppUtils.applyFont(activity, holder.actualPrice, 0);
        AppUtils.applyFont(activity, holder.discountPercent, 0);
        // Each half's cell is as wide as its image, and the image area is square.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = imageWidth;
        params = holder.imageLayout.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)holder.actualPriceLayout.getLayoutParams();
        // Right margin of half a screen unit
        paramsRL.setMargins(0, 0, screenWidth / 2, 0);
    }

    /**
     * Appends products to list and notifies data change.
     * @param products new products to append to list
     */
    public void appendProducts(ArrayList<CJRGridProduct> products) {
        // Adds to the current list object in place, then redraws once for the whole batch.
        for (CJRGridProduct product : products) {
            this.products.add(product);
        }
        notifyDataSetChanged();
    }

    public void clearProducts(){
    	// Empties the list object itself and then drops the reference; no change notification is
    	// sent, and replaceProducts supplies a new list.
    	products.clear();
    	this.products = null;
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Cell view holder object.
     */
    public class ProductViewHolder {
        public NetworkImageView image;
        public TextView name;
        public TextView discountedPrice;
        public TextView actualPrice;
        public TextView discountPercent;
        public RelativeLayout actualPriceLayout;
        public RelativeLayout imageLayout;
        public RelativeLayout descriptionLayout;
        public ProgressBar progressBar;

        /**
         * Container returned by the last status request for this cell's image.
         */
        public ImageLoader.ImageContainer imageContainer;
    }

    /**
     * Row holder for grid column
     */
    public class GridRowHolder {
        /**
         * The left half shows the even product index and the right half the odd one.
         */
        public ProductViewHolder leftHolder;
        public ProductViewHolder rightHolder;
    }

}
