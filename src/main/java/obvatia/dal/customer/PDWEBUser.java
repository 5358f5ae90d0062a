/*
 * Maps WEBUSER rows to WEBUser objects and back, and runs the login, password and access queries
 * of the web portal and its apps. Reads of users go through select, which builds on COLUMNS and
 * readDataIntoObject. Writes of whole users go through bindFields, while narrower updates such as
 * password, email, phone id and login state go straight to execute. Login lookups match the login
 * name without regard to case. The customers and departments a user may see come from the
 * WEBUSERCUSTOMER and WEBUSERDEPARTMENT links, and plants, languages and distribution points are
 * filled in with genericLoadInfo.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.ga.GAWebUserDepartmentDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.dto.la.LAWebUserDepartmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSEncryptionFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for WEBUSER rows.
 */
@Repository
@Scope("prototype")
public class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	/**
	 * Shared by LOAD and select, whose conditions use alias W; the order here is the order
	 * readDataIntoObject reads in.
	 */
	private static final String COLUMNS = "W.WEBUSER_ID, W.LOGINNAME, W.EMAILADDRESS, W.ENCRYPTEDPASSWORD, W.PASSWORDENCRYPTION, W.ACTIVE, W.READONLY, W.FAILEDLOGINS, W.LANGUAGE_ID, W.PLANT_ID, W.DISTRIBUTIONPOINT_ID, W.ITEMDISPENSEINUSE, W.ITEMDISPENSEINQUIRYONLY, W.ITEMDISPENSEOVERISSUERULE, W.ITEMDISPENSESIZERULE, W.ITEMDISPENSESOILEDSCANTYPE, W.USEFORWEARERWEB, W.SYSTEMUSER_ID, W.TIMESTAMP";

	public PDWEBUser() {
		ID_TABLE = "WEBUSER";
		// getParams(19): the id plus the 18 values bindFields binds.
		CREATE = "insert into WEBUSER (WEBUSER_ID, LOGINNAME, EMAILADDRESS, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY, FAILEDLOGINS, LANGUAGE_ID, PLANT_ID, DISTRIBUTIONPOINT_ID, ITEMDISPENSEINUSE, ITEMDISPENSEINQUIRYONLY, ITEMDISPENSEOVERISSUERULE, ITEMDISPENSESIZERULE, ITEMDISPENSESOILEDSCANTYPE, USEFORWEARERWEB, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(19) + ")";
		// The set list follows bindFields' order; the id is the 19th and last placeholder.
		STORE = "update WEBUSER set LOGINNAME = ?, EMAILADDRESS = ?, ENCRYPTEDPASSWORD = ?, PASSWORDENCRYPTION = ?, ACTIVE = ?, READONLY = ?, FAILEDLOGINS = ?, LANGUAGE_ID = ?, PLANT_ID = ?, DISTRIBUTIONPOINT_ID = ?, ITEMDISPENSEINUSE = ?, ITEMDISPENSEINQUIRYONLY = ?, ITEMDISPENSEOVERISSUERULE = ?, ITEMDISPENSESIZERULE = ?, ITEMDISPENSESOILEDSCANTYPE = ?, USEFORWEARERWEB = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?";
		REMOVE = "delete from WEBUSER where WEBUSER_ID = ?";
		LOAD = "select " + COLUMNS + " from WEBUSER W where W.WEBUSER_ID = ?";
		// for update keeps the row locked while its user and timestamp are read, until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSER where WEBUSER_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, WEBUser po, int i) throws SQLException {
		// From i = 1 the 19 columns are read as 1 to 19 and 20 is returned.
		po.setID(rs.getLong(i++));
		po.setLoginName(rs.getString(i++));
		po.setEmailAddress(rs.getString(i++));
		// The stored password value and the name of its encryption are read as they are;
		// checkOldPassword and checkForConvertedPassword treat a null or empty encryption name as
		// a password kept without encryption.
		po.setEncryptedPassword(rs.getString(i++));
		po.setPasswordEncryption(rs.getString(i++));
		// Flags are true only for 1; NULL reads as 0 and so as false.
		po.setActive(rs.getInt(i++) == 1);
		po.setReadOnly(rs.getInt(i++) == 1);
		po.setFailedLogins(rs.getInt(i++));
		long languageID = rs.getLong(i++);
		// wasNull separates a missing language from id 0, since getLong returns 0 for NULL; the
		// same holds for plant and distribution point below, each becoming an object with just its
		// id.
		po.setLanguage(rs.wasNull() ? null : new Language(languageID));
		long plantID = rs.getLong(i++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long distributionPointID = rs.getLong(i++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		po.setItemDispenseInUse(rs.getInt(i++) == 1);
		po.setItemDispenseInquiryOnly(rs.getInt(i++) == 1);
		po.setItemDispenseOverIssueRule(rs.getString(i++));
		po.setItemDispenseSizeRule(rs.getString(i++));
		// Read as ints, so NULL becomes 0.
		po.setItemDispenseSoiledScanType(rs.getInt(i++));
		po.setUseForWearerWeb(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds a reference as its id, or as NULL when it is null; it does not advance the index
	 * itself, so callers pass i++.
	 */
	private static void setId(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WEBUser po, long sysUserID, int i) throws SQLException {
		// From i = 1 this fills 1 to 18 and returns 19, the place of the id in STORE.
		stmt.setString(i++, po.getLoginName());
		stmt.setString(i++, po.getEmailAddress());
		// The password value is written as po holds it; no encryption happens here.
		stmt.setString(i++, po.getEncryptedPassword());
		stmt.setString(i++, po.getPasswordEncryption());
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		stmt.setInt(i++, po.isReadOnly() ? 1 : 0);
		stmt.setInt(i++, po.getFailedLogins());
		setId(stmt, i++, po.getLanguage());
		setId(stmt, i++, po.getPlant());
		setId(stmt, i++, po.getDistributionPoint());
		stmt.setInt(i++, po.isItemDispenseInUse() ? 1 : 0);
		stmt.setInt(i++, po.isItemDispenseInquiryOnly() ? 1 : 0);
		stmt.setString(i++, po.getItemDispenseOverIssueRule());
		stmt.setString(i++, po.getItemDispenseSizeRule());
		stmt.setInt(i++, po.getItemDispenseSoiledScanType());
		stmt.setInt(i++, po.getUseForWearerWeb());
		// The acting user passed in and the current time are written, not the values held in po.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The web users matching the condition (over alias W), with its parameters bound in order. */
	private ArrayList<WEBUser> select(String where, Object... params) throws ServerArchipelException {
		// The condition is SQL text, and values go in params, bound in order; results come in id
		// order, so callers that take the first match get the lowest id.
		return rows("select " + COLUMNS + " from WEBUSER W where " + where + " order by W.WEBUSER_ID", rs -> {
			WEBUser po = new WEBUser();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	@Override
	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException {
		// the web portal's test user (login name ABSWEBTEST); null when there is none
		ArrayList<WEBUser> al = select("upper(W.LOGINNAME) = ?", "ABSWEBTEST");
		// The literal is upper case and the column is upper-cased, so any case of the stored name
		// matches; several matches give the lowest id.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean onlyActives) throws ServerArchipelException {
		// Customers linked to the user through WEBUSERCUSTOMER, ordered by customer number; with
		// onlyActives, only those whose ACTIVE is 'Y'. Each row is built by PDCustomer.row, so the
		// select list must stay PDCustomer.COLUMNS.
		return rows("select " + PDCustomer.COLUMNS + " from CUSTOMER C where C.CUSTOMER_ID in (select WUC.CUSTOMER_ID from WEBUSERCUSTOMER WUC"
				+ " where WUC.WEBUSER_ID = ?)" + (onlyActives ? " and C.ACTIVE = 'Y'" : "") + " order by C.CUSTOMERNUMBER", PDCustomer::row, webUserID);
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long systemUserID, long customerID) throws ServerArchipelException {
		// the departments that the web user is given for the customer (none: the web user is not limited to departments)
		return rows("select " + PDDepartment.COLUMNS + " from DEPARTMENT DE where DE.DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERDEPARTMENT WUD,"
				+ " WEBUSERCUSTOMER WUC where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = ?)"
				+ " order by DE.DEPARTMENTNUMBER, DE.DEPARTMENT_ID", rs -> {
			// The first argument is bound to WUC.WEBUSER_ID and the second to WUC.CUSTOMER_ID;
			// rows are read with PDDepartment.read from index 1, matching PDDepartment.COLUMNS.
			Department d = new Department();
			PDDepartment.read(rs, d, 1);
			return d;
		}, systemUserID, customerID);
	}

	@Override
	public void cleanUpWEBSessions(boolean webUsersOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: cleanUpWEBSessions not written yet");
	}

	@Override
	public void cleanUpWEBSession(String sessionID, boolean webUsersOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: cleanUpWEBSession not written yet");
	}

	@Override
	public void updateWebUserForLogInLogOff(long webUserID, boolean loggedIn) throws ServerArchipelException {
		// logged in (true) with the time of the login, or logged off
		if (loggedIn) {
			// LASTLOGIN gets the current time; TIMESTAMP is left as it was, so a login does not
			// change the row's update info.
			execute("update WEBUSER set LOGGEDIN = 1, LASTLOGIN = ? where WEBUSER_ID = ?", new Timestamp(System.currentTimeMillis()), webUserID);
		} else {
			// Logging off clears only the flag; the last login time is kept.
			execute("update WEBUSER set LOGGEDIN = 0 where WEBUSER_ID = ?", webUserID);
		}
	}

	@Override
	public void webUserCustomerSelected(long webUserID, long systemUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: webUserCustomerSelected not written yet");
	}

	@Override
	public void insertOrUpdateWEBSession(String sessionID, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: insertOrUpdateWEBSession not written yet");
	}

	@Override
	public void changePassword(long webUserID, String password) throws ServerArchipelException {
		// The value is written as passed, the failed-login count goes back to 0 and the timestamp
		// is set to now.
		execute("update WEBUSER set ENCRYPTEDPASSWORD = ?, FAILEDLOGINS = 0, TIMESTAMP = ? where WEBUSER_ID = ?", password, new Timestamp(System.currentTimeMillis()), webUserID);
	}

	@Override
	public void changeEmailAddress(long webUserID, String emailAddress) throws ServerArchipelException {
		// Only the address changes; TIMESTAMP is left as it was.
		execute("update WEBUSER set EMAILADDRESS = ? where WEBUSER_ID = ?", emailAddress, webUserID);
	}

	@Override
	public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException {
		// Login names are matched without regard to case.
		ArrayList<WEBUser> al = select("upper(W.LOGINNAME) = upper(?)", loginName);
		// No match gives null; several matches give the lowest id.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public boolean checkOldPassword(long webUserID, String password) throws ServerArchipelException {
		// the password given against the stored one, with the user's encryption (a password that was
		// converted without encryption is compared as it is)
		ArrayList<WEBUser> al = select("W.WEBUSER_ID = ?", webUserID);
		// An unknown user or a null password never matches.
		if (al.isEmpty() || password == null) {
			return false;
		}
		WEBUser user = al.get(0);
		if (user.getPasswordEncryption() == null || user.getPasswordEncryption().isEmpty()) {
			// With no encryption name, the stored value is compared to the given password as plain
			// text.
			return password.equals(user.getEncryptedPassword());
		}
		// Otherwise the encryption named in the row checks the given password against the stored
		// value, with the user's id passed as well.
		return new ABSEncryptionFactory().getABSEncryption(user.getPasswordEncryption()).verify(password, user.getEncryptedPassword(), user.getID());
	}

	@Override
	public List<WEBUser> getWebUsersPerCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getWebUsersPerCustomer not written yet");
	}

	@Override
	public long getSystemUserByWebUser(String webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getSystemUserByWebUser not written yet");
	}

	@Override
	public long getWEBUserPlantID(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getWEBUserPlantID not written yet");
	}

	@Override
	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: existsDepartmentsForWEBUserAndCustomer not written yet");
	}

	@Override
	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID, long departmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: existsDepartmentsForWEBUserAndCustomer not written yet");
	}

	@Override
	public void updatePasswordForConvertedWebUser(long webUserId, String password) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: updatePasswordForConvertedWebUser not written yet");
	}

	@Override
	public void checkForConvertedPassword(String username, String password) throws ServerArchipelException {
		// A user converted from an earlier system keeps its password without encryption: once it logs
		// in with it, the password is stored with the current encryption.
		WEBUser user = getWEBUserByLoginName(username);
		// Nothing changes unless the user exists, its encryption name is null or empty, and the
		// given password equals the stored value exactly.
		if (user == null || password == null || (user.getPasswordEncryption() != null && !user.getPasswordEncryption().isEmpty())
				|| !password.equals(user.getEncryptedPassword())) {
			return;
		}
		// The password is encrypted with the encryption named by CURRENT, using the user's id, and
		// that name is stored with it, so later checks in checkOldPassword take the encryption
		// path.
		execute("update WEBUSER set ENCRYPTEDPASSWORD = ?, PASSWORDENCRYPTION = ?, TIMESTAMP = ? where WEBUSER_ID = ?",
				new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt(password, user.getID()), ABSEncryptionFactory.CURRENT,
				new Timestamp(System.currentTimeMillis()), user.getID());
	}

	@Override
	public LAWebUserDTO getWebUserLALogin(String username) throws ServerArchipelException {
		// Unknown login names give null rather than a DTO.
		WEBUser user = getWEBUserByLoginName(username);
		if (user == null) {
			return null;
		}
		LAWebUserDTO dto = new LAWebUserDTO();
		dto.setWebUserID(user.getID());
		dto.setPasswordEncryption(user.getPasswordEncryption());
		// The DTO carries the stored password value and its encryption name, so the caller checks
		// the password itself.
		dto.setPassword(user.getEncryptedPassword());
		dto.setActive(user.isActive());
		dto.setReadOnly(user.isReadOnly());
		// The plant id is set only when the user has a plant; otherwise the DTO keeps its default.
		if (user.getPlant() != null) {
			dto.setPlantID(user.getPlant().getID());
		}
		return dto;
	}

	/**
	 * The first argument is bound to WEBUSER_ID. PHONEIDENCRYPTED is 1 only when not resetting and
	 * isEncrypted is true; a reset writes NULL and 0 whatever the other arguments are.
	 */
	@Override
	public void updatePhoneId(long utilityId, String phoneId, boolean isEncrypted, boolean reset) throws ServerArchipelException {
		// reset clears the device id of the user; otherwise the given id (plain or encrypted) is kept.
		execute("update WEBUSER set PHONEID = ?, PHONEIDENCRYPTED = ? where WEBUSER_ID = ?", reset ? null : phoneId, (!reset && isEncrypted) ? 1 : 0, utilityId);
	}

	@Override
	public ArrayList<LAWebUserDepartmentDTO> getWebUserDepartments(long webUserID) throws ServerArchipelException {
		// Every department linked to the user across all of its customers, sorted by customer and
		// then by department number; each row becomes a DTO built from the four selected columns
		// by position.
		return rows("select DE.DEPARTMENT_ID, WUC.CUSTOMER_ID, DE.CODE, DE.DESCRIPTION from WEBUSERDEPARTMENT WUD"
				+ " join WEBUSERCUSTOMER WUC on WUC.WEBUSERCUSTOMER_ID = WUD.WEBUSERCUSTOMER_ID join DEPARTMENT DE on DE.DEPARTMENT_ID = WUD.DEPARTMENT_ID"
				+ " where WUC.WEBUSER_ID = ? order by WUC.CUSTOMER_ID, DE.DEPARTMENTNUMBER", rs -> {
			LAWebUserDepartmentDTO dto = new LAWebUserDepartmentDTO();
			dto.setDepartmentID(rs.getLong(1));
			dto.setCustomerID(rs.getLong(2));
			dto.setCode(rs.getString(3));
			dto.setDescription(rs.getString(4));
			return dto;
		}, webUserID);
	}

	@Override
	public GAWebUserDTO getWebUserGALogin(String username) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getWebUserGALogin not written yet");
	}

	@Override
	public ArrayList<GAWebUserDepartmentDTO> getWebUserDepartmentsGA(long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getWebUserDepartmentsGA not written yet");
	}

	@Override
	public WEBUser getWebUserCustomerLinked(long portalUserId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getWebUserCustomerLinked not written yet");
	}

	@Override
	public void loadLanguagePerWebUser(WEBUser user) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: loadLanguagePerWebUser not written yet");
	}

	@Override
	public ArrayList getAllDepartmentsForWEBUserAndCustomerBudgetRelevant(long systemUserID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("WEBUser: getAllDepartmentsForWEBUserAndCustomerBudgetRelevant not written yet");
	}

	@Override
	public WEBUser getWebUserSILogin(String loginName) throws ServerArchipelException {
		// Login names are matched without regard to case.
		ArrayList<WEBUser> al = select("upper(W.LOGINNAME) = upper(?)", loginName);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<WEBUser> getWebUsersThatUseItemDispense(long plantId) throws ServerArchipelException {
		// Users with item dispense in use at the given plant, in id order; none gives an empty
		// list.
		return select("W.ITEMDISPENSEINUSE = 1 and W.PLANT_ID = ?", plantId);
	}

	@Override
	public WEBUser getWebUserItemDispLogin(String loginName) throws ServerArchipelException {
		// Only users with item dispense in use may log in to the item dispense app.
		ArrayList<WEBUser> al = select("upper(W.LOGINNAME) = upper(?) and W.ITEMDISPENSEINUSE = 1", loginName);
		// the user's plant with its code, by which the app's module is looked up
		if (!al.isEmpty() && al.get(0).getPlant() != null) {
			// genericLoadInfo fills in the Plant that readDataIntoObject created with only an id.
			genericLoadInfo(al.get(0).getPlant());
		}
		// Users without item dispense in use are not found, so they get null just like unknown
		// names.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public boolean checkCredentialsForAuthentication(String loginName, String password) {
		throw new UnsupportedOperationException("WEBUser: checkCredentialsForAuthentication not written yet");
	}

	@Override
	public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> customerIdList, List<Long> plantIdList) throws ServerArchipelException {
		// Called with the web user's departments and the customers whose departments it has all: the
		// distribution points of those departments and of those customers.
		List<Long> departmentIds = customerIdList == null ? new ArrayList<Long>() : customerIdList;
		List<Long> customerIds = plantIdList == null ? new ArrayList<Long>() : plantIdList;
		// The ids of the first list are bound first, then those of the second, the order of the
		// two conditions in the SQL below.
		ArrayList<Object> params = new ArrayList<Object>(departmentIds);
		params.addAll(customerIds);
		List<DistributionPoint> result = new ArrayList<DistributionPoint>();
		// The first list is matched to DP.DEPARTMENT_ID and the second to DE.CUSTOMER_ID, joined
		// by or, so a distribution point is taken when either one matches.
		for (Long id : ids("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID where "
				+ prepareConditionsForSqlInSplitted("DP.DEPARTMENT_ID", departmentIds.size()) + " or " + prepareConditionsForSqlInSplitted("DE.CUSTOMER_ID", customerIds.size())
				+ " order by DE.CUSTOMER_ID, DE.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER", params.toArray())) {
			// Each id becomes a DistributionPoint filled by genericLoadInfo, one load per point,
			// kept in the query's customer, department and point-number order.
			DistributionPoint dp = new DistributionPoint(id);
			genericLoadInfo(dp);
			result.add(dp);
		}
		return result;
	}

	@Override
	public void updatePassword(long id, String string) throws ServerArchipelException {
		// As in changePassword, the value is written as passed and failed logins go back to 0, but
		// TIMESTAMP is left as it was.
		execute("update WEBUSER set ENCRYPTEDPASSWORD = ?, FAILEDLOGINS = 0 where WEBUSER_ID = ?", string, id);
	}

	@Override
	public Language getLanguage(long languageid) throws ServerArchipelException {
		Language language = new Language(languageid);
		// The language is built from the id alone and then filled by genericLoadInfo.
		genericLoadInfo(language);
		return language;
	}

	@Override
	public Plant getWEBUserPlant(long webUserID) throws ServerArchipelException {
		// The user's own plant; a user without one gives null.
		ArrayList<WEBUser> al = select("W.WEBUSER_ID = ?", webUserID);
		// An unknown user and a user without a plant both give null.
		if (al.isEmpty() || al.get(0).getPlant() == null) {
			return null;
		}
		Plant plant = al.get(0).getPlant();
		// The Plant from readDataIntoObject holds only its id until genericLoadInfo fills it.
		genericLoadInfo(plant);
		return plant;
	}

}
