/*
 * Holds one filter: its title, type and query parameter, its selectable values, the applied values
 * and range, and a map from each value to a checked flag. The map is a separate copy of the flags:
 * createValueMap rebuilds it from filterValues, updateValuesMap edits one entry, and
 * getKeyForValue reads names back in list order. Build the map after setting filterValues and
 * before reading names.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

// Filter items are equal when title and type are: the rows send new items that must match the
// ones already applied.
public class CJRFilterItem implements IJRDataModel {

    private String title;
    private String type;
    private String filterParam;
    private String displayValue;
    private ArrayList<CJRFilterValue> filterValues = new ArrayList<CJRFilterValue>();
    private ArrayList<CJRFilterValue> filterApplied = new ArrayList<CJRFilterValue>();
    private CJRFilterValue filterAppliedRange;
    private ArrayList<String> selectedValues = new ArrayList<String>();
    /**
     * Keys use CJRFilterValue's own equality; a value with no entry reads back as null.
     */
    private HashMap<CJRFilterValue, Boolean> valuesMap = new HashMap<CJRFilterValue, Boolean>();
    private boolean toggleChecked;
    private boolean filterChart;
    private String filterUrl;
    private String filterChartLabel;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFilterParam() { return filterParam; }
    public void setFilterParam(String filterParam) { this.filterParam = filterParam; }
    public String getDisplayValue() { return displayValue; }
    public ArrayList<CJRFilterValue> getFilterValues() { return filterValues; }
    /**
     * valuesMap keeps the old values' entries until createValueMap runs again.
     */
    public void setFilterValues(ArrayList<CJRFilterValue> filterValues) { this.filterValues = filterValues; }
    public ArrayList<CJRFilterValue> getFilterApplied() { return filterApplied; }
    public CJRFilterValue getFilterAppliedRange() { return filterAppliedRange; }
    public ArrayList<String> getSelectedValues() { return selectedValues; }
    public void setValues(ArrayList<String> selectedValues) { this.selectedValues = selectedValues; }
    public HashMap<CJRFilterValue, Boolean> getValuesMap() { return valuesMap; }
    public boolean isToggleChecked() { return toggleChecked; }
    public void setToggleChecked(boolean toggleChecked) { this.toggleChecked = toggleChecked; }
    public boolean isFilterChart() { return filterChart; }
    public void setFilterChart(boolean filterChart) { this.filterChart = filterChart; }
    public String getFilterUrl() { return filterUrl; }
    public void setmFilterUrl(String filterUrl) { this.filterUrl = filterUrl; }
    public String getmFilterChartlabel() { return filterChartLabel; }
    public void setmFilterChartlabel(String filterChartLabel) { this.filterChartLabel = filterChartLabel; }

    // Fills the values map from the values' checked flags.
    public void createValueMap() {
        // Clearing drops entries left from an earlier list; getKeyForValue walks only filterValues
        // and would never show them, but they would stay in getValuesMap.
        valuesMap.clear();
        for (CJRFilterValue value : filterValues) {
            valuesMap.put(value, value.isChecked());
        }
    }

    /**
     * Changes only the map and leaves the value's own checked flag untouched, so a later
     * createValueMap overwrites this entry with value.isChecked().
     */
    public void updateValuesMap(CJRFilterValue value, boolean checked) {
        valuesMap.put(value, checked);
    }

    // Names of the values mapped to the given flag, in the order of the values.
    public ArrayList<String> getKeyForValue(boolean checked) {
        ArrayList<String> names = new ArrayList<String>();
        for (CJRFilterValue value : filterValues) {
            // A missing entry is null and matches neither flag. Example: A, B and C mapped to
            // true, false and absent give [A] for true and [B] for false, and C appears in neither
            // list.
            if (Boolean.valueOf(checked).equals(valuesMap.get(value))) {
                names.add(value.getName());
            }
        }
        return names;
    }

    /**
     * The first match wins. Values with a null name are skipped, and a null argument matches
     * nothing, giving null.
     */
    public CJRFilterValue getFilterValueForName(String name) {
        for (CJRFilterValue value : filterValues) {
            if (value.getName() != null && value.getName().equals(name)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CJRFilterItem)) {
            return false;
        }
        CJRFilterItem other = (CJRFilterItem) o;
        // Objects.equals lets two null titles, or two null types, count as equal.
        return Objects.equals(title, other.title) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, type);
    }
}
