package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

/**
 * Adapter for showing list of clickable catalogs.
 */
public class CatalogAdapter extends AbstractListAdapter {

    private LayoutInflater inflater;
    private int layoutId;
    private ArrayList<CJRHomePageItem> items;
    private int iconSize;
    private int padding;
    private Context context;

    /**
     * Constructor.
     *
     * @param context context for layout inflater
     * @param layoutId layout id to show catalog cell
     * @param items list of items to show
     */
    public CatalogAdapter(Context context,
                          int layoutId,
                          ArrayList<CJRHomePageItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        iconSize = AppUtils.getGridUnit(context);
        // Cell padding is half a unit. A 30 px unit gives 30 x 30 px icons, 15 px cell padding and
        // 30 px side padding on the text.
        padding = iconSize / 2;
        this.context = context;
    }

    @Override
    public int getCount() {
       return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. A non-empty list with an out-of-range position
        // still throws.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
           cell = inflater.inflate(layoutId, null);
           // layoutId is fixed per adapter, so a recycled cell always has a holder built for the
           // same layout.
           CellViewHolder holder = createHolder(layoutId, cell, position);
            cell.setTag(holder);
        }
        bindHolder(layoutId, cell, position);
        return cell;
    }

    /**
     * Inits dashboard cell holder and returns it.
     *
     * @param layoutId dashboard list item layout id
     * @param cell view found by list
     * @param position position on list
     * @return dashboard list cell view holder
     */
    private CellViewHolder createHolder(int layoutId, View cell, int position) {
        CellViewHolder holder = new CellViewHolder();
        // Only the fields of the matching layout are set. Any other layout id gets an empty
        // holder, and bindHolder leaves such cells untouched.
        switch (layoutId) {
        case R.layout.catalog_cell_layout:
            holder.icon = (ImageView)cell.findViewById(R.id.catalog_icon_image);
            holder.text = (TextView)cell.findViewById(R.id.catalog_cell_text);
            AppUtils.applyFont(context, holder.text, 0);
            holder.arrow = (ImageView)cell.findViewById(R.id.catalog_arrow_image);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            // Side padding on the text is twice the cell padding, one full unit.
            holder.text.setPadding(padding * 2, 0, padding * 2, 0);
            cell.setPadding(padding, padding, padding, padding);
            break;
        case R.layout.home_list_item:
            holder.text = (TextView)cell.findViewById(R.id.home_text_link);
            cell.setPadding(padding, padding, padding, padding);
            AppUtils.applyFont(context, holder.text, 0);
            break;
        default:
            break;
        }
        return holder;
    }

    /**
     * Fills dashboard cell with data from dashboard lists.
     *
     * @param layoutId dashboard list item layout id
     * @param cell view found by list
     * @param position position on list
     */
    private void bindHolder(int layoutId, View cell, int position) {
        CellViewHolder holder = (CellViewHolder)cell.getTag();
        CJRHomePageItem item = null;
        // items is non-null here, because getCount returns 0 for a null list and no rows are asked
        // for.
        item = items.get(position);
        switch (layoutId) {
        case R.layout.catalog_cell_layout:
            if (item != null) {
                // Show image view only if we have icon URL
                if (item.getImageUrl() != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so text stays aligned whether or not a row
                    // has an icon.
                    holder.icon.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(item.getName());
                holder.arrow.setVisibility(View.GONE);
            }
            break;
        case R.layout.home_list_item:
            // Falling through into default changes nothing, since default only breaks.
            holder.text.setText(item.getName());
        default:
            break;
        }
    }

    /**
     *  Cell view holder object.
     */
    private class CellViewHolder {
        private ImageView icon;
        private TextView text;
        private ImageView arrow;
    }
}
