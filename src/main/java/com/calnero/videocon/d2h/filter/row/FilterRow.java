/*
 * Contract for one filter row: builds or reuses its view and reports its kind.
 */
package com.calnero.videocon.d2h.filter.row;

import android.view.View;

public interface FilterRow {
    View getView(View convertView);
    int getRowType();
}
