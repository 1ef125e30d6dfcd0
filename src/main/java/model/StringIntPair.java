/*
 * An immutable name and count pair that can be written to a Parcel, with CREATOR supplying the
 * reading side.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import g2.a_2;
import g2.c_2;

public final class StringIntPair extends a_2
{
    public static final Parcelable.Creator<StringIntPair> CREATOR = new StringIntPairCreator();

    private final String name;
    private final int count;

    public StringIntPair( final String name, final int count )
    {
        this.name = name;
        this.count = count;
    }

    public final int getCount()
    {
        return count;
    }

    public final String getName()
    {
        return name;
    }

    // -- Parcelable API --
    @Override
    public final void writeToParcel( final Parcel parcel, final int flags )
    {
        // The value returned by c_2.a is handed to c_2.b after the name is written as field 1 and
        // the count as field 2.
        int begin = c_2.a( parcel );
        c_2.m( parcel, 1, name, false );
        c_2.h( parcel, 2, count );
        c_2.b( parcel, begin );
    }
}
