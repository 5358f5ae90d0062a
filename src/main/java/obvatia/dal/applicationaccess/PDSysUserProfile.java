/*
 * Reads and writes system users in SYSTEMUSER, each loaded together with its user group's
 * single-task, contact-manager and password settings through a left join on USERGROUP. All user
 * rows are mapped by a single read method that works on fixed column positions of SELECT; LOAD,
 * the users and one helpers and getCollection all go through it. bindFields writes the user's own
 * columns back for insert and update. User names are compared case-insensitively with upper on
 * both sides. Scalar look-ups go through value, whose result callers test with instanceof Number,
 * giving -1, 0 or null when there is no number.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * System users (SYSTEMUSER) with the single-task flag of their user group (USERGROUP).
 */
@Repository
@Scope("prototype")
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> implements IPDSysUserProfile {

	/**
	 * The user name that getABSSysUser looks up, compared without regard to case.
	 */
	private static final String ABSADM = "ABSADM";
	/**
	 * read depends on these positions: 1 to 13 are user columns, 14 to 17 group columns and 18 the
	 * timestamp. The left join still returns users without a group, with the group columns null.
	 */
	private static final String SELECT = "select SU.SYSTEMUSER_ID, SU.USERNAME, SU.FULLNAME, SU.PASSWORD, SU.EMPLOYEE_ID, SU.LANGUAGE_ID,"
			+ " SU.USERGROUP_ID, SU.ACTIVE, SU.LOGGEDIN, SU.CHANGEPASSWORDNEXTLOGIN, SU.PASSWORDEXPIRES, SU.PASSWORDCHANGETIMESTAMP,"
			+ " SU.INCORRECTLOGINS, UG.SINGLETASK, UG.CONTACTMANAGERACTIVE, UG.PASSWORDCOMPLEXITY, UG.PASSWORDMINLENGTH, SU.TIMESTAMP"
			+ " from SYSTEMUSER SU left join USERGROUP UG on UG.USERGROUP_ID = SU.USERGROUP_ID";

	public PDSysUserProfile() {
		ID_TABLE = "SYSTEMUSER";
		// Fourteen columns with the id first; STORE sets the other 13 and takes the id last,
		// matching the 13 values bindFields binds.
		CREATE = "insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, EMPLOYEE_ID, LANGUAGE_ID, USERGROUP_ID, ACTIVE,"
				+ " LOGGEDIN, CHANGEPASSWORDNEXTLOGIN, PASSWORDEXPIRES, PASSWORDCHANGETIMESTAMP, INCORRECTLOGINS, TIMESTAMP)"
				+ " values (" + getParams(14) + ")";
		STORE = "update SYSTEMUSER set USERNAME = ?, FULLNAME = ?, PASSWORD = ?, EMPLOYEE_ID = ?, LANGUAGE_ID = ?, USERGROUP_ID = ?,"
				+ " ACTIVE = ?, LOGGEDIN = ?, CHANGEPASSWORDNEXTLOGIN = ?, PASSWORDEXPIRES = ?, PASSWORDCHANGETIMESTAMP = ?,"
				+ " INCORRECTLOGINS = ?, TIMESTAMP = ? where SYSTEMUSER_ID = ?";
		REMOVE = "delete from SYSTEMUSER where SYSTEMUSER_ID = ?";
		LOAD = SELECT + " where SU.SYSTEMUSER_ID = ?";
	}

	/**
	 * Binds the 13 data columns in CREATE order after the id and returns the next free index:
	 * started at 2 it returns 15. Absent references go to setId as 0, the two flags are stored as
	 * "Y" or "N", and TIMESTAMP is the current time.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, SysUserProfile po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getName());
		stmt.setString(index++, po.getFullName());
		stmt.setString(index++, po.getPassword());
		PDAbsLogProcessJob.setId(stmt, index++, po.getEmployee() != null ? po.getEmployee().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getLanguage() != null ? po.getLanguage().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getUserGroup() != null ? po.getUserGroup().getID() : 0);
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setInt(index++, po.getLoggedIn());
		stmt.setString(index++, po.isChangePasswordNexLogin() ? "Y" : "N");
		stmt.setInt(index++, po.getPasswordExpires());
		// The password change time comes from the object; only TIMESTAMP is set to now.
		stmt.setTimestamp(index++, po.getPasswordChangeTimeStamp());
		stmt.setInt(index++, po.getIncorrectLogins());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SysUserProfile po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, SysUserProfile po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setName(rs.getString(2));
		po.setFullName(rs.getString(3));
		po.setPassword(rs.getString(4));
		// wasNull after getLong separates a null reference from id 0.
		long id = rs.getLong(5);
		po.setEmployee(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(6);
		po.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(7);
		// The group is built only when USERGROUP_ID is present and carries only columns 14 to 17;
		// single task and contact manager are true only for "Y".
		if (!rs.wasNull()) {
			UserGroup ug = new UserGroup(id);
			ug.setSingleTask("Y".equals(rs.getString(14)));
			ug.setContactManagerActive("Y".equals(rs.getString(15)));
			ug.setPasswordComplexity(rs.getInt(16));
			ug.setPasswordMinLength(rs.getInt(17));
			po.setUserGroup(ug);
		}
		// Only an exact "N" makes the user inactive, so null counts as active, the same rule
		// findSysUser applies in SQL.
		po.setActive(!"N".equals(rs.getString(8)));
		po.setLoggedIn(rs.getInt(9));
		po.setChangePasswordNexLogin("Y".equals(rs.getString(10)));
		po.setPasswordExpires(rs.getInt(11));
		po.setPasswordChangeTimeStamp(rs.getTimestamp(12));
		po.setIncorrectLogins(rs.getInt(13));
		// False for users without a group.
		po.setSingleTaskSysUser(po.getUserGroup() != null && po.getUserGroup().isSingleTask());
		po.setTimestamp(rs.getTimestamp(18));
		// The row's own id doubles as its system user id, because SELECT has no separate editor
		// column.
		po.setSystemUserID(po.getID());
	}

	/**
	 * where may be a plain order by clause; it is appended after a space, and params are bound in
	 * order.
	 */
	private ArrayList<SysUserProfile> users(String where, Object... params) throws ServerArchipelException {
		return rows(SELECT + " " + where, rs -> {
			SysUserProfile sup = new SysUserProfile();
			read(rs, sup);
			return sup;
		}, params);
	}

	/**
	 * Returns the first row or null, so the ordering inside where decides which user wins when
	 * several match.
	 */
	private SysUserProfile one(String where, Object... params) throws ServerArchipelException {
		ArrayList<SysUserProfile> list = users(where, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Returns the first column of the first row; callers check it with instanceof Number or
	 * equals, which are false for null as well.
	 */
	private static Object value(String sql, Object... params) throws ServerArchipelException {
		return firstRow(sql, rs -> rs.getObject(1), params);
	}

	/**
	 * Maps these four property names to SU columns of SELECT; any other name is returned
	 * unchanged.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "name": return "SU.USERNAME";
		case "userGroup": return "SU.USERGROUP_ID";
		case "employee": return "SU.EMPLOYEE_ID";
		case "active": return "SU.ACTIVE";
		default: return property;
		}
	}

	@Override
	public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		if (where == null)
			return users("order by SU.USERNAME");
		// With a where clause the rows overload that takes sc is used; without one every user is
		// listed by name.
		return rows(SELECT + " where " + where + " order by SU.USERNAME", sc, rs -> {
			SysUserProfile sup = new SysUserProfile();
			read(rs, sup);
			return sup;
		});
	}

	/** The active user with this name and password, null when none. */
	@Override
	public SysUserProfile findSysUser(String userName, String password) throws ServerArchipelException {
		// The name is matched case-insensitively and the password exactly; only a value of 'N'
		// excludes a user, so a null ACTIVE passes.
		return one("where upper(SU.USERNAME) = upper(?) and SU.PASSWORD = ? and (SU.ACTIVE is null or SU.ACTIVE <> 'N')", userName, password);
	}

	@Override
	public SysUserProfile findSysUser(String userName) throws ServerArchipelException {
		// No password or active check here.
		return one("where upper(SU.USERNAME) = upper(?)", userName);
	}

	@Override
	public SysUserProfile getSysUserProfileByUsername(String userCode) throws ServerArchipelException {
		return findSysUser(userCode);
	}

	@Override
	public SysUserProfile getABSSysUser() throws ServerArchipelException {
		return findSysUser(ABSADM);
	}

	/** Whether the user's group is single task; the corrections task never counts as single task. */
	@Override
	public boolean isSingleTaskSysUser(long sysUserID, long correctionsProductionTaskID) throws ServerArchipelException {
		// An unknown user, a user without a group, or any value other than "Y" gives false.
		Object o = value("select UG.SINGLETASK from SYSTEMUSER SU join USERGROUP UG on UG.USERGROUP_ID = SU.USERGROUP_ID"
				+ " where SU.SYSTEMUSER_ID = ?", sysUserID);
		return "Y".equals(o);
	}

	/** The first business unit the current user's group may work in. */
	@Override
	public BusinessUnit firstBusinessUnit() throws ServerArchipelException {
		// -1 when there is no session, profile or group. When the per-group min yields no number,
		// the lowest business unit id overall is used, and genericLoadInfo fills in its details.
		long userGroupID = getSession() != null && getSession().getSysUserProfile() != null && getSession().getSysUserProfile().getUserGroup() != null
				? getSession().getSysUserProfile().getUserGroup().getID() : -1;
		Object o = value("select min(BUSINESSUNIT_ID) from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID = ?", userGroupID);
		if (!(o instanceof Number))
			o = value("select min(BUSINESSUNIT_ID) from BUSINESSUNIT");
		if (!(o instanceof Number))
			return null;
		BusinessUnit bu = new BusinessUnit(((Number) o).longValue());
		genericLoadInfo(bu);
		return bu;
	}

	@Override
	public void updateUserForLogOut(long sysUserID) throws ServerArchipelException {
		// LOGGEDIN works as a counter that logging out lowers but never takes below 0: 2 becomes
		// 1, 0 stays 0.
		execute("update SYSTEMUSER set LOGGEDIN = case when LOGGEDIN > 0 then LOGGEDIN - 1 else 0 end where SYSTEMUSER_ID = ?", sysUserID);
	}

	@Override
	public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException {
		// count always yields one row; a non-number result is still turned into 0.
		Object o = value("select count(*) from SYSTEMUSER where USERGROUP_ID = ? and PASSWORD is null", userGroupID);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	@Override
	public int getNumberOfUsersForUserGroup(long userGroupID) throws ServerArchipelException {
		Object o = value("select count(*) from SYSTEMUSER where USERGROUP_ID = ?", userGroupID);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	/** The plant ids of the business units of the user group. */
	@Override
	public ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException {
		// Returns a raw list of plant ids read as longs, distinct and sorted.
		return rows("select distinct BU.PLANT_ID from BUSINESSUNITSPERUSERGROUP BUG"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID where BUG.USERGROUP_ID = ? order by BU.PLANT_ID",
				rs -> rs.getLong(1), userGroupID);
	}

	@Override
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException {
		execute("update SYSTEMUSER set CHANGEPASSWORDNEXTLOGIN = 'Y' where USERGROUP_ID = ?", userGroupID);
	}

	/** Sets the password of the group's users (when given), and the change-next-login and blocked flags. */
	@Override
	public void updateUsersForChangePasswordForWebService(long userGroupID, String password, Boolean change, Boolean blocked)
			throws ServerArchipelException {
		// A null argument leaves its column unchanged, and each non-null one runs its own update;
		// setting a password also stamps the change time, and blocked true sets ACTIVE to 'N'.
		if (password != null)
			execute("update SYSTEMUSER set PASSWORD = ?, PASSWORDCHANGETIMESTAMP = ? where USERGROUP_ID = ?", password,
					new Timestamp(System.currentTimeMillis()), userGroupID);
		if (change != null)
			execute("update SYSTEMUSER set CHANGEPASSWORDNEXTLOGIN = ? where USERGROUP_ID = ?", change ? "Y" : "N", userGroupID);
		if (blocked != null)
			execute("update SYSTEMUSER set ACTIVE = ? where USERGROUP_ID = ?", blocked ? "N" : "Y", userGroupID);
	}

	@Override
	public long findSysUserForEmployee(long employeeID) throws ServerArchipelException {
		// min picks the lowest user id of the employee; a null min, meaning no user, gives -1.
		Object o = value("select min(SYSTEMUSER_ID) from SYSTEMUSER where EMPLOYEE_ID = ?", employeeID);
		return o instanceof Number ? ((Number) o).longValue() : -1L;
	}

	@Override
	public String getUserNameByID(long sysUserID) throws ServerArchipelException {
		// null when there is no such user or its name is null.
		Object o = value("select USERNAME from SYSTEMUSER where SYSTEMUSER_ID = ?", sysUserID);
		return o == null ? null : o.toString();
	}

	/** With withComma the full name is given as "user, full name". */
	@Override
	public String getUserNameByID(long sysUserID, boolean withComma) throws ServerArchipelException {
		SysUserProfile sup = one("where SU.SYSTEMUSER_ID = ?", sysUserID);
		if (sup == null)
			return null;
		// Without a full name only the name is returned, even with withComma.
		return withComma && sup.getFullName() != null ? sup.getName() + ", " + sup.getFullName() : sup.getName();
	}

	@Override
	public long getEmployeeByID(long sysUserProfileID) throws ServerArchipelException {
		// -1 when the user is missing or has no employee.
		Object o = value("select EMPLOYEE_ID from SYSTEMUSER where SYSTEMUSER_ID = ?", sysUserProfileID);
		return o instanceof Number ? ((Number) o).longValue() : -1L;
	}

	@Override
	public Language getLanguageFromSystemUser(String userName) throws ServerArchipelException {
		// null when no user matches or the user has no language; otherwise the language is loaded
		// in full.
		Object o = value("select LANGUAGE_ID from SYSTEMUSER where upper(USERNAME) = upper(?)", userName);
		if (!(o instanceof Number))
			return null;
		Language l = new Language(((Number) o).longValue());
		genericLoadInfo(l);
		return l;
	}

	/** Sets the user's language to the session's current language. */
	@Override
	public void updateLanguageFromSystemUser(String userName) throws ServerArchipelException {
		// Without a session language nothing is updated.
		Language l = getSession() != null ? getSession().getCurrentLanguage() : null;
		if (l != null)
			execute("update SYSTEMUSER set LANGUAGE_ID = ? where upper(USERNAME) = upper(?)", l.getID(), userName);
	}

	/** The user of the employee; with forceCheckForSysUser a missing user is an error. */
	@Override
	public SysUserProfile getSystemUserByEmployee(long employeeID, boolean forceCheckForSysUser) throws ServerArchipelException {
		// When several users share the employee, the lowest SYSTEMUSER_ID is returned.
		SysUserProfile sup = one("where SU.EMPLOYEE_ID = ? order by SU.SYSTEMUSER_ID", employeeID);
		if (sup == null && forceCheckForSysUser)
			throw new ServerArchipelException("No system user for employee " + employeeID);
		return sup;
	}

	/** The ABS users without a domain user of the same name. */
	@Override
	public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		// Loads full profiles only to collect their names, in name order.
		for (SysUserProfile sup : users("where SU.DOMAINUSER is null order by SU.USERNAME"))
			result.add(sup.getName());
		return result;
	}

	@Override
	public Set<String> getDomainUsersThatHaveABSUsers(Set<String> domainUsersList) throws ServerArchipelException {
		Set<String> result = new HashSet<>();
		if (domainUsersList == null)
			return result;
		// Runs one query per domain name, matched without regard to case; a name is kept in the
		// spelling given.
		for (String d : domainUsersList)
			if (value("select SYSTEMUSER_ID from SYSTEMUSER where upper(DOMAINUSER) = upper(?)", d) != null)
				result.add(d);
		return result;
	}

	@Override
	public void updateSystemUserAndTimestamp(long sysUserProfileId, long employeeId, Timestamp timestamp) throws ServerArchipelException {
		// The timestamp comes from the caller, unlike bindFields, which stores the current time.
		execute("update SYSTEMUSER set EMPLOYEE_ID = ?, TIMESTAMP = ? where SYSTEMUSER_ID = ?", employeeId, timestamp, sysUserProfileId);
	}

	/** The route manager of the route of the route control. */
	@Override
	public SysUserProfile getRouteMangerSystemUserForRouteControl(long routeControlId) throws ServerArchipelException {
		// null when the route control, its route or the route's manager is missing; otherwise the
		// manager's user is loaded by id.
		Object o = value("select R.ROUTEMANAGER_ID from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?",
				routeControlId);
		return o instanceof Number ? one("where SU.SYSTEMUSER_ID = ?", ((Number) o).longValue()) : null;
	}

	@Override
	public void updateIncorrectLogins(long sysUserProfileID, int noLogins) throws ServerArchipelException {
		// Stores the given count as is; no incrementing happens here.
		execute("update SYSTEMUSER set INCORRECTLOGINS = ? where SYSTEMUSER_ID = ?", noLogins, sysUserProfileID);
	}

	/** Id, name and full name of the users that match. */
	@Override
	public ArrayList<SysUserProfile> getSystemUsersMinimalInfo(SelectionCriteria selection) throws ServerArchipelException {
		return getCollection(selection);
	}

	/** Whether the current user may only read the dialog (DIALOGACCESS.READONLY of the user's group). */
	@Override
	public boolean isReadOnlyAccesToDialog(String dialogCode) throws ServerArchipelException {
		// false when there is no session, user or user group; otherwise only "Y" in the first
		// matching row gives true.
		SysUserProfile sup = AppServer.getCurrentSession() != null ? AppServer.getCurrentSession().getSysUserProfile() : null;
		if (sup == null || sup.getUserGroup() == null)
			return false;
		Object o = value("select MI.READONLY from MENUITEM MI join DIALOGS D on D.DIALOG_ID = MI.DIALOG_ID"
				+ " where D.CODE = ? and MI.USERGROUP_ID = ?", dialogCode, sup.getUserGroup().getID());
		return "Y".equals(o);
	}
}
