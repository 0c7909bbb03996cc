package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews for one entry, with a position supplied by the caller. lastUpdated stays 0 until set.
 */
public class EntryReviews {
    private YPEntry entry;
    private int position;
    private List<Review> reviews;
    private long lastUpdated;

    public EntryReviews(YPEntry entry, int position) {
        this.entry = entry;
        this.position = position;
        reviews = new ArrayList<Review>();
    }

    public YPEntry getEntry() {
        return entry;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getPosition() {
        return position;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
