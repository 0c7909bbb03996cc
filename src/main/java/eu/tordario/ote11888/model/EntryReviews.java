package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews for one page of an entry's reviews, the page supplied by the caller. totalPages stays 0
 * until set.
 */
public class EntryReviews {
    private YPEntry entry;
    private int page;
    private List<Review> reviews;
    private long totalPages;

    public EntryReviews(YPEntry entry, int page) {
        this.entry = entry;
        this.page = page;
        reviews = new ArrayList<Review>();
    }

    public YPEntry getEntry() {
        return entry;
    }

    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }

    public int getPage() {
        return page;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public long getTotalPages() {
        return totalPages;
    }
}
