/*
 * Groups a list of WP entries and a list of YP entries and presents them as one EntryBase.
 * Display, intent creation, equals and hashCode all go through firstEntry, which picks the first
 * YP entry, else the first WP entry, else null. With both lists empty, the delegating methods
 * return null. The JSON and Parcel forms keep both full lists in WP-then-YP order, and copy copies
 * each item.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositeEntry implements EntryBase {

	private List<WPEntry> wpEntries;

	private List<YPEntry> ypEntries;

	public CompositeEntry() {
		super();
		wpEntries = new ArrayList<WPEntry>();
		ypEntries = new ArrayList<YPEntry>();
	}

	CompositeEntry(Parcel in) {
        this();
        // this() has already created empty lists. The WP array is read before the YP array, which
        // is the order writeToParcel uses.
        Parcelable[] array = in.readParcelableArray(WPEntry.class.getClassLoader());
        for (Parcelable item : array) {
            wpEntries.add((WPEntry) item);
        }

        array = in.readParcelableArray(YPEntry.class.getClassLoader());
        for (Parcelable item : array) {
            ypEntries.add((YPEntry) item);
        }
	}

	public CompositeEntry(List<WPEntry> wpEntries, List<YPEntry> ypEntries) {
		super();
		// Null lists become empty ones. Non-null lists are stored as given, so later changes the
		// caller makes to them show up here.
		this.wpEntries = (wpEntries != null) ? wpEntries : new ArrayList<WPEntry>();
		this.ypEntries = (ypEntries != null) ? ypEntries : new ArrayList<YPEntry>();
	}

	public static CompositeEntry fromJson(JSONObject object) throws JSONException {
        CompositeEntry entry = new CompositeEntry();

		// Both arrays are required, and a missing key throws JSONException; an empty array is
		// accepted.
		JSONArray wpArr = object.getJSONArray("wpEntries");
		for (int i = 0; i < wpArr.length(); i++) {
			entry.wpEntries.add(WPEntry.fromJson(wpArr.getJSONObject(i)));
		}

		JSONArray ypArr = object.getJSONArray("ypEntries");
		for (int i = 0; i < ypArr.length(); i++) {
			entry.ypEntries.add(YPEntry.fromJson(ypArr.getJSONObject(i)));
		}

		return entry;
	}

	// Yellow pages entries take precedence over white pages entries
	private EntryBase firstEntry() {
		// Returns null when both lists are empty, which the delegating methods turn into a null
		// result.
		if (ypEntries.size() > 0) {
			return ypEntries.get(0);
		} else if (wpEntries.size() > 0) {
			return wpEntries.get(0);
		}
		return null;
	}

	@Override
	public Intent createIntent(Context context) {
		EntryBase entry = firstEntry();
		return (entry != null) ? entry.createIntent(context) : null;
	}

	@Override
	public String format(boolean includeStreet, boolean includeZipCode, boolean includeDistrict) {
		EntryBase entry = firstEntry();
		return (entry != null) ? entry.format(includeStreet, includeZipCode, includeDistrict) : null;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		// The simple class name is written under internalType next to the two arrays; fromJson
		// does not read it back.
		object.put("internalType", CompositeEntry.class.getSimpleName());

		JSONArray wpArr = new JSONArray();
		for (WPEntry item : wpEntries) {
			wpArr.put(item.toJson());
		}
		object.put("wpEntries", wpArr);

		JSONArray ypArr = new JSONArray();
		for (YPEntry item : ypEntries) {
			ypArr.put(item.toJson());
		}
		object.put("ypEntries", ypArr);

		return object;
	}

	@Override
	public EntryBase copy() {
		CompositeEntry e = new CompositeEntry();
		for (WPEntry item : wpEntries)
			e.wpEntries.add((WPEntry) item.copy());
		for (YPEntry item : ypEntries)
			e.ypEntries.add((YPEntry) item.copy());
		return e;
	}

	@Override
	public String getTitle() {
		EntryBase entry = firstEntry();
		return (entry != null) ? entry.getTitle() : null;
	}

	@Override
	public String getSubtitle() {
		EntryBase entry = firstEntry();
		return (entry != null) ? entry.getSubtitle() : null;
	}

	public List<WPEntry> getWpEntries() {
		return wpEntries;
	}

	public List<YPEntry> getYpEntries() {
		return ypEntries;
	}

	// Parcelable implementation

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}

		CompositeEntry other = (CompositeEntry) obj;
		// Equality uses only firstEntry, so two composites with the same leading entry are equal
		// even when the rest of their items differ. Two empty composites are equal as well.
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(firstEntry(), other.firstEntry()).isEquals();
	}

	@Override
	public int hashCode() {
		return new org.apache.commons.lang3.builder.HashCodeBuilder(5381, 33).append(firstEntry()).toHashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelableArray(wpEntries.toArray(new WPEntry[wpEntries.size()]), flags);
        dest.writeParcelableArray(ypEntries.toArray(new YPEntry[ypEntries.size()]), flags);
	}

	public static final Parcelable.Creator<CompositeEntry> CREATOR = new CompositeEntryCreator();
}
