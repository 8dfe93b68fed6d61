/*
 * A persisted row of tbl_contactx: one user as a contact within a group. It holds the user's id,
 * account, display name, letter, logo URL, mobile and role, plus the groupId and holderId the row
 * is stored under. Equality and hash use userId only, so a HashSet or a distinct pass keeps a
 * single entry per person even when that person appears in rows for several groups. The fields
 * match the user fields of CocGroupsContactsGet.Item.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_contactx")
public class ContactItem {

	private int id;
	private long userId;
	private String userAccount;
	private String userDisplay;
	private String userLetter;
	private String userLogoURL;
	private String userMobile;
	/**
	 * A plain int with no meaning assigned in this class; it is stored as set.
	 */
	private int userRole;
	private long groupId;
	private long holderId;

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserDisplay() {
		return userDisplay;
	}

	public void setUserDisplay(String userDisplay) {
		this.userDisplay = userDisplay;
	}

	public String getUserLetter() {
		return userLetter;
	}

	public void setUserLetter(String userLetter) {
		this.userLetter = userLetter;
	}

	public String getUserLogoURL() {
		return userLogoURL;
	}

	public void setUserLogoURL(String userLogoURL) {
		this.userLogoURL = userLogoURL;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	/**
	 * The same person, whichever group the row is for.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ContactItem && ((ContactItem) o).userId == userId;
	}

	@Override
	public int hashCode() {
		// The same high-xor-low fold as Long.hashCode, so equal userIds always hash alike, as
		// equals requires.
		return (int) (userId ^ (userId >>> 32));
	}
}
