package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FreeTextQuery implements Parcelable {

	private final LocationInfo location;

	private final String query;

	private final int wpCount;

	private final int ypCount;

	private final String sortBy;

	private int page;

	private final List<WPEntry> wpEntries;

	private final List<YPEntry> ypEntries;

	private long wpTimestamp;

	private long ypTimestamp;

	/**
	 * Read order must mirror writeToParcel exactly: location, query, sortBy, page, WP array, YP
	 * array, wpCount, ypCount, wpTimestamp, ypTimestamp.
	 */
	FreeTextQuery(Parcel in) {
		location = in.readParcelable(LocationInfo.class.getClassLoader());
		query = in.readString();
		sortBy = in.readString();
		page = in.readInt();
		wpEntries = new ArrayList<WPEntry>();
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
		wpTimestamp = in.readLong();
		ypTimestamp = in.readLong();
	}

	/**
	 * A new query starts on page 0 with empty result lists and both timestamps at 0.
	 */
	public FreeTextQuery(LocationInfo location, String query, int rangeMeters, int wpCount,
			int ypCount, String sortBy) {
		this.location = location;
		this.query = query;
		this.wpCount = wpCount;
		this.ypCount = ypCount;
		this.sortBy = sortBy;

		this.page = 0;
		this.wpEntries = new ArrayList<WPEntry>();
		this.ypEntries = new ArrayList<YPEntry>();
		this.wpTimestamp = 0;
		this.ypTimestamp = 0;
	}

	/**
	 * Carries the page, the WP results collected so far and the WP timestamp over into the new
	 * WPQuery.
	 */
	public WPQuery toWpQuery() {
        WPQuery query = new WPQuery(location, this.query, 0, wpCount, sortBy);
        query.setPageIndex(page);
        // Adds the entries to the list that getEntries() returns, so the WPQuery starts with the
        // results already held here.
        query.getEntries().addAll(wpEntries);
        query.setTimestamp(wpTimestamp);
        return query;
	}

    public void setPage(int page) {
        this.page = page;
    }

    public void setWpTimestamp(long wpTimestamp) {
        this.wpTimestamp = wpTimestamp;
    }

	/**
	 * Does the same carry-over for YP as toWpQuery does for WP. Both sides share one page number.
	 */
	public YPQuery toYpQuery() {
		YPQuery query = new YPQuery(location, new ArrayList<>(), this.query, true, 0,
				ypCount, sortBy);
		query.setPage(page);
		query.getEntries().addAll(ypEntries);
		query.setTimestamp(ypTimestamp);
		return query;
	}

    public void setYpTimestamp(long ypTimestamp) {
        this.ypTimestamp = ypTimestamp;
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

	public String getRegion() {
		return sortBy;
	}

	public int getPage() {
		return page;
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

	public long getWpTimestamp() {
		return wpTimestamp;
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
		out.writeInt(page);
		// Lists are written as typed arrays, and the Parcel constructor rebuilds them in the same
		// order.
		out.writeParcelableArray(wpEntries.toArray(new WPEntry[wpEntries.size()]), flags);
		out.writeParcelableArray(ypEntries.toArray(new YPEntry[ypEntries.size()]), flags);
		out.writeInt(wpCount);
		out.writeInt(ypCount);
		out.writeLong(wpTimestamp);
		out.writeLong(ypTimestamp);
	}

	public static final Parcelable.Creator<FreeTextQuery> CREATOR = new FreeTextQueryCreator();
}
