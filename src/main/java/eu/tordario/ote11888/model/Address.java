/*
 * A postal address that is read from and written to JSON, passed between components as a
 * Parcelable and shown as one display line by format. fromJson and toJson use the same six keys,
 * so a round trip keeps every field. The Parcel constructor and writeToParcel must read and write
 * the fields in the same order. equals and hashCode compare all six fields.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import eu.tordario.ote11888.net.JsonUtils;
import eu.tordario.ote11888.net.TextHelper;

public class Address implements Parcelable {

	private String street;

	private String streetNumber;

	private String zipCode;

	private String district;

	private String municipality;

	private String prefecture;

	private Address() {
		super();
	}

	Address(Parcel in) {
		street = in.readString();
		streetNumber = in.readString();
		zipCode = in.readString();
		district = in.readString();
		municipality = in.readString();
		prefecture = in.readString();
	}

	public static Address fromJson(JSONObject object) {
		Address a = new Address();
		// The JSON keys differ from the field names: street comes from "address", streetNumber
		// from "addressNo", municipality from "dimos" and prefecture from "nomos".
		a.street = JsonUtils.optString(object, "address");
		a.streetNumber = JsonUtils.optString(object, "addressNo");
		a.zipCode = JsonUtils.optString(object, "zipCode");
		a.district = JsonUtils.optString(object, "district");
		a.municipality = JsonUtils.optString(object, "dimos");
		a.prefecture = JsonUtils.optString(object, "nomos");
		return a;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("address", street);
		object.put("addressNo", streetNumber);
		object.put("zipCode", zipCode);
		object.put("district", district);
		object.put("dimos", municipality);
		object.put("nomos", prefecture);
		return object;
	}

	public String format(boolean includeStreet, boolean includeZipCode, boolean includeDistrict,
			boolean includeMunicipality, boolean includePrefecture) {
		String address = "";
		if (includeStreet) {
			address = TextHelper.join("", "", street);
			// A blank street number, or one that trims to "0", is left out. A number of " 0 " is
			// skipped, while "12" is appended with a space separator.
			if (org.apache.commons.lang3.StringUtils.isNotBlank(streetNumber) && !streetNumber.trim().equals("0"))
				address = TextHelper.join(" ", address, streetNumber);
		}
		// The zip code is added only when the street step produced text. With includeStreet false
		// the address is still "" here, so the zip code never appears, even when includeZipCode is
		// true.
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(address) && includeZipCode) {
			address = TextHelper.join(", ", address, zipCode);
		}
		// District, municipality and prefecture are each appended on their own flag, whatever the
		// street step did, each with a comma separator passed to TextHelper.join.
		if (includeDistrict) {
			address = TextHelper.join(", ", address, district);
		}
		if (includeMunicipality) {
			address = TextHelper.join(", ", address, municipality);
		}
		if (includePrefecture) {
			address = TextHelper.join(", ", address, prefecture);
		}
		return address;
	}

	/**
	 * True only when all six fields are null or ""; a value of only whitespace counts as non-empty
	 * here, unlike the isNotBlank check in format.
	 */
	public boolean isEmpty() {
		return org.apache.commons.lang3.StringUtils.isEmpty(street) && org.apache.commons.lang3.StringUtils.isEmpty(streetNumber)
				&& org.apache.commons.lang3.StringUtils.isEmpty(zipCode) && org.apache.commons.lang3.StringUtils.isEmpty(district)
				&& org.apache.commons.lang3.StringUtils.isEmpty(municipality) && org.apache.commons.lang3.StringUtils.isEmpty(prefecture);
	}

	public String getMunicipality() {
		return municipality;
	}

	public String getPrefecture() {
		return prefecture;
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

		Address other = (Address) obj;
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(this.street, other.street).append(this.streetNumber, other.streetNumber)
				.append(this.zipCode, other.zipCode).append(this.district, other.district)
				.append(this.municipality, other.municipality).append(this.prefecture, other.prefecture).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal addresses get equal hash
		// codes.
		return new org.apache.commons.lang3.builder.HashCodeBuilder(5381, 33).append(this.street).append(this.streetNumber).append(this.zipCode)
				.append(this.district).append(this.municipality).append(this.prefecture).toHashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(street);
		dest.writeString(streetNumber);
		dest.writeString(zipCode);
		dest.writeString(district);
		dest.writeString(municipality);
		dest.writeString(prefecture);
	}

	public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

}
