package com.lanratra.android.common.persist;

import java.io.Serializable;

/**
 * A folder of local images: its path, the picture shown as its cover, its name and how many
 * images it holds. Passed between screens as a Serializable extra.
 */
public class ImageFloder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public ImageFloder() {
	}

	public ImageFloder(String dir, String firstImagePath, String name, int count) {
		this.dir = dir;
		this.firstImagePath = firstImagePath;
		this.name = name;
		this.count = count;
	}

	public String getDir() {
		return dir;
	}

	/**
	 * The folder's name is the last part of its path.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
