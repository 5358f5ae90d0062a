/*
 * Maps the links between business units and repair types, stored in the REPAIRTYPESPERBU table,
 * onto RepairTypesPerBU objects. The constructor gives insert, update and delete SQL to the
 * PDPOChild parent, and create, store and remove fill those statements, using the business unit ID
 * as parent and the repair type ID as key. loadAll and getNoOfRepairTypesPerBU read the links of a
 * given unit. loadRepairTypes joins the links with REPAIRTYPE for the session's business unit and
 * falls back to all matching repair types when none are linked. Every method that opens its own
 * statement takes the connection from Transaction and passes exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistent data object (PDPO) class for the "repairTypesPerBU" entity.
 */
@Repository
final public class PDRepairTypesPerBU extends PDPOChild<RepairTypesPerBU> implements IPDRepairTypesPerBU
{
	public PDRepairTypesPerBU()
	{
		// The statics run before the parent is built, so the three SQL strings must not depend on
		// instance state.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}
	/**
	 * Loads every link row whose BUSINESSUNIT_ID equals parentID, in whatever order the database
	 * returns them. An empty list means the unit has no links.
	 */
	public ArrayList<RepairTypesPerBU> loadAll( 
		long parentID) 
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<RepairTypesPerBU> al = null;
		try
		{
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement( loadAll );
			int i = 1;
			// The only placeholder in the select-all query is the business unit ID.
			stmtLoadAll.setLong( i++, parentID );
			rs = stmtLoadAll.executeQuery();
			
			al = new ArrayList<RepairTypesPerBU>();
			while ( rs.next() )
			{
				int index = 1;
				RepairTypesPerBU repairtypesperbu = new RepairTypesPerBU( rs.getLong( index++ ));
				// skip BUSINESSUNIT_ID
				index++;
				// genericLoadInfo receives the new object and the RepairType class but not the
				// result set, so the index counter is unaffected.
				genericLoadInfo( repairtypesperbu, RepairType.class );
				// Column 3 holds SYSTEMUSER_ID and column 4 holds TIMESTAMP, after column 2 was
				// skipped.
				repairtypesperbu.setSystemUserID( rs.getLong( index++ ));
				repairtypesperbu.setTimestamp( rs.getTimestamp( index++ ));
				al.add( repairtypesperbu );
			}
		}
		catch( Exception e )
		{
			// If the handler returns instead of throwing, al keeps whatever it held, which is null
			// when the failure came before the list was created.
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			try
			{
				DbUtils.close( rs );
				if ( stmtLoadAll != null )
					stmtLoadAll.close();
			}
			catch( Exception ex)
			{
				ExceptionHandlerServer.handle( ex );
			}
		}
		return al;
	}
	/**
	 * Binds parameters in the insert column order: unit, repair type, user, then the current time.
	 * The repair type ID doubles as the returned key.
	 */
	protected long create( PreparedStatement stmt, long parentID, RepairTypesPerBU po, long sysUserID ) 
		throws SQLException
	{
		int i = 1;
		Timestamp sysDate = new Timestamp( System.currentTimeMillis() );
		stmt.setLong( i++, parentID );
		stmt.setLong( i++, po.getID() );
		stmt.setLong( i++, sysUserID );
		stmt.setTimestamp( i++, sysDate );
		stmt.execute();
		return po.getID();
	}
	/**
	 * Bind order follows the update text, with the SET values first and then the two WHERE keys.
	 */
	protected void store( PreparedStatement stmt, long parentID, RepairTypesPerBU po, long sysUserID ) 
		throws SQLException
	{
		int i = 1;
		Timestamp sysDate = new Timestamp( System.currentTimeMillis() );
		stmt.setLong( i++, sysUserID );
		stmt.setTimestamp( i++, sysDate );
		stmt.setLong( i++, parentID );
		stmt.setLong( i++, po.getID() );
		// A zero row count means no link exists for this unit and repair type pair, and it is
		// reported with the NO_DATA_FOUND code.
		int rows = stmt.executeUpdate();
		
		if ( rows == 0 )
		{
			// TODO: complete the exception
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
	}
	/**
	 * Deletes the single link identified by the unit and repair type. A count below one is
	 * reported with the same NO_DATA_FOUND code as store.
	 */
	protected void remove( PreparedStatement stmt, long parentID, RepairTypesPerBU po )
		throws SQLException
	{
		int i = 1;
		stmt.setLong( i++, parentID );
		stmt.setLong( i++, po.getID() );
		int result = stmt.executeUpdate();
		if ( result < 1 )
		{
			// TODO: complete the exception
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
	}
	/**
	 * Deletes a link by raw IDs without needing a RepairTypesPerBU object. The parameters are
	 * bound as business unit first, then repair type.
	 */
	public void removeRepairTypesPerBU( long parentID, long repairTypeID ) 
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement( REMOVE );
			int i = 1;
			stmt.setLong( i++, parentID );
			stmt.setLong( i++, repairTypeID );
			int result = stmt.executeUpdate();
			if ( result < 1 )
			{
				// TODO: complete the exception
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
		}
		catch( Exception ex )
		{
			ExceptionHandlerServer.handle( ex );
		}
		finally
		{
			try
			{
				DbUtils.close( stmt );			
			}
			catch( Exception ex )
			{
				ExceptionHandlerServer.handle( ex );
			}
		}
	}
	public long getParentID( PersistentObject po )
	{
		RepairTypesPerBU repairtypesperbu = (RepairTypesPerBU) po;
		// TODO: complete the PDRepairTypesPerBU.getParentID()
		return -1;
	}
	public String getErrorMessage( PersistentObject po )
	{
		RepairTypesPerBU repairtypesperbu = (RepairTypesPerBU) po;
		// TODO: complete the PDRepairTypesPerBU.getErrorMessage()
		return "formatted message here";
	}
	/**
	 * Column order here must match the index walk in loadAll: repair type, unit, user, timestamp.
	 */
	private static String getSQLSelectAll()
	{
		return "select REPAIRTYPE_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP from REPAIRTYPESPERBU "
			+ "where BUSINESSUNIT_ID = ?";
	}
	private static String getSQLInsert()
	{
		// getParams(4) supplies the value list for the four columns that create binds in this
		// order.
		return "insert into REPAIRTYPESPERBU (BUSINESSUNIT_ID, REPAIRTYPE_ID, SYSTEMUSER_ID, TIMESTAMP ) "
		+ "values ( " + getParams( 4 ) + " )";
	}
	private static String getSQLUpdate()
	{
		// Only the audit columns change. The unit and repair type pair selects the row and is
		// never rewritten.
		return "update REPAIRTYPESPERBU set SYSTEMUSER_ID = ?, TIMESTAMP = ? "
		+ " where BUSINESSUNIT_ID = ? and REPAIRTYPE_ID = ? ";
	}
	private static String getSQLDelete()
	{
		return "delete from REPAIRTYPESPERBU"
		+ " where BUSINESSUNIT_ID = ? and REPAIRTYPE_ID = ? ";
	}
    /**
     * Builds the list from the session's current business unit and language. For example,
     * customerOwned true accepts SELECTABLEFOR 0 or 2, and false accepts 0 or 1. The category is
     * always fixed to 1.
     */
    public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try{
            String selectRepairTypesBU = "SELECT RB.REPAIRTYPE_ID, "
                    + "R.CODE, R.ACTIVE, "
                    + "R.DEFAULTFOR, R.DEFAULTTIME, "
                    + "R.LEGACYCODE, R.SYSTEMUSER_ID, "
                    + "R.TIMESTAMP, "
                    + "R.AUTOADDONREPAIRSCAN, "
                    + "R.CATEGORY, R.SELECTABLEFOR, R.ACTIVITY_ID, "
                    + PDPOChild.getCFsDescriptionSubSelect("R.REPAIRTYPE_ID", "REPAIRTYPE")
                    + " FROM REPAIRTYPESPERBU RB, REPAIRTYPE R "
                    + "WHERE RB.REPAIRTYPE_ID = R.REPAIRTYPE_ID "
                    + " AND RB.BUSINESSUNIT_ID = ? "
                    + " AND R.ACTIVE = ? "
                    + " AND ( R.SELECTABLEFOR = ? OR R.SELECTABLEFOR = ? ) "
                    + " AND R.CATEGORY = ? "
                    + " ";
            
            // Ordering by R.CODE keeps the list sorted by code in both the linked and the fallback
            // branch.
            stmt = con.prepareStatement( selectRepairTypesBU + " ORDER BY R.CODE ");
            int i = 1;
            // The language ID is bound first, matching the description subselect's position in the
            // select list ahead of the WHERE clause.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentBusinessUnit().getID());
            stmt.setString(i++, "Y");
            stmt.setInt(i++, 0);
            stmt.setInt(i++, (customerOwned ? 2 : 1));
            stmt.setInt(i++, 1);
            rs = stmt.executeQuery();

            al = new ArrayList();
            while(rs.next()){
                int index = 1;
                RepairTypesPerBU repairtypesperbu = new RepairTypesPerBU( rs.getLong( index++ ));
                repairtypesperbu.setCode(rs.getString(index++));
                repairtypesperbu.setActive("Y".equals( rs.getString(index++)));
                repairtypesperbu.setDefaultFor(rs.getInt(index++));
                repairtypesperbu.setDefaultTime(rs.getInt(index++));
                repairtypesperbu.setLegacyCode(rs.getString(index++));
                repairtypesperbu.setSystemUserID(rs.getLong(index++));
                repairtypesperbu.setTimestamp(rs.getTimestamp(index++));
                repairtypesperbu.setAutoAddRepairScan("Y".equals( rs.getString(index++)));
                repairtypesperbu.setCategory(rs.getInt(index++));
                repairtypesperbu.setSelectableFor(rs.getInt(index++));

                // ACTIVITY_ID is nullable, so an Activity is attached only when the column was not
                // SQL NULL. getLong would otherwise return 0.
                long activityID = rs.getLong( index++ );
				if ( !rs.wasNull() )
					repairtypesperbu.setActivity( new Activity( activityID ) );
                // The last column is the description produced by the subselect, stored under the
                // session language with type 'X'.
                repairtypesperbu.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString( index++ ) ) );

                al.add( repairtypesperbu );
            }
            
