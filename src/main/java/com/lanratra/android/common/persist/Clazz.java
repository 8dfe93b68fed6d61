/*
 * A school class used as a value: a name, a group id and a class id. Equality and hash depend on
 * classId alone, so a set of Clazz keeps one entry per class.
 */
package com.lanratra.android.common.persist;

public class Clazz {

	private String className;
	private long groupId;
	private long classId;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	/**
	 * The same class, as two children in one class give.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Clazz && ((Clazz) o).classId == classId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit classId into an int by xoring its high half into its low half; classId
		// 5 gives 5. Equal classIds therefore always give equal hashes, as equals requires.
		return (int) (classId ^ (classId >>> 32));
	}
}
