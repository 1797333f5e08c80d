/*
 * Rebuilds a BookListItemInfo from a Parcel so the Android framework can pass the item between
 * components. The read order must stay the same as the order writeToParcel uses.
 */
package com.kk.dict.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a BookListItemInfo back from a Parcel, in the order writeToParcel wrote it.
 */
public class BookListItemInfoCreator implements Parcelable.Creator<Entity.BookListItemInfo> {

    @Override
    public Entity.BookListItemInfo createFromParcel(Parcel parcel) {
        Entity.BookListItemInfo info = new Entity.BookListItemInfo();
        // The order is id, type, title, subtitle, extra. A field added on the writing side has to
        // be read at the same place here, or every later field reads the wrong bytes.
        info.id = parcel.readInt();
        info.type = parcel.readInt();
        info.title = parcel.readString();
        info.subtitle = parcel.readString();
        info.extra = parcel.readString();
        return info;
    }

    @Override
    public Entity.BookListItemInfo[] newArray(int size) {
        // Parcelable.Creator requires this; it returns an array of nulls of the given size.
        return new Entity.BookListItemInfo[size];
    }
}
