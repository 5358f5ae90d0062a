/*
 * Persists the link rows of RAGREASONDIALOGS through JDBC on the Transaction connection. Each row
 * is keyed by a rag reason ID and a dialog ID and carries a Y/N selectable flag. The constructor
 * stores the insert, update, delete, single-row and locking SQL in fields of PersistenceDelegate.
 * create, store and loadInfo receive statements prepared from those strings, and create and store
 * share createOrStore. getCollection reads filtered link rows and loads each row's dialog, and
 * getDialogsForNewRagReason proposes new links for dialogs licensed to the current plant.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.RagReasonDialogs;
import obvatia.bl.scan.RagReason;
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
public final class PDRagReasonDialogs extends PersistenceDelegate<RagReasonDialogs> implements IPDRagReasonDialogs
{
	public PDRagReasonDialogs()
	{
		// The bind order in createOrStore and loadInfo must match the placeholders of the matching
		// strings assigned here.
		CREATE = getSQLInsert();	STORE = getSQLUpdate();	REMOVE = getSQLDelete();	LOAD = getSQLSelectOneRecord();	LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con				= Transaction.getConnection();
		PreparedStatement stmt	= null;
		ResultSet rs 				= null;
		ArrayList al 				= null;
		
		try
		{
			String sqlStatement = getSQLSelectAll();
			String sqlWhere			= getSQLWhere(sc);
			// The base query ends in where 0=0, so an extra clause can always be joined with AND.
			// Variables are bound only when a clause was added.
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// getFetchSize only sets the list's initial capacity. Zero is valid, and the list
			// still grows.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				// Column 1 is the rag reason ID and column 2 the dialog ID; only the IDs are set
				// on those objects here.
				long id = rs.getLong(1); 
				int index = 1;
				RagReasonDialogs rrd = new RagReasonDialogs();
				rrd.setRagReason(new RagReason(id));
				index++;
				Dialogs dlg = new Dialogs(rs.getLong(index++));
				rrd.setDialogs(dlg);
				
				// Any value other than Y, including null, reads as not selectable.
				rrd.setSelectable("Y".equals(rs.getString(index++)));
				rrd.setSystemUserID(rs.getLong(index++));
				rrd.setTimestamp(rs.getTimestamp(index++));

				// Fills the dialog from the database, so each returned row costs one further load.
				this.loadDetails(rrd);
				al.add(rrd);
			}
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs,stmt);
			}
			catch( Exception e )
			{
				ExceptionHandlerServer.handle(e); 
			}
		}
		return al;
	}
	
	@Override
	public void loadInfo( PreparedStatement stmt, RagReasonDialogs rrd ) throws Exception
	{ 
		// Binds the composite key in the order of the single-row query: rag reason first, then
		// dialog.
		int idx = 1;
		stmt.setLong(idx++, rrd.getRagReason().getID());
		stmt.setLong(idx++, rrd.getDialogs().getID());
		
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			// Columns 1 and 2 are the key already on the object, so reading starts at column 3.
			idx = 3;
			rrd.setSelectable("Y".equals(rs.getString(idx++)));
			rrd.setSystemUserID(rs.getLong(idx++));
			rrd.setTimestamp(rs.getTimestamp(idx++));
		}
		finally
		{
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(RagReasonDialogs rrd) throws ServerArchipelException
	{
		genericLoadInfo(rrd.getDialogs());
	}

	/**
	 * On create, the two key columns come first, matching the insert's five columns. On store they
	 * come last, matching the update's WHERE clause. The table has no generated ID, so 0 is always
	 * returned.
	 */
	public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception
	{
		long id = 0;
		RagReasonDialogs rrd = (RagReasonDialogs)po;
		int idx = 1;
		if(createOperation)
		{
			stmt.setLong(idx++, rrd.getRagReason().getID());
			stmt.setLong(idx++, rrd.getDialogs().getID());
		}
		stmt.setString(idx++, rrd.isSelectable() ? "Y" : "N");
		stmt.setLong(idx++,sysUserID);
		stmt.setTimestamp(idx++,new Timestamp( System.currentTimeMillis()));
		if(!createOperation)
		{
			stmt.setLong(idx++, rrd.getRagReason().getID());
			stmt.setLong(idx++, rrd.getDialogs().getID());
		}
		
		int rows = stmt.executeUpdate();
		// An update that touches no row is reported as NO_DATA_FOUND.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);		
		return id;
	}
	
	private ArrayList getDialogIDsForNewRagReason(long ragReasonID) throws ServerArchipelException
	{
		Connection con				= Transaction.getConnection();
		PreparedStatement stmt	= null;
		ResultSet rs 				= null;
		ArrayList dialogs 	= null;
		
		try
		{
			// With an ID of 0 or more, dialogs already linked to that rag reason are excluded;
			// with -1, no exclusion applies. GROUP BY returns each dialog ID once. Only dialogs
			// that already appear in some link row can be returned.
			String sqlStatement = "SELECT RAGREASONDIALOGS.DIALOG_ID \n"+
									 		"  FROM RAGREASONDIALOGS\n" +
									  	(ragReasonID > -1L ? "where RAGREASONDIALOGS.Dialog_Id not in ( select RAGREASONDIALOGS.DIALOG_ID\n" +
																																				"                                             from  RAGREASONDIALOGS\n" +
														 																											"                                             where RAGREASONDIALOGS.RAGREASON_ID = ?)" : "")+
															"  group by RAGREASONDIALOGS.DIALOG_ID";
			stmt = con.prepareStatement(sqlStatement);
			if(ragReasonID > -1L) 
				stmt.setLong(1, ragReasonID);
			rs = stmt.executeQuery();
			dialogs = new ArrayList();
			while (rs.next())
			{				
				dialogs.add(rs.getLong(1));
      }
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		return dialogs;
	}
	
	@Override
	public ArrayList getDialogsForNewRagReason(long ragReasonID) throws ServerArchipelException
	{
		ArrayList dialogs = getDialogIDsForNewRagReason(ragReasonID);
		ArrayList dlgs = null;
		List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
		// Example: IDs [3, 7] with only dialog 7 licensed for the plant give one proposal for
		// dialog 7. Dialog 3 is skipped without a database load.
		if(dialogs != null && !dialogs.isEmpty())
		{
			Iterator it = dialogs.iterator();
			long id = -1;
			RagReasonDialogs rrd = null;
			Dialogs d = null;
			while(it.hasNext())
			{
				id = ((Long)it.next()).longValue();
				d = new Dialogs(id);
				boolean bIsLicensed = false;
				Iterator it_lic = licensedDialogs.iterator();
				while(it_lic.hasNext())
				{
					Dialogs d_lic = (Dialogs) it_lic.next();
					if(d_lic.getID() == id)
					{
						bIsLicensed = true;
						break;
					}
				}
				if(bIsLicensed)
				{
					genericLoadInfo(d);
					rrd = new RagReasonDialogs();
					rrd.setRagReason(new RagReason(ragReasonID));
					rrd.setDialogs(d);
					// Proposals default to selectable and carry the current time and session user.
					// They are not written to the database here.
					rrd.setSelectable(true);
					rrd.setTimestamp(new Timestamp( System.currentTimeMillis()));
					rrd.setSystemUserID(getSession().getSysUserProfile().getID());
					if(dlgs == null)
						dlgs = new ArrayList();
					dlgs.add(rrd);
				}
			}
		}
		// Returns null, not an empty list, when no licensed dialog remains.
		return dlgs;
	}
	
	@Override
	public String getDBColumnByProperty( String property )
	{
		// Maps property names to qualified column names for building WHERE clauses. Unknown names
		// throw.
		if(property.equals("RAGREASON_ID"))				return "RAGREASONDIALOGS.RAGREASON_ID";
		if(property.equals("SELECTABLE")) 				return "RAGREASONDIALOGS.SELECTABLE";
		if(property.equals("DIALOGCODE"))					return "DIALOGS.CODE";
		if(property.equals("DIALOG_ID")) 					return "DIALOGS.DIALOG_ID";
		throw new IllegalArgumentException("Wrong property : "+property + " in class PDRagReasonDialogs");
	}

	@Override
	public long create(PreparedStatement stmt, RagReasonDialogs po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);		
	}

	@Override
	public void store(PreparedStatement stmt, RagReasonDialogs po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);		
	}

	private static String getSQLSelectAll()
	{
		return " select RAGREASON_ID, DIALOG_ID, SELECTABLE, SYSTEMUSER_ID, TIMESTAMP " +
					 " from RAGREASONDIALOGS " +
					 " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select RAGREASON_ID, DIALOG_ID, SELECTABLE, SYSTEMUSER_ID, TIMESTAMP " +
					 " from RAGREASONDIALOGS " +
					 " where RAGREASON_ID = ? and DIALOG_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into RAGREASONDIALOGS " +
					 " (RAGREASON_ID, DIALOG_ID, SELECTABLE, SYSTEMUSER_ID, TIMESTAMP ) " +
					 " values ( "+getParams(5)+" )";
	}

	private static String getSQLUpdate()
	{
		return "update RAGREASONDIALOGS set SELECTABLE = ?, systemuser_id = ?, timestamp = ? where RAGREASON_ID = ? and DIALOG_ID = ? ";
	}

	private static String getSQLDelete()
	{
		// Only RAGREASON_ID is bound, so this deletes every dialog link of the rag reason at once.
		return " delete from RAGREASONDIALOGS where RAGREASON_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		// Locks all link rows of one rag reason with FOR UPDATE until the transaction ends.
		return " select SYSTEMUSER_ID, TIMESTAMP from RAGREASONDIALOGS where RAGREASON_ID = ? for update ";
	}
}
