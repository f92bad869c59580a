/*
 * ScrollState wraps a single scroll position so it can be saved and restored as a Parcelable, for
 * example inside a Bundle. writeToParcel stores the position as a one-element string array, and
 * the Parcel constructor parses it back to an int.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScrollState implements Parcelable {

    // IMPLEMENT PARCELABLE

    private int scrollPos;
    
    public int getScrollPos() {
        return scrollPos;
    }

    
    public static final Parcelable.Creator<ScrollState> CREATOR = new Parcelable.Creator<ScrollState>() {
        public ScrollState createFromParcel(Parcel in) {
            return new ScrollState(in);
        }

        public ScrollState[] newArray(int size) {
            return new ScrollState[size];
        }
    };

    /**
     * If the stored string fails to parse, the exception is printed and scrollPos keeps its
     * default of 0.
     */
    public ScrollState(Parcel in) {
        // Sized to one element to match the single-element array that writeToParcel writes.
        String[] data = new String[1];
        in.readStringArray(data);
        try {
            scrollPos = Integer.parseInt(data[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScrollState(int scrollPos) {
        this.scrollPos = scrollPos;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[] { Integer.toString(scrollPos) });

    }  
}
