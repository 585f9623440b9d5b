/*
 * Rebuilds typed BinaryData records from a parcel, making one instance per byte array. The
 * list-taking overload appends to whatever the caller's list already holds, and the other overload
 * supplies a fresh list. A count of zero or less yields no items.
 */
package com.landicorp.android.eptapi.emv;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads record lists of the EMV kernel from a parcel: an int count, then count byte arrays, one
 * per record.
 */
public final class EmvRequestExecutor {

    private EmvRequestExecutor() {
    }

    public static <T extends BinaryData> List<T> getList(Parcel parcel, Class<T> type) {
        List<T> list = new ArrayList<T>();
        getList(parcel, type, list);
        return list;
    }

    public static <T extends BinaryData> void getList(Parcel parcel, Class<T> type, List<T> list) {
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            T item;
            try {
                // Reflective creation needs an accessible no-argument constructor; without one the
                // read fails with IllegalArgumentException after earlier items were already added.
                item = type.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalArgumentException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
            item.fromBinary(parcel.createByteArray());
            list.add(item);
        }
    }
}
