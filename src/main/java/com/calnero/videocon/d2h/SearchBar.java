package com.calnero.videocon.d2h;

/** The toolbar search box. */
public final class SearchBar {

    private SearchBar() {
    }

    /** Submitted queries, and the box being closed. */
    public interface SearchTextListener extends ToolbarController.SearchListener {

        void onSearchCleared();
    }
}
