/*
 * Rebuilds WPEntry objects from a Parcel through WPEntry's Parcel constructor and allocates
 * WPEntry arrays of the requested size.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class WPEntryCreator implements Parcelable.Creator<WPEntry> {

    @Override
    public WPEntry createFromParcel(Parcel in) {
        return new WPEntry(in);
    }

    @Override
    public WPEntry[] newArray(int size) {
        return new WPEntry[size];
    }
}
