/*
 * Parcelable factory that rebuilds LocationInfo objects through LocationInfo's parcel constructor.
 * newArray returns a typed LocationInfo array with null slots, so the framework receives the right
 * element type.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class LocationInfoCreator implements Parcelable.Creator
{
    public LocationInfo readLocationInfo(Parcel parcel)
    {
        return new LocationInfo(parcel);
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readLocationInfo( parcel );
    }

    public LocationInfo[] allocateArray( int i )
    {
        return new LocationInfo[i];
    }

    @Override
    public Object[] newArray( int i )
    {
        return allocateArray( i );
    }
}
