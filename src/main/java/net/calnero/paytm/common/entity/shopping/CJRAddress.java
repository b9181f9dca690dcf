/*
 * A delivery address with a contact mobile and the status, error and message of its reply.
 * Identity rests on the id alone, because equals and hashCode compare only the id. The id, name,
 * both address lines, city, state, pin and mobile have setters. Country, the deleted flag and the
 * reply fields are read-only.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRAddress implements IJRDataModel {

    private String id;
    private String name;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String pin;
    private String mobile;
    private String country;
    private boolean isDeleted;
    private String status;
    private String error;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountry() {
        return country;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    /** Addresses are the same address when their ids match (lists are searched with copies). */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, even when its id is null.
        if (this == o) {
            return true;
        }
        // A null id never matches another object, not even one whose id is also null. Two
        // addresses with id "12" are equal whatever their names or cities, so contains, indexOf or
        // remove on a list finds either of them.
        return o instanceof CJRAddress && id != null && id.equals(((CJRAddress) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, which keeps hashCode consistent
        // with equals.
        return id == null ? 0 : id.hashCode();
    }
}
