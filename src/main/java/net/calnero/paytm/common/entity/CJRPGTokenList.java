/*
 * Wraps a list of tokens, each a read-only pair of a scopes string and a token string; the list
 * starts empty.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRPGTokenList implements IJRDataModel {

    private ArrayList<CJRPGToken> pgTokenList = new ArrayList<CJRPGToken>();

    public ArrayList<CJRPGToken> getPGTokenList() { return pgTokenList; }

    public static class CJRPGToken implements IJRDataModel {

        private String scopes;
        private String token;

        public String getScopes() { return scopes; }
        public String getToken() { return token; }
    }
}
