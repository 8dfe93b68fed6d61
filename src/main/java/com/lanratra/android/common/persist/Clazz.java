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
}
