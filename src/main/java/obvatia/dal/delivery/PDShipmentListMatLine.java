/*
 * Maps rows of the SHIPMENTLISTMATLINE table to ShipmentListMatLine objects over JDBC, and back.
 * The constructor puts the insert, update, delete, single-row select and lock queries into
 * inherited statement fields. loadInfo and createOrStore bind and read parameters in the column
 * order those query strings fix. The other query and update methods build their own statements on
 * the connection from Transaction.getConnection() and close only the result set and statement
 * through DbUtils. Completion status 0 means a line is not received, and 1 is what the receive
 * method writes.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.ShipmentListMat;
import obvatia.bl.delivery.ShipmentListMatLine;
import obvatia.bl.garment.Stay;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.msl.reponse.ReceiveShipmentListMatLineDTO;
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
 * ShipmentListMatLine Table Data Access Object (DAO).
 * This class contains all database handling that is needed
 * to permanently save and retrieve <code>ShipmentListMatLine</code> object instances. 
 *
 */
@Repository
public class PDShipmentListMatLine extends PersistenceDelegate<ShipmentListMatLine> implements IPDShipmentListMatLine {

	/** 
	 * This variable holds the delete statement. 
	 */
	private static final String SQL_DELETE 	 
	= " delete from SHIPMENTLISTMATLINE where SHIPMENTLISTMATLINE_ID = ? ";

