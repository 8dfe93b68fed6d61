/*
 * Serializable image entry holding a local resource ID plus image ID, URL and message strings.
 */
package com.lanratra.android.family.persist;

import java.io.Serializable;

public class InfoRepImageItem implements Serializable {

	private static final long serialVersionUID = 7216900941103096984L;

	/**
	 * An int resource ID that is 0 when unset; the no-argument constructor also leaves all strings
	 * null.
	 */
	private int localResId;
	/**
	 * This ID is a String, unlike the long photo IDs in GroupImageItem.
	 */
	private String imageId;//图片ID
	private String imageurl;//图片地址
	private String imageMsg;// 图片信息
	
	public InfoRepImageItem(){ }
	
	public InfoRepImageItem(int localResId, String imageId,String imageurl,String imageMsg){
		this.localResId = localResId;
		this.imageId = imageId;
		this.imageurl = imageurl;
		this.imageMsg = imageMsg;
	}
	
	public int getLocalResId() {
		return localResId;
	}
	public void setLocalResId(int localResId) {
		this.localResId = localResId;
	}
	
	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getImageMsg() {
		return imageMsg;
	}
	public void setImageMsg(String imageMsg) {
		this.imageMsg = imageMsg;
	}

	@Override
	public String toString() {
		return "GroupImageItem [localResId=" + localResId + ", imageId="
				+ imageId + ", imageurl=" + imageurl + ", imageMsg=" + imageMsg
				+ "]";
	}

}
