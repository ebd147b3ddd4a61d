/*
 * Carries one news item between screens and through Parcels. writeToParcel writes the ten fields,
 * and the Parcel constructor reads them back in the same sequence, with the two booleans carried
 * as ints. The fields are public and mutable, so screens that share one instance see each other's
 * changes.
 */
package com.nortadex.bluewater3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item as loadnews.php sends it, plus the local like and pocket flags. The parcel holds
 * the fields in constructor order; the reading constructor must keep exactly this order.
 */
public class NewsData implements Parcelable {
    public int newsid;
    public int iconid;
    // seconds since the epoch
    public int timestamp;
    public String title;
    public String poster;
    public String brief;
    public int cntPocket;
    public int cntLike;
    public boolean pocketed;
    public boolean liked;

    public NewsData(int newsid, int iconid, int timestamp, String title, String poster, String brief,
                    int cntPocket, int cntLike, boolean pocketed, boolean liked) {
        this.newsid = newsid;
        this.iconid = iconid;
        this.timestamp = timestamp;
        this.title = title;
        this.poster = poster;
        this.brief = brief;
        this.cntPocket = cntPocket;
        this.cntLike = cntLike;
        this.pocketed = pocketed;
        this.liked = liked;
    }

    // constructor for parcel
    public NewsData(Parcel in) {
        newsid = in.readInt();
        iconid = in.readInt();
        timestamp = in.readInt();
        title = in.readString();
        poster = in.readString();
        brief = in.readString();
        cntPocket = in.readInt();
        cntLike = in.readInt();
        // Any nonzero int reads as true, which matches the 1 or 0 written for each flag.
        pocketed = in.readInt() != 0;
        liked = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(newsid);
        out.writeInt(iconid);
        out.writeInt(timestamp);
        out.writeString(title);
        out.writeString(poster);
        out.writeString(brief);
        out.writeInt(cntPocket);
        out.writeInt(cntLike);
        // A Parcel here stores the flag as an int: 1 for true and 0 for false.
        out.writeInt(pocketed ? 1 : 0);
        out.writeInt(liked ? 1 : 0);
    }

    /**
     * Android looks up this static field by name when it unparcels, and newArray lets it build
     * typed arrays.
     */
    public static final Creator<NewsData> CREATOR = new Creator<NewsData>() {
        @Override
        public NewsData createFromParcel(Parcel in) {
            return new NewsData(in);
        }

        @Override
        public NewsData[] newArray(int size) {
            return new NewsData[size];
        }
    };
}
