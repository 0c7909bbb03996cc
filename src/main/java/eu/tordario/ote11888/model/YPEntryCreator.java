/*
 * Rebuilds YPEntry objects from a Parcel through YPEntry's Parcel constructor and allocates
 * YPEntry arrays of the requested size.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class YPEntryCreator implements Parcelable.Creator<YPEntry> {

    @Override
    public YPEntry createFromParcel(Parcel in) {
        return new YPEntry(in);
    }

    @Override
    public YPEntry[] newArray(int size) {
        return new YPEntry[size];
    }
}
