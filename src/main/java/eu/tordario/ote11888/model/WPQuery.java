package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a White Pages query.
 */
public class WPQuery implements Parcelable {

    public static final Parcelable.Creator<WPQuery> CREATOR = new Parcelable.Creator<WPQuery>() {
        public WPQuery createFromParcel(Parcel in) {
            return new WPQuery(in);
        }

        public WPQuery[] newArray(int size) {
            return new WPQuery[size];
        }
    };
    /**
     * Only seed and totalCount can change after construction. Everything else is fixed.
     */
    private final LocationInfo location;
    private final String keyword;
    private final int start;
    private final int pageSize;
    private final List<WPEntry> entries;
    private final String sortBy;
    private int seed;
    private long totalCount;

    /**
     * The read order differs from the field order and must match writeToParcel: location, keyword,
     * sortBy, seed, entries, start, pageSize, totalCount.
     */
    WPQuery(Parcel in) {
        location = in.readParcelable(LocationInfo.class
                .getClassLoader());
        keyword = in.readString();
        sortBy = in.readString();
        seed = in.readInt();

        this.entries = new ArrayList<WPEntry>();

        Parcelable[] obj = in.readParcelableArray(WPEntry.class
                .getClassLoader());
        // Each element was written from a WPEntry array, so the cast holds for data this class
        // wrote.
        for (Parcelable p : obj) {
            this.entries.add((WPEntry) p);
        }

        start = in.readInt();
        pageSize = in.readInt();
        totalCount = in.readLong();
    }

    /**
     * A new query starts with seed 0, no entries and a total count of 0.
     */
    public WPQuery(LocationInfo location, String keyword,
                   int start, int pageSize, String sortBy) {
        this.location = location;
        this.keyword = keyword;
        this.start = start;
        this.pageSize = pageSize;
        this.sortBy = sortBy;
        this.seed = 0;
        this.entries = new ArrayList<WPEntry>();
        this.totalCount = 0;
    }

    /**
     * Returns the physical location of the query.
     */
    public LocationInfo getLocation() {
        return location;
    }

    /**
     * Sets the seed that keeps the order of the results the same from page to
     * page.
     */
    public void setSeed(int seed) {
        this.seed = seed;
    }

    /**
     * @param totalCount the number of results the server reports
     */
    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns all the loaded entries of the query.
     */
    public List<WPEntry> getEntries() {
        // Returns the same list object, so entries added to it show up in this query and in its
        // next parcel.
        return entries;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * Returns the seed that keeps the order of the results the same from page
     * to page.
     */
    public int getSeed() {
        return seed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the search key.
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns the index of the first result to request.
     */
    public int getStart() {
        return start;
    }

    /**
     * Returns the number of results to request in each page.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the number of results the server reports
     */
    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeString(keyword);
        dest.writeString(sortBy);
        dest.writeInt(seed);
        // The entries are written as a typed array so that the loop in the parcel constructor can
        // cast each element back to WPEntry.
        dest.writeParcelableArray(
                this.entries.toArray(new WPEntry[this.entries.size()]),
                flags);
        dest.writeInt(start);
        dest.writeInt(pageSize);
        dest.writeLong(totalCount);
    }

}
