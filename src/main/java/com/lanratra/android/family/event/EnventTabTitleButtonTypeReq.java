package com.lanratra.android.family.event;

/**
 * Asks the favourites tab to regroup by period: 1 week, 2 month, 3 year.
 */
public class EnventTabTitleButtonTypeReq {
	private int type;

	public EnventTabTitleButtonTypeReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
