/*
 * Builds a two-level list of recharge operators as groups and their circles as children, and
 * routes a choice to an OperatorSelectionListener when the context implements one. Group titles
 * start as the operator name but can be replaced by a term taken from the statically cached DTH
 * packages in BaseRechargeFragment2, chosen by group position. A tap on a child row, or a call to
 * selectOperator, marks a selection icon and notifies the listener. selectOperator picks the
 * circle that matches the adapter's circle name when an operator is circle-specific, and otherwise
 * shows an error dialog and resets the group selection. The selected icon and text views are
 * shared state set by setSelectedViews, child clicks and selectOperator.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.customer.CategoryDetail;
import com.calnero.videocon.customer.CustomerResponseParser;
import com.calnero.videocon.customer.PackageDetail;
import com.calnero.videocon.d2h.OperatorSelectionListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.recharge.CJRCircle;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

public class OperatorExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<CJRRechargeProduct> products;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The user's circle name that findSelectedCircle matches against.
     */
    private String circle;
    private boolean noCircle;
    private boolean hasSelectableCircle;
    /**
     * Group whose icon getGroupView shows; -1 means none is selected.
     */
    private int selectedGroup = -1;
    /**
     * Remembers the last marked icon so selectOperator and setSelectionVisibility can show or hide
     * it later.
     */
    private ImageView selectedImage;
    private TextView selectedText;
    private OperatorSelectionListener listener;
    private String[] validityLabels = {"60 Months(200 days FREE)", "24 Months(75 days FREE)", "12 Months(30 days FREE)", "6 Months(14 days FREE)", "3 Months(4 days FREE)", "1 Month"};

    /**
     * The urlType argument is not stored.
     */
    public OperatorExpandableAdapter(Context context, ArrayList<CJRRechargeProduct> rechargeProductList, String circle, String urlType) {
        products = rechargeProductList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.circle = circle;
        if (TextUtils.isEmpty(circle)) {
            noCircle = true;
        } else {
            noCircle = false;
        }

        // Must run after products is assigned, since it scans that list.
        updateSelectableState();

        // Without a listener, clicks and selectOperator still update the icons but notify no one.
        if (this.context instanceof OperatorSelectionListener)
            this.listener = (OperatorSelectionListener) this.context;
    }


    /**
     * Applies only to the remembered icon and text, not to rows drawn by getGroupView.
     */
    public void setSelectionVisibility(int visible) {
        if (selectedImage != null)
            selectedImage.setVisibility(visible);

        AppUtils.applyFont(context, selectedText, 0);
    }


    public void setSelectedGroup(int position) {
        this.selectedGroup = position;
    }

    public void setSelectedViews(TextView textView, ImageView img) {
        selectedText = textView;
        selectedImage = img;
    }

    public int productCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return products.get(groupPosition).getCircles().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return products.get(groupPosition).getCircles().get(childPosition).hashCode();
    }

    /**
     * With a grid unit of 8 px, the child title gets 16 px left padding and 4 px top and bottom,
     * indented twice as far as a group title.
     */
    private void applyChildStyle(TextView title, ImageView selectedIcon) {
        int upMargin = AppUtils.getGridUnit(context);
        int padding = upMargin / 2;
        upMargin *= 2;
        title.setPadding(upMargin, padding, 0, padding);
        AppUtils.applyFont(context, title, 0);
        title.setTextSize(15);
    }

    /**
     * With a grid unit of 8 px, the group title gets 8 px left padding and 4 px top and bottom.
     */
    private void applyGroupStyle(TextView title, ImageView selectedIcon) {
        int upMargin = AppUtils.getGridUnit(context);
        int padding = upMargin / 2;
        title.setPadding(upMargin, padding, 0, padding);
    }

    /**
     * Each bind hides the icon and installs a new click listener that captures this row's product
     * and child index, so reused views never keep an old selection or target.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circle_list_items, parent, false);
            holder = new ViewHolder();
            holder.rowContainer = (RelativeLayout) convertView.findViewById(R.id.row_container);
            holder.titleView = (TextView) convertView.findViewById(R.id.operator_items);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
            applyChildStyle(holder.titleView, holder.selectedIcon);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        if (products != null) {
            final CJRRechargeProduct rechargeProduct = products.get(groupPosition);
            final ArrayList<CJRCircle> circles = rechargeProduct.getCircles();
            holder.titleView.setText(circles.get(childPosition).getName());
            // A circle named "all" in any case is shown as "All Circle".
            if (circles.get(childPosition).getName().equalsIgnoreCase("all")) {
                holder.titleView.setText("All Circle");
            }
            final int position = childPosition;
            holder.selectedIcon.setVisibility(View.GONE);
            final ImageView imageview = holder.selectedIcon;
            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks return true for any input, so every tap marks the icon and
                    // notifies the listener with the child index as the circle position.
                    if (isCircleClickable(rechargeProduct, position) && isOperatorEnabled(rechargeProduct, position)) {
                        imageview.setVisibility(View.VISIBLE);
                        // The tapped icon becomes the remembered one, which selectOperator and
                        // setSelectionVisibility later act on.
                        selectedImage = imageview;
                        if (listener != null)
                            listener.onOperatorSelected(rechargeProduct, position);
                    }
                }
            });
        }
        return convertView;
    }

    private Boolean isCircleClickable(CJRRechargeProduct rechargeProduct, int selectedCircle) {
        return true;

    }

    private Boolean isOperatorEnabled(CJRRechargeProduct rechargeProduct, int selectedCircle) {
        return true;
    }

    /**
     * A group has as many children as its product has circles.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return products.get(groupPosition).getCircles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return products != null ? products.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return products != null ? products.get(groupPosition).hashCode() : 0;
    }

    /**
     * Ids come from hash codes of products and circles, and the list relies on them staying
     * unchanged across refreshes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The title is chosen in three steps: the operator name first, then overridden from the cached
     * packages when there are any. With one package, group i takes the name of that package's i-th
     * entry; with several, group i takes the i-th key of the sorted price map. A group whose
     * position is beyond those entries keeps the operator name.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circle_list_items, parent, false);
            holder = new ViewHolder();
            holder.rowContainer = (RelativeLayout) convertView.findViewById(R.id.row_container);
            holder.titleView = (TextView) convertView.findViewById(R.id.operator_items);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
            applyGroupStyle(holder.titleView, holder.selectedIcon);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        if (products != null) {
            CJRRechargeProduct rechargeProduct = products.get(groupPosition);
            if (rechargeProduct != null) {
                Log.d(OperatorExpandableAdapter.class.getName(), "operator Name : " + rechargeProduct.getName());
                // The operator's name, unless looked-up DTH packages give the group a term below.
                holder.titleView.setText(rechargeProduct.getName());
                ArrayList<PackageDetail> packageDetailList = null;
                Map<String, Integer> monthPriceList = new HashMap<>();
                // Reads a static field shared with BaseRechargeFragment2, so titles depend on
                // whatever packages that class last cached.
                if (BaseRechargeFragment2.cachedPackages != null) {
                    packageDetailList = BaseRechargeFragment2.cachedPackages.getPackages();
                }
                if (packageDetailList != null && packageDetailList.size() > 0 && packageDetailList.size() == 1) {
                    ArrayList<CategoryDetail> ltrList = packageDetailList.get(0).getLtrList();
                    for (int i = 0; i < ltrList.size(); i++) {
                        if (i == groupPosition) {
                            holder.titleView.setText(ltrList.get(i).getName());
                        }
                    }
                } else if (packageDetailList != null) {
                    // sum the prices of the first package per month label, then show the sorted labels
                    for (int j = 0; j < packageDetailList.size(); j++) {
                        // Only the entries of the first package are summed; other packages are
                        // visited but do not change the map.
                        ArrayList<CategoryDetail> ltrList = packageDetailList.get(j).getLtrList();
                        for (int i = 0; i < ltrList.size(); i++) {
                            if (j == 0) {
                                if (monthPriceList.containsKey(ltrList.get(i).getName())) {
                                    Log.d("CJROperatorListAdapter", "ltrList.get(i).getPrice()  " + ltrList.get(i).getPrice());
                                    // Prices are parsed with Integer.parseInt, which throws
                                    // NumberFormatException for a non-numeric price. For example,
                                    // entries "1 Month"/"200" and "1 Month"/"50" give the key "1
                                    // Month" the value 250.
                                    int price = monthPriceList.get(ltrList.get(i).getName()) + Integer.parseInt(ltrList.get(i).getPrice());
                                    Log.d("CJROperatorListAdapter", "price  " + price);
                                    monthPriceList.put(ltrList.get(i).getName(), price);
                                } else {
                                    Log.d("CJROperatorListAdapter", "ltrList.get(i).getName(), Integer.parseInt(ltrList.get(i).getPrice())" + ltrList.get(i).getName() + "-" + Integer.parseInt(ltrList.get(i).getPrice()));
                                    monthPriceList.put(ltrList.get(i).getName(), Integer.parseInt(ltrList.get(i).getPrice()));
                                }
                            }
                        }
                    }
                    int i = 0;
                    Log.d("CJROperatorListAdapter", "groupPosition " + groupPosition);
                    // The group title is the key at position groupPosition in the iteration order
                    // of the map that sortByValue returns.
                    Map<String, Integer> map = CustomerResponseParser.sortByValue(monthPriceList);
                    Log.d("sandeep1 CJROperatorListAdapter", "monthPriceList " + monthPriceList);
                    Log.d("sandeep1 CJROperatorListAdapter", "map " + map);
                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                        if (i == groupPosition) {
                            holder.titleView.setText(entry.getKey());
                        }
                        i += 1;
                    }
                }

                if (isExpanded) {
                    AppUtils.applyFont(context, holder.titleView, 0);
                } else {
                    AppUtils.applyFont(context, holder.titleView, 0);
                }
            }

            // Hidden on every bind and shown only for selectedGroup, so a recycled view never
            // keeps another group's icon.
            holder.selectedIcon.setVisibility(View.GONE);
            if (selectedGroup == groupPosition) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;

    }

    /**
     * Returns false only for a product with exactly one circle whose name is empty or "all"; e.g.
     * ["All"] gives false, while ["Delhi"] or two circles give true, and so does an empty circle
     * list.
     */
    public boolean isCircleSpecific(CJRRechargeProduct rechargeProduct) {
        if (rechargeProduct.getCircles().size() == 1) {
            ArrayList<CJRCircle> circleList = rechargeProduct.getCircles();
            if (circleList != null && circleList.get(0) != null) {
                String name = circleList.get(0).getName();
                if (TextUtils.isEmpty(name) || name.equalsIgnoreCase("all")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the first index whose name matches the adapter's circle ignoring case and whose
     * first config entry has status "true" ignoring case, or -1. E.g. for circle "Delhi" with
     * [Mumbai, Delhi(true)], it returns 1. A matching name with a status other than "true" is
     * skipped and the search continues.
     */
    private int findSelectedCircle(ArrayList<CJRCircle> circles) {
        int select = -1;
        int size = circles.size();
        int i = 0;
        while (i < size) {
            CJRCircle circleData = circles.get(i);
            String name = circleData.getName();
            if (name != null && name.equalsIgnoreCase(circle) && circleData.getCongigList() != null) {
                if (circleData.getCongigList().get(0).getStatus() != null && circleData.getCongigList().get(0).getStatus().equalsIgnoreCase("true")) {
                    select = i;
                    break;
                }
                i++;
            } else {
                i++;
            }
        }
        return select;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Fills in "Error", "Temporarily Unavailable" and "Ok" for any blank title, message or button
     * text, and the button just dismisses the dialog.
     */
    private void showError(CJRError errorObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = errorObject.getTitle();
        String message = errorObject.getMessage();
        if (TextUtils.isEmpty(title)) {
            title = "Error";
        }
        if (TextUtils.isEmpty(message)) {
            message = "Temporarily Unavailable";
        }
        String ok = errorObject.getOkButtonText();
        if (TextUtils.isEmpty(ok)) {
            ok = "Ok";
        }
        builder.setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sets hasSelectableCircle when at least one non-null product is circle-specific; with a null
     * product list the flag keeps its previous value.
     */
    private void updateSelectableState() {
        if (products != null) {
            boolean selectable = false;
            for (int i = 0, size = products.size(); i < size; i++) {
                CJRRechargeProduct productAtIndex = products.get(i);
                if (productAtIndex != null && isCircleSpecific(productAtIndex)) {
                    selectable = true;
                    break;
                }
            }

            if (selectable)
                hasSelectableCircle = true;
            else
                hasSelectableCircle = false;
        }
    }

    /**
     * Shows the remembered icon first, then branches: an operator not tied to a circle goes
     * straight to onPlanSelected with circle 0 and the group position, and a circle-specific one
     * needs a matching enabled circle.
     */
    public void selectOperator(int position) {

        CJRRechargeProduct curProduct = products.get(position);

        if (selectedImage != null) {
            selectedImage.setVisibility(View.VISIBLE);
        }

        if (!isCircleClickable(curProduct, 0) ||
                !isOperatorEnabled(curProduct, 0))
            return;

        if (!isCircleSpecific(curProduct)) {
            if (listener != null) {
                listener.onPlanSelected(curProduct, 0, position);
            }
        } else {
            // Returns -1 when the adapter's circle is not among the product's circles or its first
            // config status is not "true".
            int selectedCirle = findSelectedCircle(curProduct.getCircles());

            // Did we get any circle for the selected operator.
            if (selectedCirle >= 0) {
                if (listener != null) {
                    listener.onOperatorSelected(curProduct, selectedCirle);
                }
            } else {
                // On no match, the user sees this dialog and the selection is undone by hiding the
                // icon and resetting selectedGroup.
                CJRError circleError = new CJRError();
                circleError.setMessage("The selected operator is not available for your circle");
                circleError.setTitle("Error");
                circleError.setOkButton("OK");
                showError(circleError);

                selectedImage.setVisibility(View.GONE);
                selectedGroup = -1;
                // Redraws the groups so getGroupView hides the icon that selectedGroup had marked.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the list passed in by the caller and drops both it and the listener, so group counts
     * become 0 and no further selections are reported.
     */
    public void clear() {
        if (products != null) {
            products.clear();
            products = null;
        }

        listener = null;
    }

    public static class ViewHolder {
        TextView titleView;
        RelativeLayout rowContainer;
        ImageView selectedIcon;
    }

}
