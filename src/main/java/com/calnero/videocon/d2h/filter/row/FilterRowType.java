/*
 * Kinds of filter row; rows report their kind by its ordinal.
 */
package com.calnero.videocon.d2h.filter.row;

public enum FilterRowType {
    CIRCULAR_ROW,
    RECTANGULAR_ROW,
    RANGE_SLIDER_ROW,
    LIST_ROW,
    TOGGLE_ROW,
    LINEAR_RECTANGULAR
}
