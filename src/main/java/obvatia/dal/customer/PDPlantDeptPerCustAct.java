/*
 * Reads and writes rows of PLANTDEPTPERCUSTACT, each linking a customer, an activity, a processing
 * business unit, an internal processing business unit and a plant department. The constructor
 * hands the insert, update, delete, single-row select and lock texts to inherited fields, and
 * create, store and loadInfo bind parameters in the placeholder order of those texts. The other
 * queries are built per call on the connection from Transaction, and each closes its statement and
 * result set but leaves the connection open. Before a row is removed, actionsBeforeRemovePO counts
 * rows with the same four keys and, if this row is the last one, asks a second delegate to remove
 * the matching department configuration.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PlantDeptPerCustAct;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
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
 * Spring repository. It needs pdPlantDeptPerCustActDept only on the removal path.
 */
@Repository
public final class PDPlantDeptPerCustAct extends PersistenceDelegate<PlantDeptPerCustAct> implements IPDPlantDeptPerCustAct {
	
	private static final String SQL_DELETE = " delete from PLANTDEPTPERCUSTACT where PLANTDEPTPERCUSTACT_ID = ? ";
	private static final String LOCK_AND_GET_UPDATE_INFO = " select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPTPERCUSTACT where PLANTDEPTPERCUSTACT_ID = ? for update ";
	/**
	 * Collaborator called from actionsBeforeRemovePO with the same customer, activity, processing
	 * BU and internal BU key as the row being removed.
	 */
	private IPDPlantDeptPerCustActDept pdPlantDeptPerCustActDept;
	
