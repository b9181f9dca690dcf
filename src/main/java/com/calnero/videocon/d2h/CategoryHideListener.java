/*
 * Hides a view once its own animation ends, and reports a category id taken from the catalog item
 * when the activity is an AJRMainActivty, or else from the node's selected item.
 */
package com.calnero.videocon.d2h;

import android.view.View;
import android.view.animation.Animation;

import net.calnero.paytm.common.entity.CJRNode;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class CategoryHideListener implements Animation.AnimationListener
{
    private View view;

    private BaseActivity activity;

    private CJRCatalogItem catalogItem;

    private CJRNode node;

    public void onAnimationEnd(Animation animation)
    {

        // The identity check makes sure the view is only hidden when the animation that ended is
        // still the one attached to it, so a newer animation is not cut short.
        if ((view != null) && (view.getAnimation() == animation))
        {
            view.setVisibility(View.GONE);
        }
    }

    public void onAnimationRepeat(Animation animation) { }

    public void onAnimationStart(Animation animation) { }

    /**
     * Get the category id of the component that animation is performed on
     * @return category id
     */
    public String getCategoryId(){
        // The id starts as an empty string, which is what the method returns when neither branch
        // applies. The first branch needs catalogItem to be non-null.
        String categoryId = new StringBuilder().toString();
        if (activity instanceof AJRMainActivty) {
            categoryId = catalogItem.getCategoryId();
        } else if(node!=null && node.getSelectedItem()!=null) {
            categoryId = node.getSelectedItem().getCategoryId();
        }
        return categoryId;
    }
}
