/*
 * Parcelable factory that rebuilds FreeTextQuery objects through FreeTextQuery's parcel
 * constructor. newArray returns a typed FreeTextQuery array whose slots start null, so the
 * framework gets the right element type.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

class FreeTextQueryCreator implements Parcelable.Creator
{
    public FreeTextQuery readFreeTextQuery(Parcel parcel)
    {
        return new FreeTextQuery(parcel);
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readFreeTextQuery( parcel );
    }

    public FreeTextQuery[] allocateArray( int i )
    {
        return new FreeTextQuery[i];
    }

    @Override
    public Object[] newArray( int i )
    {
        return allocateArray( i );
    }
}
