/*
 * Holds one white-pages listing (names, category, coordinates, address parts, distance and phone
 * numbers) and converts it between JSON, parcels and Android intents. fromJson unescapes HTML
 * entities in the text fields and toJson escapes them again, so the text held in the object is
 * plain. format builds the address line that getContactIntent also puts into a new-contact intent.
 * createIntent opens the details screen with this entry as a parcelable extra. equals and hashCode
 * use the same subset of fields.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Pair;

import eu.tordario.ote11888.activities.WPItemDetailsActivity;
import eu.tordario.ote11888.net.JsonUtils;
import eu.tordario.ote11888.net.PhoneUtils;
import eu.tordario.ote11888.net.TextHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPEntry implements EntryBase {

	public static final Parcelable.Creator<WPEntry> CREATOR = new Parcelable.Creator<WPEntry>() {
		public WPEntry createFromParcel(Parcel in) {
			return new WPEntry(in);
		}

		public WPEntry[] newArray(int size) {
			return new WPEntry[size];
		}
	};

	private String entryId;
	private String firstName;
	private String lastName;
	private String category;
	private double positionX;
	private double positionY;
	private String address;
	private String addressNo;
	private String zipCode;
	private String district;
	private long distance;
	/**
	 * Final and filled in place on every construction path; getPhones returns this live list, so
	 * callers share it.
	 */
	private final List<String> phones = new ArrayList<String>();

	private WPEntry() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them; phones are appended to the list made by
	 * the field initializer.
	 */
	WPEntry(Parcel in) {
		entryId = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		category = in.readString();
		positionX = in.readDouble();
		positionY = in.readDouble();
		address = in.readString();
		addressNo = in.readString();
		zipCode = in.readString();
		district = in.readString();
		distance = in.readLong();

		in.readStringList(phones);
	}

	public static WPEntry fromJson(JSONObject json) throws JSONException {
		WPEntry entry = new WPEntry();

		entry.entryId = JsonUtils.optString(json, "entryId");
		// Names default to an empty string when missing, which keeps getTitle from printing the
		// text null for entries built here.
		entry.firstName = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(
				json, "firstName", ""));
		entry.lastName = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(
				json, "lastName", ""));
		entry.category = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(json,
				"category"));
		entry.positionX = JsonUtils.optDouble(json, "x");
		entry.positionY = JsonUtils.optDouble(json, "y");
		entry.address = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(json,
				"address"));
		entry.addressNo = StringEscapeUtils
				.unescapeHtml4(JsonUtils.optString(json, "addressNo"));
		entry.zipCode = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(json,
				"zipCode"));
		// After unescaping, a stray leading comma is removed, e.g. "  , North " becomes "North".
		entry.district = trimLeadingComma(StringEscapeUtils.unescapeHtml4(JsonUtils
				.optString(json, "district")));
		entry.distance = JsonUtils.optLong(json, "distance");

		// The phone key may hold an array or a single string; toJson always writes an array, and a
		// blank single string adds no phone.
		JSONArray phoneArray = json.optJSONArray("phone");
		if (phoneArray != null) {
			for (int i = 0; i < phoneArray.length(); ++i) {
				entry.phones.add(StringEscapeUtils.unescapeHtml4(phoneArray.getString(i)));
			}
		} else {
			String phone = JsonUtils.optString(json, "phone");
			if (StringUtils.isNotBlank(phone)) {
				entry.phones.add(StringEscapeUtils.unescapeHtml4(phone));
			}
		}
		return entry;
	}

	/*
	 * Trims the text and removes a leading comma from it.
	 */
	private static String trimLeadingComma(String s) {
		if (s == null) return null;

		String trimmed = s.trim();
		// The length check keeps a lone comma: ", " trims to "," and is returned as is, while
		// ",North" becomes "North".
		if (trimmed.startsWith(",") && trimmed.length() > 1) {
			trimmed = trimmed.substring(1).trim();
		}
		return trimmed;
	}

	@Override
	public Intent createIntent(Context context) {
		return new Intent(context, WPItemDetailsActivity.class)
				.putExtra(WPItemDetailsActivity.entryExtra, this);
	}

	@Override
	public String format(boolean printAddress, boolean printPostCode,
			boolean printDistrict) {
		// Parts are added in the order address, number, postcode, district, each joined through
		// TextHelper.join with its own separator.
		String details = "";
		if (printAddress) {
			details = TextHelper.join("", "",
					address);
			// A blank number or "0" counts as no house number and is left out.
			if (StringUtils.isNotBlank(addressNo) && !addressNo.trim().equals(
					"0")) {
				details = TextHelper.join(" ", details,
						addressNo);
			}
		}

		// The postcode is added only when address text was already placed, while the district is
		// added even when details is still empty.
		if (StringUtils.isNotEmpty(details) && printPostCode) {
			details = TextHelper.join(", ", details,
					zipCode);
		}

		if (printDistrict) {
			details = TextHelper.join(", ", details,
					district);
		}

		return details;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("internalType", WPEntry.class.getSimpleName());

		json.put("entryId", entryId);
		json.put("firstName", StringEscapeUtils.escapeHtml4(firstName));
		json.put("lastName", StringEscapeUtils.escapeHtml4(lastName));
		json.put("category", StringEscapeUtils.escapeHtml4(category));
		json.put("x", positionX);
		json.put("y", positionY);
		json.put("address", StringEscapeUtils.escapeHtml4(address));
		json.put("addressNo", StringEscapeUtils.escapeHtml4(addressNo));
		json.put("zipCode", StringEscapeUtils.escapeHtml4(zipCode));
		json.put("district", StringEscapeUtils.escapeHtml4(district));
		json.put("distance", distance);

		JSONArray phonesArray = new JSONArray();
		for (String phone : phones) {
			phonesArray.put(StringEscapeUtils.escapeHtml4(phone));
		}
		json.put("phone", phonesArray);
		return json;
	}

	@Override
	public EntryBase copy() {
		// The copy gets its own phones list holding the same strings, so adding to or removing
		// from one list leaves the other alone.
		WPEntry copy = new WPEntry();
		copy.entryId = entryId;
		copy.firstName = firstName;
		copy.lastName = lastName;
		copy.category = category;
		copy.positionX = positionX;
		copy.positionY = positionY;
		copy.address = address;
		copy.addressNo = addressNo;
		copy.zipCode = zipCode;
		copy.district = district;
		copy.distance = distance;
		copy.phones.addAll(phones);
		return copy;
	}

	@Override
	public String getTitle() {
		// Last name comes first; trim drops the extra space when a name is empty, e.g. lastName
		// "Smith" with firstName "" gives "Smith".
		return String.format("%s %s", lastName, firstName).trim();
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Intent getContactIntent() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		String title = getTitle();
		if (StringUtils.isNotBlank(title)) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, title);
		}

		String category = getCategory();
		if (StringUtils.isNotBlank(category)) {
			intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
					category);
		}

		// At most the first three numbers are used, filling the primary, secondary and tertiary
		// slots in order. PhoneUtils.parsePhoneNumber splits each one into the number string and
		// an integer type code.
		List<String> phones = getPhones();
		if (phones.size() > 0) {
			Pair<String, Integer> parse = PhoneUtils
					.parsePhoneNumber(phones.get(0));

			intent.putExtra(ContactsContract.Intents.Insert.PHONE,
					parse.first);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
					parse.second);
		}
		if (phones.size() > 1) {
			Pair<String, Integer> parse = PhoneUtils
					.parsePhoneNumber(phones.get(1));

			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
					parse.first);
			intent.putExtra(
					ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
					parse.second);
		}
		if (phones.size() > 2) {
			Pair<String, Integer> parse = PhoneUtils
					.parsePhoneNumber(phones.get(2));

			intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,
					parse.first);
			intent.putExtra(
					ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
					parse.second);
		}

		// The postal text is the full format output with address, postcode and district, filed as
		// a home address.
		String address = format(true, true, true);
		if (StringUtils.isNotBlank(address)) {
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);

			intent.putExtra(
					ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		}

		return intent;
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
		WPEntry entry = (WPEntry) obj;
		// Only id, names and category take part, plus the phones compared element by element in
		// order; hashCode uses the same set. Entries that differ only in position, address or
		// distance therefore compare equal.
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(entryId, entry.entryId)
				.append(firstName, entry.firstName)
				.append(lastName, entry.lastName)
				.append(category, entry.category)
				.append(phones.toArray(), entry.phones.toArray()).isEquals();
	}

	public String getCategory() {
		return category;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	@Override
	public int hashCode() {
		return new org.apache.commons.lang3.builder.HashCodeBuilder(5381, 33)
				.append(entryId).append(firstName).append(lastName)
				.append(category).append(phones.toArray()).toHashCode();
	}

	public List<String> getPhones() {
		return phones;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field.
		dest.writeString(entryId);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(category);
		dest.writeDouble(positionX);
		dest.writeDouble(positionY);
		dest.writeString(address);
		dest.writeString(addressNo);
		dest.writeString(zipCode);
		dest.writeString(district);
		dest.writeLong(distance);

		dest.writeStringList(phones);
	}

}
