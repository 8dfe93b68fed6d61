package com.lanratra.android.family.persist;

/**
 * One cell of the relation grid. (0, 0, "") is a blank filler cell.
 */
public class FRelation {
	private int relationId;
	private int relationImg;
	private String relationName;

	/**
	 * @param relationImgRes drawable resource id of the cell picture
	 */
	public FRelation(int relationId, int relationImgRes, String relationName) {
		this.relationId = relationId;
		this.relationImg = relationImgRes;
		this.relationName = relationName;
	}

	/**
	 * Returns a drawable resource id.
	 */
	public int getRelationImg() {
		return relationImg;
	}

	public String getRelationName() {
		return relationName;
	}

}
