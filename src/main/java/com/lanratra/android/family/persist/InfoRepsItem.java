/*
 * Serializable report holding a title, a publish time kept as a string, and a list of
 * InfoRepImageItem.
 */
package com.lanratra.android.family.persist;

import java.io.Serializable;
import java.util.List;

public class InfoRepsItem implements Serializable {

	private static final long serialVersionUID = 50992229585435809L;
	private String repTitle;//标题
	private String repTime;//发布时间
	/**
	 * Serializing this item also needs the list implementation to be Serializable;
	 * InfoRepImageItem itself is.
	 */
	private List<InfoRepImageItem> imgs;//图片
	
	public String getRepTitle() {
		return repTitle;
	}
	public void setRepTitle(String repTitle) {
		this.repTitle = repTitle;
	}
	public String getRepTime() {
		return repTime;
	}
	public void setRepTime(String repTime) {
		this.repTime = repTime;
	}
	
	public List<InfoRepImageItem> getImgs() {
		return imgs;
	}
	public void setImgs(List<InfoRepImageItem> imgs) {
		this.imgs = imgs;
	}
	
	@Override
	public String toString() {
		// Embeds each image's own toString output.
		return "RepsItem [repTitle=" + repTitle + ", repTime=" + repTime
				+ ", imgs=" + imgs + "]";
	}
}
