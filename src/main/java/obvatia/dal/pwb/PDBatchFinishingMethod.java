/*
 * Reads and writes BATCHFINISHINGMETHOD rows, which link a batch to a finishing method and carry
 * an outscan status, an optional workstation and the last user and time of change. Generic create,
 * store and load go through createOrStore and loadInfo with the SQL strings the constructor puts
 * into the inherited statement fields. Batch-level methods run their own SQL on the connection
 * from Transaction and move status values only upward through 0, 1 and 2. A workstation's plant
 * department decides which finishing methods a workstation may touch. Exceptions from the query
 * methods go to ExceptionHandlerServer.handle rather than straight to the caller.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlantDepartmentFinMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDBatchFinishingMethod extends PersistenceDelegate<BatchFinishingMethod> implements
		IPDBatchFinishingMethod {
    
	/**
	 * Builds the joined select, appends any selection criteria after the fixed "where 0 = 0", and
	 * maps each row into a BatchFinishingMethod with its finishing method and optional workstation
	 * filled in. Returns null if an exception is handled before the list is created.
	 */
	@Override
    public ArrayList<BatchFinishingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BatchFinishingMethod> al = null;
        int index = 1;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // The language placeholder in the description subquery is the first parameter in the
            // statement text, so it is bound before any criteria; criteria binding therefore
            // starts at position 2.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());

            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
                index += sc.getConditions().size();
            }
            rs = stmt.executeQuery();
            al = new ArrayList<BatchFinishingMethod>();
            while (rs.next()) {
                // Column positions restart at 1 for every row: 1 row ID, 2 batch, 3 finishing
                // method, 4 code, 5 description, 6 status, 7 workstation ID, 8 and 9 workstation
                // code and description, 10 user, 11 timestamp.
                index = 1;
                BatchFinishingMethod batchFinishingMethod = new BatchFinishingMethod(rs.getLong(index++));
                batchFinishingMethod.setBatch(new Batch(rs.getLong(index++)));
                batchFinishingMethod.setFinishingmethod(new FinishingMethod(rs.getLong(index++)));
                batchFinishingMethod.getFinishingmethod().setCode(rs.getString(index++));
                batchFinishingMethod.getFinishingmethod().setDescription(rs.getString(index++));
                batchFinishingMethod.setOutscanStatus(rs.getInt(index++));
                long id = rs.getLong(index++);
                // The outer join leaves the workstation columns empty when no workstation is set;
                // skipping two positions moves the index from 8 to 10 so the user ID is still read
                // from column 10.
                if (rs.wasNull()) {
                	batchFinishingMethod.setWorkstation(null);
                	index += 2;
                } else {
                	batchFinishingMethod.setWorkstation(new Workstation(id));
                	batchFinishingMethod.getWorkstation().setCode(rs.getString(index++));
                	batchFinishingMethod.getWorkstation().setDescription(rs.getString(index++));
                }
                batchFinishingMethod.setSystemUserID(rs.getLong(index++));
                batchFinishingMethod.setTimestamp(rs.getTimestamp(index++));
                al.add(batchFinishingMethod);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing object from the single-row select; its ID must already be set because it
     * is the only bound parameter.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, BatchFinishingMethod batchFinishingMethod) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            // After binding, index is 2, so reading starts at column 2 (BATCH_ID) and skips the ID
            // column that the caller already knows.
            stmt.setLong(index++, batchFinishingMethod.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // No matching row is reported as an SQLException carrying the NO_DATA_FOUND code,
                // not as a silent no-op.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            batchFinishingMethod.setBatch(new Batch(rs.getLong(index++)));
            batchFinishingMethod.setFinishingmethod(new FinishingMethod(rs.getLong(index++)));
            batchFinishingMethod.setOutscanStatus(rs.getInt(index++));
            // A null WORKSTATION_ID comes back from getLong as 0, so wasNull is what tells "no
            // workstation" apart from an ID.
            long id = rs.getLong(index++);
            if (rs.wasNull()) {
            	batchFinishingMethod.setWorkstation(null);
            } else {
            	batchFinishingMethod.setWorkstation(new Workstation(id));
            }
            batchFinishingMethod.setSystemUserID(rs.getLong(index++));
            batchFinishingMethod.setTimestamp(rs.getTimestamp(index++));
        }
        finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Shared body of create and store. The parameter order must match getSQLInsert when creating
     * (ID first, seven values) and getSQLUpdate when storing (six values, then the ID in the where
     * clause). Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, BatchFinishingMethod batchFinishingMethod, long sysUserID,
                              boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // The new ID comes from the table sequence and is written back into the object
                // before binding, so the caller sees it after the insert.
                id = getTableNextID("BATCHFINISHINGMETHOD");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            batchFinishingMethod.setID(id);
            stmt.setLong(index++, batchFinishingMethod.getID());
        }
        stmt.setLong(index++, batchFinishingMethod.getBatch().getID());
        stmt.setLong(index++, batchFinishingMethod.getFinishingmethod().getID());
        stmt.setInt(index++, batchFinishingMethod.getOutscanStatus());
        // A missing workstation is stored as SQL NULL rather than 0.
        if(batchFinishingMethod.getWorkstation() == null)
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, batchFinishingMethod.getWorkstation().getID());
        stmt.setLong(index++, sysUserID);
        // The change time is always the server clock at the moment of binding, not the object's
        // own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation)
            stmt.setLong(index, batchFinishingMethod.getID());
        int rows = stmt.executeUpdate();
        // An update that matched no row means the record was not found, so it is raised as
        // NO_DATA_FOUND; inserts are not checked this way.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, BatchFinishingMethod batchFinishingMethod, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, batchFinishingMethod, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, BatchFinishingMethod batchFinishingMethod, long sysUserID)
            throws SQLException {
        createOrStore(stmt, batchFinishingMethod, sysUserID, false);
    }

    /**
     * The trailing "where 0 = 0" lets getCollection append " AND" conditions without checking
     * whether a where clause already exists. The left join keeps rows that have no workstation.
     */
    private static String getSQLSelectAll() {
    	return " select BFM.BATCHFINISHINGMETHOD_ID,\r\n" + 
        		"       BFM.BATCH_ID,\r\n" + 
        		"       BFM.FINISHINGMETHOD_ID,\r\n" + 
        		"       FM.CODE,\r\n" + 
        		"       (select FMDESC.DESCRIPTION\r\n" + 
        		"          from FINISHINGMETHOD_DESC FMDESC\r\n" + 
        		"         where FMDESC.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" + 
        		"           and FMDESC.LANGUAGE_ID = ?) FMDESCRIPTION,\r\n" + 
        		"       BFM.OUTSCANSTATUS,\r\n" + 
        		"       BFM.WORKSTATION_ID,\r\n" + 
        		"       W.CODE,\r\n" + 
        		"       W.DESCRIPTION,\r\n" +
        		"       BFM.SYSTEMUSER_ID,\r\n" + 
        		"       BFM.TIMESTAMP\r\n" + 
        		"  from BATCHFINISHINGMETHOD BFM\r\n" + 
        		"  join FINISHINGMETHOD FM\r\n" + 
        		"    on FM.FINISHINGMETHOD_ID = BFM.FINISHINGMETHOD_ID\r\n" + 
        		"  left outer join WORKSTATION W\r\n" + 
        		"    on W.WORKSTATION_ID = BFM.WORKSTATION_ID\r\n" + 
        		" where 0 = 0 \r\n";
    }

    private static String getSQLSelectOneRecord() {
        return " select BATCHFINISHINGMETHOD_ID, BATCH_ID, FINISHINGMETHOD_ID, OUTSCANSTATUS, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from BATCHFINISHINGMETHOD "
                + " where BATCHFINISHINGMETHOD_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into BATCHFINISHINGMETHOD "
                + " (BATCHFINISHINGMETHOD_ID, BATCH_ID, FINISHINGMETHOD_ID, OUTSCANSTATUS, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        return " update BATCHFINISHINGMETHOD "
                + " set\t"
                + "BATCH_ID = ?, FINISHINGMETHOD_ID = ?, OUTSCANSTATUS = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where BATCHFINISHINGMETHOD_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from BATCHFINISHINGMETHOD where BATCHFINISHINGMETHOD_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from BATCHFINISHINGMETHOD where BATCHFINISHINGMETHOD_ID = ? for update ";
    }

    private static final String SQL_REMOVE =
            "" + " delete from BATCHFINISHINGMETHOD where BATCHFINISHINGMETHOD_ID = ? ";

    private static final String SQL_LOCK =
            " select SYSTEMUSER_ID, TIMESTAMP from BATCHFINISHINGMETHOD where BATCHFINISHINGMETHOD_ID = ? for update ";
    
    private IPDPlantDepartmentFinMethod pdPlantDepartmentFinMethod;

    /**
     * Fills the inherited statement fields with this table's SQL; the placeholder order in each
     * string has to stay in step with the binding order in createOrStore and loadInfo.
     */
    public PDBatchFinishingMethod() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    /**
     * Maps the property name BATCH_ID directly to the column of the same name; every other
     * property falls back to the inherited mapping.
     */
    @Override
	public String getDBColumnByProperty(String property) {
		if ("BATCH_ID".equals(property)) {
			return "BATCH_ID";
		} else {
			return super.getDBColumnByProperty(property);
		}
	}
    
    /**
     * Returns the lowest outscan status among all rows of the given batches, or -1 when there is
     * no row or an exception is handled.
     */
    @Override
    public int getOutscanStatusForBatches(List<Long> batchesIDs) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int value = -1;
		
		try {
		    // The batch IDs are built into the statement text by
		    // prepareConditionsForSqlInSplitted, so no parameters are bound before the query runs.
		    String sqlStatement =
				"select min(BFM.OUTSCANSTATUS)\n" + 
        		"  from BATCHFINISHINGMETHOD BFM\n" + 
        		" where "
		    		+ prepareConditionsForSqlInSplitted("BFM.BATCH_ID", batchesIDs, batchesIDs.size()) + "\n";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
		    rs = stmt.executeQuery();
		    if(rs.next()) {
		    	value = rs.getInt(1);
		    	// MIN over no matching rows still returns one row, but with NULL; wasNull turns
		    	// that into -1 instead of the 0 that getInt would give.
		    	if(rs.wasNull())
		    		value = -1;
		    }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    DbUtils.close(rs, stmt);
		}
		
		return value;
	}
    
    /**
     * Raises the row for one finishing method of a batch to status 1, recording the time and the
     * session's user. The workstation is recorded only if the finishing method belongs to the
     * workstation's plant department. The status argument is not bound.
     */
    @Override
    public void setCurrentFinishingMethodsToInProgress(long batchID, long workstationID, long uriFinishingMethodID, int status) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        
		try {
			boolean setWorkstation = isFinishingMethodAllowedOnCurrentPlantDepartment(uriFinishingMethodID,
					workstationID);
			// When the workstation is not allowed, the column is assigned to itself, so the
			// statement has six placeholders instead of seven and the binding below skips the
			// workstation.
			String sqlStatement = "update BATCHFINISHINGMETHOD BFM\r\n" + 
	        		"   set BFM.OUTSCANSTATUS  = ?,\r\n" + 
	        		(setWorkstation? "       BFM.WORKSTATION_ID = ?,\r\n" : "BFM.WORKSTATION_ID = BFM.WORKSTATION_ID,\r\n") +
	        		"       BFM.TIMESTAMP      = ?,\r\n" + 
	        		"       BFM.SYSTEMUSER_ID  = ?\r\n" + 
	        		" where BFM.BATCH_ID = ?\r\n" + 
	        		"   and BFM.OUTSCANSTATUS < ?\r\n" + 
	        		"   and BFM.FINISHINGMETHOD_ID = ?\r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setInt(index++, 1);
			if(setWorkstation)
				stmt.setLong(index++, workstationID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, batchID);
			// The "< 1" filter leaves rows already at 1 or 2 untouched, so a status is never
			// lowered here. For example, rows at 0, 1 and 2 end up as 1, 1 and 2.
			stmt.setInt(index++, 1);
			stmt.setLong(index, uriFinishingMethodID);
						
			stmt.executeUpdate();
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	        DbUtils.close(stmt);
	    }
    }

    /**
     * Moves to status 2 every row of the batch that is below 2 and whose finishing method belongs
     * to the plant department of the given workstation. Those rows also record the workstation,
     * time and session user.
     */
    @Override
    public void setBatchFinishingMethodsToCompleted(long batchID, long workstationID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        
        try {
            String sqlStatement = "update BATCHFINISHINGMETHOD BFM\r\n" + 
            		"   set BFM.OUTSCANSTATUS  = ?,\r\n" + 
            		"       BFM.WORKSTATION_ID = ?,\r\n" + 
            		"       BFM.TIMESTAMP      = ?,\r\n" + 
            		"       BFM.SYSTEMUSER_ID  = ?\r\n" + 
            		" where BFM.BATCH_ID = ?\r\n" + 
            		"   and BFM.OUTSCANSTATUS < ?\r\n" + 
            		"   and BFM.FINISHINGMETHOD_ID in\r\n" + 
            		"       (select PDFM.FINISHINGMETHOD_ID\r\n" + 
            		"          from PLANTDEPARTMENTFINMETHOD PDFM, WORKSTATION W\r\n" + 
            		"         where W.WORKSTATION_ID = ?\r\n" + 
            		"           and W.PLANTDEPARTMENT_ID = PDFM.PLANTDEPARTMENT_ID)";
            
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setInt(index++, 2);
            stmt.setLong(index++, workstationID);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, batchID);
            stmt.setInt(index++, 2);
            // The workstation ID is bound twice: once as the value written and once to pick the
            // plant department in the subquery.
            stmt.setLong(index, workstationID);
            
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns true when no row of the batch has status 0 or 1, which includes a batch with no rows
     * at all. Returns true as well after a handled exception.
     */
    @Override
    public boolean canCloseBatch(long batchID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 1;
        
        try {
            String sql = "select 1\r\n" + 
            		"  from BATCHFINISHINGMETHOD BFM\r\n" + 
            		" where BFM.BATCH_ID = ?\r\n" + 
            		"   and BFM.OUTSCANSTATUS in (?, ?)";
            stmt = con.prepareStatement(sql);

            stmt.setLong(index++, batchID);
            stmt.setInt(index++, 0);
            stmt.setInt(index, 1);

            rs = stmt.executeQuery();

            if (rs.next()) {
            	return false;
            } else {
            	return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return true;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Same test as canCloseBatch, limited to finishing methods of the workstation's plant
     * department. Rows of other departments that are still at 0 or 1 do not stop a true result.
     */
    @Override
    public boolean isBatchClosedForThisWorkstation(long batchID, long workstationID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 1;
        
        try {
            String sql = "select 1\r\n" + 
                    "  from BATCHFINISHINGMETHOD BFM\r\n" + 
                    " where BFM.BATCH_ID = ?\r\n" + 
                    "   and BFM.OUTSCANSTATUS in (?, ?)\r\n" + 
                    "   and BFM.FINISHINGMETHOD_ID in\r\n" + 
                    "       (select PDFM.FINISHINGMETHOD_ID\r\n" + 
                    "          from PLANTDEPARTMENTFINMETHOD PDFM, WORKSTATION W\r\n" + 
                    "         where W.PLANTDEPARTMENT_ID = PDFM.PLANTDEPARTMENT_ID\r\n" + 
                    "           and W.WORKSTATION_ID = ?)";
            
            stmt = con.prepareStatement(sql);

            stmt.setLong(index++, batchID);
            stmt.setInt(index++, 0);
            stmt.setInt(index++, 1);
            stmt.setLong(index, workstationID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return true;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Returns true when the workstation's plant department lists the finishing method, and false
     * when it does not or after a handled exception.
     */
    @Override
    public boolean isFinishingMethodAllowedOnCurrentPlantDepartment(long finishingMethodID, long workstationID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 1;

		try {
			String sqlStatement = "select 1\r\n" + "  from PLANTDEPARTMENTFINMETHOD PDFM, WORKSTATION W\r\n"
					+ " where W.WORKSTATION_ID = ?\r\n" + "   and W.PLANTDEPARTMENT_ID = PDFM.PLANTDEPARTMENT_ID\r\n"
					+ "   and PDFM.FINISHINGMETHOD_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, workstationID);
			stmt.setLong(index, finishingMethodID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
    
    /**
     * Sets every row of the batch below 2 to status 2, whatever its department, and leaves the
     * workstation column unchanged.
     */
    @Override
    public void markAllFinishingMethodsAsCompleted(long batchID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        
        try {
            String sqlStatement = "update BATCHFINISHINGMETHOD BFM\r\n" + 
            		"   set BFM.OUTSCANSTATUS = ?, BFM.TIMESTAMP = ?, BFM.SYSTEMUSER_ID = ?\r\n" + 
            		" where BFM.BATCH_ID = ?\r\n" + 
            		"   and BFM.OUTSCANSTATUS < ?";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(index++, 2);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, batchID);
            stmt.setInt(index++, 2);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Each returned object is built with FINISHINGMETHOD_ID as its own ID, not with the row's
     * BATCHFINISHINGMETHOD_ID; createBatchFinishingMethodsIfNotExists compares these IDs with
     * FinishingMethod IDs. An empty list is returned when the batch has no rows or an exception is
     * handled.
     */
    public List<BatchFinishingMethod> getBatchFinishingMethodsForCurrentBatch(long batchID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<BatchFinishingMethod> batchFinishingMethodsList = new ArrayList<BatchFinishingMethod>();

        try {
            String sql = "select BFM.FINISHINGMETHOD_ID\r\n" + 
                    		"  from BATCHFINISHINGMETHOD BFM\r\n" + 
                    		" where BFM.BATCH_ID = ?";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, batchID);

            rs = stmt.executeQuery();

            while (rs.next()) {
            	BatchFinishingMethod batchFinishingMethod = new BatchFinishingMethod(rs.getLong(1));
            	batchFinishingMethodsList.add(batchFinishingMethod);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return batchFinishingMethodsList;
    }

	/**
	 * Adds a status-0 row for each finishing method returned for the session's workstation that
	 * the batch does not yet have. The workstationID argument is not used; the session's
	 * workstation is used instead.
	 */
	@Override
	public void createBatchFinishingMethodsIfNotExists(long batchID, long workstationID) throws ServerArchipelException {
		List<FinishingMethod> fms = pdPlantDepartmentFinMethod.getAllBusinessUnitFinishingMethodsForWorkstation(getSession().getWorkstationID());
		List<BatchFinishingMethod> batchFinishingMethods = this.getBatchFinishingMethodsForCurrentBatch(batchID);
		
		for (BatchFinishingMethod bfm: batchFinishingMethods) {
			// removeIf drops every entry with the same ID, so duplicates in the fetched list are
			// removed together. The remaining list holds only methods not yet linked to the batch.
			fms.removeIf(fm -> fm.getID() == bfm.getID());
		}
		
		for (FinishingMethod fm: fms) {
			BatchFinishingMethod bfm = new BatchFinishingMethod();
			bfm.setBatch(new Batch(batchID));
			bfm.setFinishingmethod(fm);
			bfm.setOutscanStatus(0);
			// Each row goes through the inherited single-argument create, and its workstation is
			// left unset.
			this.create(bfm);
		}
		
	}
}
