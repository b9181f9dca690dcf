/*
 * Abstract base that gives subclasses such as CJRItem a readable and writable name.
 */
package net.calnero.paytm.common.entity;

public abstract class CJRDataModelItem implements IJRDataModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
