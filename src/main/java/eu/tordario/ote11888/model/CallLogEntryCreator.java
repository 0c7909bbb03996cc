/*
 * Rebuilds CallLogEntry objects from a Parcel through CallLogEntry's Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class CallLogEntryCreator implements Parcelable.Creator<CallLogEntry> {

    @Override
    public CallLogEntry createFromParcel(Parcel in) {
        return new CallLogEntry(in);
    }

    @Override
    public CallLogEntry[] newArray(int size) {
        return new CallLogEntry[size];
    }
}
