/*
 * Parcelable factory for Review. If the Review parcel constructor throws ParseException, it logs
 * the failure and returns null instead of failing, so createFromParcel can yield null. newArray
 * gives a typed Review array with null slots.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;

class ReviewCreator implements Parcelable.Creator {
    public Review readReview(Parcel parcel) {
        Review result;

        try {
            result = new Review(parcel);
        } catch (ParseException ex) {
            Log.e(Review.TAG, "Cannot parse review");
            result = null;
        }

        return result;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readReview(parcel);
    }

    public Review[] allocateArray(int i) {
        return new Review[i];
    }

    @Override
    public Object[] newArray(int i) {
        return allocateArray(i);
    }
}
