/*
 * Maps StandardDeliveryAmntDetails objects to rows of the STANDARDDELIVERYAMNTDETAILS table
 * through JDBC, using the connection held by Transaction. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD statements from the private SQL builders. Both create and store
 * bind through createOrStore, whose parameter order must track getSQLInsert and getSQLUpdate.
 * Reading goes through getCollection for filtered lists, loadInfo for one row, and
 * readDataIntoObject for rows that start with the ID column, while createAll deletes and reinserts
 * the rows of one delivery line. Two further queries read day numbers and amount totals from the
 * related STANDARDDELIVERYAMOUNT table.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDeliveryAmntDetails extends PersistenceDelegate<StandardDeliveryAmntDetails> implements IPDStandardDeliveryAmntDetails {

	/**
	 * Each SQL string is built once per instance here and kept in the inherited fields, so any
	 * change to a builder's column list must be matched in the binding or reading code below.
	 */
	public PDStandardDeliveryAmntDetails() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	/**
	 * Builds the base select, appends a WHERE clause derived from the criteria when there is one,
	 * binds the criteria values and maps each row into a new object whose StandardDeliveryLine
	 * holds only its ID.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement = "select STANDARDDELIVERYAMNTDETAILS_ID, STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP \n" +
					"                      from STANDARDDELIVERYAMNTDETAILS  ";

			// A null result means the criteria give no filter, so every row of the table is
			// returned.
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("where " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			if (sqlWhere != null) {
				// Binding starts at parameter 1 because the base select has no placeholders of its
				// own.
				doBindVariables(index, stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint; the list still grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 was already read as the ID, so mapping starts at column 2:
				// STANDARDDELIVERYLINE_ID is column 2, ITEMNUMBER column 3 and TIMESTAMP column 8.
				index=1;
                index++;
                StandardDeliveryAmntDetails standardDeliveryAmntDetails = new StandardDeliveryAmntDetails(id);
                StandardDeliveryLine sd = new StandardDeliveryLine(rs.getLong(index++));
                standardDeliveryAmntDetails.setStandardDeliveryLine(sd);
                standardDeliveryAmntDetails.setItemNumber(rs.getInt(index++));
                standardDeliveryAmntDetails.setQuantity(rs.getInt(index++));
                standardDeliveryAmntDetails.setInstructions(rs.getString(index++));
                standardDeliveryAmntDetails.setDayID(rs.getLong(index++));
                standardDeliveryAmntDetails.setSystemUserID(rs.getLong(index++));
                standardDeliveryAmntDetails.setTimestamp(rs.getTimestamp(index++));
				al.add(standardDeliveryAmntDetails);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns the list as built so
			// far, which is still null when the failure came before the query ran.
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}
		return (al);
	}

	/**
	 * Runs the single-row select for the object's ID and copies the seven columns into it; a
	 * missing row is raised as an SQLException carrying the NO_DATA_FOUND code.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StandardDeliveryAmntDetails standardDeliveryAmntDetails) throws Exception {
		ResultSet rs = null;

		try {
			int index = 1;
			// Only parameter 1 is bound, which fits a statement whose single placeholder is the
			// ID, as in getSQLSelectOneRecord.
			stmt.setLong(1, standardDeliveryAmntDetails.getID());

			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Reading starts at column 1 because the single-row select leaves out the ID column,
			// so column 1 is STANDARDDELIVERYLINE_ID and column 7 is TIMESTAMP.
			index = 1;
			standardDeliveryAmntDetails.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
			standardDeliveryAmntDetails.setItemNumber(rs.getInt(index++));
			standardDeliveryAmntDetails.setQuantity(rs.getInt(index++));
			standardDeliveryAmntDetails.setInstructions(rs.getString(index++));
			standardDeliveryAmntDetails.setDayID(rs.getLong(index++));
			standardDeliveryAmntDetails.setSystemUserID(rs.getLong(index++));
			standardDeliveryAmntDetails.setTimestamp(rs.getTimestamp(index++));

		} finally {
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Copy data from ResultSet into obj. Adjust index to point to first unread column.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StandardDeliveryAmntDetails standardDeliveryAmntDetails, int index) throws java.sql.SQLException {
		// Eight columns are read in table order starting with the ID, so a call with index 1 reads
		// columns 1 to 8 and returns 9, and a call with index 4 reads columns 4 to 11 and returns
		// 12.
		standardDeliveryAmntDetails.setID(rs.getLong(index++));
        standardDeliveryAmntDetails.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
		standardDeliveryAmntDetails.setItemNumber(rs.getInt(index++));
		standardDeliveryAmntDetails.setQuantity(rs.getInt(index++));
		standardDeliveryAmntDetails.setInstructions(rs.getString(index++));
		standardDeliveryAmntDetails.setDayID(rs.getLong(index++));
		standardDeliveryAmntDetails.setSystemUserID(rs.getLong(index++));
		standardDeliveryAmntDetails.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Loads all StandardDeliveryAmntDetails of one StandardDeliveryLine.
	 * @param parentID
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList loadAllStandardDeliveryAmntDetails(long parentID) throws SQLException {
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try {
			// The statement comes from getAllSDL, whose single placeholder is the delivery line ID
			// and whose first column is the record ID, matching what readDataIntoObject expects.
			stmtLoadAll = Transaction.getConnection().prepareStatement(getAllSDL());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			ArrayList<StandardDeliveryAmntDetails> result = new ArrayList<StandardDeliveryAmntDetails>();
			int index = 1;
			while (rs.next()) {
				index = 1;
				StandardDeliveryAmntDetails standardDeliveryAmntDetails = new StandardDeliveryAmntDetails(rs.getLong(1));
				// Passing index 1 makes readDataIntoObject set the ID again from column 1, the
				// same value given to the constructor.
				readDataIntoObject(rs, standardDeliveryAmntDetails, 1);
				result.add(standardDeliveryAmntDetails);
			}
			return result;
		} 
		finally	{
			// Both the result set and the statement are closed whether the loop finished or threw;
			// SQL errors are not handled here and reach the caller.
			DbUtils.close(rs);
			if (stmtLoadAll != null)
				stmtLoadAll.close();
		}
	}

	/**
	 * This method deletes all StandardDeliveryAmntDetails from database for specified parentID.
	 * It then creates StandardDeliveryAmntDetails records in database for the values in the list.
	 * @param parentID
	 * @param values
	 * @throws SQLException
	 */
	public void createAll(Connection conn, long parentID, List values) throws SQLException {
		PreparedStatement stmt = null;
		// A null or empty list returns before the delete runs, so the existing rows of that line
		// stay in place.
		if (values == null || values.isEmpty())
			return;
		long id = 0;
		int index = 1;
		try {
			// The parent line's old rows are removed on the same connection as the inserts that
			// follow.
			stmt = conn.prepareStatement(getSQLDeleteAll());
			stmt.setLong(1, parentID);
			stmt.execute();
			DbUtils.close(stmt);
			// One prepared insert is executed once per list element with fresh bindings.
			stmt = conn.prepareStatement(CREATE);
			for (Iterator it = values.iterator(); it.hasNext();) {
				index = 1;
				StandardDeliveryAmntDetails standardDeliveryAmntDetails = (StandardDeliveryAmntDetails) it.next();
				// A positive ID is kept as the row's key; zero or a negative ID gets a new key
				// from getTableNextID.
				if (standardDeliveryAmntDetails.getID() > 0)
					stmt.setLong(index++, standardDeliveryAmntDetails.getID());
				else {
					//الرقم عند الإنشاء
					try {
						id = getTableNextID(conn, "STDDELIVERYAMNTDETAILS");
					} catch (Exception ex) {
				        // Any failure to fetch the next ID becomes an SQLException with a
				        // localized message from the resource bundle.
				        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
					}
					stmt.setLong(index++, id);
				}
				// The line ID is taken from parentID, not from each element's
				// StandardDeliveryLine, so every row lands under the given parent.
				stmt.setLong(index++, parentID);
				stmt.setInt(index++, standardDeliveryAmntDetails.getItemNumber());
				stmt.setInt(index++, standardDeliveryAmntDetails.getQuantity());
				stmt.setString(index++, standardDeliveryAmntDetails.getInstructions());
				stmt.setLong(index++, standardDeliveryAmntDetails.getDayID());
				stmt.setLong(index++, standardDeliveryAmntDetails.getSystemUserID());
				// TIMESTAMP records the insert time rather than the element's own timestamp, while
				// SYSTEMUSER_ID comes from the element.
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.execute();
			} // end for
		}
		finally {
			DbUtils.close(stmt);
		}
	}

    /**
     * Binds the object into an insert or update statement and executes it. For a create, a new ID
     * is drawn from getTableNextID, stored on the object and bound at position 1, so the shared
     * fields start at 2; for a store, the fields start at 1 and the ID is bound last as the WHERE
     * key.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
    	long id = 0;
    	int index = 1;
    	StandardDeliveryAmntDetails standardDeliveryAmntDetails = (StandardDeliveryAmntDetails) po;
    	if (createOperation) {
	    	try {
				id = getTableNextID(Transaction.getConnection(), "STDDELIVERYAMNTDETAILS");
			} catch (Exception ex) {
		        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
        	standardDeliveryAmntDetails.setID(id);
        	stmt.setLong(1, standardDeliveryAmntDetails.getID());
        	index++;
    	}

        // Insert positions 2 to 8 and update positions 1 to 7 bind the same seven columns in the
        // order both SQL strings list them; the object's StandardDeliveryLine must be non-null
        // here.
        stmt.setLong(index++, standardDeliveryAmntDetails.getStandardDeliveryLine().getID());
        stmt.setInt(index++, standardDeliveryAmntDetails.getItemNumber());
        stmt.setInt(index++, standardDeliveryAmntDetails.getQuantity());
        stmt.setString(index++, standardDeliveryAmntDetails.getInstructions());
        stmt.setLong(index++, standardDeliveryAmntDetails.getDayID());
        // The user comes from sysUserID rather than the object, and TIMESTAMP is set to the
        // current time on both paths.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
        	// For an update this is position 8, the STANDARDDELIVERYAMNTDETAILS_ID placeholder of
        	// the WHERE clause.
        	stmt.setLong(index++, po.getID());
        }

        // An update that matches no row throws NO_DATA_FOUND; the row count of an insert is not
        // checked.
        int rows = stmt.executeUpdate();

        // لما نعمل فحص أو ختم على سجلات ممكن أقدر أطرح استثناء
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
        // A store returns 0, since id is only assigned on the create path.
        return id;
    }
    
	/**
	 * Delegates in insert mode and returns the newly assigned ID.
	 */
	public long create(PreparedStatement stmt, StandardDeliveryAmntDetails po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Delegates in update mode, so a missing row raises NO_DATA_FOUND.
	 */
	public void store(PreparedStatement stmt, StandardDeliveryAmntDetails po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	
	// ***********************************************************
    // *                  SQL Private Methods                    *
    // ***********************************************************    
	
	private static String getSQLSelectOneRecord() {
		// Leaves out the ID column because the caller already holds it; loadInfo reads these seven
		// columns from index 1.
		return (
            "select  STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP \n" +
            "from STANDARDDELIVERYAMNTDETAILS \n" +
            "where STANDARDDELIVERYAMNTDETAILS_ID = ?");
	}

	private static String getAllSDL() {
		// Same column order as readDataIntoObject expects, ID first, filtered by the parent line's
		// ID.
		return (
            "select  STANDARDDELIVERYAMNTDETAILS_ID,STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP \n" +
            "from STANDARDDELIVERYAMNTDETAILS \n" +
            "where STANDARDDELIVERYLINE_ID = ?");
	}

	private static String getSQLInsert() {
			// The eight listed columns are bound by position in this order by createOrStore and
			// createAll.
			return (
            "insert into STANDARDDELIVERYAMNTDETAILS (STANDARDDELIVERYAMNTDETAILS_ID, STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " 
            + getParams(8) + " )");
	}

	private static String getSQLUpdate() {
		// Seven SET placeholders followed by the ID in the WHERE clause give eight parameters,
		// matching the update path of createOrStore.
		return ("update STANDARDDELIVERYAMNTDETAILS set " 				
            + " STANDARDDELIVERYLINE_ID = ?, ITEMNUMBER = ?, QUANTITY = ?, INSTRUCTIONS = ?,DAY_ID =?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " 				
            + " where STANDARDDELIVERYAMNTDETAILS_ID = ? ");
	}

	private static String getSQLDelete() {
		return ("delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYAMNTDETAILS_ID = ? ");
	}

	private static String getSQLDeleteAll() {
		// Removes every record of one delivery line; createAll runs it before reinserting.
		return ("delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ? ");
	}

	/**
	 * Only the two listed property names are recognised, each mapped to the column of the same
	 * name; any other value, including null, throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property) {
		if ("STANDARDDELIVERYLINE_ID".equals(property))
			return("STANDARDDELIVERYLINE_ID");

		if ("DAY_ID".equals(property))
			return("DAY_ID");

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Collects the day numbers of the delivery days recorded for the customer's product with the
	 * given size definition and finishing method, by joining the delivery line, customer product
	 * list, delivery amount and day tables on their IDs.
	 */
	public List getDeliveryDaysBasedOnSDL(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList visitDays = new ArrayList();
		try {
			String sqlStatement = "select d.daynumber" +
					" from standarddeliveryline sdl, productlistpercustomer plpc, standarddeliveryamount sdld, day d" +
					" where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id" +
					" and plpc.customer_id = ?" +
					" and sdld.standarddeliveryline_id = sdl.standarddeliveryline_id" +
					" and plpc.product_id = ?" +
					" and plpc.sizedefinition_id = ?" +
					" and plpc.finishingmethod_id = ?" +
					" and d.day_id = sdld.day_id ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The four values are bound in the order their placeholders appear: customer, product,
			// size definition, finishing method.
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();
			visitDays = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Each day number is added as an Integer; the query has no DISTINCT, so a day
				// found in several amount rows appears several times.
				visitDays.add(rs.getInt(1));
			}
		} catch (Exception e) {
			// If the handler returns, the days gathered before the failure are returned.
			ExceptionHandlerServer.handle(e);
			return (visitDays);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return visitDays;
	}
	
	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// SUM without GROUP BY yields exactly one row; with no matching rows the sum is SQL
			// NULL, which getDouble returns as 0.
			String sqlStatement = "select sum(SDA.AMOUNT)\r\n" +
					"  from STANDARDDELIVERYAMOUNT SDA\r\n" +
					" where SDA.STANDARDDELIVERYLINE_ID = ?\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sdlId);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception e) {
			// If the handler returns, a failure reaches the caller as an amount of 0.
			ExceptionHandlerServer.handle(e);
			return 0d;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
