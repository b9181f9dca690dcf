/*
 * Binds a CJRAddressList to ListView rows, inflating one address item per entry and keeping its
 * child views in an AddressViewHolder stored as the row tag, so recycled rows skip the lookups.
 * getView fills the name, address lines, city and pin, state and mobile. It hides the button
 * container inside the profile and delivery-address activities and copies the ListView's checked
 * state onto the row. Tapping a row's remove button opens a popup menu, and handleMenuAction
 * forwards its update and delete items to the AddressActionListener given to the constructor.
 * setAddresses swaps the whole list and redraws.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRProfileActivity;
import com.calnero.videocon.d2h.DeliveryAddressActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CheckableRelativeLayout;

import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;

public class AddressAdapter extends BaseAdapter {
    // Member variables
    private CJRAddressList addresses;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Grid unit from AppUtils.getGridUnit, used as the top and bottom padding of each new row.
     */
    private int screenWidth;
    /**
     * Half the grid unit; a quarter of it becomes the row's left padding.
     */
    private int gutter;
    /**
     * May be null, in which case handleMenuAction drops menu choices.
     */
    private AddressActionListener listener;
    private boolean radioEnabled;
    private boolean radioVisible;

    /**
     * constructor to initialize instances
     *
     * @param context
     * @param addresslist
     * @param addressActionListener
     */
    public AddressAdapter(Context context, CJRAddressList addresslist, AddressActionListener addressActionListener) {
        this.radioVisible = false;
        this.addresses = addresslist;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = addressActionListener;
        this.radioEnabled = true;
        this.screenWidth = AppUtils.getGridUnit(this.context);
        this.gutter = screenWidth / 2;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the address's hashCode, so it is only as distinct and stable as
        // CJRAddress.hashCode makes it.
        return addresses.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CJRAddress address = addresses.get(position);
        // Only freshly inflated rows look up children, apply fonts and set padding; a recycled
        // convertView already carries its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lyt_address_item, null);
            AddressViewHolder holder = new AddressViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.text_user_name);
            holder.address1 = (TextView) convertView.findViewById(R.id.text_address1);

            holder.address2 = (TextView) convertView.findViewById(R.id.text_address2);
            holder.city = (TextView) convertView.findViewById(R.id.text_city);

            holder.state = (TextView) convertView.findViewById(R.id.text_state);
            holder.mobile = (TextView) convertView.findViewById(R.id.text_mobile_number);

            holder.rowContainer = (CheckableRelativeLayout) convertView.findViewById(R.id.row_container);

            holder.removeButton = (LinearLayout) convertView.findViewById(R.id.remove_button);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.check_box);
            holder.buttonContainer = (RelativeLayout) convertView.findViewById(R.id.lyt_btn_container);
            holder.imagePopUp = (ImageView) convertView.findViewById(R.id.img_pop_up);

            // Only these four views get the font; address2 and state keep the layout's own.
            AppUtils.applyFont(context, holder.userName, 0);
            AppUtils.applyFont(context, holder.address1, 0);
            AppUtils.applyFont(context, holder.city, 0);
            AppUtils.applyFont(context, holder.mobile, 0);

            // With a grid unit of 40, gutter is 20 and the padding is 5 left, 40 top, 0 right and
            // 40 bottom.
            convertView.setPadding(gutter / 4, screenWidth, 0, screenWidth);

            convertView.setTag(holder);
        }
        // Every row reaching here was tagged with a holder when first inflated, so the cast holds
        // for recycled rows too.
        final AddressViewHolder viewHolder = (AddressViewHolder) convertView.getTag();
        String state = address.getState();

        String country = address.getCountry();
        String pin = address.getPin();

        StringBuilder mailingInfo = new StringBuilder();
        if (state != null) {
            mailingInfo.append(state).append(",");
        }

        if (country != null && country.trim().length() > 0) {
            mailingInfo.append(country).append(",");
        }
        if (pin != null) {
            mailingInfo.append(pin);
        }
        viewHolder.city.setText(mailingInfo.toString());

        // Each address line is shown with a trailing comma only when it is non-blank after
        // trimming; otherwise it is set GONE, so a recycled row does not keep another address's
        // line.
        if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
            viewHolder.address1.setVisibility(View.VISIBLE);

            viewHolder.address1.setText(address.getAddress1() + ",");
        } else {
            viewHolder.address1.setVisibility(View.GONE);
        }
        if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
            viewHolder.address2.setText(address.getAddress2() + ",");

            viewHolder.address2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.address2.setVisibility(View.GONE);
        }

        // City and pin are joined by a dash, so city Pune and pin 411001 give Pune - 411001; a
        // null value prints as null through string concatenation.
        viewHolder.city.setText(address.getCity() + " - " + address.getPin());
        viewHolder.state.setText(address.getState());
        viewHolder.userName.setText(address.getName());
        // The +91 prefix is fixed; a null mobile shows as Mobile : +91 null.
        viewHolder.mobile.setText("Mobile : +91 " + address.getMobile());

        // The context is fixed for the adapter's life, so every row in these two activities hides
        // its buttons and rows elsewhere are left as inflated.
        if (context instanceof AJRProfileActivity) {
            viewHolder.buttonContainer.setVisibility(View.GONE);
        }
        if (context instanceof DeliveryAddressActivity) {
            viewHolder.buttonContainer.setVisibility(View.GONE);
        }

        // The click listener is set again on each bind, so after recycling it captures this row's
        // anchor and address, not those of the row that used the view before.
        final ImageView popUpAnchor = viewHolder.imagePopUp;
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Honeycomb and later use the platform PopupMenu and older versions use the
                // support-library one; both inflate the same menu and route choices the same way.
                if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    final PopupMenu popupMenu = new PopupMenu(context, popUpAnchor);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu_address, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Dismisses first, then hands the choice to handleMenuAction;
                            // returning true marks the click as consumed.
                            popupMenu.dismiss();
                            handleMenuAction(item, address);
                            return true;
                        }
                    });
                } else {
                    final android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(context, popUpAnchor);
                    popupMenu.getMenuInflater()
                            .inflate(R.menu.popup_menu_address, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            popupMenu.dismiss();
                            handleMenuAction(item, address);
                            return true;
                        }
                    });
                }
            }
        });

        // The parent must be a ListView, otherwise this cast throws ClassCastException.
        ListView lv = (ListView) parent;
        // Both branches set the state, so a recycled row never keeps a stale check from its
        // previous position.
        if (lv.isItemChecked(position)) {
            viewHolder.rowContainer.setChecked(true);
        } else {
            viewHolder.rowContainer.setChecked(false);
        }


        return convertView;
    }

    /**
     * Maps the update and delete menu ids to the matching listener callback; any other id does
     * nothing.
     */
    private void handleMenuAction(MenuItem item, CJRAddress address) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_update:
                if (listener != null) {
                    listener.onAddressUpdate(address);
                }
                break;
            case R.id.menu_item_delete:
                if (listener != null) {
                    listener.onAddressDelete(address);
                }
                break;
        }
    }

    /**
     * sets new set of addresses to array list of addresses
     *
     * @param addresslist
     */
    public void setAddresses(CJRAddressList addresslist) {
        // The list must not be null, because getCount calls size on it; notifyDataSetChanged makes
        // the ListView rebind its visible rows.
        this.addresses = addresslist;
        notifyDataSetChanged();
    }

    /**
     * check box visibility; currently has no effect
     *
     * @param isRadioBtnVisible
     */
    public void setRadioVisible(boolean isRadioBtnVisible) {
    }

    /**
     * callback for address handling
     */
    public interface AddressActionListener {
        /**
         * Address update
         *
         * @param cjrAddress
         */
        void onAddressUpdate(CJRAddress cjrAddress);

        /**
         * Address delete
         *
         * @param cjrAddress
         */
        void onAddressDelete(CJRAddress cjrAddress);
    }

    /**
     * Item view holder
     */
    public class AddressViewHolder {
        TextView userName;
        TextView address1;
        TextView address2;
        TextView city;
        TextView state;
        TextView mobile;
        CheckableRelativeLayout rowContainer;
        LinearLayout removeButton;
        RadioButton checkBox;
        ImageView imagePopUp;
        RelativeLayout buttonContainer;
    }
}
