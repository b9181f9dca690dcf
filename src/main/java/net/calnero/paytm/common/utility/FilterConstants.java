package net.calnero.paytm.common.utility;

public final class FilterConstants {

    // Joins the two ends of a range filter value; FilterPanel turns it into ',' for the query.
    public static final String RANGE_SEPARATOR = "-";

    private FilterConstants() {
    }
}
