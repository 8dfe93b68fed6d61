/*
 * Holds one school's details: schoolId, name, address, phone, master and site strings, three group
 * ids, grades and classes as single strings, holderId, an active flag and three display switches.
 * @Table names it tbl_schoolu, and @Unique marks schoolId. There is no explicit constructor, so a
 * fresh object has 0 ids, null strings and active false, while the three show flags start true.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_schoolu")
public class School {

	/**
	 * Separate from schoolId; nothing here assigns it, so it stays 0 until setId is called.
	 */
	private int id;

	@Unique
	private long schoolId;

	private String schoolName;
	private String schoolAddr;
	private String schoolPhone;
	private String schoolMaster;

	private String schoolSite;

	private long wholeGroupId;
	private long teacherGroupId;
	private long parentGroupId;

	/**
	 * Grades and classes are each one String rather than a list, and this class neither parses nor
	 * splits them.
	 */
	private String grades;
	private String classes;

	private long holderId;

	/**
	 * Starts false, and only setActive changes it.
	 */
	private boolean active;
	
	/**
	 * These three read true through their initializers unless a setter writes false, so a caller
	 * that wants one off must set it explicitly.
	 */
	private boolean showParentContact = true;//家长联系
	private boolean showTeachPlan = true;	 //教育计划
	private boolean showCocComment = true;	 //成长记录

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolAddr() {
		return schoolAddr;
	}

	public void setSchoolAddr(String schoolAddr) {
		this.schoolAddr = schoolAddr;
	}

	public String getSchoolPhone() {
		return schoolPhone;
	}

	public void setSchoolPhone(String schoolPhone) {
		this.schoolPhone = schoolPhone;
	}

	public String getSchoolMaster() {
		return schoolMaster;
	}

	public void setSchoolMaster(String schoolMaster) {
		this.schoolMaster = schoolMaster;
	}

	public String getSchoolSite() {
		return schoolSite;
	}

	public void setSchoolSite(String schoolSite) {
		this.schoolSite = schoolSite;
	}

	public long getWholeGroupId() {
		return wholeGroupId;
	}

	public void setWholeGroupId(long wholeGroupId) {
		this.wholeGroupId = wholeGroupId;
	}

	public long getTeacherGroupId() {
		return teacherGroupId;
	}

	public void setTeacherGroupId(long teacherGroupId) {
		this.teacherGroupId = teacherGroupId;
	}

	public long getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(long parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public String getGrades() {
		return grades;
	}

	public void setGrades(String grades) {
		this.grades = grades;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isShowParentContact() {
		return showParentContact;
	}

	public void setShowParentContact(boolean showParentContact) {
		this.showParentContact = showParentContact;
	}

	public boolean isShowTeachPlan() {
		return showTeachPlan;
	}

	public void setShowTeachPlan(boolean showTeachPlan) {
		this.showTeachPlan = showTeachPlan;
	}

	public boolean isShowCocComment() {
		return showCocComment;
	}

	public void setShowCocComment(boolean showCocComment) {
		this.showCocComment = showCocComment;
	}

}
