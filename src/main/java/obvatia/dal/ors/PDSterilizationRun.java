/*
 * Maps sterilization runs to and from STERILIZATIONRUN rows. The constructor builds the insert,
 * update, delete, load and lock statements over the one column list FIELDS. readDataIntoObject
 * reads that list back by position, and bindFields writes the same columns, minus the id, in the
 * same order. getCollection adds the criteria's where clause, while updateApprovalEmp and
 * updateStatus change a few columns directly and stamp the user and the time.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of SterilizationRun (table STERILIZATIONRUN): one run of a sterilizer over
 * the carts of a charge. Status 1 is a confirmed run, 2 a rejected one, 4 an approved charge;
 * CHARGETYPE 0 marks a normal (not clean-room) charge.
 */
@Repository
@Scope("prototype")
public class PDSterilizationRun extends PersistenceDelegate<SterilizationRun> implements IPDSterilizationRun {

	/**
	 * The order here is what the other statements rely on: readDataIntoObject reads columns o to
	 * o+14 in this order, and bindFields fills the 14 columns after the id in the same order.
	 * STORE lists those 14 columns and binds the id last, in its where clause.
	 */
	private static final String FIELDS = "STERILIZATIONRUN_ID, BUSINESSUNIT_ID, CHARGENUMBER, EMPLOYEE_ID, REJECTEMPLOYEE_ID, "
			+ "REASONCODE_ID, REJECTTIMESTAMP, STATUS, STERILIZATIONTIMESTAMP, STERILIZATIONDATE, STERILIZER_ID, TREATMENTTYPE_ID, "
			+ "CHARGETYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDSterilizationRun() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "STERILIZATIONRUN";
		// getParams(15) must equal the column count of FIELDS, so adding a column means changing
		// this count, the offsets in readDataIntoObject and the binds in bindFields together.
		CREATE = "insert into STERILIZATIONRUN (" + FIELDS + ") values (" + getParams(15) + ")";
		STORE = "update STERILIZATIONRUN set BUSINESSUNIT_ID = ?, CHARGENUMBER = ?, EMPLOYEE_ID = ?, REJECTEMPLOYEE_ID = ?, "
				+ "REASONCODE_ID = ?, REJECTTIMESTAMP = ?, STATUS = ?, STERILIZATIONTIMESTAMP = ?, STERILIZATIONDATE = ?, "
				+ "STERILIZER_ID = ?, TREATMENTTYPE_ID = ?, CHARGETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?";
		REMOVE = "delete from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?";
		LOAD = "select " + FIELDS + " from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?";
		// The for update clause keeps the row locked by the running transaction while its user id
		// and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STERILIZATIONRUN where STERILIZATIONRUN_ID = ? for update";
	}

	@Override
	public ArrayList<SterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The where 0=0 lets the criteria be appended with " AND " or left off, so a null where
		// clause returns every run, ordered by id.
		return rows("select " + FIELDS + " from STERILIZATIONRUN where 0=0" + (where != null ? " AND " + where : "") + " order by STERILIZATIONRUN_ID", sc, rs -> {
			SterilizationRun run = new SterilizationRun();
			readDataIntoObject(rs, run, 1);
			return run;
		});
	}

	/** Records the employee who approved the charge of the run. */
	@Override
	public void updateApprovalEmp(long sterilizationRunID, long employeeID) throws ServerArchipelException {
		// An employeeID of 0 or less is written as null and clears the approver. The approval
		// columns are not in FIELDS, so loaded runs don't carry them and STORE never overwrites
		// them.
		execute("update STERILIZATIONRUN set APPROVALEMPLOYEE_ID = ?, APPROVALTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STERILIZATIONRUN_ID = ?", (employeeID > 0 ? Long.valueOf(employeeID) : null), now(), getSysUserID(), now(), sterilizationRunID);
	}

	@Override
	public void updateStatus(long sterilizationRunID, int status) throws ServerArchipelException {
		// The status is written as given, with no check of its value against the statuses the
		// class comment lists.
		execute("update STERILIZATIONRUN set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?", status,
				getSysUserID(), now(), sterilizationRunID);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SterilizationRun r, int o) throws SQLException {
		r.setID(rs.getLong(o));
		// A negative value from optLong is taken as no business unit; the other optional
		// references below follow the same rule.
		long id = optLong(rs, o + 1);
		r.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		r.setChargeNumber(rs.getString(o + 2));
		id = optLong(rs, o + 3);
		r.setEmployee(id < 0 ? null : new Employee(id));
		id = optLong(rs, o + 4);
		r.setRejectEmployee(id < 0 ? null : new Employee(id));
		id = optLong(rs, o + 5);
		r.setRejectReasonCode(id < 0 ? null : new ReasonCode(id));
		r.setRejectTimestamp(rs.getTimestamp(o + 6));
		r.setStatus(rs.getInt(o + 7));
		r.setSterilizationTimestamp(rs.getTimestamp(o + 8));
		r.setSterilizationDate(rs.getDate(o + 9));
		id = optLong(rs, o + 10);
		r.setSterilizer(id < 0 ? null : new Sterilizer(id));
		id = optLong(rs, o + 11);
		r.setTreatmentType(id < 0 ? null : new TreatmentType(id));
		r.setChargeType(rs.getInt(o + 12));
		// getLong yields 0 for a null SYSTEMUSER_ID.
		r.setSystemUserID(rs.getLong(o + 13));
		r.setTimestamp(rs.getTimestamp(o + 14));
		// Returns the column after the run's 15 fields, so a caller reading a wider row can go on
		// from there.
		return o + 15;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, SterilizationRun r, long sysUserID, int index) throws SQLException {
		setRef(stmt, index++, r.getBusinessUnit());
		stmt.setString(index++, r.getChargeNumber());
		setRef(stmt, index++, r.getEmployee());
		setRef(stmt, index++, r.getRejectEmployee());
		setRef(stmt, index++, r.getRejectReasonCode());
		stmt.setTimestamp(index++, r.getRejectTimestamp());
		stmt.setInt(index++, r.getStatus());
		stmt.setTimestamp(index++, r.getSterilizationTimestamp());
		// Without a sterilization date, the date is taken from the sterilization timestamp's
		// milliseconds. With neither set, null is written.
		stmt.setDate(index++, r.getSterilizationDate() != null ? r.getSterilizationDate()
				: r.getSterilizationTimestamp() != null ? new java.sql.Date(r.getSterilizationTimestamp().getTime()) : null);
		setRef(stmt, index++, r.getSterilizer());
		setRef(stmt, index++, r.getTreatmentType());
		stmt.setInt(index++, r.getChargeType());
		// The user and the current time are written to the row only; the run object keeps its old
		// systemUserID and timestamp.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, now());
		return index;
	}
}
