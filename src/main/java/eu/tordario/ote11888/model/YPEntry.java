/*
 * Business listing record that moves between three forms. fromJson builds it from a JSON object
 * and unescapes HTML entities in the text fields; toJson writes the same keys back with an
 * internalType tag; and the Parcel constructor and writeToParcel carry it between Android
 * components in one fixed field order. Once built, it feeds display helpers (format for the
 * address line, getSortKey for ordering) and createContactIntent, which maps phones, fax, address
 * and email onto a contacts insert. equals and hashCode rest on entryId alone.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Pair;

import eu.tordario.ote11888.activities.YPItemDetailsActivity;
import eu.tordario.ote11888.net.JsonUtils;
import eu.tordario.ote11888.net.PhoneUtils;
import eu.tordario.ote11888.net.TextHelper;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPEntry implements EntryBase {

    /**
     * Used by Android to rebuild entries from a Parcel, for instance when one arrives as the
     * intent extra set in createIntent.
     */
    public static final Parcelable.Creator<YPEntry> CREATOR = new YPEntryCreator();

    private String entryId;
    private String description;
    private String smallDescription;
    private String category;
    private String logo;
    private String longDescription;
    /**
     * The four lists are final and created in both constructors, so they are never null. copy and
     * the parsers only add to them.
     */
    private final List<String> photos;
    private double positionX;
    private double positionY;
    private String address;
    private String addressNumber;
    private String zipCode;
    private String district;
    private long distance;
    private final List<String> landLinePhones;
    private final List<String> mobilePhones;
    private final List<String> faxNumbers;
    private boolean gold;
    private boolean platinum;
    private double rating;
    private String email;
    private String website;
    private String openingHours;
    /**
     * Whether the entry has reviews, taken from the JSON "reviews" flag and exposed through
     * hasReviews().
     */
    private boolean reviews;

    /**
     * Used only by fromJson and copy, which fill every field afterwards. The flags are set to
     * false, matching their defaults.
     */
    private YPEntry() {
        photos = new ArrayList<String>();
        landLinePhones = new ArrayList<String>();
        mobilePhones = new ArrayList<String>();
        faxNumbers = new ArrayList<String>();
        reviews = false;
        gold = false;
        platinum = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later value. Booleans travel as ints,
     * where 1 means true.
     */
    YPEntry(Parcel in) {
        photos = new ArrayList<String>();
        landLinePhones = new ArrayList<String>();
        mobilePhones = new ArrayList<String>();
        faxNumbers = new ArrayList<String>();

        entryId = in.readString();
        description = in.readString();
        smallDescription = in.readString();
        category = in.readString();
        logo = in.readString();
        longDescription = in.readString();
        in.readStringList(photos);
        positionX = in.readDouble();
        positionY = in.readDouble();
        address = in.readString();
        addressNumber = in.readString();
        zipCode = in.readString();
        district = in.readString();
        distance = in.readLong();
        in.readStringList(landLinePhones);
        in.readStringList(mobilePhones);
        in.readStringList(faxNumbers);
        gold = in.readInt() == 1;
        platinum = in.readInt() == 1;
        rating = in.readDouble();
        email = in.readString();
        website = in.readString();
        openingHours = in.readString();
        reviews = in.readInt() == 1;
    }

    /**
     * getString throws JSONException when entryId, description or smallDescription is missing,
     * while the other keys go through the JsonUtils opt helpers. Text fields are HTML-unescaped,
     * so "&amp;" becomes "&". Only the first element of the category array is kept, and an empty
     * array gives a null category.
     */
    public static YPEntry fromJson(JSONObject obj) throws JSONException {
        YPEntry entry = new YPEntry();
        entry.entryId = obj.getString("entryId");
        entry.description = StringEscapeUtils.unescapeHtml4(obj.getString("description"));
        entry.smallDescription = StringEscapeUtils.unescapeHtml4(obj.getString("smallDescription"));
        String[] categories = JsonUtils.optStringArray(obj, "category");
        entry.category = categories.length > 0 ? StringEscapeUtils
                .unescapeHtml4(categories[0]) : null;
        entry.logo = JsonUtils.optString(obj, "logo");
        entry.longDescription = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "longDescription"));
        JSONArray photos = JsonUtils.optArray(obj, "photos");
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                entry.photos.add(photos.getString(i));
            }
        }
        entry.positionX = JsonUtils.optDouble(obj, "x");
        entry.positionY = JsonUtils.optDouble(obj, "y");
        entry.address = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "address"));
        entry.addressNumber = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "addressNo"));
        entry.zipCode = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "zipCode"));
        // The district is trimmed and loses one leading comma, so the ", " join in format does not
        // give ", , " when the raw value begins with a comma.
        entry.district = stripLeadingComma(StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "district")));
        entry.distance = JsonUtils.optLong(obj, "distance");
        // Each of the three phone arrays is optional. Every element of an array that is present is
        // unescaped and appended in array order.
        JSONObject phone = JsonUtils.optObject(obj, "phone");
        if (phone != null) {
            JSONArray landLine = JsonUtils.optArray(phone, "landLine");
            if (landLine != null) {
                for (int i = 0; i < landLine.length(); i++) {
                    entry.landLinePhones.add(StringEscapeUtils.unescapeHtml4(landLine.getString(i)));
                }
            }
            JSONArray mobile = JsonUtils.optArray(phone, "mobile");
            if (mobile != null) {
                for (int i = 0; i < mobile.length(); i++) {
                    entry.mobilePhones.add(StringEscapeUtils.unescapeHtml4(mobile.getString(i)));
                }
            }
            JSONArray fax = JsonUtils.optArray(phone, "fax");
            if (fax != null) {
                for (int i = 0; i < fax.length(); i++) {
                    entry.faxNumbers.add(StringEscapeUtils.unescapeHtml4(fax.getString(i)));
                }
            }
        }
        entry.gold = JsonUtils.optBoolean(obj, "gold");
        entry.platinum = JsonUtils.optBoolean(obj, "platinum");
        entry.rating = JsonUtils.optDouble(obj, "rating");
        entry.email = JsonUtils.optString(obj, "email");
        entry.website = JsonUtils.optString(obj, "website");
        entry.openingHours = StringEscapeUtils.unescapeHtml4(JsonUtils.optString(obj, "openingHours"));
        entry.reviews = JsonUtils.optBoolean(obj, "reviews");
        return entry;
    }

    /**
     * Trims the district and, when it starts with a comma followed by more text, drops that comma
     * and trims again: " , Centre" becomes ", Centre", then "Centre". A lone "," stays ",", and
     * null stays null.
     */
    private static String stripLeadingComma(String district) {
        if (district == null) {
            return null;
        }
        String result = district.trim();
        if (result.startsWith(",") && result.length() > 1) {
            return result.substring(1).trim();
        }
        return result;
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, YPItemDetailsActivity.class).putExtra(YPItemDetailsActivity.EXTRA_ENTRY, this);
    }

    @Override
    public String format(boolean includeStreet, boolean includeZipCode, boolean includeDistrict) {
        String address = "";
        if (includeStreet) {
            address = TextHelper.join("", "", this.address);
            if (StringUtils.isNotBlank(addressNumber) && !addressNumber.trim().equals("0")) {
                address = TextHelper.join(" ", address, addressNumber);
            }
        }
        if (StringUtils.isNotEmpty(address) && includeZipCode) {
            address = TextHelper.join(", ", address, this.zipCode);
        }
        if (includeDistrict) {
            address = TextHelper.join(", ", address, this.district);
        }
        return address;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the keys fromJson reads, plus internalType naming this class. Description,
        // category, address parts, district and opening hours are HTML-escaped, while logo, email,
        // website, photos and phone numbers are written as held. A null string leaves its key out,
        // because JSONObject.put with null removes the mapping.
        JSONObject obj = new JSONObject();
        obj.put("internalType", YPEntry.class.getSimpleName());
        obj.put("entryId", entryId);
        obj.put("description", StringEscapeUtils.escapeHtml4(description));
        obj.put("smallDescription", StringEscapeUtils.escapeHtml4(smallDescription));
        JSONArray categories = new JSONArray();
        // When StringUtils.isNotBlank rejects category, an empty array is written, which fromJson
        // reads back as a null category.
        if (StringUtils.isNotBlank(category)) {
            categories.put(StringEscapeUtils.escapeHtml4(category));
        }
        obj.put("category", categories);
        obj.put("logo", logo);
        obj.put("longDescription", StringEscapeUtils.escapeHtml4(longDescription));
        JSONArray photos = new JSONArray();
        for (String photo : this.photos) {
            photos.put(photo);
        }
        obj.put("photos", photos);
        obj.put("x", positionX);
        obj.put("y", positionY);
        obj.put("address", StringEscapeUtils.escapeHtml4(address));
        obj.put("addressNo", StringEscapeUtils.escapeHtml4(addressNumber));
        obj.put("zipCode", StringEscapeUtils.escapeHtml4(zipCode));
        obj.put("district", StringEscapeUtils.escapeHtml4(district));
        obj.put("distance", distance);
        JSONObject phone = new JSONObject();
        JSONArray landLine = new JSONArray();
        for (String lpn : landLinePhones) {
            landLine.put(lpn);
        }
        phone.put("landLine", landLine);
        JSONArray mobile = new JSONArray();
        for (String mpn : mobilePhones) {
            mobile.put(mpn);
        }
        phone.put("mobile", mobile);
        JSONArray fax = new JSONArray();
        for (String fpn : faxNumbers) {
            fax.put(fpn);
        }
        phone.put("fax", fax);
        obj.put("phone", phone);
        obj.put("gold", gold);
        obj.put("platinum", platinum);
        obj.put("rating", rating);
        obj.put("email", email);
        obj.put("website", website);
        obj.put("openingHours", StringEscapeUtils.escapeHtml4(openingHours));
        obj.put("reviews", reviews);

        return obj;
    }

    @Override
    public EntryBase copy() {
        YPEntry copy = new YPEntry();
        copy.entryId = entryId;
        copy.description = description;
        copy.smallDescription = smallDescription;
        copy.category = category;
        copy.logo = logo;
        copy.longDescription = longDescription;
        copy.photos.addAll(photos);
        copy.positionX = positionX;
        copy.positionY = positionY;
        copy.address = address;
        copy.addressNumber = addressNumber;
        copy.zipCode = zipCode;
        copy.district = district;
        copy.distance = distance;
        copy.landLinePhones.addAll(landLinePhones);
        copy.mobilePhones.addAll(mobilePhones);
        copy.faxNumbers.addAll(faxNumbers);
        copy.gold = gold;
        copy.platinum = platinum;
        copy.rating = rating;
        copy.email = email;
        copy.website = website;
        copy.openingHours = openingHours;
        copy.reviews = reviews;
        return copy;
    }

    @Override
    public String getTitle() {
        return description;
    }

    @Override
    public String getSubtitle() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * description must not be null. The category is appended after "/" only when
     * StringUtils.isNotBlank accepts it.
     * Lowercasing with Locale.US keeps the key the same whatever the device locale.
     */
    public String getSortKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < description.length(); i++) {
            sb.append(TextHelper.transliterateChar(description.charAt(i)));
        }
        if (StringUtils.isNotBlank(category)) {
            sb.append("/");
            for (int i = 0; i < category.length(); i++) {
                sb.append(TextHelper.transliterateChar(category.charAt(i)));
            }
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class and compares only entryId, matching hashCode. Two entries
        // whose entryId is null count as equal.
        return o != null && (o == this || (o.getClass() == this.getClass() && new EqualsBuilder()
                .append(entryId, ((YPEntry) o).entryId).isEquals()));
    }

    /**
     * Builds a contacts insert intent from whichever fields are present. Landline numbers come
     * before mobiles, and the first three of that combined list fill the primary, secondary and
     * tertiary slots, each parsed with TYPE_WORK as the default type. Example: two landlines, one
     * mobile and one fax fill all three slots, so the fax is dropped. One landline and one fax put
     * the fax in the secondary slot.
     */
    public Intent createContactIntent() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType("vnd.android.cursor.dir/contact");

        String title = getTitle();
        if (StringUtils.isNotBlank(title)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, title);
        }

        // Counts the slots filled so far; below, it also picks the slot for the fax.
        int phoneCount = 0;
        List<String> phones = new ArrayList<String>(landLinePhones);
        phones.addAll(mobilePhones);
        if (phones.size() > phoneCount) {
            Pair<String, Integer> phone = PhoneUtils.parsePhoneNumber(phones.get(phoneCount), Phone.TYPE_WORK);
            intent.putExtra(Contacts.Intents.Insert.PHONE, phone.first);
            intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, phone.second);
            phoneCount++;
        }
        if (phones.size() > phoneCount) {
            Pair<String, Integer> phone = PhoneUtils.parsePhoneNumber(phones.get(phoneCount), Phone.TYPE_WORK);
            intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, phone.first);
            intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, phone.second);
            phoneCount++;
        }
        if (phones.size() > phoneCount) {
            Pair<String, Integer> phone = PhoneUtils.parsePhoneNumber(phones.get(phoneCount), Phone.TYPE_WORK);
            intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE, phone.first);
            intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE_TYPE, phone.second);
            phoneCount++;
        }
        // The first fax number goes into the first free phone slot
        if (phoneCount < 3 && faxNumbers.size() > 0) {
            String phoneNumberKey;
            String typeKey;
            // phoneCount is 0, 1 or 2 here, so the default branch covers only 2.
            switch (phoneCount) {
                case 0:
                    phoneNumberKey = Contacts.Intents.Insert.PHONE;
                    typeKey = Contacts.Intents.Insert.PHONE_TYPE;
                    break;
                case 1:
                    phoneNumberKey = Contacts.Intents.Insert.SECONDARY_PHONE;
                    typeKey = Contacts.Intents.Insert.SECONDARY_PHONE_TYPE;
                    break;
                default:
                    phoneNumberKey = Contacts.Intents.Insert.TERTIARY_PHONE;
                    typeKey = Contacts.Intents.Insert.TERTIARY_PHONE_TYPE;
                    break;
            }
            Pair<String, Integer> fax = PhoneUtils.parsePhoneNumber(faxNumbers.get(0));
            intent.putExtra(phoneNumberKey, fax.first);
            // The slot is typed TYPE_FAX_WORK whatever type parsePhoneNumber returned in
            // fax.second.
            intent.putExtra(typeKey, Phone.TYPE_FAX_WORK);
        }

        // Full address with street, zip and district. It is left out when format gives an empty or
        // whitespace-only string.
        String address = format(true, true, true);
        if (StringUtils.isNotBlank(address)) {
            intent.putExtra(Contacts.Intents.Insert.POSTAL, address);
            intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_WORK);
        }

        String email = getEmail();
        if (StringUtils.isNotBlank(email)) {
            intent.putExtra(Contacts.Intents.Insert.EMAIL, email);
            intent.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Email.TYPE_WORK);
        }

        return intent;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getSmallDescription() {
        return smallDescription;
    }

    @Override
    public int hashCode() {
        // Hashes entryId alone, consistent with equals. HashCodeBuilder requires both 5381 and 33
        // to be odd, and they are.
        return new HashCodeBuilder(5381, 33).append(entryId).toHashCode();
    }

    public String getCategory() {
        return category;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    /**
     * Autoboxed from the primitive field, so the result is never null.
     */
    public Long getDistance() {
        return distance;
    }

    public List<String> getLandLinePhones() {
        return landLinePhones;
    }

    public List<String> getMobilePhones() {
        return mobilePhones;
    }

    public List<String> getFaxNumbers() {
        return faxNumbers;
    }

    public boolean isGold() {
        return gold;
    }

    public boolean isPlatinum() {
        return platinum;
    }

    /**
     * Autoboxed from the primitive field, so the result is never null.
     */
    public Double getRating() {
        return rating;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entryId);
        dest.writeString(description);
        dest.writeString(smallDescription);
        dest.writeString(category);
        dest.writeString(logo);
        dest.writeString(longDescription);
        dest.writeStringList(photos);
        dest.writeDouble(positionX);
        dest.writeDouble(positionY);
        dest.writeString(address);
        dest.writeString(addressNumber);
        dest.writeString(zipCode);
        dest.writeString(district);
        dest.writeLong(distance);
        dest.writeStringList(landLinePhones);
        dest.writeStringList(mobilePhones);
        dest.writeStringList(faxNumbers);
        dest.writeInt(gold ? 1 : 0);
        dest.writeInt(platinum ? 1 : 0);
        dest.writeDouble(rating);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(openingHours);
        dest.writeInt(reviews ? 1 : 0);
    }

    public boolean hasReviews() {
        // True when the entry was built from a true "reviews" flag, or was copied or unparceled
        // from such an entry.
        return reviews;
    }
}
