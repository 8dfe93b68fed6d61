/*
 * Mutable event holding an int obj and a flower flag, both set in the constructor. The order of
 * the two assignments there has no effect.
 */
package com.lanratra.android.family.event;

public class EnventGroupCommentFlower {
	private int obj;
	private boolean flower;

	public EnventGroupCommentFlower(int obj, boolean flower) {
		this.flower = flower;
		this.obj = obj;
	}

	public boolean isFlower() {
		return flower;
	}

	public void setFlower(boolean flower) {
		this.flower = flower;
	}

	public int getObj() {
		return obj;
	}

	public void setObj(int obj) {
		this.obj = obj;
	}

}
