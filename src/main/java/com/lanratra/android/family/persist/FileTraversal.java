/*
 * Carries one folder name and its list of image maps across Android components as a Parcelable.
 * writeToParcel writes the name and then the list, and the private Parcel constructor reads them
 * back in the same order through CREATOR.
 */
package com.lanratra.android.family.persist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One local image folder. Each map of dirImgs holds one image: its numeric media id (as a String)
 * mapped to its file path.
 */
public class FileTraversal implements Parcelable {

	private String dirName;
	/**
	 * Starts as an empty list so the Parcel constructor has a list to read into. setDirImgs
	 * replaces it outright, and getDirImgs returns this same list rather than a copy.
	 */
	private List<Map<String, String>> dirImgs = new ArrayList<Map<String, String>>();

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			return new FileTraversal(source);
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};

	public FileTraversal() {
	}

	@SuppressWarnings("deprecation")
	private FileTraversal(Parcel in) {
		dirName = in.readString();
		// readList appends into the existing list, and it must come after readString because a
		// Parcel is read back in the order writeToParcel wrote it.
		in.readList(dirImgs, FileTraversal.class.getClassLoader());
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public List<Map<String, String>> getDirImgs() {
		return dirImgs;
	}

	public void setDirImgs(List<Map<String, String>> dirImgs) {
		this.dirImgs = dirImgs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dirName);
		dest.writeList(dirImgs);
	}

}
