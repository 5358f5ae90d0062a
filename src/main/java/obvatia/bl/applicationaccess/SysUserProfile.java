/*
 * Holds a system user's account data: the linked employee, language and user group, the password
 * fields, login state and counters. Callers set the values. fillDefaultValues is the only method
 * here that sets more than one field, and it must be called explicitly because neither constructor
 * runs it.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;

public class SysUserProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Employee employee;
	private Language language;
	/**
	 * An int, not a boolean; fillDefaultValues sets it to 0.
	 */
	private int loggedIn;
	private String name;
	/**
	 * Left null until set; nothing here compares it with passwordExpires.
	 */
	private Timestamp passwordChangeTimeStamp;
	private int passwordExpires;
	private UserGroup userGroup;
	/**
	 * False on a plain new object; only fillDefaultValues or setActive makes it true.
	 */
	private boolean active;
	private boolean changePasswordNexLogin;
	private boolean singleTaskSysUser;
	private String password;
	private boolean serverSession;

	public SysUserProfile() {
	}

	/** A new user: active, not logged in, no forced password change, full-task. */
	public void fillDefaultValues() {
		active = true;
		loggedIn = 0;
		changePasswordNexLogin = false;
		singleTaskSysUser = false;
		// The employee, language, group, name and password are left as they were.
		passwordExpires = 0;
	}

	/**
	 * Does not call fillDefaultValues, so the user starts inactive with every flag false.
	 */
	public SysUserProfile(long id) {
		setID(id);
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public int getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(int loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getPasswordChangeTimeStamp() {
		return passwordChangeTimeStamp;
	}

	public void setPasswordChangeTimeStamp(Timestamp passwordChangeTimeStamp) {
		this.passwordChangeTimeStamp = passwordChangeTimeStamp;
	}

	public int getPasswordExpires() {
		return passwordExpires;
	}

	public void setPasswordExpires(int passwordExpires) {
		this.passwordExpires = passwordExpires;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isChangePasswordNexLogin() {
		return changePasswordNexLogin;
	}

	public void setChangePasswordNexLogin(boolean changePasswordNexLogin) {
		this.changePasswordNexLogin = changePasswordNexLogin;
	}

	public boolean isSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isServerSession() {
		return serverSession;
	}

	public void setServerSession(boolean serverSession) {
		this.serverSession = serverSession;
	}


	/**
	 * Stored apart from name and not derived from it or from the employee.
	 */
	private String fullName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/** The id under which the user's transactions are kept: the system user id. */
	public long getObjectID() {
		return getID();
	}

	/**
	 * Starts at 0; nothing in this class increments or resets it, so callers own the count.
	 */
	private int incorrectLogins;

	/** Failed logins since the last successful one. */
	public int getIncorrectLogins() {
		return incorrectLogins;
	}

	public void setIncorrectLogins(int incorrectLogins) {
		// Any int is accepted, negative values included.
		this.incorrectLogins = incorrectLogins;
	}
}
