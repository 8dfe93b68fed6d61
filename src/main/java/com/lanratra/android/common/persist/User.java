/*
 * Holds one user's record: account, encpass, gesture, mobile, logo URL, names, gender, credits and
 * token, along with status flags and the last baby, student, group, school, grade and class ids.
 * @Table names it tbl_usero, and @Unique marks userId. With no explicit constructor, every field
 * starts at its Java default except autoLogin and wifiLimit, which begin true. Everything else is
 * filled through setters.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_usero")
public class User {

	/**
	 * Distinct from userId; stays 0 unless setId is called.
	 */
	private int id;

	@Unique
	private long userId;

	private String userAccount;

	/**
	 * Kept as whatever string the setter receives; this class neither encodes nor checks it.
	 */
	private String userEncpass;

	private String userGesture;

	private String userMobile;
	private String userLogoURL;

	private String userRealName;
	private String userNickName;
	private String userGender;

	/**
	 * A plain int with no bounds check, so negative values are stored as given.
	 */
	private int userCredits;

	/**
	 * Stored and returned as the same String, and setUserToken(null) clears it.
	 */
	private String userToken;

	private boolean needChgPass;

	private boolean active;

	/**
	 * Starts false and is set independently of userGesture, so storing a gesture string does not
	 * turn this on.
	 */
	private boolean useGesture;

	/**
	 * autoLogin and wifiLimit are the only fields initialized to true; every other boolean here
	 * starts false.
	 */
	private boolean autoLogin = true;

	private boolean wifiLimit = true;

	private boolean freshman;

	/**
	 * Starts false; the event request classes carry a flag of the same name, but nothing in this
	 * class links the two.
	 */
	private boolean simulate;

	/**
	 * A long with no unit enforced by this class; it is 0 until setUpdateDate is called.
	 */
	private long updateDate;

	/**
	 * The six last ids all start at 0 and each has its own setter, so updating one leaves the
	 * others untouched.
	 */
	private long lastBabyId;

	private long lastStudentId;

	private long lastGroupId;

	private long lastSchoolId;

	private long lastGradeId;

	private long lastClassId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserEncpass() {
		return userEncpass;
	}

	public void setUserEncpass(String userEncpass) {
		this.userEncpass = userEncpass;
	}

	public String getUserGesture() {
		return userGesture;
	}

	public void setUserGesture(String userGesture) {
		this.userGesture = userGesture;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserLogoURL() {
		return userLogoURL;
	}

	public void setUserLogoURL(String userLogoURL) {
		this.userLogoURL = userLogoURL;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public int getUserCredits() {
		return userCredits;
	}

	public void setUserCredits(int userCredits) {
		this.userCredits = userCredits;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public boolean isNeedChgPass() {
		return needChgPass;
	}

	public void setNeedChgPass(boolean needChgPass) {
		this.needChgPass = needChgPass;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isUseGesture() {
		return useGesture;
	}

	public void setUseGesture(boolean useGesture) {
		this.useGesture = useGesture;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isWifiLimit() {
		return wifiLimit;
	}

	public void setWifiLimit(boolean wifiLimit) {
		this.wifiLimit = wifiLimit;
	}

	public boolean isFreshman() {
		return freshman;
	}

	public void setFreshman(boolean freshman) {
		this.freshman = freshman;
	}

	public boolean isSimulate() {
		return simulate;
	}

	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public long getLastBabyId() {
		return lastBabyId;
	}

	public void setLastBabyId(long lastBabyId) {
		this.lastBabyId = lastBabyId;
	}

	public long getLastStudentId() {
		return lastStudentId;
	}

	public void setLastStudentId(long lastStudentId) {
		this.lastStudentId = lastStudentId;
	}

	public long getLastGroupId() {
		return lastGroupId;
	}

	public void setLastGroupId(long lastGroupId) {
		this.lastGroupId = lastGroupId;
	}

	public long getLastSchoolId() {
		return lastSchoolId;
	}

	public void setLastSchoolId(long lastSchoolId) {
		this.lastSchoolId = lastSchoolId;
	}

	public long getLastGradeId() {
		return lastGradeId;
	}

	public void setLastGradeId(long lastGradeId) {
		this.lastGradeId = lastGradeId;
	}

	public long getLastClassId() {
		return lastClassId;
	}

	public void setLastClassId(long lastClassId) {
		this.lastClassId = lastClassId;
	}

}
