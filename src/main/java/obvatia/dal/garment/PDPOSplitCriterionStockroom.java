/*
 * Maps rows of the POSPLITCRITERIONSTOCKROOM table, each linking an item type, a stockroom and a
 * split criterion type, to POSplitCriterionStockroom objects and back. The insert, update and
 * delete SQL are built once by static builders and handed to the PDPOChild constructor, while
 * create and store both funnel into createOrStore to bind values. Reads and writes bind and read
 * columns by position, so the order of each select list, each column list and each chain of setter
 * or binder calls must stay aligned. The update and removePoSplitCriterionStockroom locate rows by
 * the pair of stockroom id and criterion type id, whereas load and the delete SQL use the row's
 * own id. Each method takes its connection from Transaction.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.POSplitCriterionType;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**Persistence Delegate for POSplitCriterionStockroom objects in the DM */
@Repository
public final class PDPOSplitCriterionStockroom extends PDPOChild<POSplitCriterionStockroom>
    implements IPDPOSplitCriterionStockroom
{

    /**SQL String to load all child objects for one PO*/
    private final String loadAll = getSQLSelectAll();

    /**SQL String to load one record*/
    private static final String LOAD = getSQLSelectOneRecord();

    public PDPOSplitCriterionStockroom()
    {
        // The SQL strings come from static methods because arguments to an explicit super call
        // cannot touch the instance being built.
        super(PDPOSplitCriterionStockroom.getSQLInsert(), PDPOSplitCriterionStockroom.getSQLUpdate(), PDPOSplitCriterionStockroom.getSQLDelete());
    }

    /**
     * Runs the select-all query, which has no placeholder, so parentID is never bound and every
     * row of the table is returned in one list.
     */
    public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        int index;
        ArrayList al = null;
        try
        {

            stmtLoadAll = con.prepareStatement(loadAll);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while (rs.next())
            {
                // The assignment inside the call starts reading at column 1; the following
                // increment moves to 2, so columns run ID 1, ITEMTYPE 2, STOCKROOM_ID 3,
                // POSPLITCRITERIONTYPE_ID 4, SYSTEMUSER_ID 5, TIMESTAMP 6.
                long id = rs.getLong(index = 1);
                index++;

                POSplitCriterionStockroom posplitcriterionstockroom = new POSplitCriterionStockroom(id);
                posplitcriterionstockroom.setPoSplitCriterionStockroom_ID(id);
                posplitcriterionstockroom.setItemType(rs.getInt(index++));
                // The stockroom and criterion type are created from their ids alone; no other
                // fields of them are read here.
                posplitcriterionstockroom.setStockroom(new StockRoom(rs.getLong(index++)));
                posplitcriterionstockroom.setPoSplitCriterionType(new POSplitCriterionType(rs.getLong(index++)));
               
                posplitcriterionstockroom.setSystemUserID(rs.getLong(index++));
                posplitcriterionstockroom.setTimestamp(rs.getTimestamp(index++));
                al.add(posplitcriterionstockroom);
            } //end while
        }
        catch (Exception e)
        {
            // If the handler returns normally, the method returns null when the failure came
            // before the list was created, or else the rows read so far.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
            	// The result set is closed before its statement, and the statement only if
            	// preparing it succeeded.
            	DbUtils.close(rs);
                if(stmtLoadAll != null)
                    stmtLoadAll.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            } //end finally
        }
        return al;
    } //end loadAll


    /**
     * Fills the passed object in place, looking the row up by the id it already carries.
     */
    public void load(POSplitCriterionStockroom posplitcriterionstockroom) throws ServerArchipelException
    {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, posplitcriterionstockroom.getID());
            index++;

            rs = stmt.executeQuery();

            // An empty result is turned into an SQLException with the NO_DATA_FOUND code, which
            // then goes to the handler in the catch below.
            if (!rs.next()) //no data was found
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the id, already held by the object.
            index = 2;
            posplitcriterionstockroom.setItemType(rs.getInt(index++));
            posplitcriterionstockroom.setStockroom(new StockRoom(rs.getLong(index++)));
            posplitcriterionstockroom.setPoSplitCriterionType(new POSplitCriterionType(rs.getLong(index++)));
            
            posplitcriterionstockroom.setSystemUserID(rs.getLong(index++));
            posplitcriterionstockroom.setTimestamp(rs.getTimestamp(index++));

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    } //end load

    /**
     * Creates or stores a POSplitCriterionStockroom.
     *
     * @param stmt the Statement to be used during DB operation
     * @param po represented by the abstract PersistentObject
     * @param sysUserID user id
     * @param createOperation indicator operation.  True when it is Create
     * operation and false otherwise
     * @return id of the created PO.
     */
    public long createOrStore(PreparedStatement stmt,
                              PersistentObject po,
                              long sysUserID,
                              boolean createOperation) throws SQLException
    {
        // Stays 0 on updates, so callers of store get no id back.
        long id = 0;
        POSplitCriterionStockroom posplitcriterionstockroom = (POSplitCriterionStockroom) po;
        int index = 1;

        // On create the next id for the table is fetched first; any failure is replaced by an
        // SQLException carrying only the localized message, so the original cause is dropped.
        if (createOperation)
        {
            try
            {
                id = getTableNextID(Transaction.getConnection(), "POSPLITCRITERIONSTOCKROOM");
            }
            catch(Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The id is set on the object before the insert runs, so the object keeps it even if
            // executeUpdate then throws.
            posplitcriterionstockroom.setID(id);
            stmt.setLong(index++, id);
        }

        // After the optional id, values go in column order: on create positions 2 to 6 match
        // getSQLInsert, on update positions 1 to 5 match the set list of getSQLUpdate.
        stmt.setInt(index++, posplitcriterionstockroom.getItemType());
        stmt.setLong(index++, posplitcriterionstockroom.getStockroom().getID());
       
		stmt.setLong(index++, posplitcriterionstockroom.getPoSplitCriterionType().getID());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server clock at save time, not the timestamp held by the
        // object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // Positions 6 and 7 fill the where clause with the same stockroom and type ids just set,
        // so every row with that pair gets new item type, user and timestamp while the pair itself
        // stays as it was.
        if (!createOperation) //UPDATE only
        {
        	stmt.setLong(index++, posplitcriterionstockroom.getStockroom().getID());
            stmt.setLong(index++, posplitcriterionstockroom.getPoSplitCriterionType().getID());
        }

        int rows = stmt.executeUpdate();
        // Zero affected rows fail only for updates; an insert's row count is not checked.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    } //end createOrStore

    /**Calls createOrStore method with indicator
     * for operation or create that is set to true
     *
     * @param stmt the Statement to be used during DB operation
     * @param parentID if exists represents the POs parent id
     * @param po represented by the abstract PersistentObject
     * @param sysUserID user id
     * @return id for the created PO
     */
    public long create(PreparedStatement stmt,
                       long parentID,
                       POSplitCriterionStockroom po,
                       long sysUserID) throws SQLException
    {

        // parentID is not passed on; createOrStore has no use for it.
        return createOrStore(stmt, po, sysUserID, true);
    } //end create

    public void store(PreparedStatement stmt,
                      long parentID,
                      POSplitCriterionStockroom po,
                      long sysUserID) throws SQLException
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Returns -1 for every object, whatever it holds.
     */
    public long getParentID(PersistentObject po)
    {
        return -1;
    }

    public String getErrorMessage(PersistentObject po)
    {
        // Any object that is not a POSplitCriterionStockroom makes this cast throw
        // ClassCastException.
        POSplitCriterionStockroom posplitcriterionstockroom = (POSplitCriterionStockroom) po;
        return posplitcriterionstockroom.toString();
    } //end getErrorMessage

    private static String getSQLSelectAll()
    {
        StringBuffer sqlSelect = new StringBuffer();

        sqlSelect.append(" select POSPLITCRITERIONSTOCKROOM_ID,");
        sqlSelect.append(" ITEMTYPE,");
        sqlSelect.append(" STOCKROOM_ID,");
        sqlSelect.append(" POSPLITCRITERIONTYPE_ID,");
        sqlSelect.append(" SYSTEMUSER_ID,");
        sqlSelect.append(" TIMESTAMP ");
        
        sqlSelect.append(" from POSPLITCRITERIONSTOCKROOM ");
        // The condition 0=0 always holds, so the query returns every row.
        sqlSelect.append(" where 0=0");

        return sqlSelect.toString();
    }

    private static String getSQLSelectOneRecord()
    {
        StringBuffer sqlSelect = new StringBuffer();

        // Same columns in the same order as getSQLSelectAll, which the positional reads in load
        // rely on.
        sqlSelect.append(" select POSPLITCRITERIONSTOCKROOM_ID,");
        sqlSelect.append(" ITEMTYPE,");
        sqlSelect.append(" STOCKROOM_ID,");
        sqlSelect.append(" POSPLITCRITERIONTYPE_ID,");
        sqlSelect.append(" SYSTEMUSER_ID,");
        sqlSelect.append(" TIMESTAMP ");
        
        sqlSelect.append(" from POSPLITCRITERIONSTOCKROOM ");
        sqlSelect.append(" where POSPLITCRITERIONSTOCKROOM_ID = ? ");

        return sqlSelect.toString();
    }

    private static String getSQLInsert()
    {
        String tableName = "POSPLITCRITERIONSTOCKROOM";
        StringBuffer sqlInsert = new StringBuffer();

        sqlInsert.append(" insert into ");
        sqlInsert.append(tableName);
        sqlInsert.append("  (");
        sqlInsert.append("POSPLITCRITERIONSTOCKROOM_ID, ");
        sqlInsert.append("ITEMTYPE, ");
        sqlInsert.append("STOCKROOM_ID, ");
        sqlInsert.append("POSPLITCRITERIONTYPE_ID, ");
        sqlInsert.append("SYSTEMUSER_ID, ");
        sqlInsert.append("TIMESTAMP ");
        
        sqlInsert.append(") ");
        sqlInsert.append(" values ( ");
        // The count of six matches the six columns listed above and the six values bound on
        // create.
        sqlInsert.append(getParams(6));
        sqlInsert.append(" )");
        return sqlInsert.toString();
    }

    private static String getSQLUpdate()
    {
        String tableName = "POSPLITCRITERIONSTOCKROOM";
        StringBuffer sqlUpdate = new StringBuffer();

        sqlUpdate.append(" update ");
        sqlUpdate.append(tableName);
        sqlUpdate.append("  set ");

        sqlUpdate.append(" ITEMTYPE = ?, ");
        sqlUpdate.append("STOCKROOM_ID = ?, ");
        sqlUpdate.append("POSPLITCRITERIONTYPE_ID = ?, ");
        sqlUpdate.append("SYSTEMUSER_ID = ?, ");
        sqlUpdate.append("TIMESTAMP = ? ");
        
        // Rows are matched by the stockroom and criterion type pair rather than by
        // POSPLITCRITERIONSTOCKROOM_ID.
        sqlUpdate.append(" where STOCKROOM_ID = ? and POSPLITCRITERIONTYPE_ID = ? ");

        return sqlUpdate.toString();
    }

    private static String getSQLDelete()
    {
        String tableName = "POSPLITCRITERIONSTOCKROOM";
        StringBuffer sqlDelete = new StringBuffer();

        sqlDelete.append(" delete from ");
        sqlDelete.append(tableName);
        // Deletion through this string matches the row by its own id, unlike
        // removePoSplitCriterionStockroom.
        sqlDelete.append(" where POSPLITCRITERIONSTOCKROOM_ID = ? ");

        return sqlDelete.toString();
    } //end getSQLDelete()
    

    /**
     * Deletes every row whose stockroom and criterion type match; the second argument is bound to
     * POSPLITCRITERIONTYPE_ID.
     */
    public void removePoSplitCriterionStockroom(long stockRoomID, long posplitcriterionstockroomID) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = Transaction.getConnection();
			
			stmt = conn.prepareStatement("delete from POSPLITCRITERIONSTOCKROOM where  STOCKROOM_ID = ? AND POSPLITCRITERIONTYPE_ID = ?");	
			
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, posplitcriterionstockroomID);
			
			int rows = stmt.executeUpdate();
			// Deleting nothing is reported as NO_DATA_FOUND, which reaches the handler through the
			// catch below.
			if(rows == 0)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}finally{
			// Only the statement needs closing, since no result set is opened.
			DbUtils.close(stmt);
		}
	}

}
