package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * obvatia.dal.product.PDMachineCompartment class handles performance for
 * persisting MachineCompartment in database
 */
@Repository
public final class PDMachineCompartment extends PDPOChild<MachineCompartment> implements IPDMachineCompartment {

	/**
	 * Used by removeAllCompartmentLimits; it is never assigned in the shown code, so it must be
	 * injected before a compartment is created or stored.
	 */
	private IPDMachineCompartmentLimit pdMachineCompartmentLimit;
	/**
	 * Creates an instance of PDMachineCompartment
	 */
	public PDMachineCompartment() {
		// The three SQL strings go to the base class, which runs them with statements whose
		// parameter order createOrStore fills; a column added to one string must be bound there in
		// the same position.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// The lock query selects the audit pair SYSTEMUSER_ID and TIMESTAMP FOR UPDATE, which
		// createOrStore rewrites on every insert and update.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

/** gets an ArrayList of MachineCompartment object
 * @return ArrayList of MachineCompartment
 * @param parentID
 *            is the primary key identifying the object's parent
 * @throws ServerArchipelException
 *             in case of DB access errors
 */
public ArrayList<MachineCompartment> loadAll(long parentID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmtLoadAll = null;
	ResultSet rs = null;
	ArrayList<MachineCompartment> al = null;
	try {
		String loadAll = getSQLSelectAll();
		stmtLoadAll = con.prepareStatement(loadAll);
		stmtLoadAll.setLong(1, parentID);
		rs = stmtLoadAll.executeQuery();
		 al = new ArrayList<MachineCompartment>();
		while (rs.next()) {
			long id = rs.getLong(1);
			// Column 1 is the ID already read, so mapping starts at column 2 (MACHINE_ID); the
			// order below must match getSQLSelectAll.
			int index = 1;
			index++;
			MachineCompartment machinecompartment = new MachineCompartment(id);
			machinecompartment.setMachine(new Machine(rs.getLong(index++)));
			machinecompartment.setCode(rs.getString(index++));
			machinecompartment.setDescription(rs.getString(index++));
			machinecompartment.setMaxLoad(rs.getInt(index++));
			machinecompartment.setSystemUserID(rs.getLong(index++));
			machinecompartment.setTimestamp(rs.getTimestamp(index++));
			// Each compartment issues one more query for its limits, so N compartments cost N + 1
			// queries.
			machinecompartment.setAllMachineCompartmentLimit(genericLoadAll(machinecompartment.getID(), MachineCompartmentLimit.class));

			al.add(machinecompartment);
		}
	} catch (Exception e) {
		// Errors go to the handler; if it returns instead of throwing, the method returns null or
		// a partly filled list.
		ExceptionHandlerServer.handle(e);
	} finally {
		try {
			DbUtils.close(rs);
			if (stmtLoadAll != null)
				stmtLoadAll.close();
		} catch (Exception e1) {
			ExceptionHandlerServer.handle(e1);
		}
	}
	// Null if preparing or running the query failed; empty when the machine has no compartments.
	return al;
}
	/**
	 * fills machinecompartment object with persisted data
	 * 
	 * @param machinecompartment
	 *            the object to be filled
	 * @throws ServerArchipelException
	 *             in case of DB access errors
	 */
	public void load(MachineCompartment machinecompartment) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, machinecompartment.getID());
			index++;
			rs = stmt.executeQuery();
			// A missing row is reported with the NO_DATA_FOUND code so the handler can tell it
			// apart from other SQL errors.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Skips column 1, the ID the object already holds; the earlier index++ has no effect
			// on the mapping.
			index = 2;
			machinecompartment.setMachine(new Machine(rs.getLong(index++)));
			machinecompartment.setCode(rs.getString(index++));
			machinecompartment.setDescription(rs.getString(index++));
			machinecompartment.setMaxLoad(rs.getInt(index++));
			machinecompartment.setSystemUserID(rs.getLong(index++));
			machinecompartment.setTimestamp(rs.getTimestamp(index++));
			machinecompartment.setAllMachineCompartmentLimit(genericLoadAll(machinecompartment.getID(),
					MachineCompartmentLimit.class));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
	}
	/**
	 * persists MachineCompartment object in storage
	 * 
	 * @param stmt
	 *            is a PreparedStatement containing the SQL sentence
	 * @param machinecompartment
	 *            is the object to be persisted
	 * @param sysUserID
	 *            identifying the user performing changes
	 * @param createOperation
	 *            true means to create a new record, false means to update the
	 *            record
	 * @throws SQLException
	 *             for DB access errors
	 * @return the primary key value generated by the Insert operation
	 */
	public long createOrStore(PreparedStatement stmt, MachineCompartment machinecompartment, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID takes parameter 1, shifting every other bind by one; on update the
		// ID goes last, for the WHERE clause. Insert binds 7 parameters, update 7 with the ID at
		// position 7.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "MACHINECOMPARTMENT");
			} catch (Exception ex) {
				// Any failure fetching the next ID becomes an SQLException so it fits this
				// method's signature; the cause is not kept.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			machinecompartment.setID(id);
			stmt.setLong(1, machinecompartment.getID());
			index++;
		}
		stmt.setLong(index++, machinecompartment.getMachine().getID());
		stmt.setString(index++, machinecompartment.getCode());
		stmt.setString(index++, machinecompartment.getDescription());
		stmt.setInt(index++, machinecompartment.getMaxLoad());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, not the object's stored value, so every save
		// refreshes the audit pair.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, machinecompartment.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that touches no row means the record was deleted meanwhile and is reported as
		// NO_DATA_FOUND; inserts are not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Stays 0 on update, as no ID is generated.
		return id;
	}
	/**
	 * persists a new object in storage
	 * 
	 * @param stmt
	 *            is a PreparedStatement containing the SQL sentence
	 * @param parentID
	 *            the primary key of the object's parent
	 * @param po
	 *            is the object to be persisted
	 * @param sysUserID
	 *            identifying the user performing changes
	 * @throws SQLException
	 *             for DB access errors
	 * @return the primary key value generated by the Insert operation
	 */
	public long create(PreparedStatement stmt, long parentID, MachineCompartment po, long sysUserID) throws SQLException {
		// parentID is ignored; the parent comes from the object's machine.
		return createOrStore(stmt, po, sysUserID, true);
	}
	/**
	 * updates a persisted object in storage
	 * 
	 * @param stmt
	 *            is a PreparedStatement containing the SQL sentence
	 * @param parentID
	 *            the primary key of the object's parent
	 * @param po
	 *            is the object to be updated
	 * @param sysUserID
	 *            identifying the user performing changes
	 * @throws SQLException
	 *             for DB access errors
	 */
	public void store(PreparedStatement stmt, long parentID, MachineCompartment po, long sysUserID) throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Actions to be performed by child after calling create operation
	 * 
	 * @param compartment
	 *            is the MachineCompartment previously created
	 * @throws ServerArchipelException
	 *             for application errors
	 */
	protected void actionsAfterCreate(MachineCompartment compartment) throws ServerArchipelException {
		// Limits are replaced wholesale: delete all rows for the compartment, then insert the ones
		// kept. The order matters, or the new rows would be deleted too.
		removeAllCompartmentLimits(compartment.getID());
		addAllCompartmentLimits(compartment);
	}

	/**
	 * Actions to be performed by child after calling store operation
	 * 
	 * @param compartment
	 *            is the MachineCompartment previously updated
	 * @throws ServerArchipelException
	 *             for application errors
	 */
	protected void actionsAfterStore(MachineCompartment compartment) throws ServerArchipelException {
		removeAllCompartmentLimits(compartment.getID());
		addAllCompartmentLimits(compartment);
	}

	/**
	 * gets the primary key value for parent of the object
	 * 
	 * @param po
	 *            the object whose parent ID is needed
	 * @return the primary key value for parent of the object
	 */
	public long getParentID(PersistentObject po) {
		MachineCompartment machinecompartment = (MachineCompartment) po;
		// Throws NullPointerException if the compartment has no machine set.
		return machinecompartment.getMachine().getID();
	}
	/**
	 * gets a String identifying the object in messages
	 * 
	 * @return a String identifying the object in messages
	 */
	public String getErrorMessage(PersistentObject po) {
		MachineCompartment machinecompartment = (MachineCompartment) po;
		return machinecompartment.toString();
	}

	/**
	 * Removes all compartments associated with a machine
	 * 
	 * @param machineId
	 *            PK of machines these compartments belongs to
	 * @throws ServerArchipelException
	 *             in case of DB Access errors
	 */
	@Override
	public void removeAllCompartments(long machineId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Limit rows of these compartments are not removed here.
			stmt = con.prepareStatement("DELETE FROM MACHINECOMPARTMENT WHERE MACHINE_ID = ?");
			stmt.setLong(1, machineId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private void addAllCompartmentLimits(MachineCompartment compartment) throws ServerArchipelException {

		List<MachineCompartmentLimit> limits = compartment.getAllMachineCompartmentLimit();

		if (limits == null || limits.isEmpty())
			return;

		for (MachineCompartmentLimit limit : limits) {
			// Limits flagged 'D' are left out, so they are gone after the delete-and-insert; every
			// other limit gets a new ID on each save.
			if(limit.getDbFlag() != 'D'){
				// Links the limit to this compartment so a just-created compartment's new ID is
				// used.
				limit.setCompartment(compartment);
				genericCreate(limit);
			}
		}
	}

	
	private void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException{
		try{
			// Failures are routed to the handler instead of propagating directly, keeping the same
			// error path as the other methods.
			pdMachineCompartmentLimit.removeAllCompartmentLimits(compartmentID);
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
	}

	private static String getSQLSelectAll() {
		return " select MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP "
				+ " from MACHINECOMPARTMENT "
				+ " where MACHINE_ID = ?";
	}

	private static String getSQLSelectOneRecord() {
		return " select MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP "
				+ " from MACHINECOMPARTMENT "
				+ " where MACHINECOMPARTMENT_ID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into MACHINECOMPARTMENT "
				+ " (MACHINECOMPARTMENT_ID, MACHINE_ID, CODE, DESCRIPTION, MAXLOAD, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(7) + " )";
	}

	private static String getSQLUpdate() {
		return " update MACHINECOMPARTMENT "
				+ " set  MACHINE_ID = ?, CODE = ?, DESCRIPTION = ?, MAXLOAD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where MACHINECOMPARTMENT_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from MACHINECOMPARTMENT where MACHINECOMPARTMENT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from MACHINECOMPARTMENT where MACHINECOMPARTMENT_ID = ? for update ";
	}

	/**
	 * Gets an ArrayList of MachineCompartment objects satisfiying given
	 * SelectionCriteria
	 * 
	 * @param sc
	 *            is the SelectionCriteria which filters the output.
	 * 
	 * @return an ArrayList of MachineCompartment objects satisfiying given
	 *         SelectionCriteria
	 * @throws ServerArchipelException
	 *             for DB access or application errors
	 */
	public ArrayList<MachineCompartment> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MachineCompartment> al = null;

		try {
			// The washing-process tables are joined only when that condition is present, because
			// getDBColumnByProperty maps washingProcess to MWP; MT.ALLOWONCLEANROOMBATCHES also
			// needs the MT join, which either condition adds.
			boolean joinMachineWashingProcess = (sc.getConditionForField("washingProcess") != null);
			boolean joinMachineType = joinMachineWashingProcess || (sc.getConditionForField("ALLOWONCLEANROOMBATCHES") != null);

			// Column order here differs from getSQLSelectAll: it returns the machine description
			// and no load or audit columns, so the row mapping below is separate.
			String sqlStatement = "select MC.MACHINECOMPARTMENT_ID, M.MACHINE_ID, M.DESCRIPTION, MC.CODE, MC.DESCRIPTION "+
					 "  from MACHINECOMPARTMENT MC, MACHINE M " + (joinMachineWashingProcess? " , MACHINEWASHINGPROCESS MWP " : "") + (joinMachineType? " , MACHINETYPE MT " : "") +
					 " where M.MACHINE_ID = MC.MACHINE_ID " + (joinMachineWashingProcess? " and MWP.MACHINE_ID = M.MACHINE_ID and MT.ALLOWONCLEANROOMBATCHES = 'Y'": "") + (joinMachineType? " and M.MACHINETYPE_ID = MT.MACHINETYPE_ID " : "");

			String sqlWhere = this.getSQLWhere(sc);

			if (sqlWhere != null) {
				// The base where clause always ends with a condition, so extra criteria are
				// appended with AND.
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			if (sqlWhere != null) {
				// Bind values must follow the placeholder order produced by getSQLWhere.
				doBindVariables(index, stmt, sc);
			}

			rs = stmt.executeQuery();

			al = new ArrayList<MachineCompartment>();

			while (rs.next()) {
				index = 1;
				MachineCompartment machineCompartment = new MachineCompartment(rs.getLong(index++));
				machineCompartment.setMachine(new Machine(rs.getLong(index++)));
				machineCompartment.getMachine().setDescription(rs.getString(index++));
				
				machineCompartment.setCode(rs.getString(index++));
				machineCompartment.setDescription(rs.getString(index++));
				
				al.add(machineCompartment);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Maps criteria property names to qualified columns used by getCollection; the MC and M
	 * aliases must match its query.
	 */
	public String getDBColumnByProperty(String property) {
		
		if("plant".equals(property)) {
			return "M.PLANT_ID";
		}
		if("active".equals(property)) {
			return "M.ACTIVE";
		}
		if("maxLoad".equals(property)) {
			return "MC.MAXLOAD";
		}
		if("machine".equals(property)) {
			return "MC.MACHINE_ID";
		}
		if("washingProcess".equals(property)) {
			return "MWP.WASHINGPROCESS_ID";
		}
		if("ALLOWONCLEANROOMBATCHES".equals(property)) {
			return "MT.ALLOWONCLEANROOMBATCHES";
		}
		// An unknown property fails fast instead of producing invalid SQL.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Retrieves Maximums weight of given compartment
	 * 
	 * @param machineCompartmentID
	 *            is the COmpartment to filter results
	 * @return the maximum load of the given compartment, 0 if not found
	 * @throws ServerArchipelException
	 *             for DB access errors
	 */
	@Override
	public int getMaxLoad(long machineCompartmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;

		// A missing compartment yields 0, the same as a stored load of 0.
		int result = 0;
		String sqlStatement = "select MC.MAXLOAD "
				+ "  from MACHINECOMPARTMENT MC "
				+ " where MC.MACHINECOMPARTMENT_ID = ? ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, machineCompartmentID);
			
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}

}
