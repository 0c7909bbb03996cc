/*
 * Holds one review (username, date, subject, body) read from JSON and passed between components as
 * a Parcelable. The date travels as text in the Commons Lang ISO date-time-with-zone pattern, so a
 * parcel round trip formats the Date and parses it back.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.tordario.ote11888.net.ClassNames;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Parcelable {

	static final String TAG = ClassNames.getSimpleTag(Review.class);

	public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
		// A date string that fails to parse yields null instead of a Review, so arrays read back
		// from a parcel may hold null elements.
		public Review createFromParcel(Parcel in) {
			try {
				return new Review(in);
			} catch (ParseException e) {
				return null;
			}
		}

		public Review[] newArray(int size) {
			return new Review[size];
		}
	};

	private String username;
	private Date date;
	private String subject;
	private String body;

	private Review() {
	}

	/**
	 * Reads the four strings in the same order writeToParcel writes them.
	 */
	Review(Parcel in) throws ParseException {
		username = in.readString();
		date = org.apache.commons.lang3.time.DateUtils.parseDate(
				in.readString(),
				org.apache.commons.lang3.time.DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern());
		subject = in.readString();
		body = in.readString();
	}

	public static Review fromJson(JSONObject json) throws ParseException,
			JSONException {
		Review r = new Review();

		// getString throws JSONException for a missing key, so every one of these fields is
		// required.
		r.username = json.getString("username");
		r.date = org.apache.commons.lang3.time.DateUtils.parseDate(json.getString("date"),
				org.apache.commons.lang3.time.DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern());

		r.subject = json.getString("subject");
		r.body = json.getString("body");

		return r;
	}

	public String getUsername() {
		return username;
	}

	public Date getDate() {
		return date;
	}

	public String getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(org.apache.commons.lang3.time.DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(date));
		dest.writeString(subject);
		dest.writeString(body);
	}

}