            // no repair types linked to the BU: load all matching repair types
            if ( al.size() < 1 )
            {
                // The first result set and statement are closed before the variables are reused.
                // Otherwise only the second pair would be closed in finally.
                rs.close();
                stmt.close();
                String selectRepairTypes = "SELECT R.REPAIRTYPE_ID, "
                    + "R.CODE, R.ACTIVE, "
                    + "R.DEFAULTFOR, R.DEFAULTTIME, "
                    + "R.LEGACYCODE, R.SYSTEMUSER_ID, "
                    + "R.TIMESTAMP, "
                    + "R.AUTOADDONREPAIRSCAN, "
                    + "R.CATEGORY, R.SELECTABLEFOR, R.ACTIVITY_ID, "
                    + PDPOChild.getCFsDescriptionSubSelect( "R.REPAIRTYPE_ID", "REPAIRTYPE" )
                    + " FROM REPAIRTYPE R "
                    + "WHERE  R.ACTIVE = ? "
                    + "AND ( R.SELECTABLEFOR = ? OR R.SELECTABLEFOR = ? ) "
                    + " AND R.CATEGORY = ? "
                    + " ";
                
                selectRepairTypes = selectRepairTypes + " ORDER BY R.CODE ";
                stmt = con.prepareStatement( selectRepairTypes );
                i = 1;
                // The fallback has no business unit condition, so the parameters move up by one
                // position.
                stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
                stmt.setString( i++, "Y" );
                stmt.setInt(i++, 0);
                stmt.setInt(i++, (customerOwned ? 2 : 1));
                stmt.setInt(i++, 1);

                rs = stmt.executeQuery();

                while ( rs.next() )
                {
                    int index = 1;
                    RepairType repairtype = new RepairType( rs.getLong( index++ ) );
                    repairtype.setCode(rs.getString(index++));
                    repairtype.setActive("Y".equals( rs.getString(index++)));
                    repairtype.setDefaultFor(rs.getInt(index++));
                    repairtype.setDefaultTime(rs.getInt(index++));
                    repairtype.setLegacyCode(rs.getString(index++));
                    repairtype.setSystemUserID(rs.getLong(index++));
                    repairtype.setTimestamp(rs.getTimestamp(index++));
                    repairtype.setAutoAddRepairScan("Y".equals(rs.getString(index++)));
                    repairtype.setCategory(rs.getInt(index++));
                    repairtype.setSelectableFor(rs.getInt(index++));

                    long activityID = rs.getLong( index++ );
                    if ( !rs.wasNull() )
                            repairtype.setActivity( new Activity( activityID ) );
                    repairtype.addDescription( new DescriptionObject( 'X', getSession().getCurrentLanguage(), rs.getString( index++ ) ) );

                    // Fallback rows are plain RepairType objects, so callers of this raw list can
                    // receive either type.
                    al.add(repairtype);
                }
            }

        }catch(Exception exception){
            ExceptionHandlerServer.handle(exception);
        }finally{
            // Closes whichever result set and statement are current, which after the fallback are
            // the second ones.
            DbUtils.close(rs, stmt);
        }
        return al;
    }
	/**
	 * Counts how many repair types are defined for specified business
	 * unit.
	 *
	 * @param businessUnitID ID of business unit.
	 *
	 * @return Count of repair types.
	 *
	 * @throws ServerArchipelException If any error occurs.
	 */
	public int getNoOfRepairTypesPerBU(long businessUnitID) throws ServerArchipelException
	{
		// The constant true condition lets the SelectionCriteria append its BUSINESSUNIT_ID test
		// as an AND clause. The count is then converted to an int, with 0 passed as the fallback.
		String sqlString = "SELECT COUNT(*) FROM REPAIRTYPESPERBU WHERE 0 = 0";
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BUSINESSUNIT_ID", SelectionCriteria.EQUAL, businessUnitID, SelectionCriteria.AND);
		return ABSNumberUtils.toInt(selectOneColumnGeneric(sqlString, sc), 0);
	}
}
