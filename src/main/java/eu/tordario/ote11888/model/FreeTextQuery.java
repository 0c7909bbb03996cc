/*
 * Holds the state of a free-text search that spans WP and YP results. The location, query text,
 * sort order and per-side counts are fixed at construction. The shared seed, the collected result
 * lists and the total counts change as results arrive. toWpQuery and toYpQuery build a fresh query
 * for one side, seeded with that state, and the object passes between components as a Parcelable.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FreeTextQuery implements Parcelable {

	private final LocationInfo location;

	private final String query;

	/**
	 * Passed as the count argument of each new WPQuery; ypCount plays the same part for YPQuery.
	 */
	private final int wpCount;

	private final int ypCount;

	private final String sortBy;

	/**
	 * Not final: setSeed updates it, and both toWpQuery and toYpQuery hand on its current value.
	 */
	private int seed;

	/**
	 * The reference is final, but callers fill the list through getWpEntries.
	 */
	private final List<WPEntry> wpEntries;

	private final List<YPEntry> ypEntries;

	/**
	 * Changed from outside only through setWpTotalCount; ypTotalCount through setYpTotalCount.
	 */
	private long wpTotalCount;

	private long ypTotalCount;

	/**
	 * Read order must mirror writeToParcel exactly: location, query, sortBy, seed, WP array, YP
	 * array, wpCount, ypCount, wpTotalCount, ypTotalCount.
	 */
	FreeTextQuery(Parcel in) {
		location = in.readParcelable(LocationInfo.class.getClassLoader());
		query = in.readString();
		sortBy = in.readString();
		seed = in.readInt();
		wpEntries = new ArrayList<WPEntry>();
        // The class loader must be able to find WPEntry for the items to be recreated.
        Parcelable[] array = in.readParcelableArray(WPEntry.class.getClassLoader());
        for (Parcelable item : array) {
            wpEntries.add((WPEntry) item);
        }

		ypEntries = new ArrayList<YPEntry>();
        array = in.readParcelableArray(YPEntry.class.getClassLoader());
        for (Parcelable item : array) {
            ypEntries.add((YPEntry) item);
        }
		wpCount = in.readInt();
		ypCount = in.readInt();
		wpTotalCount = in.readLong();
		ypTotalCount = in.readLong();
	}

	/**
	 * A new query starts with seed 0, empty result lists and both total counts at 0.
	 */
	public FreeTextQuery(LocationInfo location, String query, int rangeMeters, int wpCount,
			int ypCount, String sortBy) {
		this.location = location;
		this.query = query;
		this.wpCount = wpCount;
		this.ypCount = ypCount;
		this.sortBy = sortBy;

		this.seed = 0;
		this.wpEntries = new ArrayList<WPEntry>();
		this.ypEntries = new ArrayList<YPEntry>();
		this.wpTotalCount = 0;
		this.ypTotalCount = 0;
	}

	/**
	 * Carries the seed, the WP results collected so far and the WP total count over into the new
	 * WPQuery.
	 */
	public WPQuery toWpQuery() {
        WPQuery query = new WPQuery(location, this.query, 0, wpCount, sortBy);
        query.setSeed(seed);
        // Adds the same WPEntry references, not copies of them.
        query.getEntries().addAll(wpEntries);
        query.setTotalCount(wpTotalCount);
        return query;
	}

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setWpTotalCount(long wpTotalCount) {
        this.wpTotalCount = wpTotalCount;
    }

	/**
	 * Does the same carry-over for YP as toWpQuery does for WP. Both sides share one seed.
	 */
	public YPQuery toYpQuery() {
		YPQuery query = new YPQuery(location, new ArrayList<>(), this.query, true, 0,
				ypCount, sortBy);
		query.setSeed(seed);
		query.getEntries().addAll(ypEntries);
		query.setTotalCount(ypTotalCount);
		return query;
	}

    public void setYpTotalCount(long ypTotalCount) {
        this.ypTotalCount = ypTotalCount;
    }

	public LocationInfo getLocation() {
		return location;
	}

	public List<WPEntry> getWpEntries() {
		return wpEntries;
	}

	public List<YPEntry> getYpEntries() {
		return ypEntries;
	}

	public String getSortBy() {
		return sortBy;
	}

	public int getSeed() {
		return seed;
	}

	public String getQuery() {
		return query;
	}

	public int getWpCount() {
		return wpCount;
	}

	public int getYpCount() {
		return ypCount;
	}

	public long getWpTotalCount() {
		return wpTotalCount;
	}

	// Parcelable implementation

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(location, flags);
		out.writeString(query);
		out.writeString(sortBy);
		out.writeInt(seed);
		// The lists are flattened to typed arrays. The Parcel constructor rebuilds them into new
		// ArrayLists, reading them at the same point in the order.
		out.writeParcelableArray(wpEntries.toArray(new WPEntry[wpEntries.size()]), flags);
		out.writeParcelableArray(ypEntries.toArray(new YPEntry[ypEntries.size()]), flags);
		out.writeInt(wpCount);
		out.writeInt(ypCount);
		out.writeLong(wpTotalCount);
		out.writeLong(ypTotalCount);
	}

	public static final Parcelable.Creator<FreeTextQuery> CREATOR = new FreeTextQueryCreator();
}
