package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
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

	private static final String FIELDS = "STERILIZATIONRUN_ID, BUSINESSUNIT_ID, CHARGENUMBER, EMPLOYEE_ID, REJECTEMPLOYEE_ID, "
			+ "REASONCODE_ID, REJECTTIMESTAMP, STATUS, STERILIZATIONTIMESTAMP, STERILIZATIONDATE, STERILIZER_ID, TREATMENTTYPE_ID, "
			+ "CHARGETYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDSterilizationRun() {
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into STERILIZATIONRUN (" + FIELDS + ") values (" + getParams(15) + ")";
		STORE = "update STERILIZATIONRUN set BUSINESSUNIT_ID = ?, CHARGENUMBER = ?, EMPLOYEE_ID = ?, REJECTEMPLOYEE_ID = ?, "
				+ "REASONCODE_ID = ?, REJECTTIMESTAMP = ?, STATUS = ?, STERILIZATIONTIMESTAMP = ?, STERILIZATIONDATE = ?, "
				+ "STERILIZER_ID = ?, TREATMENTTYPE_ID = ?, CHARGETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?";
		REMOVE = "delete from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?";
		LOAD = "select " + FIELDS + " from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STERILIZATIONRUN where STERILIZATIONRUN_ID = ? for update";
	}

	@Override
	public ArrayList<SterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SterilizationRun> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from STERILIZATIONRUN where 0=0";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " AND " + where;
			}
			stmt = Transaction.getConnection().prepareStatement(sql + " order by STERILIZATIONRUN_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SterilizationRun run = new SterilizationRun(rs.getLong(1));
				read(rs, run);
				al.add(run);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Records the employee who approved the charge of the run. */
	@Override
	public void updateApprovalEmp(long sterilizationRunID, long employeeID) throws ServerArchipelException {
		execute("update STERILIZATIONRUN set APPROVALEMPLOYEE_ID = ?, APPROVALTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STERILIZATIONRUN_ID = ?", (employeeID > 0 ? Long.valueOf(employeeID) : null), now(), getSysUserID(), now(), sterilizationRunID);
	}

	@Override
	public void updateStatus(long sterilizationRunID, int status) throws ServerArchipelException {
		execute("update STERILIZATIONRUN set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?", status,
				getSysUserID(), now(), sterilizationRunID);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private void read(ResultSet rs, SterilizationRun r) throws SQLException {
		long id = optLong(rs, 2);
		r.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		r.setChargeNumber(rs.getString(3));
		id = optLong(rs, 4);
		r.setEmployee(id < 0 ? null : new Employee(id));
		id = optLong(rs, 5);
		r.setRejectEmployee(id < 0 ? null : new Employee(id));
		id = optLong(rs, 6);
		r.setRejectReasonCode(id < 0 ? null : new ReasonCode(id));
		r.setRejectTimestamp(rs.getDate(7));
		r.setStatus(rs.getInt(8));
		r.setSterilizationTimestamp(rs.getTimestamp(9));
		r.setSterilizationDate(rs.getDate(10));
		id = optLong(rs, 11);
		r.setSterilizer(id < 0 ? null : new Sterilizer(id));
		id = optLong(rs, 12);
		r.setTreatmentType(id < 0 ? null : new TreatmentType(id));
		r.setSystemUserID(rs.getLong(14));
		r.setTimestamp(rs.getTimestamp(15));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SterilizationRun po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	private long createOrStore(PreparedStatement stmt, SterilizationRun r, long sysUserID, boolean create) throws Exception {
		int index = 1;
		if (create) {
			r.setID(getTableNextID(Transaction.getConnection(), "STERILIZATIONRUN"));
			stmt.setLong(index++, r.getID());
		}
		setID(stmt, index++, r.getBusinessUnit());
		stmt.setString(index++, r.getChargeNumber());
		setID(stmt, index++, r.getEmployee());
		setID(stmt, index++, r.getRejectEmployee());
		setID(stmt, index++, r.getRejectReasonCode());
		stmt.setDate(index++, r.getRejectTimestamp());
		stmt.setInt(index++, r.getStatus());
		stmt.setTimestamp(index++, r.getSterilizationTimestamp());
		stmt.setDate(index++, r.getSterilizationDate() != null ? r.getSterilizationDate()
				: r.getSterilizationTimestamp() != null ? new java.sql.Date(r.getSterilizationTimestamp().getTime()) : null);
		setID(stmt, index++, r.getSterilizer());
		setID(stmt, index++, r.getTreatmentType());
		stmt.setInt(index++, 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, now());
		if (!create) {
			stmt.setLong(index, r.getID());
		}
		int rows = stmt.executeUpdate();
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return r.getID();
	}

	@Override
	public long create(PreparedStatement stmt, SterilizationRun po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SterilizationRun po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
