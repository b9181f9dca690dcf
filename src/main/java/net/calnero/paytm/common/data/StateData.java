/*
 * Holds a fixed list of 36 Indian states and union territories, in alphabetical order, for the
 * address form. The class serves only as a holder for this list.
 */
package net.calnero.paytm.common.data;

public final class StateData {

    // States and union territories offered by the address form.
    public static final String[] STATES = {
            "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
            "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli and Daman and Diu", "Delhi", "Goa",
            "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka",
            "Kerala", "Ladakh", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya",
            "Mizoram", "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim",
            "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"
    };

    /**
     * Private and empty, so no instance can be made.
     */
    private StateData() {
    }
}
