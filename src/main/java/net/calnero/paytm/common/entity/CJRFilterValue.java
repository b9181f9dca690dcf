/*
 * One selectable filter value: id, name, label and URL, applied and checked flags, prefix and
 * suffix strings, and a numeric range. The absolute bounds are read-only, while the selected
 * bounds and the checked flag have setters.
 */
package net.calnero.paytm.common.entity;

public class CJRFilterValue implements IJRDataModel {

    private String id;
    private String name;
    private String label;
    private String url;
    private boolean applied;
    private boolean checked;
    private int absoluteMin;
    private int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    private String filterValuePrefix;
    private String filterValueSuffix;

    public String getID() { return id; }
    public String getName() { return name; }
    public String getLabel() { return label; }
    public String getUrl() { return url; }
    public boolean isApplied() { return applied; }
    public boolean isChecked() { return checked; }
    /**
     * Does not touch any CJRFilterItem.valuesMap; createValueMap copies the flag into it.
     */
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getAbsoluteMin() { return absoluteMin; }
    public int getAbsoluteMax() { return absoluteMax; }
    public int getSelectedMin() { return selectedMin; }
    /**
     * Not checked against the absolute bounds or selectedMax: setting 5 when absoluteMin is 10
     * stores 5.
     */
    public void setSelectedMin(int selectedMin) { this.selectedMin = selectedMin; }
    public int getSelectedMax() { return selectedMax; }
    public void setSelectedMax(int selectedMax) { this.selectedMax = selectedMax; }
    public String getFilterValuePrefix() { return filterValuePrefix; }
    public String getFilterValueSufix() { return filterValueSuffix; }
}
