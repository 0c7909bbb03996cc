/*
 * Holds a search location as a type code, a useXY flag, an optional Location and an optional
 * Address, and moves it through Android parcels and JSON. fromJson reads two forms: the one toJson
 * writes, recognized by its "type" key, and a plain form with x/y coordinates and address fields.
 * The public constructor, the Parcel constructor and fromJson all rebuild the LocationSerializer
 * from the Location. So locationData exists exactly when location is non-null, and equals,
 * hashCode and toJson all rely on it.
 */
package eu.tordario.ote11888.model;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import eu.tordario.ote11888.net.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo implements Parcelable {

	/**
	 * Shared instances returned by getNone (type -1) and getFallback (type 2); neither has a
	 * location or an address.
	 */
	private static final LocationInfo NONE = new LocationInfo(-1, false, null, null);
	private static final LocationInfo FALLBACK = new LocationInfo(2, false, null, null);

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};

	private int type;
	private boolean useXY;
	private Location location;
	private Address address;

	/**
	 * Derived from location and never parcelled; equality, hashing and JSON output go through it
	 * rather than through the Location itself.
	 */
	private LocationSerializer locationData;

	private LocationInfo() {
	}

	public LocationInfo(int type, boolean useXY, Location location,
			Address address) {
		this.type = type;
		this.useXY = useXY;
		this.location = location;
		this.address = address;

		if (location != null) {
			locationData = new LocationSerializer(location);
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them; locationData is recomputed here rather
	 * than read from the parcel.
	 */
	LocationInfo(Parcel in) {
		type = in.readInt();
		useXY = in.readInt() == 1;
		location = in.readParcelable(Location.class.getClassLoader());
		address = in.readParcelable(Address.class.getClassLoader());

		if (location != null) {
			locationData = new LocationSerializer(location);
		}
	}

	public static LocationInfo getNone() {
		return NONE;
	}

	public static LocationInfo fromJson(JSONObject json)
			throws JSONException {
		LocationInfo locationInfo = new LocationInfo();

		// Format written by toJson()
		if (json.has("type")) {
			locationInfo.type = json.getInt("type");
			locationInfo.useXY = json.getBoolean("useXY");
			// toJson leaves out a null location or address.
			locationInfo.location = json.isNull("location") ? null : LocationSerializer.fromJson(json
					.getJSONObject("location"));
			locationInfo.address = json.isNull("address") ? null : Address.fromJson(json
					.getJSONObject("address"));
		} else {
			// Plain form: coordinates give type 1, with x as longitude and y as latitude. A
			// non-empty address then sets the type to 0, so input with both ends up type 0 with
			// both kept. Input with neither keeps type 0 from the int field default.
			Double x = JsonUtils.optDouble(json, "x");
			Double y = JsonUtils.optDouble(json, "y");

			if ((x != null) && (y != null)) {
				Location location = new Location(
						LocationManager.PASSIVE_PROVIDER);
				location.setLongitude(x);
				location.setLatitude(y);
				locationInfo.location = location;
				locationInfo.type = 1;
			}

			// Check if this is an Address
			Address address = Address.fromJson(json);
			if (!address.isEmpty()) {
				locationInfo.type = 0;
				locationInfo.address = address;
			}

			// true is passed as the default used when the key is absent.
			locationInfo.useXY = JsonUtils.optBoolean(json, "useXY",
					true);
		}
		
		if (locationInfo.location != null) {
			locationInfo.locationData = new LocationSerializer(locationInfo.location);
		}

		return locationInfo;
	}

	public static LocationInfo getFallback() {
		return FALLBACK;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("useXY", useXY);
		json.put("location", locationData != null ? locationData.toJson() : null);
		json.put("address", address != null ? address.toJson() : null);
		return json;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Address getAddress() {
		return address;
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
		LocationInfo other = (LocationInfo) obj;
		// Compares locationData rather than location, so two instances match when their serialized
		// locations are equal.
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(type, other.type)
				.append(useXY, other.useXY).append(locationData, other.locationData)
				.append(address, other.address).isEquals();
	}

	public int getType() {
		return type;
	}

	public boolean isUseXY() {
		return useXY;
	}

	@Override
	public int hashCode() {
		return new org.apache.commons.lang3.builder.HashCodeBuilder(5381, 33).append(type)
				.append(useXY).append(locationData).append(address).toHashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(useXY ? 1 : 0);
		dest.writeParcelable(location, flags);
		dest.writeParcelable(address, flags);
	}

}
