/*
 * Parcelable holder that lets an image folder pass between components. writeToParcel and
 * createFromParcel must keep the same field order: the name first, then the path list.
 */
package com.galvevia.ImagePick;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An image folder: its name and the absolute paths of its images.
 */
public class FileTraversal implements Parcelable {

    public String filename;
    /**
     * Starts as an empty list so createFromParcel can fill it in place with readStringList.
     */
    public List<String> filecontent = new ArrayList<String>();

    public FileTraversal() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeStringList(filecontent);
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

        @Override
        public FileTraversal createFromParcel(Parcel source) {
            FileTraversal fileTraversal = new FileTraversal();
            fileTraversal.filename = source.readString();
            source.readStringList(fileTraversal.filecontent);
            return fileTraversal;
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
