/*
 * A rich description block of a grid product: a title, a description, a show-on-tap value and
 * named attributes.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.LinkedHashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRLongRichDesc implements IJRDataModel {

    private String title;
    private String description;
    private String showOnTap;
    /**
     * LinkedHashMap keeps attributes in insertion order, so iterating getmAttributes yields them
     * in that order. The getter returns this live map.
     */
    private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

    public String getmTitle() {
        return title;
    }

    public String getmDescription() {
        return description;
    }

    public String getShowOnTap() {
        return showOnTap;
    }

    public Map<String, String> getmAttributes() {
        return attributes;
    }
}
