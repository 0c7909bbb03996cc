/*
 * Pairs a query string with the YPEntry found for it, if any, and passes both through parcels. The
 * entry is null until setEntry is called, and a null entry is written to the parcel and read back
 * as null.
 */
package eu.tordario.ote11888.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YPDirectQuery implements Parcelable {

    public static final Parcelable.Creator<YPDirectQuery> CREATOR = new Parcelable.Creator<YPDirectQuery>() {

        @Override
        public YPDirectQuery createFromParcel(Parcel in) {
            return new YPDirectQuery(in);
        }

        @Override
        public YPDirectQuery[] newArray(int size) {
            return new YPDirectQuery[size];
        }
    };
    private final String query;
    private YPEntry entry;

    /**
     * Reads query, then entry, the same order writeToParcel uses.
     */
    private YPDirectQuery(Parcel in) {
        query = in.readString();
        entry = in.readParcelable(YPEntry.class.getClassLoader());
    }

    public YPDirectQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setEntry(YPEntry entry) {
        this.entry = entry;
    }

    public YPEntry getEntry() {
        return entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeParcelable(entry, flags);
    }
}
