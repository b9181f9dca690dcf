/*
 * A search item: a CJRItem plus a search key, a category id and a from-search flag.
 */
package net.calnero.paytm.common.entity;

public class CJRSearch extends CJRItem {

    private String searchKey;
    private String categoryId;
    private boolean fromSearch;

    /**
     * Stores the search URL in the inherited url field, so getURL returns it.
     */
    public void setSearchUrl(String searchUrl) { setUrl(searchUrl); }
    public String getSearchKey() { return searchKey; }
    public void setSearcKey(String searchKey) { this.searchKey = searchKey; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    /**
     * fromSearch has no setter here and is false until assigned.
     */
    public boolean isFromFromSearch() { return fromSearch; }
}
