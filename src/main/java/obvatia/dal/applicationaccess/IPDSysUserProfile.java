/*
 * Declares SysUserProfile persistence on IPersistenceDelegate, covering lookups by user name and
 * password, password state and incorrect login counts, user group statistics, links between system
 * users and employees, language settings and domain user matching. All methods report failure
 * through ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface IPDSysUserProfile extends IPersistenceDelegate<SysUserProfile> {
    /**
     * Overloaded with the one-argument findSysUser further down; this form also takes a password.
     */
    SysUserProfile findSysUser(String userName, String password) throws ServerArchipelException;
    boolean isSingleTaskSysUser(long sysUserID, long correctionsProductionTaskID) throws ServerArchipelException;
    BusinessUnit firstBusinessUnit() throws ServerArchipelException;
    SysUserProfile getABSSysUser() throws ServerArchipelException;
	void updateUserForLogOut(long sysUserID) throws ServerArchipelException;
	SysUserProfile findSysUser(String userName) throws ServerArchipelException;
    int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, leaving the element type unchecked for callers.
	 */
	ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException;
    void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException;
	long findSysUserForEmployee(long employeeID) throws ServerArchipelException;
	String getUserNameByID(long sysUserID) throws ServerArchipelException;
    /**
     * The two flags are boxed Boolean values, so callers may pass null as well as true or false.
     */
    void updateUsersForChangePasswordForWebService(long userGroupID, String password, Boolean charnge, Boolean blocked) throws ServerArchipelException;
	long getEmployeeByID(long sysUserProfileID) throws ServerArchipelException;
	/**
	 * Overload of getUserNameByID adding a withComma flag that the one-argument form lacks.
	 */
	String getUserNameByID(long sysUserID, boolean withComma) throws ServerArchipelException;
	Language getLanguageFromSystemUser(String userName) throws ServerArchipelException;
    void updateLanguageFromSystemUser(String userName) throws ServerArchipelException;
	SysUserProfile getSystemUserByEmployee(long employeeID, boolean forceCheckForSysUser) throws ServerArchipelException;
	List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException;
	/**
	 * Takes and returns a Set of strings, so duplicate user names cannot appear in either.
	 */
	Set<String> getDomainUsersThatHaveABSUsers(Set<String> domainUsersList) throws ServerArchipelException;
    int getNumberOfUsersForUserGroup(long userGroupID) throws ServerArchipelException;
	/**
	 * Takes the profile id, an employee id and a java.sql.Timestamp in one call, so all three
	 * values arrive together.
	 */
	void updateSystemUserAndTimestamp(long sysUserProfileId, long employeeId, Timestamp timestamp) throws ServerArchipelException;
	SysUserProfile getRouteMangerSystemUserForRouteControl(long routeControlId) throws ServerArchipelException;
	void updateIncorrectLogins(long sysUserProfileID, int noLogins) throws ServerArchipelException;
    ArrayList<SysUserProfile> getSystemUsersMinimalInfo(SelectionCriteria selection) throws ServerArchipelException;
    SysUserProfile getSysUserProfileByUsername(String userCode) throws ServerArchipelException;
    boolean isReadOnlyAccesToDialog(String dialogCode) throws ServerArchipelException;
}
