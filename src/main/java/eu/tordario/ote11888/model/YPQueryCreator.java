/*
 * Rebuilds YPQuery objects from a Parcel through YPQuery's Parcel constructor and allocates
 * YPQuery arrays of the requested size.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class YPQueryCreator implements Parcelable.Creator<YPQuery> {

    @Override
    public YPQuery createFromParcel(Parcel in) {
        return new YPQuery(in);
    }

    @Override
    public YPQuery[] newArray(int size) {
        return new YPQuery[size];
    }
}
