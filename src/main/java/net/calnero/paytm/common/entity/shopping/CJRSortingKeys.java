/*
 * One sort option of a grid: a name and the URL parameters that apply it.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRSortingKeys implements IJRDataModel {

    private String name;
    private String urlParams;

    public String getName() {
        return name;
    }

    public String getUrlParams() {
        return urlParams;
    }
}
