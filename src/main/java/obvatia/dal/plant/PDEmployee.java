/*
 * Maps Employee objects to EMPLOYEE rows and back for the persistence base class, which runs the
 * CREATE, LOAD, STORE, REMOVE and lock statements set up in the constructor. bindFields writes the
 * sixteen non-key columns in the order of TABLE_COLUMNS after EMPLOYEE_ID, and the static read
 * takes all seventeen columns back in that same order. Every query that goes through list or first
 * must therefore select TABLE_COLUMNS at the start. References to plant, employee function and
 * mobile device are written as ids or NULL and read back as id-only objects. The lookups by plant,
 * number, route and search code build their SQL and hand it to list, first, column, id or execute.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Employee rows in EMPLOYEE.
 */
@Repository
@Scope("prototype")
public class PDEmployee extends PersistenceDelegate<Employee> implements IPDEmployee {

	static final String TABLE = "EMPLOYEE";
	/**
	 * TABLE_COLUMNS fixes the positions that read relies on; a new column must go here, into
	 * STORE, into bindFields and into read at the same position, and it raises the 17 placeholders
	 * of CREATE.
	 */
	static final String TABLE_COLUMNS = "EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, EMAIL, DATEINACTIVE, EMPLOYEEFUNCTION_ID, FAXNO, MOBILEDEVICE_ID, MOBILENO, PHONENO, REMARK, SEARCHNAME, WORKSPOT, RELIEFDRIVER, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmployee() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// EMPLOYEE_ID leads CREATE but closes STORE, so the sixteen values of bindFields fill
		// STORE from index 1 and CREATE from index 2.
		CREATE = "insert into EMPLOYEE (" + TABLE_COLUMNS + ") values (" + getParams(17) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from EMPLOYEE where EMPLOYEE_ID = ?";
		STORE = "update EMPLOYEE set EMPLOYEENUMBER = ?, NAME = ?, PLANT_ID = ?, EMAIL = ?, DATEINACTIVE = ?, EMPLOYEEFUNCTION_ID = ?, FAXNO = ?, MOBILEDEVICE_ID = ?, MOBILENO = ?, PHONENO = ?, REMARK = ?, SEARCHNAME = ?, WORKSPOT = ?, RELIEFDRIVER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEE_ID = ?";
		REMOVE = "delete from EMPLOYEE where EMPLOYEE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEE where EMPLOYEE_ID = ? for update";
	}

	/**
	 * Any id of 0 or below is bound as NULL; callers pass -1 for a missing reference, so a null
	 * reference and an unsaved one with id 0 both end as NULL in the column.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	/**
	 * Binds sixteen values from col on and returns the index after them: started at 1 for STORE it
	 * returns 17, the placeholder of EMPLOYEE_ID in the where clause. The numbers are stored as
	 * numbers, reliefDriver as Y or N, and SYSTEMUSER_ID and TIMESTAMP take the caller's user and
	 * the current time rather than the object's values.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Employee po, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, po.getEmployeeNumber());
		stmt.setObject(col++, po.getName());
		setId(stmt, col++, po.getPlant() != null ? po.getPlant().getID() : -1);
		stmt.setObject(col++, po.getEmail());
		stmt.setDate(col++, po.getDateInactive());
		setId(stmt, col++, po.getEmployeeFunction() != null ? po.getEmployeeFunction().getID() : -1);
		stmt.setLong(col++, po.getFaxNo());
		setId(stmt, col++, po.getMobileDevice() != null ? po.getMobileDevice().getID() : -1);
		stmt.setLong(col++, po.getMobileNo());
		stmt.setLong(col++, po.getPhoneNo());
		stmt.setObject(col++, po.getRemark());
		stmt.setObject(col++, po.getSearchName());
		stmt.setLong(col++, po.getWorkspot());
		stmt.setString(col++, po.isReliefDriver() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Employee po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Fills po from the current row starting at column col and returns col + 17. A NULL id column
	 * reads as 0 through getLong, so the id > 0 tests turn a missing plant, function or device
	 * into null rather than an object with id 0. RELIEFDRIVER counts as true only for exactly Y;
	 * N, NULL or anything else gives false.
	 */
	static int read(ResultSet rs, Employee po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setEmployeeNumber(rs.getLong(col++));
		po.setName(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setPlant(id > 0 ? new Plant(id) : null); }
		po.setEmail(rs.getString(col++));
		po.setDateInactive(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setEmployeeFunction(id > 0 ? new EmployeeFunction(id) : null); }
		po.setFaxNo(rs.getLong(col++));
		{ long id = rs.getLong(col++); po.setMobileDevice(id > 0 ? new MobileDevice(id) : null); }
		po.setMobileNo(rs.getLong(col++));
		po.setPhoneNo(rs.getLong(col++));
		po.setRemark(rs.getString(col++));
		po.setSearchName(rs.getString(col++));
		po.setWorkspot(rs.getLong(col++));
		po.setReliefDriver("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Employee> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no condition from the criteria (getSQLWhere gives null) every employee is returned,
		// ordered by id.
		String where = getSQLWhere(sc);
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by EMPLOYEE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "employeeNumber":
			return "EMPLOYEENUMBER";
		case "name":
			return "NAME";
		case "plant":
			return "PLANT_ID";
		case "email":
			return "EMAIL";
		case "dateInactive":
			return "DATEINACTIVE";
		case "employeeFunction":
			return "EMPLOYEEFUNCTION_ID";
		case "faxNo":
			return "FAXNO";
		case "mobileDevice":
			return "MOBILEDEVICE_ID";
		case "mobileNo":
			return "MOBILENO";
		case "phoneNo":
			return "PHONENO";
		case "remark":
			return "REMARK";
		case "searchName":
			return "SEARCHNAME";
		case "workspot":
			return "WORKSPOT";
		case "reliefDriver":
			return "RELIEFDRIVER";
		default:
			// Any other property is only upper-cased, so timestamp becomes TIMESTAMP.
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<Employee> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Each row becomes a fresh Employee read from column 1, so sql must select TABLE_COLUMNS
		// at the start of its list.
		return rows(sql, sc, rs -> {
			Employee po = new Employee();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	Employee first(String sql, Object... params) throws ServerArchipelException {
		// Reads every matching row and keeps the one the query puts first; with no order by in
		// sql, which row that is rests with the database.
		ArrayList<Employee> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException {
		// No criteria are bound here; plantID is the only parameter, and the rows are sorted by
		// name.
		return list("select " + TABLE_COLUMNS + " from EMPLOYEE where PLANT_ID = ? order by NAME", null, plantID);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean loadAddressAndPlant, boolean loadBillingInfo, boolean isForWebshopOrder) throws ServerArchipelException {
		// EMPLOYEE holds no address or billing details of its own; the rows are those of getCollection.
		return getCollection(criteria);
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria criteria, String searchCode) throws ServerArchipelException {
		// the employees that the criteria select whose number, search name or name starts with the search code (all when
		// none is given), by name
		String where = getSQLWhere(criteria);
		// A null code becomes the empty string, and so does a blank one after trimming; the first
		// test of the condition then matches every row. Otherwise the code is trimmed and
		// upper-cased, and since SEARCHNAME and NAME are upper-cased too, the match ignores case.
		// Example: " jan " becomes JAN and finds a NAME of Jansen. "12" finds employee numbers 12,
		// 120 and 1205, because the number is compared as text.
		String code = searchCode == null ? "" : searchCode.trim().toUpperCase();
		// code is bound four times, once for each of the four ? in the condition, after the
		// criteria's own values.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + " where " + (where != null ? "(" + where + ") and " : "")
				+ "(? = '' or cast(EMPLOYEENUMBER as varchar(40)) like ? || '%' or upper(SEARCHNAME) like ? || '%' or upper(NAME) like ? || '%')"
				+ " order by NAME, EMPLOYEE_ID", criteria, code, code, code, code);
	}

	@Override
	public ArrayList getRCDrivers(long routeControlID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRCDrivers is not written yet");
	}

	@Override
	public ArrayList getRCDrivers(long routeControlID, boolean activeOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRCDrivers is not written yet");
	}

	@Override
	public Employee getRCDriver(long routeControlID) throws ServerArchipelException {
		// The driver of the route control's route; null when the route has none.
		return first("select " + TABLE_COLUMNS + " from EMPLOYEE where EMPLOYEE_ID = (select R.DRIVER_ID from ROUTECONTROL RC"
				+ " join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?)", routeControlID);
	}

	@Override
	public Employee getRCDriver(Connection con, long routeControlID) throws ServerArchipelException {
		// as getRCDriver(routeControlID), in the current transaction (whose connection the caller hands in)
		return getRCDriver(routeControlID);
	}

	@Override
	public Plant getPlantForEmployeeAndWorkspot(long employeeID, long fromDateValue, int shiftNr, long workspotID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPlantForEmployeeAndWorkspot is not written yet");
	}

	@Override
	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantId) throws ServerArchipelException {
		// Counts inactive employees as well; see the three-argument form.
		return existsEmployeeForNumberAndPlant(employeeNumber, plantId, false);
	}

	@Override
	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantId, boolean activeOnly) throws ServerArchipelException {
		// activeOnly keeps employees with no DATEINACTIVE or one later than today, so an employee
		// made inactive today by updateEmployeeToInactive no longer counts. The result is true
		// when the query yields an id above 0.
		return id("select EMPLOYEE_ID from EMPLOYEE where EMPLOYEENUMBER = ? and PLANT_ID = ?"
				+ (activeOnly ? " and (DATEINACTIVE is null or DATEINACTIVE > CURRENT_DATE)" : ""), employeeNumber, plantId) > 0;
	}

	@Override
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long plantId, boolean loadAllDetails) throws ServerArchipelException {
		// The pair of number and plant is matched without an order, so if several rows share the
		// pair, any one of them may come back. loadDetails runs only for a found employee and only
		// when loadAllDetails is set.
		Employee e = first("select " + TABLE_COLUMNS + " from EMPLOYEE where EMPLOYEENUMBER = ? and PLANT_ID = ?", employeeNumber, plantId);
		if (e != null && loadAllDetails) {
			loadDetails(e);
		}
		return e;
	}

	@Override
	public long checkEmployeeDialog(String employeeNr, long employeeId, Date routeControlDate, String placeName) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkEmployeeDialog is not written yet");
	}

	@Override
	public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException {
		// Reads the full row, not only name, number and date; null when no employee has the id.
		return first("select " + TABLE_COLUMNS + " from EMPLOYEE where EMPLOYEE_ID = ?", employeeID);
	}

	@Override
	public Language getEmployeeLanguage(long employeeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmployeeLanguage is not written yet");
	}

	@Override
	public String getEmployeeEmailAddressForEmpNumberAndPlant(long employeeNumber, long plantId) throws ServerArchipelException {
		// column gives the EMAIL values of all matching rows, in no set order. The first is
		// returned; the result is null when none match and also when that EMAIL is NULL.
		List<Object> l = column("select EMAIL from EMPLOYEE where EMPLOYEENUMBER = ? and PLANT_ID = ?", employeeNumber, plantId);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public ArrayList<Employee> getAllEmployeeForCommissionReport(long plantId, String commissionType, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllEmployeeForCommissionReport is not written yet");
	}

	@Override
	public List<Employee> getAllReliefDriversForExportToPDA(Plant plant) throws SQLException {
		throw new UnsupportedOperationException("getAllReliefDriversForExportToPDA is not written yet");
	}

	@Override
	public Employee getEmployeeForSystemUser(long sysUsrProfileID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmployeeForSystemUser is not written yet");
	}

	@Override
	public Employee getDriverForRoute(long routeID) throws ServerArchipelException {
		// A route without a driver makes the subquery NULL, which equals no EMPLOYEE_ID, so the
		// result is then null, as for an unknown route.
		return first("select " + TABLE_COLUMNS + " from EMPLOYEE where EMPLOYEE_ID = (select DRIVER_ID from ROUTE where ROUTE_ID = ?)", routeID);
	}

	@Override
	public void updateEmployeeToInactive(long employeeID) throws ServerArchipelException {
		// Sets DATEINACTIVE to the database's current date and stamps the row with the current
		// user and time, as a STORE would; the object in memory is left as it is.
		execute("update EMPLOYEE set DATEINACTIVE = CURRENT_DATE, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEE_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), employeeID);
	}

	@Override
	public Employee getServiceEmployeeForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getServiceEmployeeForCustomer is not written yet");
	}

	@Override
	public ArrayList<DTOEmployee> getEmployeesByName(String name) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmployeesByName is not written yet");
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria criteria, String whereClause) throws ServerArchipelException {
		// the employees that the criteria and the caller's condition (a where clause of EMPLOYEE's columns, when given) select
		String where = getSQLWhere(criteria);
		boolean extra = whereClause != null && !whereClause.trim().isEmpty();
		// 0 = 0 lets both optional parts be added with and. Each part is wrapped in parentheses so
		// that an or inside one cannot widen the other. A blank whereClause is left out. Only the
		// criteria's values are bound, so whereClause must carry its own values inline.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + " where 0 = 0" + (where != null ? " and (" + where + ")" : "")
				+ (extra ? " and (" + whereClause + ")" : "") + " order by EMPLOYEE_ID", criteria);
	}

	@Override
	public long getEmployeeIDFromRouteControl(long routecontrolId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmployeeIDFromRouteControl is not written yet");
	}

}
