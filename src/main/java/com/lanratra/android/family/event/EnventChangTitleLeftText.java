package com.lanratra.android.family.event;

/**
 * Asks the group tab to change the text of its left title button. The receiver shows the label of
 * type - 1.
 */
public class EnventChangTitleLeftText {
	private int type;

	public EnventChangTitleLeftText(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
