/*
 * Carries one search request (location, categories, keyword, free-text flag, paging offset and
 * size, sort order) along with results written back onto it. The constructors fix the request
 * fields, and afterwards only the seed, the total count and the contents of the entries list
 * change. It travels between components as a Parcelable, in the field order shared by
 * YPQuery(Parcel) and writeToParcel.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search parameters together with the seed, the entries loaded so far and the total count.
 */
public class YPQuery implements Parcelable {

    /**
     * Used by Android to rebuild queries from a Parcel through the package-private Parcel
     * constructor.
     */
    public static final Creator<YPQuery> CREATOR = new YPQueryCreator();

    private final LocationInfo location;
    private final List<Category> categories;
    private final String keyword;
    private final boolean freeText;
    private final int offset;
    private final int pageSize;
    private final String sortBy;
    private int seed;
    private final List<YPEntry> entries;
    private long totalCount;

    public YPQuery(LocationInfo location, final Category category, String keyword,
            boolean freeText, int offset, int pageSize, String sortBy) {
        // A single category is wrapped in a fixed-size list from Arrays.asList, so adding to
        // getCategories() of such a query throws. No category gives an empty list.
        this(location, category != null ? Arrays.asList(category) : new ArrayList<Category>(),
                keyword, freeText, offset, pageSize, sortBy);
    }

    /**
     * Stores the given categories list itself, not a copy, so later changes the caller makes to it
     * show through getCategories().
     */
    public YPQuery(LocationInfo location, List<Category> categories, String keyword,
            boolean freeText, int offset, int pageSize, String sortBy) {
        this.location = location;
        this.categories = categories;
        this.keyword = keyword;
        this.freeText = freeText;
        this.offset = offset;
        this.pageSize = pageSize;
        this.sortBy = sortBy;
        // The seed and total count start at zero and the entries start empty, until set by callers.
        seed = 0;
        entries = new ArrayList<YPEntry>();
        totalCount = 0;
    }

    /**
     * Reads in the order writeToParcel writes: location, keyword, free-text flag, categories,
     * sort, seed, entries, offset, page size, total. Categories and entries come back as plain
     * ArrayLists, so after unparceling the category list can be added to even if it was fixed-size
     * before.
     */
    YPQuery(Parcel in) {
        location = in.readParcelable(LocationInfo.class.getClassLoader());
        keyword = in.readString();
        freeText = in.readInt() == 1;
        categories = new ArrayList<Category>();
        // readParcelableArray yields Parcelable elements, so each one is cast back. The class
        // loader lets the Category type be resolved.
        for (Parcelable category : in.readParcelableArray(Category.class.getClassLoader())) {
            categories.add((Category) category);
        }
        sortBy = in.readString();
        seed = in.readInt();
        entries = new ArrayList<YPEntry>();
        for (Parcelable entry : in.readParcelableArray(YPEntry.class.getClassLoader())) {
            entries.add((YPEntry) entry);
        }
        offset = in.readInt();
        pageSize = in.readInt();
        totalCount = in.readLong();
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<YPEntry> getEntries() {
        return entries;
    }

    public String getSortBy() {
        return sortBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSeed() {
        return seed;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isFreeText() {
        return freeText;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // YPQuery(Parcel) reads fields back in this order, so change both together. Each list is
        // written as a typed array, and each element goes through its own writeToParcel.
        dest.writeParcelable(location, flags);
        dest.writeString(keyword);
        dest.writeInt(freeText ? 1 : 0);
        dest.writeParcelableArray(categories.toArray(new Category[categories.size()]), flags);
        dest.writeString(sortBy);
        dest.writeInt(seed);
        dest.writeParcelableArray(entries.toArray(new YPEntry[entries.size()]), flags);
        dest.writeInt(offset);
        dest.writeInt(pageSize);
        dest.writeLong(totalCount);
    }
}
