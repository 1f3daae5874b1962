/*
 * Parcelable holder for one list, written to and read from a Parcel as a single list value.
 */
package com.cyterex.clean.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyterex.clean.model.entry.JunkItem;

import java.util.ArrayList;
import java.util.List;

public class JunkItemNode implements Parcelable {

    /**
     * Parcelable requires this static CREATOR. createFromParcel forwards to fromParcel, which
     * calls the Parcel constructor, and newArray forwards to newArray2, which sizes a typed array.
     */
    public static final Creator CREATOR = new Creator() {
        public JunkItemNode fromParcel(Parcel parcel) {
            return new JunkItemNode(parcel);
        }

        public JunkItemNode[] newArray2(int i) {
            return new JunkItemNode[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newArray2(i);
        }
    };

    private List items;

    @Override
    public int describeContents() {
        return 0;
    }

    public JunkItemNode() {
        this.items = new ArrayList();
    }

    public JunkItemNode(Parcel parcel) {
        this.items = new ArrayList();
        // Reads the list written by writeToParcel; JunkItem's class loader is passed so that
        // JunkItem elements can be unmarshalled.
        this.items = parcel.readArrayList(JunkItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is the only value written, which matches the single read in the Parcel
        // constructor; any added field must be written and read in the same order.
        parcel.writeList(this.items);
    }
}
