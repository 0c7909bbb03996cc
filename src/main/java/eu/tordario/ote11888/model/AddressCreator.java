/*
 * Rebuilds an Address from a Parcel through Address's Parcel constructor, and gives Parcelable
 * arrays their element type.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs Address parcelling through its Parcel constructor and makes typed arrays.
 */
class AddressCreator implements Parcelable.Creator<Address> {

    @Override
    public Address createFromParcel(Parcel in) {
        return new Address(in);
    }

    @Override
    public Address[] newArray(int size) {
        return new Address[size];
    }
}
