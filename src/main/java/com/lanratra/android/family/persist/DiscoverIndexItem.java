/*
 * Serializable item pairing an image ID and a text ID, both ints, with an optional extra string.
 */
package com.lanratra.android.family.persist;

import java.io.Serializable;

public class DiscoverIndexItem implements Serializable {


	private static final long serialVersionUID = -6089533747018164603L;
	private int imgId;
	private int txtId;
	/**
	 * Starting with an empty string means the no-argument and two-argument constructors never
	 * leave extra null; setExtra can still set it to null.
	 */
	private String extra = "";
	
	public DiscoverIndexItem(){}
	
	public DiscoverIndexItem(int imgId, int txtId){
		this.imgId = imgId;
		this.txtId = txtId;
	}
	
	public DiscoverIndexItem(int imgId,int txtId,String extra){
		// Delegates to the two-argument constructor, then replaces the empty default.
		this(imgId,txtId);
		this.extra = extra;
	}
	
	public int getImgId() {
		return imgId;
	}
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	public int getTxtId() {
		return txtId;
	}
	public void setTxtId(int txtId) {
		this.txtId = txtId;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