	/**
	 * ShipmentListMatLine Table Data Access Object (DAO) constructor.
	 */
	public PDShipmentListMatLine() {
		// Each string must list its columns and placeholders in the same order that loadInfo reads
		// and createOrStore binds them, because both methods use a running index.
		CREATE = getSQLInsert();
		STORE  = getSQLUpdate();
		REMOVE = SQL_DELETE;
		LOAD   = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * This method returns a collection of <code>ShipmentListMatLine</code> objects
	 * that match specified <code>SelectionCriteria</code> object.
	 * @param sc search criteria.
	 * @throws ServerArchipelException
	 * @return a collection of <code>ShipmentListMatLine</code> objects.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<ShipmentListMatLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		// The connection belongs to the current Transaction and is not closed here; the finally
		// block closes only the result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListMatLine> al = new ArrayList();
		try {
			// The base query ends in "where 0 = 0", so any criteria can be appended with a leading
			// AND. For example, a where part of "X = ?" gives "... where 0 = 0  AND X = ?".
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where part was added, because the base query has no
			// placeholders of its own.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				// The full select has eight columns, so index runs from 1 (line key) to 8
				// (TIMESTAMP), one step per column in getSQLSelectAll order.
				ShipmentListMatLine shipmentListMatLine = new ShipmentListMatLine(rs.getLong(index++));
				shipmentListMatLine.setShipmentListMat(new ShipmentListMat(rs.getLong(index++)));
				// getLong returns 0 for SQL NULL, so wasNull is what tells a line with no
				// container apart from container id 0.
				long containerID = rs.getLong(index++);
				if (!rs.wasNull()) {
					shipmentListMatLine.setContainer(new Container(containerID));
				}
				else {
				    shipmentListMatLine.setContainer(null);
				}
				shipmentListMatLine.setContainerPrimaryID(rs.getString(index++));
				shipmentListMatLine.setReceiveTimestamp(rs.getTimestamp(index++));
				shipmentListMatLine.setCompletionStatus(rs.getInt(index++));
				shipmentListMatLine.setSystemUserID(rs.getLong(index++));
				shipmentListMatLine.setTimestamp(rs.getTimestamp(index));
				al.add(shipmentListMatLine);
			}
		}
		catch (Exception e) {
			// Rows mapped before a failure stay in the list, and the list is returned after
			// handling, so callers can get a partial result.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * This method loads the 'ShipmentListMatLine' information from 
	 * the database based on the primary key supplied in the instance
	 * of the 'ShipmentListMatLine' object.
	 * @param stmt a prepared statement.
	 * @param shipmentListMatLine an instance of a 'ShipmentListMatLine' object. 
	 * @exception Exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListMatLine shipmentListMatLine) throws Exception {
	
		// This one index first binds the key as parameter 1 and then reads columns from 1. The
		// single-row select leaves out the line id, so the columns run 1 to 7.
		int index = 1;
		ResultSet rs = null;
		try {
			// Only the key is bound, so index stays 1 after this line and column reads start at
			// SHIPMENTLISTMAT_ID, the first column of getSQLSelectOneRecord.
			stmt.setLong(index, shipmentListMatLine.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code rather
			// than leaving the object unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			shipmentListMatLine.setShipmentListMat(new ShipmentListMat(rs.getLong(index++)));
			long containerID = rs.getLong(index++);
			if (!rs.wasNull()) {
				shipmentListMatLine.setContainer(new Container(containerID));
			}
			else {
			    shipmentListMatLine.setContainer(null);
			}
			shipmentListMatLine.setContainerPrimaryID(rs.getString(index++));
			shipmentListMatLine.setReceiveTimestamp(rs.getTimestamp(index++));
			shipmentListMatLine.setCompletionStatus(rs.getInt(index++));
			shipmentListMatLine.setSystemUserID(rs.getLong(index++));
			shipmentListMatLine.setTimestamp(rs.getTimestamp(index));
		}
		finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * This method inserts or saves a record to the database.
	 * @param stmt a prepared statement.
	 * @param shipmentListMatLine an instance of a 'ShipmentListMatLine' object.
	 * @param createOperation create operation flag.
	 * @return primary key.
	 * @exception Exception
	 */
	public long createOrStore(PreparedStatement stmt, ShipmentListMatLine shipmentListMatLine, long sysUserID, boolean createOperation) throws Exception {
		
		// On create, parameters 1 to 8 follow the insert column list with the new key first. On
		// store, parameters 1 to 7 are the set values and parameter 8 is the where key.
		int index = 1;
		if (createOperation) {
			long id = 0;
			// The new key is drawn from the named sequence and written back into the object, so
			// the caller sees it through getID afterwards.
			id = getSequenceNextVal("SEQ_SHIPMENTLISTMAT");
			stmt.setLong(index++, id);
			shipmentListMatLine.setID(id);
		}
		// getShipmentListMat() must not be null here; only the container and receive timestamp
		// have null branches.
		stmt.setLong(index++, shipmentListMatLine.getShipmentListMat().getID());
		// A missing container is stored as NUMERIC NULL, which the readers turn back into a null
		// container through wasNull.
		if(shipmentListMatLine.getContainer() != null)
			stmt.setLong(index++, shipmentListMatLine.getContainer().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		stmt.setString(index++, shipmentListMatLine.getContainerPrimaryID());
		if(shipmentListMatLine.getReceiveTimestamp() != null)
		    stmt.setTimestamp(index++, shipmentListMatLine.getReceiveTimestamp());
		else
		    stmt.setNull(index++, java.sql.Types.DATE);
		stmt.setInt(index++, shipmentListMatLine.getCompletionStatus());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current server time and ignores any timestamp held by
		// the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// Only the update has the trailing where-key placeholder; the insert has none after the
		// timestamp.
		if (!createOperation) 
			stmt.setLong(index, shipmentListMatLine.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND. An insert is not checked, because a
		// failed insert already throws.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// For a create this is the sequence value set above; for a store it is the unchanged
		// existing key.
		return shipmentListMatLine.getID();
	}

	/**
	 * This method save a <code>ShipmentListMatLine</code> object to the database.
	 * @param stmt a prepared statement.
	 * @param shipmentListMatLine an instance of <code>ShipmentListMatLine</code> object.
	 * @return primary key.
	 * @exception Exception
	 */
	@Override
	public long create(PreparedStatement stmt, ShipmentListMatLine shipmentListMatLine, long sysUserID) throws Exception {
		// Delegates with the create flag so the new key is generated and bound first.
		return createOrStore(stmt, shipmentListMatLine, sysUserID, true);
	}

	/**
	 * This method stores values of a <code>ShipmentListMatLine</code> object to the database.
	 * @param stmt a prepared statement.
	 * @param shipmentListMatLine an instance of <code>ShipmentListMatLine</code> object.
	 * @exception Exception
	 */
	@Override
	public void store(PreparedStatement stmt, ShipmentListMatLine shipmentListMatLine, long sysUserID) throws Exception {
		// Delegates with the store flag, so the returned key is ignored and a missing row still
		// throws.
		createOrStore(stmt, shipmentListMatLine, sysUserID, false);
	}

	/**
	 * This method returns a SQL query containing a SQL SELECT clause to be used in <code>getCollection</code> method.
	 * @return a SQL query statement.
	 */
	private static String getSQLSelectAll() {
		// Column order here must match the eight reads in getCollection.
		return (
		" select"
		+
		" SHIPMENTLISTMATLINE_ID, SHIPMENTLISTMAT_ID, CONTAINER_ID, PRIMARYID, RECEIVETIMESTAMP, COMPLETIONSTATUS, SYSTEMUSER_ID, TIMESTAMP "
		+
		"   from SHIPMENTLISTMATLINE "
		+
		"  where 0 = 0 ");
	}

	/**
	 * This method returns a SQL query containing a SQL SELECT clause to be used in <code>load</code> method.
	 * @return a SQL query statement.
	 */
	private static String getSQLSelectOneRecord() {
		// The key column is left out because the caller already holds it; the seven columns match
		// the reads in loadInfo.
		return (
		" select"
		+
		" SHIPMENTLISTMAT_ID, CONTAINER_ID, PRIMARYID, RECEIVETIMESTAMP, COMPLETIONSTATUS, SYSTEMUSER_ID, TIMESTAMP "
		+
		"  from SHIPMENTLISTMATLINE "
		+
		"  where"
		+
		" SHIPMENTLISTMATLINE_ID = ? ");
	}

	/**
	 * This method returns a SQL query containing a SQL INSERT clause to be used in <code>create</code> method.
	 * @return a SQL query statement.
	 */
	private static String getSQLInsert() {
		// getParams(8) supplies one placeholder per listed column.
		return (
		" insert into SHIPMENTLISTMATLINE"
		+
		" (SHIPMENTLISTMATLINE_ID, SHIPMENTLISTMAT_ID, CONTAINER_ID, PRIMARYID, RECEIVETIMESTAMP, COMPLETIONSTATUS, SYSTEMUSER_ID, TIMESTAMP)"
		+
		"  values ("
		+
		getParams(8) + ")");
	}

	/**
	 * This method returns a SQL query containing a SQL UPDATE clause to be used in <code>store</code> method.
	 * @return a SQL query statement.
	 */
	private static String getSQLUpdate() {
		// The set list must keep the same order as the bindings in createOrStore, because the
		// where key is bound last at index 8.
		return (
		"update SHIPMENTLISTMATLINE "
		+
		" \tset SHIPMENTLISTMAT_ID = ?, CONTAINER_ID = ?, PRIMARYID = ?, RECEIVETIMESTAMP = ?, COMPLETIONSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
		+
		" where SHIPMENTLISTMATLINE_ID = ? ");
	}

	/**
	 * This method returns a SQL query containing a SQL SELECT clause to be used in 
	 * <code>store</code> and <code>remove</code> methods for a strict dependency control.
	 * @return a SQL query statement.
	 */
	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row until the surrounding transaction ends, and returns the user
		// and timestamp columns of that row.
		return (
		" select SYSTEMUSER_ID, TIMESTAMP "
		+
		" from SHIPMENTLISTMATLINE "
		+
		" where SHIPMENTLISTMATLINE_ID = ? for update ");
	}

    @Override
    public List<ShipmentListMatLine> getAllShipmentListMatLineNotReceived(long shipmentListMatID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ShipmentListMatLine> shipmentListMatLine = new ArrayList<>();
        try {
            // The inner joins drop lines with a null container and lines whose container row is
            // missing. The returned lines carry a filled Container but no ShipmentListMat.
            String sqlStatement ="select SLML.SHIPMENTLISTMATLINE_ID,\r\n" + 
                    "       C.CONTAINER_ID,\r\n" + 
                    "       C.PRIMARYID,\r\n" + 
                    "       C.CONTAINERTYPE_ID,\r\n" + 
                    "       C.STAY_ID,\r\n" + 
                    "       C.PREVSTAY_ID,\r\n" + 
                    "       C.OWNERCUSTOMER_ID,\r\n" + 
                    "       C.TAREWEIGHT\r\n" + 
                    "  from SHIPMENTLISTMATLINE SLML, SHIPMENTLISTMAT SLM, CONTAINER C\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID\r\n" + 
                    "   and SLML.COMPLETIONSTATUS = ?\r\n" + 
                    "   and SLML.SHIPMENTLISTMAT_ID = ?\r\n" + 
                    "   and C.CONTAINER_ID = SLML.CONTAINER_ID";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // completion status 0: not received yet
            stmt.setInt(index++, 0);
            stmt.setLong(index, shipmentListMatID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // index is reset for each row after it was used for the two parameters.
                index = 1;
                ShipmentListMatLine shipmentMatLine = new ShipmentListMatLine(rs.getLong(index++));
                // CONTAINER_ID can't be null here because of the join, so no wasNull check is
                // made. STAY_ID is also read without one, so a NULL would give a Stay with id 0.
                shipmentMatLine.setContainer(new Container(rs.getLong(index++)));
                shipmentMatLine.getContainer().setPrimaryID((rs.getString(index++)));
                shipmentMatLine.getContainer().setContainerType(new ContainerType(rs.getLong(index++)));
                shipmentMatLine.getContainer().setStay(new Stay(rs.getLong(index++)));
                // PREVSTAY_ID and OWNERCUSTOMER_ID are optional; without a value the container
                // keeps whatever those fields held after construction.
                long id = rs.getLong(index++);
                if(!rs.wasNull()) 
                    shipmentMatLine.getContainer().setPrevStay(new Stay(id));
                id = rs.getLong(index++);
                if(!rs.wasNull()) 
                    shipmentMatLine.getContainer().setOwnerCustomer(new Customer(id));
                // TAREWEIGHT is read with getDouble, so a NULL becomes 0.0.
                shipmentMatLine.getContainer().setTareWeight(rs.getDouble(index));
                shipmentListMatLine.add(shipmentMatLine);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return shipmentListMatLine;
    }

    @Override
    public void updateMatShipmentListLineForReceive(long shipmentListMatLineiD) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            // Sets the receive time and the received status in one statement.
            String sqlStatement ="update SHIPMENTLISTMATLINE SLML\r\n" + 
                    "   set SLML.RECEIVETIMESTAMP = ?, SLML.COMPLETIONSTATUS = ?\r\n" + 
                    " where SHIPMENTLISTMATLINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            // The receive time is the application server clock, not the database clock.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            // completion status 1: received
            stmt.setInt(index++, 1);
            stmt.setLong(index, shipmentListMatLineiD);
            // The affected row count is not checked, so an unknown line id updates nothing and
            // raises no error.
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }  
        
    }

    @Override
    public boolean hasShipmentListMatLines(long shipmentListMatID, int usage) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The join with MATCARRYUNIT means only lines whose container has a carry unit count.
            // A negative usage, for example -1, drops the usage filter.
            String sqlStatement ="select SLML.SHIPMENTLISTMATLINE_ID\r\n" + 
                    "  from SHIPMENTLISTMATLINE SLML\r\n" + 
                    "  join MATCARRYUNIT MCU\r\n" + 
                    "    on SLML.CONTAINER_ID = MCU.CONTAINER_ID\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = ?\r\n" +
                    (usage >= 0 ? "   and MCU.USAGE = ?" : "");

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, shipmentListMatID);
            // The usage parameter is bound only when the filter was appended, which keeps the
            // placeholder count at one or two.
            if(usage >= 0) stmt.setInt(index, usage);
            rs = stmt.executeQuery();
            // Only the first row is fetched; one match is enough to return true.
            if (!rs.next()) return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when a row was found; the catch block returns false.
        return true;
    }

    @Override
    public void removeShipmentListMatLine(long shipmentListMatID, long containerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Every line of the list with this container is deleted, so duplicates for the same
            // container all go.
            String sqlStatement ="delete from SHIPMENTLISTMATLINE SLML\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = ?\r\n" + 
                    "   and SLML.CONTAINER_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, shipmentListMatID);
            stmt.setLong(index, containerID);
            // No row count is checked, so deleting nothing is not an error.
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }        
    }

