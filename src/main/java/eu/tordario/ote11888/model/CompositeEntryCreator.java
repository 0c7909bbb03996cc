/*
 * Parcelable factory that rebuilds CompositeEntry objects through CompositeEntry's parcel
 * constructor. newArray returns a real CompositeEntry array whose slots are all null, so the
 * result can be used as that element type.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class CompositeEntryCreator implements Parcelable.Creator {
    public CompositeEntry readEntry(Parcel parcel) {
        return new CompositeEntry(parcel);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readEntry(parcel);
    }

    public CompositeEntry[] allocateArray(int i) {
        return new CompositeEntry[i];
    }

    @Override
    public Object[] newArray(int i) {
        return allocateArray(i);
    }
}
