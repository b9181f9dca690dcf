/*
 * The saved cards; the list starts empty and getSavedCardList returns it live, so callers share
 * one list.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRSavedCards implements IJRDataModel {

    private ArrayList<CJRSavedCard> savedCardList = new ArrayList<CJRSavedCard>();

    public ArrayList<CJRSavedCard> getSavedCardList() {
        return savedCardList;
    }
}
