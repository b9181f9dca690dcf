/*
 * Maps string keys to plan lists inside one serializable object.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.HashMap;

import net.calnero.paytm.common.entity.IJRDataModel;

// Indicative plan lists kept in one cache file, by key.
public class CJRIndicativePlanCache implements IJRDataModel {

    private HashMap<String, CJRIndicativePlanList> planLists = new HashMap<String, CJRIndicativePlanList>();

    /**
     * Returns null when no list was stored under the key.
     */
    public CJRIndicativePlanList getIndicativePlanList(String key) {
        return planLists.get(key);
    }

    /**
     * Putting a list under an existing key replaces the old list, and HashMap also accepts a null
     * key.
     */
    public void setIndicativePlanList(String key, CJRIndicativePlanList planList) {
        planLists.put(key, planList);
    }
}
