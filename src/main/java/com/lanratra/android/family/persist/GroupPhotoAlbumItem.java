/*
 * One album entry: a date string, a photo count held as a String, a list of
 * GroupFavoriteItemPhoto, and great and comment counts. Unlike most of its neighbours, it does not
 * implement Serializable.
 */
package com.lanratra.android.family.persist;

import java.util.List;

public class GroupPhotoAlbumItem {
	private String groupPhotoAlbumDate;
	/**
	 * The count is text, so callers must parse it before doing arithmetic.
	 */
	private String photoGroupCount;
	/**
	 * The list reference is stored and returned as is, with no copy, so changes made by the caller
	 * show up here.
	 */
	private List<GroupFavoriteItemPhoto> photoAlbumImagesList;
	private int greatCount;
	private int commentCount;
	
	public GroupPhotoAlbumItem() {
		// The explicit super() calls Object's constructor, the same as leaving it out.
		super();
	}
	
	public GroupPhotoAlbumItem(String groupPhotoAlbumDate, String photoGroupCount, List<GroupFavoriteItemPhoto> photoAlbumImagesList, int greatCount, int commentCount) {
		super();
		this.groupPhotoAlbumDate = groupPhotoAlbumDate;
		this.photoGroupCount = photoGroupCount;
		this.photoAlbumImagesList = photoAlbumImagesList;
		this.greatCount = greatCount;
		this.commentCount = commentCount;
	}

	public String getGroupPhotoAlbumDate() {
		return groupPhotoAlbumDate;
	}
	public void setGroupPhotoAlbumDate(String groupPhotoAlbumDate) {
		this.groupPhotoAlbumDate = groupPhotoAlbumDate;
	}
	public String getPhotoGroupCount() {
		return photoGroupCount;
	}
	public void setPhotoGroupCount(String photoGroupCount) {
		this.photoGroupCount = photoGroupCount;
	}
	public List<GroupFavoriteItemPhoto> getPhotoAlbumImagesList() {
		return photoAlbumImagesList;
	}
	public void setPhotoAlbumImagesList(
			List<GroupFavoriteItemPhoto> photoAlbumImagesList) {
		this.photoAlbumImagesList = photoAlbumImagesList;
	}
	public int getGreatCount() {
		return greatCount;
	}
	public void setGreatCount(int greatCount) {
		this.greatCount = greatCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	@Override
	public String toString() {
		// Includes the list, so each photo's own toString is called.
		return "GroupPhotoAlbum [groupPhotoAlbumDate=" + groupPhotoAlbumDate + ", photoGroupCount=" + photoGroupCount + ", photoAlbumImagesList=" + photoAlbumImagesList + ", greatCount=" + greatCount + ", commentCount=" + commentCount + "]";
	}

}