	/**
	 * Each SQL text assigned here fixes a placeholder order. createOrStore and loadInfo bind in
	 * that same order, so columns must be changed in both places together.
	 */
	public PDPlantDeptPerCustAct() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Joins the business unit and plant department tables so each result already carries their
	 * code and description. The twelve selected columns are read back by position in the loop
	 * below.
	 */
	@Override
	public ArrayList<PlantDeptPerCustAct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<PlantDeptPerCustAct> al = null;
		int index;
		try {
			String sqlStatement = " select PDCA.PLANTDEPTPERCUSTACT_ID,\r\n" + 
					"       PDCA.CUSTOMER_ID,\r\n" + 
					"       PDCA.ACTIVITY_ID,\r\n" + 
					"       PDCA.PROCESSBUSINESSUNIT_ID,\r\n" + 
					"       PDCA.INTERNALPROCESSINGBU_ID,\r\n" + 
					"       INTERNALBU.CODE,\r\n" + 
					"       INTERNALBU.DESCRIPTION,\r\n" + 
					"       PDCA.PLANTDEPARTMENT_ID,\r\n" + 
					"       PD.CODE,\r\n" + 
					"       PD.DESCRIPTION,\r\n" + 
					"       PDCA.SYSTEMUSER_ID,\r\n" + 
					"       PDCA.TIMESTAMP\r\n" + 
					"  from PLANTDEPTPERCUSTACT PDCA\r\n" + 
					"  join BUSINESSUNIT INTERNALBU\r\n" + 
					"    on PDCA.INTERNALPROCESSINGBU_ID = INTERNALBU.BUSINESSUNIT_ID\r\n" + 
					"  join PLANTDEPARTMENT PD\r\n" + 
					"    on PDCA.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID\r\n";
			
			// CHECK_FOR_ALLOWED_BU is a flag, not a column. It is taken out of the criteria before
			// the where clause is built, so getSQLWhere and doBindVariables see only field
			// conditions.
			SelectionCriteria.ConditionObject cond = sc.getConditionForField("CHECK_FOR_ALLOWED_BU");
			if (cond != null && ((Boolean) cond.value).booleanValue()) {
				sc.removeCondition(cond);
				// An inner join, so rows whose activity, internal BU and processing BU triple has
				// no entry in INTERNALBUACTIVITIES drop out of the result.
				sqlStatement = sqlStatement.concat("  join INTERNALBUACTIVITIES IBUA\r\n" + 
						"    on IBUA.ACTIVITY_ID = PDCA.ACTIVITY_ID\r\n" + 
						"   and IBUA.INTERNALPROCESSINGBU_ID = INTERNALBU.BUSINESSUNIT_ID\r\n" + 
						"   and IBUA.BUSINESSUNIT_ID = PDCA.PROCESSBUSINESSUNIT_ID\r\n");
			}
						
			// A null where text means no conditions remain. Binding is then skipped, because the
			// statement has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();

			// The fetch size is only the starting capacity; the list grows as rows are added.
			al = new ArrayList<PlantDeptPerCustAct>(rs.getFetchSize());
			PlantDeptPerCustAct plantDeptPerCustAct;
			while (rs.next()) {
				// Reset for every row. Positions follow the select list: 1 is the ID, 5 to 7 the
				// internal BU, 8 to 10 the plant department, and 12 the timestamp.
				index = 1;
				plantDeptPerCustAct = new PlantDeptPerCustAct(rs.getLong(index++));
				plantDeptPerCustAct.setCustomerID(rs.getLong(index++));
				plantDeptPerCustAct.setActivityID(rs.getLong(index++));
				plantDeptPerCustAct.setProcessingBusinessUnitID(rs.getLong(index++));
				
				DTOCodeDesc internalBu = new DTOCodeDesc(rs.getLong(index++));
				internalBu.setCode(rs.getString(index++));
				internalBu.setDescription(rs.getString(index++));
				plantDeptPerCustAct.setInternalBusinessUnit(internalBu);
				
				DTOCodeDesc pd = new DTOCodeDesc(rs.getLong(index++));
				pd.setCode(rs.getString(index++));
				pd.setDescription(rs.getString(index++));
				plantDeptPerCustAct.setPlantDepartment(pd);
				
				plantDeptPerCustAct.setSystemUserID(rs.getLong(index++));
				plantDeptPerCustAct.setTimestamp(rs.getTimestamp(index++));
				
				al.add(plantDeptPerCustAct);
			}
		} catch (Exception e) {
			// If handle returns rather than throws, the method goes on to return al, which is
			// still null when the failure came before the result set was read.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement and result set are closed; the connection comes from Transaction
			// and stays open.
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Binds the ID into the single-row select, and a missing row becomes an SQLException carrying
	 * the NO_DATA_FOUND code. For the internal BU and plant department only IDs are set here;
	 * loadDetails fills in their code and description.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantDeptPerCustAct plantDeptPerCustAct) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, plantDeptPerCustAct.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			// column 1 is the ID itself, so reading continues at column 2
			plantDeptPerCustAct.setCustomerID(rs.getLong(index++));
			plantDeptPerCustAct.setActivityID(rs.getLong(index++));
			plantDeptPerCustAct.setProcessingBusinessUnitID(rs.getLong(index++));
			plantDeptPerCustAct.setInternalBusinessUnit(new DTOCodeDesc(rs.getLong(index++)));
			plantDeptPerCustAct.setPlantDepartment(new DTOCodeDesc(rs.getLong(index++)));
			plantDeptPerCustAct.setSystemUserID(rs.getLong(index++));
			plantDeptPerCustAct.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Shared binding for insert and update. On insert the new ID goes to position 1 and the seven
	 * fields to positions 2 to 8. On update the fields take positions 1 to 7 and the ID is bound
	 * to 8 for the where clause. Returns the new ID on create and 0 on store. The internal BU and
	 * plant department DTOs must not be null.
	 */
	public long createOrStore(PreparedStatement stmt, PlantDeptPerCustAct plantDeptPerCustAct, long sysUserID, boolean createOperation) 
			throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// Any failure to get the next ID is turned into an SQLException with a localized
				// message.
				id = getTableNextID("PLANTDEPTPERCUSTACT");
			} catch(Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is stored on the object before the insert runs, so the caller's object
			// carries the new key.
			plantDeptPerCustAct.setID(id);
			stmt.setLong(index++, plantDeptPerCustAct.getID());
		}
		stmt.setLong(index++, plantDeptPerCustAct.getCustomerID());
		stmt.setLong(index++, plantDeptPerCustAct.getActivityID());
		stmt.setLong(index++, plantDeptPerCustAct.getProcessingBusinessUnitID());
		stmt.setLong(index++, plantDeptPerCustAct.getInternalBusinessUnit().getID());
		stmt.setLong(index++, plantDeptPerCustAct.getPlantDepartment().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the application clock at bind time, not from the database.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) 
			stmt.setLong(index, plantDeptPerCustAct.getID());
		
		int rows = stmt.executeUpdate();
		// An update that touches no row means the record is gone and is reported as NO_DATA_FOUND.
		// The row count of an insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, PlantDeptPerCustAct plantDeptPerCustAct, long sysUserID) throws SQLException {
		return createOrStore(stmt, plantDeptPerCustAct, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, PlantDeptPerCustAct plantDeptPerCustAct, long sysUserID) throws SQLException {
		createOrStore(stmt, plantDeptPerCustAct, sysUserID, false);
	}

	/**
	 * Column order must match the reads in loadInfo, which start at position 2.
	 */
	private static String getSQLSelectOneRecord() {
		return " select PLANTDEPTPERCUSTACT_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID, PLANTDEPARTMENT_ID," +
				" SYSTEMUSER_ID, TIMESTAMP " +
				" from PLANTDEPTPERCUSTACT " +
				" where PLANTDEPTPERCUSTACT_ID = ? ";
	}

	/**
	 * getParams(8) supplies the value list for the eight listed columns, in the order
	 * createOrStore binds them on create.
	 */
	private static String getSQLInsert() {
		return " insert into PLANTDEPTPERCUSTACT " +
				" (PLANTDEPTPERCUSTACT_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID, PLANTDEPARTMENT_ID," +
				" SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return " update PLANTDEPTPERCUSTACT " +
				" set " +
				" CUSTOMER_ID = ?, ACTIVITY_ID = ?, PROCESSBUSINESSUNIT_ID = ?, INTERNALPROCESSINGBU_ID = ?, PLANTDEPARTMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where PLANTDEPTPERCUSTACT_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from PLANTDEPTPERCUSTACT where PLANTDEPTPERCUSTACT_ID = ? ";
	}

	/**
	 * Locks the row and returns the last user and timestamp stored by createOrStore.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPTPERCUSTACT where PLANTDEPTPERCUSTACT_ID = ? for update ";
	}

	/**
	 * An activity ID of -1 drops the activity filter, and the binds shift to match. With activity
	 * -1 there are three placeholders and the internal BU is bound at 3; otherwise there are four
	 * and it is bound at 4. Returns an empty list when nothing matches.
	 */
	@Override
	public List<Long> getInternalPlantDepartmentIDs(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<Long> list = new ArrayList<>();
		try {
			String sqlStatement = "select PLANTDEPARTMENT_ID\r\n" + 
					"  from PLANTDEPTPERCUSTACT\r\n" + 
					"  where CUSTOMER_ID = ?\r\n" + ((validationIDs.getActivityID() != -1) ? " and ACTIVITY_ID = ?\r\n " : "") + 
					"   and PROCESSBUSINESSUNIT_ID = ?\r\n" + 
					"   and INTERNALPROCESSINGBU_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, validationIDs.getCustomerID());
			if (validationIDs.getActivityID() != -1)
				stmt.setLong(idx++, validationIDs.getActivityID());
			stmt.setLong(idx++, validationIDs.getProcessingBuID());
			stmt.setLong(idx, validationIDs.getInternalBuID());
			rs = stmt.executeQuery();

			while (rs.next()) {
				list.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Maps selection property names to columns qualified with the PDCA alias used in
	 * getCollection. Any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch(property) {
			case "CUSTOMER_ID" : return "PDCA.CUSTOMER_ID";
			case "ACTIVITY_ID" : return "PDCA.ACTIVITY_ID";
			case "PROCESS_BUSINESSUNIT_ID" : return "PDCA.PROCESSBUSINESSUNIT_ID";
			case "INTERNAL_BUSINESSUNIT_ID" : return "PDCA.INTERNALPROCESSINGBU_ID";
			default : throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
	
	/**
	 * For each DTO that is present, loads the full entity by its ID through genericLoadInfo and
	 * copies back only the code and description, keeping the DTO's ID. A null DTO is skipped.
	 */
	@Override
	public void loadDetails(PlantDeptPerCustAct plantDeptPerCustAct) throws ServerArchipelException {
		if (plantDeptPerCustAct.getInternalBusinessUnit() != null) {
			BusinessUnit bu = new BusinessUnit(plantDeptPerCustAct.getInternalBusinessUnit().getID());
			genericLoadInfo(bu);
			plantDeptPerCustAct.getInternalBusinessUnit().setCode(bu.getCode());
			plantDeptPerCustAct.getInternalBusinessUnit().setDescription(bu.getDescription());
		}
		if (plantDeptPerCustAct.getPlantDepartment() != null) {
			PlantDepartment pd = new PlantDepartment(plantDeptPerCustAct.getPlantDepartment().getID());
			genericLoadInfo(pd);
			plantDeptPerCustAct.getPlantDepartment().setCode(pd.getCode());
			plantDeptPerCustAct.getPlantDepartment().setDescription(pd.getDescription());
		}
	}

	/**
	 * An internal BU ID of -1 widens the delete to every internal BU for the given customer,
	 * activity and processing BU. Any other value restricts it to that one BU, bound at position
	 * 4.
	 */
	@Override
	public void removePlantDeptsPerCustActConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "delete from PLANTDEPTPERCUSTACT \r\n" + 
					" where CUSTOMER_ID = ?\r\n" + 
					"   and ACTIVITY_ID = ?\r\n" + 
					"   and PROCESSBUSINESSUNIT_ID = ?\r\n" + 
					((validationIDs.getInternalBuID() != -1) ? "   and INTERNALPROCESSINGBU_ID = ? " : "");
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, validationIDs.getCustomerID());
			stmt.setLong(idx++, validationIDs.getActivityID());
			stmt.setLong(idx++, validationIDs.getProcessingBuID());
			if (validationIDs.getInternalBuID() != -1)
				stmt.setLong(idx, validationIDs.getInternalBuID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * True when at least one row matches all four IDs. Unlike the other lookups, -1 has no
	 * wildcard meaning here and is bound as a plain value.
	 */
	@Override
	public boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = null;
		try {
			sqlStatement = "select 1 from PLANTDEPTPERCUSTACT \r\n" + 
					" where CUSTOMER_ID = ?\r\n" + 
					"   and ACTIVITY_ID = ?\r\n" + 
					"   and PROCESSBUSINESSUNIT_ID = ?\r\n" + 
					"   and INTERNALPROCESSINGBU_ID = ?\r\n"; 
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, validationIDs.getCustomerID());
			stmt.setLong(idx++, validationIDs.getActivityID());
			stmt.setLong(idx++, validationIDs.getProcessingBuID());
			stmt.setLong(idx++, validationIDs.getInternalBuID());
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	/**
	 * Loads the row about to be removed to get its four keys. The count is taken while the row
	 * still exists, so a count of 1 means it is the last row for that combination, and only then
	 * is the department configuration removed.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PlantDeptPerCustAct pdca = new PlantDeptPerCustAct(id);
		loadInfo(pdca);
		
		CollectionForPlantDeptValidation validationIDs = new CollectionForPlantDeptValidation();
		validationIDs.setCustomerID(pdca.getCustomerID());
		validationIDs.setActivityID(pdca.getActivityID());
		validationIDs.setProcessingBuID(pdca.getProcessingBusinessUnitID());
		validationIDs.setInternalBuID(pdca.getInternalBusinessUnit().getID());
		if (isLastPlantDeptPerCustActConfig(validationIDs)) {
			pdPlantDeptPerCustActDept.removePlantDeptsPerCustActDeptConfig(validationIDs);
		}
	}
	
	/**
	 * True only when exactly one row matches. A count of 0 or of 2 or more gives false, as does an
	 * error that handle does not rethrow.
	 */
	private boolean isLastPlantDeptPerCustActConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select count(1)\r\n" + 
					"  from PLANTDEPTPERCUSTACT\r\n" + 
					" where CUSTOMER_ID = ?\r\n" + 
					"   and ACTIVITY_ID = ?\r\n" + 
					"   and PROCESSBUSINESSUNIT_ID = ?\r\n" + 
					"   and INTERNALPROCESSINGBU_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, validationIDs.getCustomerID());
			stmt.setLong(idx++, validationIDs.getActivityID());
			stmt.setLong(idx++, validationIDs.getProcessingBuID());
			stmt.setLong(idx, validationIDs.getInternalBuID());
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) == 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
