package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fills a catalog row's text area: the item's name and, when the item has one, a coloured tag
 * label beside it. The name is bold while the row is expanded (or is the home page's own row).
 */
public class CatalogCellWidget {

    public CatalogCellWidget(Context context, RelativeLayout container, int width, String text,
            String tagLabel, String tagColor, boolean highlighted, int textSizeSp) {
        container.removeAllViews();
        TextView name = new TextView(context);
        name.setId(android.R.id.text1);
        name.setText(text);
        name.setMaxWidth(width);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        name.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
        container.addView(name);

        if (!TextUtils.isEmpty(tagLabel)) {
            TextView tag = new TextView(context);
            tag.setText(tagLabel);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp - 4);
            tag.setTextColor(Color.WHITE);
            tag.setPadding(8, 2, 8, 2);
            int color = Color.DKGRAY;
            try {
                color = Color.parseColor(tagColor);
            } catch (RuntimeException e) {
                // no or bad colour from the server: keep the default
            }
            tag.setBackgroundColor(color);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, android.R.id.text1);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 8;
            container.addView(tag, params);
        }
    }
}
