/*
 * Persists batch colors in the BATCHCOLOR table through JDBC. It gives the base persistence
 * delegate the insert, update, delete, single-row load and row-lock statements, then binds or
 * reads the values for each. Single rows are created and updated through one shared binding
 * method, whose parameter order must match those statement strings. Lists come from a base query
 * extended by the selection criteria, after the unique-per-week conditions have been taken out of
 * the criteria and turned into a subquery. It also picks the next batch color to assign: an active
 * color no batch of the given week and business unit uses yet, or else the lowest-numbered active
 * color.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDBatchColor extends PersistenceDelegate<BatchColor> implements IPDBatchColor {    

    /**
     * The constructor sets the inherited statement strings once. The placeholder and column order
     * in each is the order that createOrStore binds and loadInfo reads.
     */
    public PDBatchColor() {
        CREATE = PDBatchColor.getSQLInsert();
        STORE = PDBatchColor.getSQLUpdate();
        REMOVE = PDBatchColor.getSQLDelete();
        LOAD = PDBatchColor.getSQLSelectOneRecord();
        // The lock statement reads the user and timestamp with FOR UPDATE, which keeps the row
        // locked in the database until the current transaction ends.
        LOCK_AND_GET_UPD_INFO = PDBatchColor.getLockAndGetUpdateInfo();
    }    
    
    @Override
    public ArrayList<BatchColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BatchColor> al = null;

        try {
            // The base query ends in "where 0=0", so every later filter can be appended with a
            // leading "and" whether or not another filter came before it.
            String sqlStatement = PDBatchColor.getSQLSelectAll();
            
            // find extra where clause for 'uniquePerWeek' batchColor
            String whereClauseForNotInUseBatchColorPerWeek = getWhereClauseForNotInUseBatchColorPerWeek(sc);            
            // This call must come before getSQLWhere. It removes the uniquePerWeek, yearBatch,
            // weekBatch and businessUnit conditions from sc, so they are neither turned into plain
            // column filters nor bound as variables.
            sqlStatement = sqlStatement.concat(whereClauseForNotInUseBatchColorPerWeek);
            
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Ordering by number puts the lowest-numbered color first, which getNextBatchColor
            // relies on when it takes the first element.
            stmt = con.prepareStatement(sqlStatement + " order by BATCHCOLORNUMBER ");

            // Variables are bound only when getSQLWhere produced a clause; the placeholders come
            // from the conditions still left in sc.
            if (sqlWhere != null) {
                //noinspection unchecked
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<BatchColor>();
            while (rs.next()) {
                // Columns are read by position in the order of getSQLSelectAll. A flag stored as
                // "Y" maps to true, and any other value, including SQL NULL, maps to false.
                int index = 1;
                BatchColor batchColor = new BatchColor(rs.getLong(index++));
                batchColor.setBatchColorNumber(rs.getInt(index++));
                batchColor.setDescription(rs.getString(index++));
                batchColor.setActive("Y".equals(rs.getString(index++)));
                batchColor.setScreenColor(rs.getString(index++));
                batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
                batchColor.setSystemUserID(rs.getLong(index++));
                batchColor.setTimestamp(rs.getTimestamp(index++));
                al.add(batchColor);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // An empty list means no row matched; al is still null only if an exception came before
        // the list was created and the handler returned.
        return al;
    }

    /**
     * Builds the extra where clause that filters out unique-per-week batch colors
     * already used by a batch of the given year, week and business unit.
     * The conditions "uniquePerWeek", "yearBatch", "weekBatch" and "businessUnit"
     * are taken out of the selection criteria.
     *
     * @param sc SelectionCriteria
     * @return the extra where clause, or an empty string if no unique-per-week filter is requested
     */
    private String getWhereClauseForNotInUseBatchColorPerWeek(SelectionCriteria sc) {
        boolean needsBatchUniquePerWeek = false;
        int yearNumber = 0;
        int weekNumber = 0;
        long businessUnitID = 0;
        // Each condition found is removed from sc after reading, so the caller's criteria change
        // too. Year, week and unit are read and removed even when uniquePerWeek is absent or not
        // "Y".
        SelectionCriteria.ConditionObject co = sc.getConditionForField("uniquePerWeek");
        if (co != null) {
            needsBatchUniquePerWeek = "Y".equals(co.value);
            sc.removeCondition(co);
        }
        co = sc.getConditionForField("yearBatch");
        if (co != null) {
            // The casts need an Integer for yearBatch and weekBatch and a Long for businessUnit; a
            // value of any other type fails with ClassCastException.
            yearNumber = (Integer) co.value;
            sc.removeCondition(co);
        }
        co = sc.getConditionForField("weekBatch");
        if (co != null) {
            weekNumber = (Integer) co.value;
            sc.removeCondition(co);
        }
        co = sc.getConditionForField("businessUnit");
        if (co != null) {
            businessUnitID = (Long) co.value;            
            sc.removeCondition(co);
        }
        // The numbers are written into the SQL as literals, not bound. With uniquePerWeek "Y",
        // week 12 and unit 5, any color flagged UNIQUEPERWEEK 'Y' that a batch of week 12 in unit
        // 5 already uses is dropped. Unflagged colors stay listed however often they are used. A
        // missing year, week or unit stays 0.
        if (needsBatchUniquePerWeek) {
            return  " and BATCHCOLOR_ID not in\r\n" +
            "       (select B.BATCHCOLOR_ID\r\n" +
            "          from BATCH B, BATCHCOLOR BC2\r\n" +
            "         where B.YEAR = " + yearNumber +
            "\r\n           and B.WEEK = " + weekNumber +
            "\r\n           and B.BUSINESSUNIT_ID = " + businessUnitID +
            "\r\n           and B.BATCHCOLOR_ID = BC2.BATCHCOLOR_ID\r\n" +
            "           and BC2.UNIQUEPERWEEK = 'Y')";
        }        
        return "";
    }

    @Override
    public void loadInfo(PreparedStatement stmt, BatchColor batchColor) throws Exception {
        // The same index binds the ID as parameter 1 and then starts reading at column 2. This
        // skips the BATCHCOLOR_ID column that getSQLSelectOneRecord selects first.
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, batchColor.getID());

            rs = stmt.executeQuery();

            // An unknown ID raises SQLException with the NO_DATA_FOUND code instead of leaving the
            // object half filled.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            batchColor.setBatchColorNumber(rs.getInt(index++));
            batchColor.setDescription(rs.getString(index++));
            batchColor.setActive("Y".equals(rs.getString(index++)));
            batchColor.setScreenColor(rs.getString(index++));
            batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
            batchColor.setSystemUserID(rs.getLong(index++));
            batchColor.setTimestamp(rs.getTimestamp(index));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * For a create, a new ID is taken for BATCHCOLOR, stored into batchColor and bound first,
     * filling the eight placeholders of getSQLInsert. For an update, the seven data values come
     * first and the ID is bound last, at position 8, for the where clause. Returns the new ID on
     * create and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, BatchColor batchColor, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "BATCHCOLOR");
            } catch (Exception ex) {
                // Any failure to get the ID is reported as an SQLException with the localized
                // message text, and no insert is run.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            batchColor.setID(id);
            stmt.setLong(index++, batchColor.getID());
        }

        stmt.setInt(index++, batchColor.getBatchColorNumber());
        stmt.setString(index++, batchColor.getDescription());
        stmt.setString(index++, batchColor.isActive() ? "Y" : "N");
        stmt.setString(index++, batchColor.getScreenColor());
        stmt.setString(index++, batchColor.isUniquePerWeek() ? "Y" : "N");
        // The user and timestamp always come from the caller's sysUserID and the current time, not
        // from values held in batchColor.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index, batchColor.getID());
        }
        
        int rows = stmt.executeUpdate();

        // Zero rows on update means no row has that ID and is reported as NO_DATA_FOUND; an insert
        // is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }
    
    @Override
    public long create(PreparedStatement stmt, BatchColor po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, BatchColor po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return  "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP " +
                    "  from BATCHCOLOR \t" +
                    "where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP " +
               " from BATCHCOLOR where BATCHCOLOR_ID = ?";
    }

    private static String getSQLInsert() {
        // The argument 8 matches the eight columns listed and the eight values createOrStore binds
        // on create.
        return "insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP) values" +
               " (" + getParams(8) + ")";
    }

    private static String getSQLUpdate() {
        return "update BATCHCOLOR " +
        		"\t\tset BATCHCOLORNUMBER = ?," +
        		" \t\t\t\tDESCRIPTION = ?, " +
        		" \t\t\tACTIVE = ?," +
        		" \t\t\t\tSCREENCOLOR = ?," +
        		" \t\t\t\tUNIQUEPERWEEK = ?," +
        		" \t\t\t\tSYSTEMUSER_ID = ?," +
        		" \t\t\t\tTIMESTAMP = ? " +
        		"\twhere BATCHCOLOR_ID = ? ";        
    }

    private static String getSQLDelete() {
        return "delete from BATCHCOLOR " +
               "\twhere BATCHCOLOR_ID = ?";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP " +
               "\tfrom BATCHCOLOR where BATCHCOLOR_ID = ? " +
               "\t for update ";
    }
    /**
     * Maps a property name used in criteria to a column name. Only the three listed properties are
     * known; any other name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
		if (property.equals("active")) {
			return "ACTIVE";
		}

		if (property.equals("batchColorNumber")) {
			return "BATCHCOLORNUMBER";
		}

		if (property.equals("uniquePerWeek")) {
			return "BATCHCOLORUNIQUEPERWEEK";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

    /**
     * Finds the first active batch color that is not yet used by a batch of the given
     * year and week (defaulting to the current ones) in the current business unit.
     * If there is none, the first active batch color is returned.
     *
     * @param selectionCriteria may hold the "yearBatch" and "weekBatch" conditions
     * @return BatchColor which might be a not yet used one or an already used (anonymous) one
     * @throws ServerArchipelException
     */
	@Override
	public BatchColor getNextBatchColor(SelectionCriteria selectionCriteria)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
		String sqlStatement = null;		
		int yearNumber = 0;
		int weekNumber = 0;		
        // When selectionCriteria is null or lacks yearBatch or weekBatch, the value stays 0. Found
        // conditions are removed from the caller's criteria.
        if (selectionCriteria != null) {
            yearNumber = getIntegerValueFromSelectionCriteria(selectionCriteria, "yearBatch");            
            weekNumber = getIntegerValueFromSelectionCriteria(selectionCriteria, "weekBatch");            
        }		
		try {			
            // NOT EXISTS keeps an active color only if no batch of that year, week and business
            // unit uses it, whatever its UNIQUEPERWEEK flag. Ordering by number makes the first
            // row the lowest free color.
            sqlStatement =  "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP \r\n" + 
                            "  from BATCHCOLOR\r\n" + 
                            " where ACTIVE = 'Y'\r\n" + 
                            "   and not exists\r\n" + 
                            " \t\t\t(select 1\r\n" + 
                            "          from BATCH\r\n" + 
                            "         where BATCH.BATCHCOLOR_ID = BATCHCOLOR.BATCHCOLOR_ID\r\n" + 
                            "           and BATCH.YEAR = ?\r\n" + 
                            "           and BATCH.WEEK = ?\r\n" + 
                            "           and BATCH.BUSINESSUNIT_ID = ?)\r\n" + 
                            " order by BATCHCOLORNUMBER";   
            
			stmt = con.prepareStatement(sqlStatement);
			// A year or week of 0 or less is replaced by the value ABSDateUtils derives from
			// today's date. Passing only the week, for example, still uses the current year.
			stmt.setInt(1, yearNumber > 0? yearNumber:ABSDateUtils.getYearNumberOfWeek(new Date(System.currentTimeMillis())));
			stmt.setInt(2, weekNumber > 0? weekNumber:ABSDateUtils.getWeekNumber(new Date(System.currentTimeMillis())));
			// The business unit always comes from the session, not from the criteria.
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
            if(rs.next()) {
                int index = 1;
                BatchColor batchColor = new BatchColor(rs.getLong(index++));
                batchColor.setBatchColorNumber(rs.getInt(index++));
                batchColor.setDescription(rs.getString(index++));
                batchColor.setActive("Y".equals(rs.getString(index++)));
                batchColor.setScreenColor(rs.getString(index++));
                batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
                batchColor.setSystemUserID(rs.getLong(index++));
                batchColor.setTimestamp(rs.getTimestamp(index));
                return batchColor;
            } else {
                // fall back to the first active batch color ==> anonymous
                SelectionCriteria sc = new SelectionCriteria();    
                // The new criteria hold no uniquePerWeek condition, so getCollection adds no
                // subquery and returns all active colors ordered by number. The first of them may
                // already be in use this week.
                sc.addCondition("active", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
                List<BatchColor> all = getCollection(sc);
                // Null is returned only when there is no active color at all.
                if (all == null || all.isEmpty()) {
                    return null;
                } else {
                    return all.get(0);
                }
            }	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// After the handler returns, the caller gets null, the same result as having no active
			// color.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}                
	}

    /**
     * Reads an Integer condition value for field and removes that condition from the criteria.
     * Returns 0 when the field is absent; a value of another type fails the cast.
     */
    private int getIntegerValueFromSelectionCriteria(SelectionCriteria selectionCriteria, String field) {
        int value = 0;
        SelectionCriteria.ConditionObject co = selectionCriteria.getConditionForField(field);
        if (co != null) {
            value = (Integer) co.value;
            selectionCriteria.removeCondition(co);
        }
        return value;
    }

 
}
