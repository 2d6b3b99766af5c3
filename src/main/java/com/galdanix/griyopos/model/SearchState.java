package com.galdanix.griyopos.model;

/**
 * Model class representing the state of a search or pagination session.
 * <p>
 * Tracks the current page, offset, search keyword, and whether more data is available.
 * </p>
 */
public class SearchState {

    // Current page number
    private int page = 1;

    // Offset for pagination
    private int offset = 0;

    // Search keyword for filtering
    private String keyword = "";

    // Indicates whether more data is available for pagination
    private boolean hasMore = false;

    // Getters

    public int getPage() {
        return page;
    }

    public int getOffset() {
        return offset;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    // Setters

    /**
     * Sets the current page number.
     *
     * @param page The page number to set.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Sets the offset for pagination.
     *
     * @param offset The offset value to set.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Sets whether more data is available for pagination.
     *
     * @param hasMore True if more data is available, false otherwise.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Sets the search keyword.
     *
     * @param keyword The keyword to filter results by.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
