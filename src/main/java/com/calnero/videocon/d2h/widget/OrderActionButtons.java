package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.calnero.paytm.common.entity.IJRDataModel;

import java.util.ArrayList;

/**
 * Fills a row with one button per label, sharing the given width equally. A click reports the
 * button's index in the labels, the list position and the item.
 */
public class OrderActionButtons {

    public interface OnActionClickListener {
        void onActionClick(int btnIndex, int listItemNumber, IJRDataModel item);
    }

    /** The last argument is accepted as callers pass it and is not used. */
    public OrderActionButtons(Context context, final OnActionClickListener listener, ArrayList<String> labels,
                              LinearLayout container, int width, final int listItemNumber,
                              final IJRDataModel item, String unused) {
        container.setOrientation(LinearLayout.HORIZONTAL);
        int buttonWidth = labels.isEmpty() ? 0 : width / labels.size();
        for (int i = 0; i < labels.size(); i++) {
            final int btnIndex = i;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClick(btnIndex, listItemNumber, item);
                }
            });
            container.addView(button, new LinearLayout.LayoutParams(buttonWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
