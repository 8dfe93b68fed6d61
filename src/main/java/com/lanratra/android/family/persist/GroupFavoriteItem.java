package com.lanratra.android.family.persist;

import java.io.Serializable;
import java.util.List;

/**
 * One period of favourite photos. starttime and endtime are epoch milliseconds written as Strings
 * (the server sends them that way); callers parse them with Long.parseLong.
 */
public class GroupFavoriteItem implements Serializable {

	private static final long serialVersionUID = 8730833057048040063L;

	private String starttime;
	private String endtime;
	private List<GroupFavoriteItemPhoto> photos;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public List<GroupFavoriteItemPhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(List<GroupFavoriteItemPhoto> photos) {
		this.photos = photos;
	}

}
