/*
 * One chosen filter as title, type and value strings, all writable. Title and type are the same
 * two fields that CJRFilterItem compares in equals.
 */
package net.calnero.paytm.common.entity;

public class CJRSelectedFilter implements IJRDataModel {

    private String title;
    private String type;
    private String value;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
