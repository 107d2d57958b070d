package com.zensavia.music.pojo.api;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.List;

/**
 * A reply holding one page of a list. page counts from 1; the list screens stop asking for more
 * once page reaches totalPages. Subclasses map their own "data" list and return it from getData.
 */
public abstract class PagerResponse extends ApiResponse {

    /**
     * Number of items over all pages.
     */
    @JsonMapping(tagPath = "total")
    private int total;

    @JsonMapping(tagPath = "page")
    private int page;

    @JsonMapping(tagPath = "totalPages")
    private int totalPages;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * The items of this page.
     */
    public abstract List getData();

    @Override
    public String toString() {
        return "PagerResponse{" +
                "total=" + total +
                ", page=" + page +
                ", totalPages=" + totalPages +
                "} " + super.toString();
    }
}
