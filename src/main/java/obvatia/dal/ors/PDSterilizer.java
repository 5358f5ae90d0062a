/*
 * Maps Sterilizer objects to and from the STERILIZER table on top of PersistenceDelegate. The
 * constructor hands the base class the insert, update, delete, single-row select and row-lock
 * statements, and create, store and loadInfo bind or read the statements built from them.
 * getCollection builds a list query whose joined columns depend on an installed module and on the
 * company, and getSterilizerByCode returns an object with only a few fields filled. The
 * sterilizer's process list is written after create and after store. loadDetails reads that list
 * back and loads the referenced business unit and workstation.
 */
package obvatia.dal.ors;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.ors.SterilizerProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PDSterilizer. <br>
 * PD Sterilizer : Sterilizer informations : STERILIZER
 * 
 */
@Repository
public final class PDSterilizer extends PersistenceDelegate<Sterilizer>
		implements IPDSterilizer {

	/**
	 * The column order of these statements fixes the parameter and column indexes used in
	 * createOrStore and loadInfo, so a change to a column list means changing those index
	 * sequences as well.
	 */
	public PDSterilizer() {
		super();
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * get Collection by selection criteria for UI
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		boolean isSMG = false;
		try {
			// If reading the company short name fails, the error is only logged and isSMG stays
			// false, so the workstation columns and join are left out.
			isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(
					AppServer.getInstance().getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		final boolean hasMMMSterilizer = AppServer.getInstance().hasModule(
				ABSModules.MMMSTERILIZER);
		try {
			// Columns come in a fixed order: the ten STERILIZER columns, then BU code and
			// description when hasMMMSterilizer is true, then W code and description when isSMG is
			// true. "WHERE 0=0" lets any criteria clause be appended with AND.
			String sqlStatement = "SELECT S.STERILIZER_ID, S.PLANT_ID, S.CODE, S.ACTIVE, S.DESCRIPTION, S.BUSINESSUNIT_ID, S.WORKSTATION_ID, \n"
					+ "       S.SYSTEMUSER_ID, S.TIMESTAMP, S.CHARGENUMBERCOUNTER \n"
					+ (hasMMMSterilizer ? " , BU.CODE, BU.DESCRIPTION \n" : "")
					+ (isSMG ? " , W.CODE, W.DESCRIPTION \n" : "")
					+ " FROM STERILIZER S \n"
					+ (hasMMMSterilizer ? "LEFT OUTER JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = S.BUSINESSUNIT_ID \n"
							: "")
					+ (isSMG ? "LEFT OUTER JOIN WORKSTATION W ON W.WORKSTATION_ID = S.WORKSTATION_ID \n"
							: " ")
					+ " WHERE 0=0 \n";
			// The BU and W aliases returned by getDBColumnByProperty exist in this query only when
			// the matching join above was added.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity, and the list grows as rows are
			// added.
			list = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				Sterilizer sterilizer = new Sterilizer(rs.getLong(index++));
				long plantId = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing plant
				// from id 0.
				if (rs.wasNull()) {
					sterilizer.setPlant(null);
				} else {

					sterilizer.setPlant(new Plant(plantId));
				}
				sterilizer.setCode(rs.getString(index++));
				// Any value other than "Y", null included, reads as inactive.
				sterilizer.setActive("Y".equals(rs.getString(index++)));
				sterilizer.setDescription(rs.getString(index++));
				long id = rs.getLong(index++);
				if (!rs.wasNull()) {
					sterilizer.setBusinessUnit(new BusinessUnit(id));
				} else {
					sterilizer.setBusinessUnit(null);
				}
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					sterilizer.setWorkstation(new Workstation(id));
				} else {
					sterilizer.setWorkstation(null);
				}

				sterilizer.setSystemUserID(rs.getLong(index++));
				sterilizer.setTimestamp(rs.getTimestamp(index++));
				sterilizer.setChargeNumberCounter(rs.getLong(index++));
				// When the business unit id was null, its two joined columns are still in the row
				// and must be skipped. With both flags on, the BU columns are 11 and 12 and the W
				// columns are 13 and 14, and skipping keeps the W reads on 13 and 14.
				if (hasMMMSterilizer) {
					if (sterilizer.getBusinessUnit() != null) {
						sterilizer.getBusinessUnit().setCode(rs.getString(index++));
						sterilizer.getBusinessUnit().setDescription(rs.getString(index++));
					} else {
						// if there isnt any Bu for proc->skip 2 fields
						index++;
						index++;
					}
				}
				if (isSMG) {
					if (sterilizer.getWorkstation() != null) {
						sterilizer.getWorkstation().setCode(rs.getString(index++));
						sterilizer.getWorkstation().setDescription(rs.getString(index++));
					} else {
						// if there isnt any W for proc->skip 2 fields
						index++;
						index++;
					}
				}
				list.add(sterilizer);
			}
		} catch (SQLException e) {
			// If handle returns normally, the caller gets the rows read so far, or null when the
			// failure came before the list was created.
			ExceptionHandlerServer.handle(e);
			return list;
		} finally {
			// Only the result set and statement are closed here, because the connection is taken
			// from Transaction.
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Fills an existing sterilizer from the LOAD statement and throws SQLException with the
	 * NO_DATA_FOUND code when no row matches the id.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Sterilizer sterilizer)
			throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, sterilizer.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 2 because column 1 is the id the object already holds. The
			// business unit and workstation get only their ids until loadDetails runs.
			index = 2;
			long id = rs.getLong(index++);
			if (rs.wasNull()) {
				sterilizer.setPlant(null);
			} else {
				sterilizer.setPlant(new Plant(id));
			}
			sterilizer.setCode(rs.getString(index++));
			sterilizer.setActive("Y".equals(rs.getString(index++)));
			sterilizer.setDescription(rs.getString(index++));
			id = rs.getLong(index++);
			if (!rs.wasNull()) {
				sterilizer.setBusinessUnit(new BusinessUnit(id));
			} else {
				sterilizer.setBusinessUnit(null);
			}
			id = rs.getLong(index++);
			if (!rs.wasNull()) {
				sterilizer.setWorkstation(new Workstation(id));
			} else {
				sterilizer.setWorkstation(null);
			}
			
			sterilizer.setSystemUserID(rs.getLong(index++));
			sterilizer.setTimestamp(rs.getTimestamp(index++));
			sterilizer.setChargeNumberCounter(rs.getLong(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Processes are loaded by this sterilizer's id, and a null business unit or workstation is
	 * skipped rather than loaded.
	 */
	@Override
	public void loadDetails(Sterilizer sterilizer) throws ServerArchipelException {
		sterilizer
				.setAllSterilizerProcesses(genericLoadAll(
						sterilizer.getID(), SterilizerProcess.class));
		if(sterilizer.getBusinessUnit() != null) {
			genericLoadInfo(sterilizer.getBusinessUnit());
		}
		if(sterilizer.getWorkstation() != null) {
			genericLoadInfo(sterilizer.getWorkstation());
		}
	}

	/**
	 * Create and store share this binding. For an insert, parameter 1 is the new id, so PLANT_ID
	 * lands on 2 and CHARGENUMBERCOUNTER on 10. For an update, PLANT_ID is 1, the counter is 9 and
	 * the id is bound last at 10 for the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt,
			PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		Sterilizer sterilizer = (Sterilizer) po;
		if (createOperation) {
			try {
				// A failure to get the next id is rethrown as an SQLException with a localized
				// message, and the cause is not attached.
				id = PersistenceDelegate.getTableNextID(Transaction
						.getConnection(), "STERILIZER");
			} catch (Exception ex) {
				// Unable to obtain the sequence
				throw new SQLException(this.getResourceBundle().getString(
						"msgFail_to_get_nextID"));
			}
			sterilizer.setID(id);
			stmt.setLong(1, sterilizer.getID());
			index++;
		}
		// PLANT_ID is taken from the session's current business unit, not from
		// sterilizer.getPlant(), so a store also rewrites the plant to the current one.
		stmt.setLong(index, this.getSession().getCurrentBusinessUnit()
				.getPlant().getID());
		index++;
		stmt.setString(index++, sterilizer.getCode());
		stmt.setString(index++, sterilizer.isActive() ? "Y" : "N");
		stmt.setString(index++, sterilizer.getDescription());
		if (sterilizer.getBusinessUnit() != null) {
			stmt.setLong(index++, sterilizer.getBusinessUnit().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		if (sterilizer.getWorkstation() != null) {
			stmt.setLong(index++, sterilizer.getWorkstation().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setLong(index++, sysUserID);
		// The row gets the server's current time, and the object's own timestamp is not changed
		// here.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, sterilizer.getChargeNumberCounter());

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// A zero row count is checked only for updates. A store returns 0, and only a create
		// returns the new id.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Sterilizer po,
			long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Sterilizer po,
			long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);

	}

	/**
	 * return the select all statement.
	 */
	private final static String getSQLSelectAll() {
		return "select STERILIZER_ID, "
				+ "PLANT_ID, "
				+ "CODE, "
				+ "ACTIVE, "
				+ "DESCRIPTION, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP, CHARGENUMBERCOUNTER "
				+ "from STERILIZER where 0=0";
	}

	/**
	 * return the select for one record.
	 */
	private final static String getSQLSelectOneRecord() {
		// loadInfo reads this column order by index.
		return "select STERILIZER_ID, "
				+ "PLANT_ID, "
				+ "CODE, "
				+ "ACTIVE, "
				+ "DESCRIPTION, "
				+ "BUSINESSUNIT_ID, "
				+ "WORKSTATION_ID,"
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP, CHARGENUMBERCOUNTER "
				+ "from STERILIZER where STERILIZER_ID = ?";
	}

	/**
	 * return the insert statement.
	 */
	private static final String getSQLInsert() {
		// create
		return "insert into STERILIZER (STERILIZER_ID, "
				+ "PLANT_ID, "
				+ "CODE, "
				+ "ACTIVE, "
				+ "DESCRIPTION, "
				+ "BUSINESSUNIT_ID, "
				+ "WORKSTATION_ID, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP, " + "CHARGENUMBERCOUNTER ) values ( "
				+ getParams(10) + " )";
	}

	/**
	 * return the update statement.
	 */
	private final static String getSQLUpdate() {
		// update
		return "update STERILIZER set " + "PLANT_ID = ?, " + "CODE = ?, "
				+ "ACTIVE = ?, " + "DESCRIPTION = ?, "
				+ "BUSINESSUNIT_ID = ?, " + "WORKSTATION_ID = ?, "
				+ "SYSTEMUSER_ID = ?, " + "TIMESTAMP = ?, "
				+ "CHARGENUMBERCOUNTER = ? "
				+ " where STERILIZER_ID = ? ";
	}

	/**
	 * return a delete statement.
	 */
	private static final String getSQLDelete() {
		return "delete from STERILIZER where STERILIZER_ID = ? ";
	}

	/**
	 * return the statement to lock and get info to update records.
	 */
	private static final String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row until the transaction ends while returning the last user and
		// timestamp.
		return "select SYSTEMUSER_ID, TIMESTAMP from STERILIZER where STERILIZER_ID = ? for update ";
	}

	@Override
	/**
	 * get DB Column by Property Name for UI grid
	 */
	public String getDBColumnByProperty(String propertyName) {
		if (propertyName.equals("code")) {
			return "S.CODE";
		} else if (propertyName.equals("description")) {
			return "S.DESCRIPTION";
		} else if (propertyName.equals("plant")) {
			return "S.PLANT_ID";
		} else if (propertyName.equals("active")) {
			return "S.ACTIVE";
		} else if (propertyName.equals("buCode")) {
			return "BU.CODE";
		} else if (propertyName.equals("buDesc")) {
			return "BU.DESCRIPTION";
		} else if (propertyName.equals("WCode")) {
			return "W.CODE";
		} else if (propertyName.equals("WDesc")) {
			return "W.DESCRIPTION";
		} else {
			throw new IllegalArgumentException("Wrong property : " + propertyName);
		}
	}

	/**
	 * Stores all the STERILIZERPROCESS objects
	 * 
	 * @param po
	 *            STERILIZER
	 * @throws ServerArchipelException
	 *             an exception occurs
	 */
	protected void storeAllSterilizerProcesses(PersistentObject po)
			throws ServerArchipelException {
		Sterilizer sterilizer = (Sterilizer) po;
		// When no process list was set, nothing is written for processes.
		if (sterilizer.getAllSterilizerProcesses() != null) {
			genericStoreAll(sterilizer.getID(), sterilizer
					.getAllSterilizerProcesses());
		}
	}

	@Override
	protected void actionsAfterCreatePO(Sterilizer sterilizer)
			throws ServerArchipelException {
		// Create and store both write the process list, so the list on the object is persisted
		// after either operation.
		storeAllSterilizerProcesses(sterilizer);
	}

	@Override
	protected void actionsAfterStorePO(Sterilizer sterilizer)
			throws ServerArchipelException {
		storeAllSterilizerProcesses(sterilizer);
	}

	/**
	 * Only the first row matching the code is used, with no plant filter. A missing row raises
	 * NoDataFoundException, which the catch below hands to the handler, and null is returned if
	 * the handler returns.
	 */
	@Override
	public Sterilizer getSterilizerByCode(String sterilizerCode)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select S.STERILIZER_ID, S.PLANT_ID, S.BUSINESSUNIT_ID from STERILIZER S WHERE S.CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, sterilizerCode);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("No Sterilizer found for [sterilizerCode= "
						+ sterilizerCode + "]", "");
			}
			// Only the id, the plant and the business unit are filled in.
			Sterilizer s = new Sterilizer(rs.getLong(1));
			long id = rs.getLong(2);
			if (!rs.wasNull()) {
				s.setPlant(new Plant(id));
			}
			id = rs.getLong(3);
			if (!rs.wasNull()) {
				s.setBusinessUnit(new BusinessUnit(id));
			}
			return s;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
