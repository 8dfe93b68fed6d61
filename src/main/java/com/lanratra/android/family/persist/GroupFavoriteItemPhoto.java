package com.lanratra.android.family.persist;

/**
 * A favourite photo inside a GroupFavoriteItem; the same id and file name as a topic photo.
 */
public class GroupFavoriteItemPhoto extends GroupImageItem {

	private static final long serialVersionUID = 3832094730069948746L;

	public GroupFavoriteItemPhoto() {
	}

	public GroupFavoriteItemPhoto(long photoid, String filename) {
		setPhotoid(photoid);
		setFilename(filename);
	}

}
