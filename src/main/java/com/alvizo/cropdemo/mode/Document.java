/*
 * Parcelable value record used for folders, documents and pages alike. Parcel writing and reading
 * rely on one fixed field order: writeToParcel and the Parcel constructor must change together.
 * The selected flag travels as an int.
 */
package com.alvizo.cropdemo.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry on disk: a folder, a document (a directory of page images) or a single page file.
 * {@code path} is the absolute path; the counters are the per-page edit and processing versions.
 */
public class Document implements Parcelable {
    public String title;
    public int pageCount;
    public String path;
    public long createTime;
    public long modifyTime;
    public String thumbnail;
    public int editCount;
    public int processingCount;
    public boolean selected;

    /**
     * processingCount starts at 0 and selected at false; only the Parcel constructor sets them
     * afterwards.
     */
    public Document(String title, int pageCount, String path, long createTime, long modifyTime, String thumbnail, int editCount) {
        this.title = title;
        this.pageCount = pageCount;
        this.path = path;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.thumbnail = thumbnail;
        this.editCount = editCount;
    }

    protected Document(Parcel in) {
        // Reads title, pageCount, path, createTime, modifyTime, thumbnail and editCount in exactly
        // the order writeToParcel writes them; a mismatch on either side shifts every later read.
        this(in.readString(), in.readInt(), in.readString(), in.readLong(), in.readLong(), in.readString(), in.readInt());
        processingCount = in.readInt();
        selected = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(pageCount);
        dest.writeString(path);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeString(thumbnail);
        dest.writeInt(editCount);
        dest.writeInt(processingCount);
        // The boolean is written as 1 or 0 and read back as "not 0".
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
