/*
 * Binds a CJRSavedCards collection to list rows that show the card type, a masked card number, the
 * bank name and a card-brand image, recycling rows through a SavedCardHolder kept in the row tag.
 * getView reads the card at the position and sets each text field visible or GONE depending on
 * whether its source value is present. It then builds an image URL from the server's image base
 * and the card type and loads it through the shared Volley ImageLoader. The image view is tagged
 * with its request URL, so a late response for a recycled row is dropped. setSavedCards swaps the
 * data and redraws.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.shopping.CJRSavedCard;
import net.calnero.paytm.common.entity.shopping.CJRSavedCards;

public class SavedCardsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CJRSavedCards savedCards;
    private ImageLoader imageLoader;
    private Context context;
    private int screenWidth;
    private int gutter;
    private CJRServer server;
    /**
     * Rewritten on every bind; each callback uses its own final copy, requestUrl, instead of this
     * field.
     */
    private String imageUrl;

    public SavedCardsAdapter(Context context, CJRSavedCards savedCardList, CJRServer server) {
        this.savedCards = savedCardList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.screenWidth = AppUtils.getGridUnit(this.context);
        this.gutter = screenWidth / 2;
        this.server = server;
    }

    @Override
    public int getCount() {
        // Both savedCards and its card list must be non-null, because every count and lookup goes
        // through them.
        return savedCards.getSavedCardList().size();
    }

    @Override
    public Object getItem(int position) {
        return savedCards.getSavedCardList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return savedCards.getSavedCardList().get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CJRSavedCard savedCard = savedCards.getSavedCardList().get(position);
        SavedCardHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_saved_cards, null);
            holder = new SavedCardHolder();
            holder.cardType = (TextView) convertView.findViewById(R.id.txt_card_type);
            holder.cardNumber = (TextView) convertView.findViewById(R.id.txt_card_number);
            holder.bankName = (TextView) convertView.findViewById(R.id.txt_bank_name);
            holder.cardImage = (ImageView) convertView.findViewById(R.id.image_card);
            imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();
            AppUtils.applyFont(context, holder.cardType, 0);
            AppUtils.applyFont(context, holder.cardNumber, 0);
            AppUtils.applyFont(context, holder.bankName, 0);
            // Same padding scheme as the address rows: a quarter of half the grid unit on the left
            // and a full unit at the top and bottom.
            convertView.setPadding(gutter / 4, screenWidth, 0, screenWidth);
            final ViewGroup.LayoutParams params = holder.cardImage.getLayoutParams();
            // Integer division runs first, so a grid unit of 42 gives 42 / 5 = 8, times 4 = 32,
            // and the image box is 96 by 64, a 3:2 shape.
            final int gridUnit = AppUtils.getGridUnit(context) / 5 * 4;
            params.width = gridUnit * 3;
            params.height = gridUnit * 2;
            convertView.setTag(holder);
        } else {
            holder = (SavedCardHolder) convertView.getTag();
        }
        //set card type
        if (savedCard.getPaymentmode() != null && savedCard.getPaymentmode().trim().length() > 0) {
            holder.cardType.setVisibility(View.VISIBLE);
            if (savedCard.getPaymentmode().trim().equalsIgnoreCase("CC")) {
                holder.cardType.setText("Credit Card");
            } else if (savedCard.getPaymentmode().trim().equalsIgnoreCase("DC")) {
                holder.cardType.setText("Debit Card");
            } else {
                holder.cardType.setText("");
            }

        } else {
            holder.cardType.setVisibility(View.GONE);
        }
        //set card number
        if (savedCard.getCardBIN() != null && savedCard.getCardLastDigit() != null && savedCard.getCardBIN().trim().length() > 0) {
            holder.cardNumber.setVisibility(View.VISIBLE);
            String cardFirstDigit = savedCard.getCardBIN();
            cardFirstDigit = cardFirstDigit.substring(0, 4) + " " + cardFirstDigit.substring(4, 6);
            holder.cardNumber.setText(cardFirstDigit + "XX XXXX " + savedCard.getCardLastDigit());
        } else {
            holder.cardNumber.setVisibility(View.GONE);
        }
        //set bank name
        if (savedCard.getBankname() != null && savedCard.getBankname().trim().length() > 0) {
            holder.bankName.setVisibility(View.VISIBLE);
            holder.bankName.setText(savedCard.getBankname());
        } else {
            holder.bankName.setVisibility(View.GONE);
        }
        //prepare image url
        if (server.getImageUrl() != null) {
            // A card type of VISA gives the server base followed by /VISA.png, which buildImageUrl
            // then processes with the box size.
            imageUrl = server.getImageUrl() + "/" + savedCard.getCardType() + ".png";
            int imageHeight = holder.cardImage.getLayoutParams().height;
            int imageWidth = holder.cardImage.getLayoutParams().width;
            // The context must be an Activity here, or this cast throws ClassCastException; the
            // width and height passed are the box size set when the row was inflated.
            imageUrl = AppUtils.buildImageUrl((Activity) context, imageUrl, 9, imageWidth, imageHeight);
            //set image to image view
            final ImageView imageView = holder.cardImage;
            final String requestUrl = imageUrl;
            imageView.setTag(requestUrl);
            imageView.setImageDrawable(null);
            // The view is cleared first, so a failed load or a null bitmap leaves it empty. A
            // response for an earlier request on a recycled row is ignored.
            ImageLoaderHolder.INSTANCE.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                    if (container != null && requestUrl.equals(imageView.getTag())) {
                        Bitmap bmp = container.getBitmap();
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        }

                    }
                }

            });
        }

        return convertView;
    }

    /**
     * Replaces the reference and redraws; the new collection and its list must not be null.
     */
    public void setSavedCards(CJRSavedCards savedCardList) {
        this.savedCards = savedCardList;
        notifyDataSetChanged();

    }

    public class SavedCardHolder {
        TextView cardType;
        TextView cardNumber;
        TextView bankName;
        ImageView cardImage;
    }
}