    @Override
    public List<ReceiveShipmentListMatLineDTO> getShipmentListMatLinesForReceiveOneByOne(
            long shipmentListMatID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ReceiveShipmentListMatLineDTO> receiveShipmentListMatLine = new ArrayList<>();
        try {
            // Lines with status 0 are skipped, so only lines with some other status are returned,
            // each as its primary id and status.
            String sqlStatement = "select SLML.PRIMARYID, SLML.COMPLETIONSTATUS\r\n" + 
                    "  from SHIPMENTLISTMATLINE SLML, SHIPMENTLISTMAT SLM\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID\r\n" + 
                    "   and SLML.COMPLETIONSTATUS <> 0\r\n" + 
                    "   and SLM.SHIPMENTLISTMAT_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index, shipmentListMatID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                ReceiveShipmentListMatLineDTO shipmenttMatLine = 
                        new ReceiveShipmentListMatLineDTO();
                shipmenttMatLine.setPrimaryID(rs.getString(index++));
                // Only two columns are selected, so index stops at 2.
                shipmenttMatLine.setCompletionStatus(rs.getInt(index));
                receiveShipmentListMatLine.add(shipmenttMatLine);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return receiveShipmentListMatLine;
    }

    @Override
    public ShipmentListMatLine getReceiveShipmentListMatLines(long shipmentListMatID, long containerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ShipmentListMatLine slml = null;
        try {
            // A container is expected to appear at most once in a list; if there are more rows,
            // only the first one fetched is used.
            String sqlStatement = "select SLML.SHIPMENTLISTMATLINE_ID, SLML.COMPLETIONSTATUS\r\n" + 
                    "  from SHIPMENTLISTMATLINE SLML, SHIPMENTLISTMAT SLM\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID\r\n" + 
                    "   and SLML.CONTAINER_ID = ?\r\n" + 
                    "   and SLM.SHIPMENTLISTMAT_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            // The bind order follows the placeholder order: container first, then list id.
            stmt.setLong(1, containerID);
            stmt.setLong(2, shipmentListMatID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                slml =  new ShipmentListMatLine(rs.getLong(index++));
                slml.setCompletionStatus(rs.getInt(index));
                // The container is built from the argument, because the query does not select
                // CONTAINER_ID.
                slml.setContainer(new Container(containerID));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Null means no line of this list holds the container, or the query failed and was
        // handled.
        return slml;
    }

    @Override
    public void updateMatShipmentListLineForUndoReceive(long shipmentListMatLineiD)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            String sqlStatement ="update SHIPMENTLISTMATLINE SLML\r\n" + 
                    "   set SLML.RECEIVETIMESTAMP = ?, SLML.COMPLETIONSTATUS = ?\r\n" + 
                    " where SHIPMENTLISTMATLINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            // Binding null clears RECEIVETIMESTAMP; the status goes back to 0.
            stmt.setTimestamp(index++, null);
            // back to completion status 0: not received
            stmt.setInt(index++, 0);
            stmt.setLong(index, shipmentListMatLineiD);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }         
        
    }

    @Override
    public int getTotalNumberToReceive(long shipmentListMatID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 1;
        try {
            // count(1) always returns one row, so the zero fallbacks are used only when no row or
            // an error comes back.
            String sqlStatement = "select count(1)\r\n" + 
                    "  from SHIPMENTLISTMATLINE SLML\r\n" + 
                    " where SLML.SHIPMENTLISTMAT_ID = ?\r\n" + 
                    "   and SLML.COMPLETIONSTATUS <> ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, shipmentListMatID);
            // Lines with status 2 are left out of the count. Lines with status 0 or 1 count, so
            // the result is the same before and after a receive.
            stmt.setLong(index, 2L);
            rs = stmt.executeQuery();
            if (rs.next())
                return rs.getInt(1);
            return 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }  
        // Reached when ExceptionHandlerServer.handle returns normally after a failure.
        return 0;
    }   
}
