/*
 * Holds an HLS group id, a name and an unmodifiable list of entries, and carries them through an
 * Android Parcel. writeToParcel writes the group id, the name, the entry count and then each
 * entry. The Parcel constructor reads them back in that same order, so the two must change
 * together. equals and hashCode both use all three fields.
 */
package hls;

import util.IndexedCreator;
import util.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.RetryClickListener;

public final class HlsTrackMetadataEntry implements RetryClickListener {
    public static final Parcelable.Creator<HlsTrackMetadataEntry> CREATOR = new IndexedCreator(4);

    public final String groupId;

    public final String name;

    public final List entries;

    public HlsTrackMetadataEntry(String groupId, String name, List list) {
        this.groupId = groupId;
        this.name = name;
        // The caller's list is copied before it is wrapped, so later changes to that list do not
        // reach the entries.
        this.entries = Collections.unmodifiableList(new ArrayList(list));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HlsTrackMetadataEntry.class != obj.getClass()) {
            return false;
        }
        HlsTrackMetadataEntry actorInfo = (HlsTrackMetadataEntry) obj;
        // TextUtils.equals counts two nulls as equal, so entries whose ids and names are both null
        // compare by their lists alone.
        return TextUtils.equals(this.groupId, actorInfo.groupId)
                && TextUtils.equals(this.name, actorInfo.name)
                && this.entries.equals(actorInfo.entries);
    }

    @Override
    public final int hashCode() {
        String str = this.groupId;
        // The hash is (hash(groupId)·31 + hash(name))·31 + the list hash, with a null field
        // counting as 0. For example, two null strings and an empty list give 0 + 1 = 1.
        int result = (((str != null ? str.hashCode() : 0) * 31)
                + (this.name != null ? this.name.hashCode() : 0)) * 31;
        return this.entries.hashCode() + result;
    }

    @Override
    public final String toString() {
        // A null groupId gives just the class name, even when name is set.
        return "HlsTrackMetadataEntry"
                + (this.groupId != null
                ? StringUtils.appendAndBuild(new StringBuilder(" [").append(this.groupId).append(", "), this.name, "]")
                : "");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.groupId);
        parcel.writeString(this.name);
        List list = this.entries;
        int size = list.size();
        // The count goes first so the reader knows how many parcelables follow.
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            // Every entry must be Parcelable or this cast throws. Entries are read back as
            // VariantInfo.
            parcel.writeParcelable((Parcelable) list.get(index), 0);
        }
    }

    public HlsTrackMetadataEntry(Parcel parcel) {
        this.groupId = parcel.readString();
        this.name = parcel.readString();
        int count = parcel.readInt();
        // The count read from the parcel sizes the list and bounds the loop as it stands.
        ArrayList list = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            list.add((VariantInfo) parcel.readParcelable(VariantInfo.class.getClassLoader()));
        }
        this.entries = Collections.unmodifiableList(list);
    }
}
