/*
 * Holds the day's drink entries and carries them through a Parcel as a count followed by each
 * item's time, ml and q, in that order. The Parcel constructor reads exactly that sequence, so it
 * and writeToParcel must change together.
 */
package com.nortadex.bluewater3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DrinkToday implements Parcelable {
    private List<DrinkItem> drinkList;

    public DrinkToday() {
        drinkList = new ArrayList<>();
    }

    // constructor for parcel
    public DrinkToday(Parcel in) {
        drinkList = new ArrayList<>();
        // A zero count gives an empty list, which matches what writeToParcel writes when there are
        // no drinks.
        int size = in.readInt();
        for (int i=0; i<size; i++) {
            long timeMs = in.readLong();
            int ml = in.readInt();
            int q = in.readInt();
            drinkList.add(new DrinkItem(timeMs, ml, q));
        }
    }

    /**
     * Returns the live list, not a copy, so callers such as DrinkTodayAdapter see later addDrink
     * calls.
     */
    public List<DrinkItem> getDrinkList() { return drinkList; }

    public void addDrink(DrinkItem drinkItem) { drinkList.add(drinkItem); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size = drinkList.size();
        out.writeInt(size);
        for (int i=0; i<size; i++) {
            DrinkItem drinkItem = drinkList.get(i);
            out.writeLong(drinkItem.timeMs);
            out.writeInt(drinkItem.ml);
            out.writeInt(drinkItem.q);
        }
    }


    public static final Creator<DrinkToday> CREATOR = new Creator<DrinkToday>() {
        @Override
        public DrinkToday createFromParcel(Parcel in) {
            return new DrinkToday(in);
        }

        @Override
        public DrinkToday[] newArray(int size) {
            return new DrinkToday[size];
        }
    };
}
