/*
 * A business category as delivered in JSON, with an optional icon name, a result count, a distance
 * and a useCategoryId flag. fromJson requires categoryId and description and gives the rest
 * default values. toJson writes the optional values only when they are set, so the defaults stay
 * absent. createIconDrawable loads the icon from the app's assets. Identity rests on categoryId
 * alone: equals and hashCode ignore every other field.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.StateSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {

	public static final Comparator<Category> COMPARATOR = new CategoryComparator();

	private long categoryId;

	private String description;

	private String icon;

	private long count;

	private long distance;

	private boolean useCategoryId;

	private Category() {
		super();
	}

	Category(Parcel in) {
		categoryId = in.readLong();
		description = in.readString();
		icon = in.readString();
		count = in.readLong();
		distance = in.readLong();
		// The boolean is stored in the parcel as an int, 1 for true and 0 for false, to match
		// writeToParcel.
		useCategoryId = in.readInt() == 1;
	}

	private static Drawable loadIcon(AssetManager assets, String fileName) throws IOException {
		// The stream is closed after decoding. A missing asset makes open throw an IOException,
		// which reaches the caller.
		InputStream istr = assets.open(fileName);
		Drawable d = Drawable.createFromStream(istr, null);
		istr.close();
		return d;
	}

	public static Category fromJson(JSONObject object) throws JSONException {
		Category c = new Category();
		c.categoryId = object.getLong("categoryId");
		c.description = object.getString("description");
		// Missing optional keys become "" for icon, 0 for count and distance, and false for
		// useCategoryId.
		c.icon = object.optString("icon");
		c.count = object.optLong("count");
		c.distance = object.optLong("distance");
		c.useCategoryId = object.optBoolean("useCategoryId");
		return c;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("categoryId", categoryId);
		object.put("description", description);
		// Each optional value is written only when it differs from the fromJson default. For
		// example, a count of 0 is left out and reads back as 0.
		if (org.apache.commons.lang3.StringUtils.isNotBlank(icon))
			object.put("icon", icon);
		if (count > 0)
			object.put("count", count);
		if (distance > 0)
			object.put("distance", distance);
		if (useCategoryId)
			object.put("useCategoryId", useCategoryId);
		return object;
	}

    public Drawable createIconDrawable(Context context) throws IOException {
        StateListDrawable sd = null;

        // A blank icon gives null instead of a drawable. Otherwise the icon "bank" loads the asset
        // "icons/ic_bank.png", which is registered under the wildcard state set so it shows in
        // every view state.
        if (!org.apache.commons.lang3.StringUtils.isBlank(icon)) {
            Drawable drawable = loadIcon(context.getApplicationContext().getAssets(), "icons/ic_"
                    + this.icon + ".png");
            sd = new StateListDrawable();
            sd.addState(StateSet.WILD_CARD, drawable);
        }
        return sd;
    }

	public long getCategoryId() {
		return categoryId;
	}

	public String getDescription() {
		return description;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public boolean isUseCategoryId() {
		return useCategoryId;
	}

	public void setUseCategoryId(boolean useCategoryId) {
		this.useCategoryId = useCategoryId;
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

		Category other = (Category) obj;
		// Only categoryId is compared, so two categories with the same id are equal even when
		// their counts or descriptions differ.
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(this.categoryId, other.categoryId).isEquals();
	}

	@Override
	public int hashCode() {
		return new org.apache.commons.lang3.builder.HashCodeBuilder(5381, 33).append(this.categoryId).toHashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(categoryId);
		dest.writeString(description);
		dest.writeString(icon);
		dest.writeLong(count);
		dest.writeLong(distance);
		dest.writeInt(useCategoryId ? 1 : 0);
	}

	public static final Parcelable.Creator<Category> CREATOR = new CategoryCreator();

}
