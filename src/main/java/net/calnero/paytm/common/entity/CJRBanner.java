/*
 * Pairs a banner name with an Ads wrapper whose single list holds the CJRAd entries.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRBanner implements IJRDataModel {

    private String name;
    private Ads ads;

    public String getName() { return name; }
    public Ads getAds() { return ads; }

    public static class Ads implements IJRDataModel {

        /**
         * Starts as an empty list rather than null.
         */
        private ArrayList<CJRAd> ad = new ArrayList<CJRAd>();

        public ArrayList<CJRAd> getAd() { return ad; }
    }
}
