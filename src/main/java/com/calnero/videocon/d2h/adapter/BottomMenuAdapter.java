package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.urbanairship.richpush.RichPushManager;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.tabbeddesign.CJRLocalBottomMenuItem;

/**
 * Bottom menu grid view adapter for grid elements
 */
public class BottomMenuAdapter extends BaseAdapter {


    private ArrayList<CJRLocalBottomMenuItem> items;
    private Context context;
    private LayoutInflater inflater;
    private int tabWidth;

    /**
     * creates bottom menu adapter
     *
     * @param context         context application context
     * @param bottomMenuItems arraylist of bottom menu items
     */
    public BottomMenuAdapter(Context context, ArrayList<CJRLocalBottomMenuItem> bottomMenuItems) {
        this.items = bottomMenuItems;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tab unit sizes each cell. The container width is eight tab units, e.g. a unit of 12
        // gives 96.
        this.tabWidth = AppUtils.getGridUnit(context);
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
        // The item id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            return null;
        }
        BottomMenuViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lyt_bottom_menu_item, null);
            holder = new BottomMenuViewHolder();
            RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.lyt_container);
            //setting a fixed width
            container.getLayoutParams().width = tabWidth * 8;
            holder.label = (TextView) convertView.findViewById(R.id.txt_tab);
            holder.badgeView = (TextView) convertView.findViewById(R.id.txt_update_number_count);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_tab);
            AppUtils.applyFont(context, holder.label, 0);
            convertView.setTag(holder);
        } else {
            holder = (BottomMenuViewHolder) convertView.getTag();
        }

        if (items.get(position).getName() != null) {
            holder.label.setText(items.get(position).getName());
            // An item whose url type is "featured" (any case) gets its label and icon marked
            // selected.
            if (items.get(position).getUrlType() != null && items.get(position).getUrlType().equalsIgnoreCase("featured")) {
                holder.label.setSelected(true);
                holder.icon.setSelected(true);
            }
        } else {
            holder.label.setText("");
        }

        //show updates count for position 3
        if (position != 3) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            int richPushInbox = RichPushManager.b().c().d().b();
            if (richPushInbox > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                // The count is turned into text, e.g. 5 shows as "5".
                holder.badgeView.setText("" + richPushInbox);
                holder.badgeView.setTextColor(Color.WHITE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }
        holder.icon.setVisibility(View.VISIBLE);
        // The icon is always shown, using the item's resource id.
        holder.icon.setImageResource(items.get(position).getImageResId());
        return convertView;
    }

    /**
     * call to update local count badge on this adapter's container
     */
    public void updateInboxCount(View view) {
        int richPushInbox = RichPushManager.b().c().d().b();
        if (view != null) {
            TextView updateCountView = (TextView) view.findViewById(R.id.txt_update_number_count);
            if (richPushInbox > 0) {
                updateCountView.setVisibility(View.VISIBLE);
                updateCountView.setText("" + richPushInbox);
                updateCountView.setTextColor(Color.WHITE);
            } else {
                updateCountView.setVisibility(View.GONE);
            }
        }
    }

    private class BottomMenuViewHolder {
        private TextView label;
        public TextView badgeView;
        private ImageView icon;
    }
}
