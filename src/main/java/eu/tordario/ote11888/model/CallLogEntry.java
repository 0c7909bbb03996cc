package eu.tordario.ote11888.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog;

import org.json.JSONException;
import org.json.JSONObject;

import eu.tordario.ote11888.net.JsonUtils;

public class CallLogEntry implements Parcelable {

	private String number;

	private com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber;

	private EntryBase entry;

	private long date;

	private CallLogEntry() {
		super();
	}

	CallLogEntry(Parcel in) {
		number = in.readString();
		// Field order must match writeToParcel: number, parsedNumber, entry, date.
		parsedNumber = (com.google.i18n.phonenumbers.Phonenumber.PhoneNumber) in.readSerializable();
		entry = in.readParcelable(WPEntry.class.getClassLoader());
		date = in.readLong();
	}

	public CallLogEntry(String number, com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber, long date, EntryBase entry) {
		this.number = number;
		this.parsedNumber = parsedNumber;
		this.date = date;
		this.entry = entry;
	}

	/**
	 * Only number and date come from the call log row. parsedNumber and entry stay null until they
	 * are set.
	 */
	public static CallLogEntry fromCursor(Cursor c) {
		CallLogEntry e = new CallLogEntry();
		e.number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
		e.date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
		return e;
	}

	/**
	 * "number" and "date" are required, and a missing key throws JSONException. A missing "entry",
	 * as toJson leaves out a null one, gives a null entry. parsedNumber is not part of the JSON, so it
	 * is null after fromJson.
	 */
	public static CallLogEntry fromJson(JSONObject object) throws JSONException {
		CallLogEntry e = new CallLogEntry();
		e.number = object.getString("number");
		e.date = object.getLong("date");
		e.entry = object.isNull("entry") ? null : JsonUtils.parseEntry(object.getJSONObject("entry"));
		return e;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("number", number);
		object.put("date", date);
		object.put("entry", entry != null ? entry.toJson() : null);
		return object;
	}

	public void setEntry(EntryBase entry) {
		this.entry = entry;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public void setParsedNumber(com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber) {
		this.parsedNumber = parsedNumber;
	}

	public com.google.i18n.phonenumbers.Phonenumber.PhoneNumber getParsedNumber() {
		return parsedNumber;
	}

	public EntryBase getEntry() {
		return entry;
	}

	public long getDate() {
		return date;
	}

	/**
	 * entry goes through its own copy(). parsedNumber is passed on as the same reference.
	 */
	public CallLogEntry copy() {
		return new CallLogEntry(number, parsedNumber, date, (entry != null) ? entry.copy() : null);
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	// Parcelable implementation

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeSerializable(parsedNumber);
		dest.writeParcelable(entry, flags);
		dest.writeLong(date);
	}

	public static final Parcelable.Creator<CallLogEntry> CREATOR = new CallLogEntryCreator();

}
