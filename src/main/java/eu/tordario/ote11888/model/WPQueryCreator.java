/*
 * Rebuilds WPQuery objects from a Parcel through WPQuery's Parcel constructor and allocates
 * WPQuery arrays of the requested size.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class WPQueryCreator implements Parcelable.Creator<WPQuery> {

    @Override
    public WPQuery createFromParcel(Parcel in) {
        return new WPQuery(in);
    }

    @Override
    public WPQuery[] newArray(int size) {
        return new WPQuery[size];
    }
}
