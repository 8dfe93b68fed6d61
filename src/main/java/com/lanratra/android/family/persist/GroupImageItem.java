/*
 * Serializable pair of a photo ID and a filename; toString prints both.
 */
package com.lanratra.android.family.persist;

import java.io.Serializable;

public class GroupImageItem implements Serializable {


	private static final long serialVersionUID = -6960512954173411813L;
	
	/**
	 * Stays 0 when built with the no-argument constructor and never set.
	 */
	private long photoid;
	private String filename;
	
	public GroupImageItem(){}
	
	public GroupImageItem(int photoid, String filename){
		this.photoid = photoid;
		this.filename = filename;
	}

	public long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(long photoid) {
		this.photoid = photoid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String toString() {
		return "GroupImageItem [photoid=" + photoid + ", filename=" + filename
				+ "]";
	}

}
